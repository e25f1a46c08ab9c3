/*
 * Detail screen for one event built on NewsItemView: newBundle adds location, location id and
 * times to the base news extras, onCreate shows them, and the navigation button opens the
 * subclass's map intent for the event's location.
 */
package nl.melverio.shared.lib.TimeTable;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import nl.melverio.shared.lib.NewsItemView;
import nl.melverio.shared.lib.R;

public abstract class EventView extends NewsItemView{
    public EventView(){
        super(R.layout.event_view);
    }

    public EventView(int layout){
        super(layout);
    }

    /**
     * Keys written here are the ones onCreate reads back from the intent extras, so they must stay
     * in step.
     */
    public static Bundle newBundle(String text, String name, String imageUrl, String location, String location_id, String start_time, String end_time){
        Bundle bundle = NewsItemView.newBundle(text,name,imageUrl);
        bundle.putString("location", location);
        bundle.putString("location_id", location_id);
        bundle.putString("start_time", start_time);
        bundle.putString("end_time", end_time);

        return bundle;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);

        ((TextView)findViewById(R.id.event_view_location)).setText(getIntent().getStringExtra("location"));
        ((TextView)findViewById(R.id.event_view_end)).setText(getIntent().getStringExtra("end_time"));
        ((TextView)findViewById(R.id.event_view_start)).setText(getIntent().getStringExtra("start_time"));

        findViewById(R.id.event_view_nav).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = getMapIntent();
                // The map intent receives the show_marker action and this event's location_id
                // extra.
                intent.setAction("show_marker");
                intent.putExtra("location_id", getIntent().getStringExtra("location_id"));
                startActivity(intent);
            }
        });

        getActionBar().setDisplayHomeAsUpEnabled(true);
    }

    protected abstract Intent getMapIntent();
}
