/*
 * Checks the map screen: category toggles that hide and show markers, the tips list that picks a
 * marker, the info window and its popup, the show_marker Intent, and replacing the markers on
 * refresh. Markers are kept in map.markers under their location id as a string. visible lists the
 * shown ones in id order from 10 to 15. open waits until six markers exist, and the tests then
 * read marker state and the info window straight from the map object.
 */
package nl.melverio.shared.lib.Map;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.google.android.gms.maps.model.Marker;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

import nl.melverio.kei.KeiRobolectric;
import nl.melverio.kei.Map.KeiMap;
import nl.melverio.kei.Map.KeiTips;
import nl.melverio.kei.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class KeiMapTest extends KeiRobolectric {
    private static Map open(Intent intent) {
        Map map = start(KeiMap.class, intent);
        // The test data places six markers, ids 10 to 15.
        waitFor("markers", () -> map.markers.size() == 6);
        return map;
    }

    private static String visible(Map map) {
        StringBuilder ids = new StringBuilder();
        // The loop covers all six ids, so every marker's visibility appears in the result.
        for (int id = 10; id <= 15; id++) {
            ids.append(map.markers.get("" + id).isVisible() ? id + " " : "");
        }
        return ids.toString();
    }

    private static View infoWindow(Map map) {
        // The info window is read as the single child of the map fragment's view.
        ViewGroup view = (ViewGroup) map.getFragmentManager().findFragmentById(R.id.kaart_fragment).getView();
        assertEquals(1, view.getChildCount());
        return view.getChildAt(0);
    }

    @Test
    public void togglesHideAndShowTheirCategoryAndATipShowsItsMarker() {
        Map map = open(new Intent(app(), KeiMap.class));
        // At start 11, 12 and 13 are shown, while 10, 14 and 15 stay hidden.
        assertEquals("11 12 13 ", visible(map));
        map.findViewById(R.id.kaart_info_toggle_1).performClick();
        // Toggle 1 hides 11 only, so 11 belongs to category 1.
        assertEquals("12 13 ", visible(map));
        map.findViewById(R.id.kaart_info_toggle_2).performClick();
        map.findViewById(R.id.kaart_info_toggle_3).performClick();
        assertEquals("", visible(map));
        map.findViewById(R.id.kaart_info_toggle_2).performClick();
        // Toggling 2 back on shows only 12, so each toggle acts on its own category alone.
        assertEquals("12 ", visible(map));

        map.findViewById(R.id.kaart_info_toggle_4).performClick();
        // Toggle 4 does not hide markers; it opens the tips list for a result.
        ShadowActivity.IntentForResult tips = shadowOf(map).getNextStartedActivityForResult();
        assertEquals(KeiTips.class.getName(), tips.intent.getComponent().getClassName());
        KeiTips list = start(KeiTips.class, tips.intent);
        GridView grid = list.findViewById(R.id.news_newsitem_cont);
        assertEquals(2, grid.getCount());
        String shown = texts(grid);
        assertTrue(shown, shown.contains("Tip: Noorderplantsoen") && shown.contains("Tip: Forum Groningen"));
        row(grid, 1).performClick();
        // Picking tip row 1 finishes the list with result code 1 and location_id 15.
        assertTrue(list.isFinishing());
        assertEquals(1, shadowOf(list).getResultCode());
        assertEquals("15", shadowOf(list).getResultIntent().getStringExtra("location_id"));

        // The result is passed to the map by hand, and marker 15 is shown next to 12.
        shadowOf(map).receiveResult(tips.intent, 1, shadowOf(list).getResultIntent());
        assertEquals("12 15 ", visible(map));
        idle(100);
        View window = infoWindow(map);
        assertTrue(window instanceof KaartInfoView);
        assertTrue(texts(window).contains("Tip: Forum Groningen"));

        // Clicking the info window opens a popup with that location's details.
        window.performClick();
        assertTrue(map.activePopUp.isShowing());
        assertTrue(texts(map.activePopUp.getContentView()).contains("Uitzicht vanaf het dakterras"));
        // The first back press only closes the popup; the second one finishes the map.
        map.onBackPressed();
        assertFalse(map.activePopUp.isShowing());
        assertFalse(map.isFinishing());
        map.onBackPressed();
        assertTrue(map.isFinishing());
    }

    @Test
    public void aShowMarkerIntentShowsThatHiddenMarkerAndARefreshReplacesAllMarkers() throws Exception {
        // Marker 14 is a tip and hidden at start; the show_marker Intent makes it visible and
        // opens its info window.
        Map map = open(new Intent(app(), KeiMap.class).setAction("show_marker").putExtra("location_id", "14"));
        assertTrue(map.markers.get("14").isVisible());
        idle(100);
        assertTrue(texts(infoWindow(map)).contains("Tip: Noorderplantsoen"));

        // a refresh puts new markers on the map, and a toggle judges by those
        map.findViewById(R.id.kaart_info_toggle_1).performClick();
        // The old marker for 11 is kept so the wait can tell when it has been replaced.
        Marker old = map.markers.get("11");
        // Old markers are removed, then the map is refilled from the cached /kaart data.
        map.removeContent();
        map.update(new JSONArray(prefs().getString("/kaart", null)));
        waitFor("new markers", () -> map.markers.get("11") != null && map.markers.get("11") != old);
        // On the new markers 11 is shown again, although toggle 1 was pressed before the refresh,
        // and 14 stays shown.
        assertEquals("11 12 13 14 ", visible(map));
        // Toggle 1 now hides the new 11, so the toggle acts on the current markers.
        map.findViewById(R.id.kaart_info_toggle_1).performClick();
        assertEquals("12 13 14 ", visible(map));
    }

    @Test
    public void categoryIcons() {
        Map map = new KeiMap();
        // Categories 1 to 3 have their own icon, category 4 gives -1, and 0 or 6 give 0.
        assertEquals(R.drawable.ic_map_icon_1, map.getMarkerIcon(1));
        assertEquals(R.drawable.ic_map_icon_2, map.getMarkerIcon(2));
        assertEquals(R.drawable.ic_map_icon_3, map.getMarkerIcon(3));
        assertEquals(-1, map.getMarkerIcon(4));
        assertEquals(0, map.getMarkerIcon(0));
        assertEquals(0, map.getMarkerIcon(6));
    }
}
