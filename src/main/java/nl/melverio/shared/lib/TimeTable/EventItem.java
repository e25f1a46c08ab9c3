/*
 * Base row view for a timetable event: the constructor inflates the given layout into this
 * RelativeLayout, and init fills its title, location, start and end TextViews from an Event, so
 * that layout must contain all four ids; init can be called again to rebind a recycled view.
 */
package nl.melverio.shared.lib.TimeTable;

import android.content.Context;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.text.ParseException;

import nl.melverio.shared.lib.R;

import org.json.JSONException;

public abstract class EventItem extends RelativeLayout {
    Context con;
    public Event event;

    public EventItem(Context context, int layout_id) throws JSONException, ParseException {
        super(context);
        inflate(context,layout_id,this);
        con = context;
    }

    public void init(Event event){
        this.event = event;

        ((TextView)findViewById(R.id.event_title)).setText(event.name);
        ((TextView)findViewById(R.id.event_location)).setText(event.location);
        ((TextView)findViewById(R.id.event_start)).setText(event.startDateText);
        ((TextView)findViewById(R.id.event_end)).setText(event.endDateText);
    }
}
