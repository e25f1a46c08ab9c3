package nl.melverio.kei.TimeTable;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import nl.melverio.kei.Map.KeiMap;
import nl.melverio.kei.R;
import nl.melverio.shared.lib.TimeTable.Event;
import nl.melverio.shared.lib.TimeTable.EventView;

/**
 * Extends the shared event detail screen with a list of artists. newBundle adds the artist list to
 * the base extras; onCreate lets the base build the screen, then adds one row per artist to
 * artists_cont. Tapping a row opens ArtistView for that artist. The map button opens KeiMap.
 */
public class KeiEventView extends EventView {
    public static Bundle newBundle(String text, String title, String imageUrl, String location, String location_id, String startTime, String endTime, ArrayList<Event.Artist> artists){
        // The base overload fills the common fields; only the artist list is added under
        // "artists".
        Bundle args = newBundle(text, title, imageUrl, location, location_id, startTime, endTime);
        args.putParcelableArrayList("artists", artists);
        return args;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState){
        // The base builds the layout first, so artists_cont exists before it is looked up.
        super.onCreate(savedInstanceState);
        final ArrayList<Event.Artist> artists = (ArrayList<Event.Artist>) getIntent().getSerializableExtra("artists");
        LinearLayout artistsCont = (LinearLayout) findViewById(R.id.artists_cont);
        // With no artist list in the intent, no rows are added and the container stays empty.
        if(artists != null) {
            for (final Event.Artist artist : artists) {
                // attachToRoot is false so the container's layout params apply without adding the
                // row twice; addView below adds it once.
                View artistView = getLayoutInflater().inflate(R.layout.event_view_artist, artistsCont, false);
                ((TextView) artistView.findViewById(R.id.event_view_artist_name)).setText(artist.name);
                ((TextView) artistView.findViewById(R.id.event_view_artist_starttime)).setText(artist.startTime);
                ((TextView) artistView.findViewById(R.id.event_view_artist_endtime)).setText(artist.endTime);
                artistsCont.addView(artistView);
                // The artist is captured as final, so each row's listener opens its own artist.
                artistView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                Intent viewArtistIntent = new Intent(getApplication(), ArtistView.class);
                    viewArtistIntent.putExtras(ArtistView.newBundle(artist.text, artist.name, artist.imageUrl, artist.url));
                    startActivity(viewArtistIntent);
                    }
                });
            }
        }
    }

    @Override
    protected Intent getMapIntent(){
        // The base event screen uses this intent for its map action.
        return new Intent(getApplicationContext(), KeiMap.class);
    }
}
