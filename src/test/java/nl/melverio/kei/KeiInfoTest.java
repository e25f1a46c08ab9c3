/*
 * A Robolectric test of the FAQ screen against the API server: the list loads, a search narrows
 * it, a row opens its page, and back is pressed twice.
 */
package nl.melverio.kei;

import android.content.Intent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.GridView;

import org.junit.Test;

import nl.melverio.shared.lib.NewsItemView;
import nl.melverio.shared.lib.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class KeiInfoTest extends KeiRobolectric {
    @Test
    public void aSearchShowsTheMatchesARowOpensItsPageAndBackClearsTheSearchFirst() {
        KeiInfo info = start(KeiInfo.class, new Intent(app(), KeiInfo.class));
        GridView list = list(info);
        assertEquals(3, list.getAdapter().getCount());
        assertEquals("Waar haal ik mijn polsbandje?\n", texts(row(list, 0)));

        // Only log lines added after this point are checked, so requests from earlier loads cannot
        // satisfy the match.
        int before = server.log.size();
        EditText search = info.findViewById(R.id.info_searchview);
        search.setText("fiets");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitFor("matches", () -> list.getAdapter().getCount() == 2);
        // The pattern accepts key=fiets anywhere among the query parameters, and it needs the
        // server's log to report that 2 of its 3 entries matched.
        assertTrue(server.log.subList(before, server.log.size()).stream().anyMatch(l -> l.matches("GET /faq\\?(.*&)?key=fiets(&.*)? -> 2 of 3")));
        assertEquals("Wat moet ik meenemen?\n", texts(row(list, 0)));
        assertEquals("Ik ben mijn fiets kwijt\n", texts(row(list, 1)));
        row(list, 1).performClick();
        Intent page = next(info);
        assertEquals(NewsItemView.class.getName(), page.getComponent().getClassName());
        assertEquals("Ik ben mijn fiets kwijt", page.getStringExtra("title"));

        // The first back press only clears the search: the screen stays open and reloads all three
        // entries. Only the second press finishes the screen.
        info.onBackPressed();
        assertFalse(info.isFinishing());
        waitFor("all", () -> list.getAdapter().getCount() == 3);
        info.onBackPressed();
        assertTrue(info.isFinishing());
    }
}
