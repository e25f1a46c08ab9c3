/*
 * Checks how the timetable's day and category buttons pick the events on the current pager page,
 * how the pressed button is coloured, and how starred events are kept. The static helpers are
 * shared with KeiEventViewTest. open reloads the programma and waits for the pager adapter; tap
 * clicks a button, idles, and returns the GridView of the page that is now current. Day and
 * category choices act together: changing the day keeps the chosen category, and the favourites
 * category is left by picking a day.
 */
package nl.melverio.kei.TimeTable;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.view.ViewPager;
import android.widget.GridView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;
import java.util.HashSet;

import nl.melverio.kei.KeiRobolectric;
import nl.melverio.kei.R;
import nl.melverio.shared.lib.TimeTable.DayFragment;

import static org.junit.Assert.assertEquals;

public class KeiTimeTableTest extends KeiRobolectric {
    /**
     * Takes a controller so that a caller can keep it and pause the same activity later.
     */
    static KeiTimeTable open(ActivityController<KeiTimeTable> controller) {
        // Without a cached programma the pages are built once, from the server's answer.
        prefs().edit().remove("/programma").commit();
        KeiTimeTable table = controller.setup().get();
        ViewPager pager = table.findViewById(R.id.timetable_pager);
        // The pager adapter appears only once the pages are built, so its presence shows the
        // server answer has been used.
        waitFor("programma", () -> pager.getAdapter() != null);
        return table;
    }

    static KeiTimeTable open() {
        return open(Robolectric.buildActivity(KeiTimeTable.class, new Intent()));
    }

    static GridView tap(KeiTimeTable table, int button) {
        table.findViewById(button).performClick();
        // A second of idle time lets the page switch and its grid fill before it is read.
        idle(1000);
        ViewPager pager = table.findViewById(R.id.timetable_pager);
        // Asks the adapter for the item at the current position and takes that DayFragment's view
        // as the visible grid.
        DayFragment page = (DayFragment) pager.getAdapter().instantiateItem(pager, pager.getCurrentItem());
        return (GridView) page.getView();
    }

    private static int color(KeiTimeTable table, int id) {
        // Reads the button's state from its background, which must be a ColorDrawable for the cast
        // to hold.
        return ((ColorDrawable) table.findViewById(id).getBackground()).getColor();
    }

    @Test
    public void dayAndCategoryButtonsPickThePageEvents() {
        KeiTimeTable table = open();
        int active = table.getColor(R.color.day_active), day = table.getColor(R.color.day);

        // split("\n")[2] picks the title, because each row shows start time, end time, title and
        // location in that order.
        assertEquals("Afsluitingsfeest", texts(tap(table, R.id.timetable_day_4)).split("\n")[2]);
        assertEquals(active, color(table, R.id.timetable_day_4));
        assertEquals("19:00\n23:00\nOpening KEI-week\nGrote Markt\n", texts(tap(table, R.id.timetable_day_0)));
        assertEquals(active, color(table, R.id.timetable_day_0));
        assertEquals(day, color(table, R.id.timetable_day_4));
        // Day 1 has no events under the default category, so its grid is empty.
        assertEquals("", texts(tap(table, R.id.timetable_day_1)));

        // Stadsspel has no location, so its fourth line is empty.
        assertEquals("13:00\n17:00\nStadsspel\n\n", texts(tap(table, R.id.timetable_cat_ver)));
        assertEquals(active, color(table, R.id.timetable_cat_ver));
        assertEquals(day, color(table, R.id.timetable_cat_org));
        // The category stays in force when the day changes: day 0 under this category shows the
        // infomarkt, not the opening.
        assertEquals("Infomarkt studieverenigingen", texts(tap(table, R.id.timetable_day_0)).split("\n")[2]);
        assertEquals("Opening KEI-week", texts(tap(table, R.id.timetable_cat_org)).split("\n")[2]);
    }

    @Test
    public void starsAreKeptAcrossAPauseAndListedOnTheFavouritesPage() {
        ActivityController<KeiTimeTable> controller = Robolectric.buildActivity(KeiTimeTable.class, new Intent());
        KeiTimeTable table = open(controller);
        // The first events of day 0 and day 2 are starred; their ids are 101 and 104.
        tap(table, R.id.timetable_day_0).getChildAt(0).findViewById(R.id.event_star).performClick();
        tap(table, R.id.timetable_day_2).getChildAt(0).findViewById(R.id.event_star).performClick();
        controller.pause();
        // By the time the activity has paused, event_fav holds the starred ids as strings.
        assertEquals(new HashSet<>(Arrays.asList("101", "104")), prefs().getStringSet("event_fav", null));

        // A new activity reads the stars back and lists both events on the favourites page.
        table = open();
        GridView favourites = tap(table, R.id.timetable_cat_fav);
        assertEquals(table.getColor(R.color.day_active), color(table, R.id.timetable_cat_fav));
        assertEquals("19:00\n23:00\nOpening KEI-week\nGrote Markt\n20:00\n23:30\nConcert in het park\nNoorderplantsoen\n",
                texts(favourites));
        // Unstarring the opening on the favourites page removes its row, leaving only the concert.
        favourites.getChildAt(0).findViewById(R.id.event_star).performClick();
        idle(100);
        assertEquals("20:00\n23:30\nConcert in het park\nNoorderplantsoen\n", texts(favourites));
        tap(table, R.id.timetable_day_0);
        // Picking a day turns the favourites button back to the normal day colour.
        assertEquals(table.getColor(R.color.day), color(table, R.id.timetable_cat_fav));
    }
}
