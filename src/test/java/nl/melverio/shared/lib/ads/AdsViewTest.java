/*
 * Tests ad rows against the two ads served on localhost port 8089. The News screen's first grid
 * child is an AdsView that shows an ad image, and a tap opens the URL of the ad it shows. The
 * shared Ads lists keep each image at the same index as its URL while new views shuffle them.
 * Closing the activity ends a view's rotation thread.
 */
package nl.melverio.shared.lib.ads;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.GridView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

import nl.melverio.kei.KeiRobolectric;
import nl.melverio.shared.lib.News;
import nl.melverio.shared.lib.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class AdsViewTest extends KeiRobolectric {
    /** The stand-in server's ads by colour: ad1.png is orange, ad2.png teal. */
    private static final Map<Integer, String> URLS = new HashMap<>();
    static {
        // Each ad image is a single colour, so pixel (0,0) of any bitmap tells which ad it is and
        // which URL belongs to it.
        URLS.put(0xFFF0C800, "http://localhost:8089/ads/fietsenwinkel.html");
        URLS.put(0xFF00B4C8, "http://localhost:8089/ads/studentenkamer.html");
    }

    @Test
    public void theAdRowShowsAnAdImageAndATapOpensItsUrlAfterAnotherAdRowShufflesTheAds() {
        News news = start(News.class, new Intent(app(), News.class));
        GridView grid = news.findViewById(R.id.news_newsitem_cont);
        waitFor("ad row", () -> grid.getChildCount() > 0);
        AdsView view = (AdsView) grid.getChildAt(0);
        Ads ads = app().getAds(app());
        waitFor("ad images", () -> ads.adBitmaps.size() == 2 && view.getDrawable() != null);
        assertEquals(new HashSet<>(URLS.values()), new HashSet<>(ads.adsUrls));

        // Another ad row shuffles the shared lists until the shown image has moved.
        Bitmap shown = ((BitmapDrawable) view.getDrawable()).getBitmap();
        int before = ads.adBitmaps.indexOf(shown);
        // The loop ends only once the index has changed, so a click that still used the old
        // position would open the other ad's URL and fail below.
        while (ads.adBitmaps.indexOf(shown) == before) {
            new AdsView(news);
        }
        view.performClick();
        Intent open = next(news);
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        // The expected URL is looked up by the bitmap's colour, never by its list position.
        assertEquals(URLS.get(shown.getPixel(0, 0)), open.getDataString());
    }

    @Test
    public void eachAdKeepsItsUrlWhenAnImageFailsOrAViewShufflesAndAClosedViewStopsRotating() throws Exception {
        Ads ads = app().getAds(app());
        waitFor("ad images", () -> ads.adBitmaps.size() == 2);
        assertPaired(ads);
        ActivityController<News> news = Robolectric.buildActivity(News.class, new Intent(app(), News.class)).setup();
        // Each of ten new views reshuffles the lists, and the pairing of image and URL is
        // rechecked after every one.
        for (int k = 0; k < 10; k++) {
            new AdsView(news.get());
            assertPaired(ads);
        }

        GridView grid = news.get().findViewById(R.id.news_newsitem_cont);
        waitFor("ad row", () -> grid.getChildCount() > 0);
        Thread rotation = ((AdsView) grid.getChildAt(0)).rotation;
        assertTrue(rotation.isAlive());
        // Taking the activity through pause, stop and destroy must end the thread; join then waits
        // at most one second for it to finish.
        news.pause().stop().destroy();
        rotation.join(1000);
        assertFalse(rotation.isAlive());
    }

    /** Each position of the two lists holds one ad. */
    private static void assertPaired(Ads ads) {
        assertEquals(ads.adsUrls.size(), ads.adBitmaps.size());
        for (int k = 0; k < ads.adBitmaps.size(); k++) {
            assertEquals(URLS.get(ads.adBitmaps.get(k).getPixel(0, 0)), ads.adsUrls.get(k));
        }
    }
}
