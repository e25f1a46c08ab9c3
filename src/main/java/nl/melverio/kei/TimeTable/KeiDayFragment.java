/*
 * Plugs app-specific behaviour into the shared day list: rows are drawn as KeiEventItem views, and
 * a tap opens KeiEventView with that event's details and artist list.
 */
package nl.melverio.kei.TimeTable;

import android.content.Intent;
import android.view.View;

import java.text.ParseException;

import nl.melverio.shared.lib.TimeTable.DayFragment;
import nl.melverio.shared.lib.TimeTable.Event;

import org.json.JSONException;

public class KeiDayFragment extends DayFragment{
    @Override
    protected View getEventView() throws JSONException, ParseException {
        return new KeiEventItem(getActivity());
    }

    @Override
    protected void onEventClick(int i){
        // i is the tapped position in events, so the list and the adapter must keep the same
        // order.
        Event event = events.get(i);
        Intent viewEventIntent = new Intent(getActivity(), KeiEventView.class);
        // The artists are added by this app's newBundle overload on top of the base event fields.
        viewEventIntent.putExtras(KeiEventView.newBundle(
                event.text,
                event.name,
                event.imageUrl,
                event.location,
                event.location_id,
                event.startDateText,
                event.endDateText,
                event.artists));
        startActivity(viewEventIntent);
    }
}
