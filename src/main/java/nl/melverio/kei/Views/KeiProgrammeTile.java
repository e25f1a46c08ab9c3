package nl.melverio.kei.Views;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;

import nl.melverio.kei.R;
import nl.melverio.kei.TimeTable.KeiEventView;
import nl.melverio.shared.lib.TimeTable.Event;
import nl.melverio.shared.lib.Views.ProgrammaTile;

/**
 * Home-screen programme tile that opens this app's event detail screen. The constructor passes the
 * base an image address and sets weatherUrl. openTimeTable shows whichever of the tile's two
 * upcoming events was tapped.
 */
public class KeiProgrammeTile extends ProgrammaTile {
    public KeiProgrammeTile(Context context, AttributeSet attrs){
        super(context, attrs, "http://api.appmaker.example/weer/kei_weer_android.png");
        weatherUrl = "https://www.google.nl/webhp?sourceid=chrome-instant&ion=1&espv=2&es_th=1&ie=UTF-8#q=weer+groningen";
    }

    @Override
    protected void openTimeTable(View v){
        // Opens the detail view of the tapped row's event, using the base tile's context to start it.
        Event event = v.getId() == R.id.menu_programma_next_event_2 ? secondEvent : firstEvent;
        Intent eventIntent = new Intent(context, KeiEventView.class);
        // Same extras as a tap in the day list, so KeiEventView shows the same fields from either
        // place.
        eventIntent.putExtras(KeiEventView.newBundle(
                event.text,
                event.name,
                event.imageUrl,
                event.location,
                event.location_id,
                event.startDateText,
                event.endDateText,
                event.artists));
        context.startActivity(eventIntent);
    }
}
