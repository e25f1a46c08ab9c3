/*
 * Checks that an image loaded once through the app's ImageLoader can be served by a newly built
 * DiskImageCache on the same request queue, while an image that was never loaded comes back
 * without a bitmap.
 */
package nl.melverio.shared.lib.Global;

import android.widget.ImageView;

import com.android.volley.toolbox.ImageLoader;

import org.junit.Test;

import nl.melverio.kei.KeiRobolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

public class DiskImageCacheTest extends KeiRobolectric {
    @Test
    public void aLoadedImageComesBackFromDiskThroughANewLoaderAndAnUnknownOneDoesNot() {
        ImageLoader.ImageListener listener = ImageLoader.getImageListener(new ImageView(app()), 0, 0);
        String url = "http://localhost:8089/img/foto2.png";
        ImageLoader.ImageContainer loaded = app().getImageLoader(app()).get(url, listener);
        waitFor("image", () -> {
            idle(100);
            return loaded.getBitmap() != null;
        });

        ImageLoader again = new DiskImageCache(app().getRequestQueue(app()), app());
        // The new loader returns the bitmap straight from get, without waiting, and its width is
        // 16.
        assertEquals(16, again.get(url, listener).getBitmap().getWidth());
        // foto3 was never fetched, so get hands back a container whose bitmap is still null.
        assertNull(again.get("http://localhost:8089/img/foto3.png", listener).getBitmap());
    }
}
