/*
 * Shows only starred events: each item it builds reports star changes back here, so an event that
 * loses its star leaves the list and the grid redraws.
 */
package nl.melverio.kei.TimeTable;

import android.view.View;
import android.widget.BaseAdapter;
import android.widget.GridView;

import java.text.ParseException;

import org.json.JSONException;

public class FavFragment extends KeiDayFragment implements KeiEventItem.onSetFavListener {

    @Override
    protected View getEventView() throws JSONException, ParseException {
        // Each item gets this fragment as its listener, so a tap on its star reaches onSetFav.
        KeiEventItem keiEventItem = new KeiEventItem(getActivity());
        keiEventItem.setOnFavListener(this);
        return keiEventItem;
    }

    @Override
    public void onSetFav(KeiEventItem eventItem) {
        // An event unstarred here leaves the favourites page at once.
        if(!eventItem.event.isFav) {
            events.remove(eventItem.event);
            ((BaseAdapter) ((GridView) getView()).getAdapter()).notifyDataSetChanged();
        }
    }
}
