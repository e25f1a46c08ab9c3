/*
 * Checks the news list, an item page and its image viewer. Row 0 of the adapter is an AdsView and
 * the items start at row 1, so three items give four rows. The test passes getView a view of the
 * other row kind as convertView to check that an ad row is not reused as an item. It also feeds
 * getContent a hand-made array to check an item with missing fields.
 */
package nl.melverio.shared.lib;

import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.TextView;

import org.json.JSONArray;
import org.junit.Test;

import nl.melverio.kei.KeiRobolectric;
import nl.melverio.shared.lib.Photo.ImageViewPager;
import nl.melverio.shared.lib.ads.AdsView;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class NewsTest extends KeiRobolectric {
    @Test
    public void theItemsFollowTheAdRowAndAnItemOpensItsPageAndItsImage() throws Exception {
        News news = start(News.class, new Intent(app(), News.class));
        // The adapter is set only after the news has loaded.
        waitFor("news", () -> news.cont.getAdapter() != null);
        ListAdapter rows = news.cont.getAdapter();
        assertEquals(4, rows.getCount());
        assertTrue(rows.getView(0, null, news.cont) instanceof AdsView);
        assertEquals("Welkom bij de KEI-week!\n", texts(rows.getView(1, null, news.cont)));
        assertEquals("Fotowedstrijd gestart\n", texts(rows.getView(3, null, news.cont)));
        // a recycled ad row is not filled as an item
        assertEquals("Welkom bij de KEI-week!\n", texts(rows.getView(1, rows.getView(0, null, news.cont), news.cont)));

        // Row 2 is the second news item, the rain warning, with image nieuws2.png.
        rows.getView(2, null, news.cont).performClick();
        Intent item = next(news);
        assertEquals(NewsItemView.class.getName(), item.getComponent().getClassName());
        assertEquals("Regen verwacht op woensdag", item.getStringExtra("title"));
        assertEquals("http://localhost:8089/img/nieuws2.png", item.getStringExtra("image_url"));

        NewsItemView view = start(NewsItemView.class, item);
        assertEquals("Regen verwacht op woensdag", ((TextView) view.findViewById(R.id.news_item_view_title)).getText().toString());
        assertTrue(((TextView) view.findViewById(R.id.news_item_view_text)).getText().toString().contains("Neem woensdag een regenjas mee"));
        // Tapping the image opens the pager with a one-element photo_urls array and the item title
        // as photo_text.
        view.findViewById(R.id.news_item_view_image).performClick();
        Intent pager = next(view);
        assertEquals(ImageViewPager.class.getName(), pager.getComponent().getClassName());
        assertArrayEquals(new String[] {"http://localhost:8089/img/nieuws2.png"}, pager.getStringArrayExtra("photo_urls"));
        assertEquals("Regen verwacht op woensdag", pager.getStringExtra("photo_text"));

        // an item that lacks a field shows no recycled row's data, and its empty row is not refilled as an item
        news.getContent(new JSONArray("[{name: 'Compleet', image: '', text: 'tekst'}, {text: 'zonder naam'}]"));
        rows = news.cont.getAdapter();
        // Row 2 is built on row 1's view, so leftover text could only be "Compleet"; it comes out
        // empty instead.
        View empty = rows.getView(2, rows.getView(1, null, news.cont), news.cont);
        assertEquals("", texts(empty));
        // Given that empty view back for row 1, the adapter still shows the complete item's name.
        assertEquals("Compleet\n", texts(rows.getView(1, empty, news.cont)));
        // The test ends once the ads loader holds at least one bitmap.
        waitFor("ads", () -> !app().getAds(app()).adBitmaps.isEmpty());
    }
}
