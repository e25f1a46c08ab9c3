/*
 * Follows one timetable row into its event screen, then on to the map, to an artist page and to
 * the artist's web link. It reuses the open and tap helpers from KeiTimeTableTest, so the
 * timetable is loaded fresh from the server first. Each screen is started with the Intent the
 * previous click produced.
 */
package nl.melverio.kei.TimeTable;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.LinearLayout;

import org.junit.Test;

import nl.melverio.kei.KeiRobolectric;
import nl.melverio.kei.Map.KeiMap;
import nl.melverio.kei.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class KeiEventViewTest extends KeiRobolectric {
    @Test
    public void aRowOpensItsEventWithMapButtonAndArtistPages() {
        KeiTimeTable table = KeiTimeTableTest.open();
        // The first row on day 0 is the opening event, whose image is event1.png.
        KeiTimeTableTest.tap(table, R.id.timetable_day_0).getChildAt(0).performClick();
        Intent intent = next(table);
        assertEquals(KeiEventView.class.getName(), intent.getComponent().getClassName());
        assertEquals("http://localhost:8089/img/event1.png", intent.getStringExtra("image_url"));

        KeiEventView event = start(KeiEventView.class, intent);
        LinearLayout artists = event.findViewById(R.id.artists_cont);
        String shown = texts((View) artists.getParent());
        // Start time, a separate " - " text and end time each take one line, followed by the event
        // text.
        assertTrue(shown, shown.startsWith("Opening KEI-week\nGrote Markt\n19:00\n - \n23:00\n"));
        assertTrue(shown, shown.contains("\n<p>De burgemeester opent"));
        // Each artist row shows name, start, dash and end, and the rows keep this order.
        assertEquals("DJ Noorderlicht\n19:30\n - \n21:00\nDe Keien\n21:15\n - \n22:45\n", texts(artists));

        event.findViewById(R.id.event_view_nav).performClick();
        intent = next(event);
        assertEquals(KeiMap.class.getName(), intent.getComponent().getClassName());
        // The map is opened with action show_marker and the event's location_id, the same pair
        // KeiMapTest uses to reveal a hidden marker.
        assertEquals("show_marker", intent.getAction());
        assertEquals("11", intent.getStringExtra("location_id"));

        // Child 1 is the second artist, De Keien, whose Intent carries artist2.png.
        artists.getChildAt(1).performClick();
        intent = next(event);
        assertEquals(ArtistView.class.getName(), intent.getComponent().getClassName());
        assertEquals("http://localhost:8089/img/artist2.png", intent.getStringExtra("image_url"));
        ArtistView artist = start(ArtistView.class, intent);
        String url = "http://localhost:8089/artiesten/dekeien.html";
        assertEquals("De Keien\nStudentenband uit Groningen.\n" + url + "\n",
                texts(artist.findViewById(android.R.id.content)));
        artist.findViewById(R.id.artist_view_url).performClick();
        intent = next(artist);
        // The link is a plain ACTION_VIEW on the artist URL, not an Intent aimed at a specific
        // activity.
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(Uri.parse(url), intent.getData());
    }
}
