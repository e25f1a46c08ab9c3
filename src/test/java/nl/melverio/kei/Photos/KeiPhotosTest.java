/*
 * Walks the photo flow from album list to album grid to full-screen pager, then saves a photo into
 * the public Pictures directory. Each screen is started with the exact Intent the previous click
 * produced. This means the extras checked (photo_urls, title, current_photo) are the ones the next
 * screen actually receives. The same two URLs, in the same order, are followed through all three
 * screens.
 */
package nl.melverio.kei.Photos;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import nl.melverio.kei.KeiRobolectric;
import nl.melverio.shared.lib.Photo.ImageView;
import nl.melverio.shared.lib.Photo.ImageViewPager;
import nl.melverio.shared.lib.Photo.ImageViewTochPager;
import nl.melverio.shared.lib.Photo.NetworkTouchImageView;
import nl.melverio.shared.lib.R;
import nl.melverio.shared.lib.photos.PhotoAlbum;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class KeiPhotosTest extends KeiRobolectric {
    @Test
    public void anAlbumOpensItsGridAndAPhotoOpensThePagerThatSavesIt() {
        KeiPhotos photos = start(KeiPhotos.class, new Intent(app(), KeiPhotos.class));
        GridView albums = list(photos);
        assertEquals(3, albums.getAdapter().getCount());
        assertEquals("Opening Grote Markt\n", texts(row(albums, 1)));
        View row = row(albums, 2);
        assertEquals("Markt op Zernike\n", texts(row));
        row.performClick();
        Intent album = next(photos);
        assertEquals(PhotoAlbum.class.getName(), album.getComponent().getClassName());
        String[] urls = {"http://localhost:8089/img/foto4.png", "http://localhost:8089/img/foto1.png"};
        // The album's photos keep the order the server gives, foto4 before foto1.
        assertArrayEquals(urls, album.getStringArrayExtra("photo_urls"));
        assertEquals("Markt op Zernike", album.getStringExtra("title"));

        PhotoAlbum grid = start(PhotoAlbum.class, album);
        // PhotoAlbum's GridView is the first child of the content frame.
        GridView photoGrid = (GridView) ((ViewGroup) grid.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(2, photoGrid.getAdapter().getCount());
        // Tapping the second photo passes index 1 as current_photo, and the pager opens on that
        // page.
        row(photoGrid, 1).performClick();
        Intent photo = next(grid);
        assertEquals(ImageViewPager.class.getName(), photo.getComponent().getClassName());
        assertArrayEquals(urls, photo.getStringArrayExtra("photo_urls"));
        assertEquals(1, photo.getIntExtra("current_photo", -1));

        ImageViewPager viewer = start(ImageViewPager.class, photo);
        ImageViewTochPager pager = (ImageViewTochPager) ((ViewGroup) viewer.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());
        // The pager holds more than one page as children. The page whose left edge equals the
        // scroll position is the one on screen, here foto1.
        View page = pager.getChildAt(0).getLeft() == pager.getScrollX() ? pager.getChildAt(0) : pager.getChildAt(1);
        NetworkTouchImageView image = page.findViewById(R.id.image_viewer_image);
        // The image loads asynchronously. idle runs pending main-thread work between checks so the
        // drawable can be set.
        waitFor("photo", () -> {
            idle(100);
            return image.getDrawable() != null;
        });
        // foto1.png is light red all over
        assertEquals(0xFFFFA0A0, ((BitmapDrawable) image.getDrawable()).getBitmap().getPixel(8, 8));

        // A viewer for geen.png is built and its save clicked first. Because exactly one file is
        // expected afterwards, saving an image that never loaded must write nothing.
        new ImageView(viewer, "http://localhost:8089/img/geen.png").findViewById(R.id.image_viewer_save).performClick();
        page.findViewById(R.id.image_viewer_save).performClick();
        String[] saved = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).list();
        assertEquals(1, saved.length);
        // The saved file gets a .jpg name even though the source is a PNG.
        assertTrue(saved[0].endsWith(".jpg"));
        assertEquals(viewer.getString(R.string.foto_opgeslagen), ShadowToast.getTextOfLatestToast());
        // The test ends only once the ads loader holds at least one bitmap.
        waitFor("ads", () -> !app().getAds(app()).adBitmaps.isEmpty());
    }
}
