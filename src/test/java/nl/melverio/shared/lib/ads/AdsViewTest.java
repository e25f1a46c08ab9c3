package nl.melverio.shared.lib.ads;

import android.content.Intent;
import android.widget.GridView;

import org.junit.Test;

import java.util.Arrays;
import java.util.HashSet;

import nl.melverio.kei.KeiRobolectric;
import nl.melverio.shared.lib.News;
import nl.melverio.shared.lib.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class AdsViewTest extends KeiRobolectric {
    @Test
    public void theAdRowShowsAnAdImageAndATapOpensAnAdUrl() {
        News news = start(News.class, new Intent(app(), News.class));
        GridView grid = news.findViewById(R.id.news_newsitem_cont);
        waitFor("ad row", () -> grid.getChildCount() > 0);
        AdsView view = (AdsView) grid.getChildAt(0);
        Ads ads = app().getAds(app());
        waitFor("ad images", () -> ads.adBitmaps.size() == 2 && view.getDrawable() != null);
        assertEquals(new HashSet<>(Arrays.asList("http://localhost:8089/ads/fietsenwinkel.html",
                "http://localhost:8089/ads/studentenkamer.html")), new HashSet<>(ads.adsUrls));

        view.performClick();
        Intent open = next(news);
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertTrue(ads.adsUrls.contains(open.getDataString()));
    }
}
