/*
 * Drives the Main activity under Robolectric against the local server at localhost:8089, and
 * checks what the home screen shows and which activity each tile, programme row and menu item
 * starts. Each check clicks a view and then reads the component of the Intent that next returns.
 * Because of that, exactly one activity must be started between a click and its next call. The
 * open helper waits until the news, programme and challenge texts are all on screen, since they
 * arrive from the server after the start. The menu test starts Main without that wait, because it
 * only fills and clicks the options menu.
 */
package nl.melverio.kei;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;

import org.junit.Test;
import org.robolectric.fakes.RoboMenu;

import java.util.ArrayList;
import java.util.List;

import nl.melverio.kei.Challenges.Challenges;
import nl.melverio.kei.Crew.Crew;
import nl.melverio.kei.Landing.KeiSettings;
import nl.melverio.kei.Map.KeiMap;
import nl.melverio.kei.Photos.KeiPhotos;
import nl.melverio.kei.TimeTable.KeiEventView;
import nl.melverio.kei.TimeTable.KeiTimeTable;
import nl.melverio.kei.Videos.Videos;
import nl.melverio.shared.lib.Global.GlobalState;
import nl.melverio.shared.lib.News;
import nl.melverio.shared.lib.TimeTable.Event;
import nl.melverio.shared.lib.Views.NewsTile;
import nl.melverio.shared.lib.Views.ProgrammaTile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MainTest extends KeiRobolectric {
    private Main open() {
        Main main = start(Main.class, new Intent(app(), Main.class));
        // All three texts must be present, so a check never reads a screen where only some tiles
        // are filled.
        waitFor("tiles", () -> {
            String screen = texts(main.findViewById(android.R.id.content));
            return screen.contains("Sportdag") && screen.contains("Selfie met de Martinitoren") && screen.contains("Welkom bij");
        });
        return main;
    }

    /**
     * Returns the class name of the activity the click started. next is read right after the click
     * so that each Intent is paired with the view that started it.
     */
    private String opened(Main main, View tile) {
        tile.performClick();
        return next(main).getComponent().getClassName();
    }

    @Test
    public void tilesShowTheLatestNewsEventsAndChallengeAndOpenTheirScreens() {
        Main main = open();
        View news = main.findViewById(R.id.news_tile_title);
        // The title TextView sits somewhere inside the NewsTile, so the loop walks up the parents
        // to reach the tile itself, whose click opens News. The loop relies on the title having a
        // NewsTile ancestor.
        while (!(news instanceof NewsTile)) {
            news = (View) news.getParent();
        }
        assertEquals("Welkom bij de KEI-week!\n", texts(main.findViewById(R.id.news_tile_title)));
        assertTrue(texts(main.findViewById(R.id.news_tile_text)).startsWith("<p>De KEI-week begint maandag"));
        assertEquals("Selfie met de Martinitoren\n", texts(main.findViewById(R.id.challenge_tile_text)));
        String screen = texts(main.findViewById(android.R.id.content));
        // Each programme row shows time, title and location on separate lines, and the two rows
        // appear in the order written here.
        assertTrue(screen, screen.contains("20:00\nConcert in het park\nNoorderplantsoen\n10:00\nSportdag\nAcademiegebouw\n"));

        assertEquals(News.class.getName(), opened(main, news));
        assertEquals(KeiTimeTable.class.getName(), opened(main, main.findViewById(R.id.menu_timetable)));
        assertEquals(KeiPhotos.class.getName(), opened(main, main.findViewById(R.id.menu_photos)));
        assertEquals(Videos.class.getName(), opened(main, main.findViewById(R.id.menu_videos)));
        assertEquals(Challenges.class.getName(), opened(main, main.findViewById(R.id.menu_challenge)));
        assertEquals(KeiMap.class.getName(), opened(main, main.findViewById(R.id.menu_kaart)));
        assertEquals(KeiInfo.class.getName(), opened(main, main.findViewById(R.id.menu_faq)));
    }

    @Test
    public void eachProgrammeRowOpensItsOwnEvent() {
        Main main = open();
        main.findViewById(R.id.menu_programma_next_event_1).performClick();
        Intent first = next(main);
        main.findViewById(R.id.menu_programma_next_event_2).performClick();
        Intent second = next(main);

        assertEquals(KeiEventView.class.getName(), first.getComponent().getClassName());
        assertEquals(KeiEventView.class.getName(), second.getComponent().getClassName());
        // event joins title, location, location_id, start_time and end_time with bars, so one
        // comparison checks all five extras. The first row's Intent is the concert and the second
        // row's is the sports day, in screen order.
        assertEquals("Concert in het park|Noorderplantsoen|14|20:00|23:30", event(first.getExtras()));
        assertEquals("Sportdag|Academiegebouw|12|10:00|15:00", event(second.getExtras()));
        ArrayList<Event.Artist> artists = first.getParcelableArrayListExtra("artists");
        assertEquals("Zanger Jelle", artists.get(0).name);
        // The second event still gets an artists extra, but the list is empty.
        assertTrue(second.getParcelableArrayListExtra("artists").isEmpty());

        // with the next events cached, a new tile asks for its weather image at once
        new ProgrammaTile(main, null, "http://localhost:8089/img/weer.png") {
            @Override
            protected void openTimeTable(View view) {
            }
        };
        // cancelAll is used here only to inspect the queue. The filter records each pending
        // request's URL and returns false, so no request is cancelled.
        List<String> asked = new ArrayList<>();
        app().getRequestQueue(app()).cancelAll(request -> asked.add(request.getUrl()) && false);
        assertTrue(asked.toString(), asked.contains("http://localhost:8089/img/weer.png"));
    }

    private static String event(Bundle b) {
        return b.getString("title") + "|" + b.getString("location") + "|" + b.getString("location_id")
                + "|" + b.getString("start_time") + "|" + b.getString("end_time");
    }

    @Test
    public void settingsIsAlwaysInTheActionBarAndCrewOnlyForCrewUsers() {
        // Only the options menu matters here, so the test does not wait for the tiles.
        Main main = start(Main.class, new Intent(app(), Main.class));
        Menu menu = new RoboMenu(main);
        main.onCreateOptionsMenu(menu);
        // With no user type in prefs, the crew item is present but hidden.
        assertFalse(menu.findItem(R.id.action_crew).isVisible());
        shadowOf(main).clickMenuItem(R.id.action_settings);
        assertEquals(KeiSettings.class.getName(), next(main).getComponent().getClassName());

        // Type 2 is the value LoginTest stores after a crew login. Once it is set, a freshly
        // filled menu shows the crew item.
        prefs().edit().putInt(GlobalState.userType, 2).commit();
        // A new menu is filled so that the changed preference is read again.
        menu = new RoboMenu(main);
        main.onCreateOptionsMenu(menu);
        assertTrue(menu.findItem(R.id.action_crew).isVisible());
        shadowOf(main).clickMenuItem(R.id.action_crew);
        assertEquals(Crew.class.getName(), next(main).getComponent().getClassName());
    }
}
