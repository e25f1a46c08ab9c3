/*
 * Robolectric tests of the challenge list and the photo challenge page, run against the API server
 * that the base class starts. list opens the list and waits for the server's answer. A click on a
 * row then gives the intent that starts the next screen. takePhoto registers a camera activity and
 * a media store provider, then presses the page's photo button. shoot writes the image a camera
 * would have made, and receiveResult hands the camera's result back to the page. The page then
 * shows a dialog with the photo, and its positive button uploads the photo to server.submissions.
 */
package nl.melverio.kei.Challenges;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Map;

import nl.melverio.kei.KeiRobolectric;
import nl.melverio.kei.R;
import nl.melverio.shared.lib.NewsItemView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Every test expects the server's data to list three challenges, with a photo challenge in the
 * first row and a plain challenge in the third.
 */
public class ChallengesTest extends KeiRobolectric {
    /** The phone's media store, which turns the camera's file:// output into its own Uri. */
    public static class MediaStoreProvider extends ContentProvider {
        /**
         * Returning true marks the provider as loaded, since it needs no setup.
         */
        public boolean onCreate() {
            return true;
        }

        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            return null;
        }

        public String getType(Uri uri) {
            return null;
        }

        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }

        public Bundle call(String method, String path, Bundle extras) {
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
            return out;
        }
    }

    /**
     * The screen is done loading only once the grid has its three rows and the JSON cached under
     * "/challenges" contains what. Waiting on the cached text lets a later call wait for a fresh
     * answer instead of settling for the list cached earlier.
     */
    private static GridView list(String what) {
        Challenges challenges = start(Challenges.class, new Intent(app(), Challenges.class));
        GridView grid = challenges.findViewById(R.id.news_newsitem_cont);
        waitFor(what, () -> grid.getCount() == 3 && prefs().getString("/challenges", "").contains(what));
        return grid;
    }

    @Test
    public void aNormalChallengeOpensItsPageAndAPhotoIsSentAndListed() throws Exception {
        GridView grid = list("Lisa");
        Activity challenges = (Activity) grid.getContext();
        String shown = texts(row(grid, 0)) + texts(row(grid, 1));
        assertTrue(shown, shown.contains("Selfie met de Martinitoren") && shown.contains("Vind de KEI"));
        // The third row is a plain challenge, so it opens NewsItemView with its title, text and
        // image passed as extras.
        row(grid, 2).performClick();
        Intent page = next(challenges);
        assertEquals(NewsItemView.class.getName(), page.getComponent().getClassName());
        assertEquals("Leer het KEI-lied", page.getStringExtra("title"));
        assertTrue(page.getStringExtra("text").contains("uit je hoofd"));
        assertEquals("http://localhost:8089/img/challenge3.png", page.getStringExtra("image_url"));

        // The first row is a photo challenge, so it opens PhotoChallenge instead.
        row(grid, 0).performClick();
        PhotoChallenge photo = start(PhotoChallenge.class, next(challenges));
        shown = texts(photo.findViewById(android.R.id.content));
        assertTrue(shown, shown.contains("Selfie met de Martinitoren") && shown.contains("Groep 12 op de Grote Markt"));

        ShadowActivity.IntentForResult shot = takePhoto(photo);
        // The file the camera is asked to write must be the page's curPhoto, and the page creates
        // it before the camera starts.
        File file = new File(((Uri) shot.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        assertEquals(photo.curPhoto, file);
        assertTrue(file.getName().startsWith("_KEI_CHALLENGE") && file.exists());
        // The photo is written before the result arrives, because the page reads the file when it
        // gets the result.
        shoot(file, ExifInterface.ORIENTATION_NORMAL);
        shadowOf(photo).receiveResult(shot.intent, Activity.RESULT_OK, null);

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // A photo tagged ORIENTATION_NORMAL keeps its width of 40. The sideways test below expects
        // 30 instead.
        assertEquals(40, dialogPhoto(dialog).getWidth());
        ((TextView) dialog.findViewById(R.id.challenge_dialog_name)).setText("Tim");
        ((TextView) dialog.findViewById(R.id.challenge_dialog_text)).setText("Groep 7 met de toren");
        // The server is static and shared by all tests, so this count picks out the upload made
        // here from any made by earlier tests.
        int before = server.submissions.size();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor("upload", () -> server.submissions.size() > before);
        Map<String, String> sent = server.submissions.get(before);
        // "2" is the id of the challenge in the first row. "bytes" must match the file's size on
        // disk after its EXIF data was saved.
        assertEquals("2", sent.get("challenge_id"));
        assertEquals("Tim", sent.get("name"));
        assertEquals("Groep 7 met de toren", sent.get("text"));
        assertEquals(String.valueOf(file.length()), sent.get("bytes"));

        // Listing again waits until the cached list holds the new submission's text, and the
        // reopened page must show that text with its name.
        grid = list("Groep 7 met de toren");
        row(grid, 0).performClick();
        photo = start(PhotoChallenge.class, next((Activity) grid.getContext()));
        shown = texts(photo.findViewById(android.R.id.content));
        assertTrue(shown, shown.contains("Groep 12 op de Grote Markt") && shown.contains("Groep 7 met de toren") && shown.contains("Tim"));
    }

    /** Starts the camera from the challenge page, as its photo button does. */
    private static ShadowActivity.IntentForResult takePhoto(PhotoChallenge photo) {
        // Registering an activity with an ACTION_IMAGE_CAPTURE filter in the DEFAULT category
        // makes a camera intent resolve to something.
        ComponentName camera = new ComponentName("com.camera", "com.camera.Camera");
        IntentFilter filter = new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(app().getPackageManager()).addActivityIfNotPresent(camera);
        shadowOf(app().getPackageManager()).addIntentFilterForActivity(camera, filter);
        // The provider is created under MediaStore.AUTHORITY, so calls made to the media store
        // reach MediaStoreProvider.
        Robolectric.buildContentProvider(MediaStoreProvider.class).create(MediaStore.AUTHORITY);
        photo.takePhoto(null);
        ShadowActivity.IntentForResult shot = shadowOf(photo).getNextStartedActivityForResult();
        // getNextStartedActivityForResult returns null when the button started nothing.
        assertNotNull("no camera started", shot);
        return shot;
    }

    /** Writes a 40x30 photo into the file, as the camera app does, with its orientation tag. */
    private static void shoot(File file, int orientation) throws Exception {
        try (FileOutputStream stream = new FileOutputStream(file)) {
            // A 40x30 image whose width and height differ shows whether the page turns it. The tag
            // is written afterwards, because compress writes no EXIF data.
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, stream);
        }
        ExifInterface exif = new ExifInterface(file.getPath());
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(orientation));
        exif.saveAttributes();
    }

    private static Bitmap dialogPhoto(AlertDialog dialog) {
        return ((BitmapDrawable) ((ImageView) dialog.findViewById(R.id.challenge_dialog_image)).getDrawable()).getBitmap();
    }

    @Test
    public void aSidewaysPhotoSurvivesARecreatedPageIsTurnedUprightAndAFailedUploadIsShown() throws Exception {
        GridView grid = list("Lisa");
        row(grid, 0).performClick();
        // The test keeps the controller rather than the activity, so that the page can be
        // recreated while the camera is out.
        ActivityController<PhotoChallenge> page = Robolectric.buildActivity(PhotoChallenge.class, next((Activity) grid.getContext())).setup();
        ShadowActivity.IntentForResult shot = takePhoto(page.get());
        // ORIENTATION_ROTATE_270 on the 40x30 image should give an upright image of 30 by 40, as
        // checked below.
        shoot(page.get().curPhoto, ExifInterface.ORIENTATION_ROTATE_270);
        // Recreating the page before the result arrives means curPhoto has to survive through
        // saved state. page.get() then returns the new instance, and that instance gets the
        // result.
        page.recreate();
        shadowOf(page.get()).receiveResult(shot.intent, Activity.RESULT_OK, null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        Bitmap upright = dialogPhoto(dialog);
        assertEquals(30, upright.getWidth());
        assertEquals(40, upright.getHeight());

        // With the server stopped the upload cannot succeed. finally sets server to null so that
        // startServer, which starts a server only when the field is null, brings one back for the
        // tests that follow.
        server.stop();
        try {
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            waitFor("the upload to fail", () -> page.get().getString(R.string.insturen_mislukt).equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            server = null;
            startServer();
        }
    }

    @Test
    public void aBadChallengeShowsAnErrorAndCloses() {
        // A JSON extra that does not parse should give the loading-error toast and close the page.
        PhotoChallenge photo = start(PhotoChallenge.class, new Intent(app(), PhotoChallenge.class).putExtra("JSON", "{niet"));
        assertEquals(photo.getString(R.string.error_tijdens_laden), ShadowToast.getTextOfLatestToast());
        assertTrue(photo.isFinishing());
    }
}
