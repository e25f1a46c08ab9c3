/*
 * Checks the video list and the VideoPlayer, which turns a web page into an mp4 view Intent. Each
 * list row opens a Vimeo player URL through the system. The player fetches the page it is given
 * and starts a video/mp4 view only when that page yields an mp4 link; otherwise it starts nothing.
 */
package nl.melverio.kei.Videos;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;

import org.junit.Test;

import nl.melverio.kei.KeiRobolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class VideosTest extends KeiRobolectric {
    private static VideoPlayer play(String page) {
        // Adds the local server address so callers pass only a page path.
        return start(VideoPlayer.class, new Intent(app(), VideoPlayer.class).putExtra("video", "http://localhost:8089" + page));
    }

    @Test
    public void theListShowsTheVideosAndATapOpensItsVimeoPlayerPage() {
        Videos videos = start(Videos.class, new Intent(app(), Videos.class));
        GridView list = list(videos);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("Aftermovie KEI-week\n", texts(row(list, 0)));
        View row = row(list, 1);
        assertEquals("Rondleiding Zernike\n", texts(row));
        row.performClick();
        Intent open = next(videos);
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        // Row 1 carries video id 1002, and its Intent points at the Vimeo player for that id
        // rather than at the local server.
        assertEquals("http://player.vimeo.com/video/1002", open.getDataString());
    }

    @Test
    public void thePlayerPlaysTheMp4OfAPageAndNothingWithoutOne() throws InterruptedException {
        VideoPlayer player = play("/video/1001.html");
        // The player starts its activity only after the page has arrived, so the test waits for
        // it.
        waitFor("player", () -> shadowOf(player).peekNextStartedActivity() != null);
        Intent video = next(player);
        assertEquals(Intent.ACTION_VIEW, video.getAction());
        assertEquals("http://localhost:8089/video/1001.mp4", video.getDataString());
        assertEquals("video/mp4", video.getType());

        // The log size is remembered so that only requests made by the two players below are
        // searched.
        int before = server.log.size();
        VideoPlayer noMp4 = play("/ads/fietsenwinkel.html");
        VideoPlayer missing = play("/video/1002.html");
        waitFor("pages", () -> {
            String log = String.join("\n", server.log.subList(before, server.log.size()));
            // One page has no mp4 link and the other answers 404. Both requests must appear before
            // the absence of a started activity means anything.
            return log.contains("GET /ads/fietsenwinkel.html") && log.contains("GET /video/1002.html -> 404");
        });
        // The sleep and idle give any callback that follows the responses time to run, so a late
        // start would still be seen.
        Thread.sleep(500);
        idle(0);
        assertNull(shadowOf(noMp4).peekNextStartedActivity());
        assertNull(shadowOf(missing).peekNextStartedActivity());
    }
}
