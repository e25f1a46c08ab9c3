/*
 * Draws one event row with a star button that toggles the event's favourite flag. init sets the
 * star from the stored flag, a tap flips the flag and the star icon, and an optional listener is
 * then told about the change.
 */
package nl.melverio.kei.TimeTable;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import java.text.ParseException;

import nl.melverio.kei.R;
import nl.melverio.shared.lib.TimeTable.Event;
import nl.melverio.shared.lib.TimeTable.EventItem;

import org.json.JSONException;

public class KeiEventItem extends EventItem implements View.OnClickListener{
    onSetFavListener listener;

    public KeiEventItem(Context context) throws JSONException, ParseException {
        // Inflates the layout that holds event_star, so the star lookup just below finds a view.
        super(context, R.layout.event);
        findViewById(R.id.event_star).setOnClickListener(this);
    }

    @Override
    public void init(Event event){
        super.init(event);
        // Only the active star is set here; a non-favourite keeps the icon that the layout
        // declares.
        if(event.isFav) {
            ((ImageView) findViewById(R.id.event_star)).setImageDrawable(getResources().getDrawable(R.drawable.ic_programma_star_active));
        }
    }

    @Override
    public void onClick(View v){
        if(v.getId() == R.id.event_star) {
            setFav(v);
        }
    }

    public void setOnFavListener(onSetFavListener listener){
        this.listener = listener;
    }

    /**
     * Flips event.isFav and swaps the icon to match, so tapping twice returns to the first state.
     * The listener runs after the flag has changed, so it sees the new value.
     */
    public void setFav(View v){
        ImageView imageView = (ImageView) v;
        if(!event.isFav) {
            imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_programma_star_active));
            event.isFav = true;
        }
        else{
            imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_programma_star));
            event.isFav = false;
        }
        // The listener is optional; without one the toggle only changes the row and the flag.
        if(listener != null) {
            listener.onSetFav(this);
        }
    }

    public interface onSetFavListener{
        public void onSetFav(KeiEventItem eventItem);
    }
}
