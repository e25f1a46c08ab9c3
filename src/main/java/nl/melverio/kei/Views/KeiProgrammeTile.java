package nl.melverio.kei.Views;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;

import nl.melverio.kei.TimeTable.KeiEventView;
import nl.melverio.shared.lib.Views.ProgrammaTile;

public class KeiProgrammeTile extends ProgrammaTile {
    public KeiProgrammeTile(Context context, AttributeSet attrs){
        super(context, attrs, "http://api.appmaker.example/weer/kei_weer_android.png");
        // Set after super returns, so it replaces any value the base constructor assigned.
        weatherUrl = "https://www.google.nl/webhp?sourceid=chrome-instant&ion=1&espv=2&es_th=1&ie=UTF-8#q=weer+groningen";
    }

    @Override
    protected void openTimeTable(View v){
        // Opens the detail view of firstEvent, using the base tile's context to start it.
        Intent openTimeTable = new Intent(context, KeiEventView.class);
        openTimeTable.putExtras(KeiEventView.newBundle(
                firstEvent.text,
                firstEvent.name,
                firstEvent.imageUrl,
                firstEvent.location,
                firstEvent.location_id,
                firstEvent.startDateText,
                firstEvent.endDateText,
                firstEvent.artists));
        context.startActivity(openTimeTable);
    }
}
