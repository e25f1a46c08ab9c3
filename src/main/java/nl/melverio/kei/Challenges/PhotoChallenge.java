package nl.melverio.kei.Challenges;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.toolbox.NetworkImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import nl.melverio.kei.R;
import nl.melverio.shared.lib.CustomActivity;
import nl.melverio.shared.lib.Global.GlobalState;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The Photo Challenge activity that displays a photo challenge and display past
 * participants.
 */
public class PhotoChallenge extends CustomActivity {

    /* --- INITIALISATION --- */

    JSONObject challengeJSON;
    /**
     * Submission views are appended here; it must be set before getContent runs.
     */
    LinearLayout cont;
    /**
     * The file the camera writes into. It is set by savePhoto and read back in onActivityResult,
     * so only one capture can be pending at a time. It is kept in the saved state, so a page
     * recreated while the camera is open still finds it.
     */
    File curPhoto;
    /**
     * Appended to GlobalState.serverUrl for the upload.
     */
    final String postUrl = "/challenges";

    /**
     * Simple constructor that only calls the super constructor
     */
    public PhotoChallenge() {
        super(R.layout.challenge);
    }

    /**
     * Loads the content into the global variable cont
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            curPhoto = (File) savedInstanceState.getSerializable("curPhoto");
        }

        // cont is looked up first because getContent adds submission views to it.
        cont = (LinearLayout) findViewById(R.id.news_newsitem_cont);
        getContent();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("curPhoto", curPhoto);
    }

    /**
     * Loads the challenge content, ands participants, into a view
     */
    private void getContent() {
        try {
            // A JSON error shows a toast and closes the activity. A NullPointerException is only
            // logged, and the screen stays open.
            challengeJSON = new JSONObject(getIntent().getStringExtra("JSON"));

            ((TextView) findViewById(R.id.challenge_title)).setText(challengeJSON.getString("name"));
            ((TextView) findViewById(R.id.challenge_text)).setText(challengeJSON.getString("text"));

            JSONArray submissionsJSON = challengeJSON.getJSONArray("submissions");

            // Loads each submission into a view
            for (int i = 0; i < submissionsJSON.length(); i++) {
                // Submissions appear in array order. A bad entry stops the loop, and the activity
                // then closes.
                cont.addView(getView(submissionsJSON.getJSONObject(i)));
            }
        } catch (JSONException e) {
            e.printStackTrace();
            Toast.makeText(this, getString(R.string.error_tijdens_laden), Toast.LENGTH_SHORT).show();
            finish();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * Inflates a submission layout and loads it with the content of the
     * submission
     */
    public View getView(JSONObject viewJSON) throws JSONException{
        // cont is passed only so the layout params resolve. attachToRoot is false, so the caller
        // adds the view.
        View convertView = getLayoutInflater().inflate(R.layout.challenge_submission, cont, false);

        ((TextView) convertView.findViewById(R.id.challenge_item_title)).setText(viewJSON.getString("text"));
        ((TextView) convertView.findViewById(R.id.challenge_item_text)).setText(viewJSON.getString("name"));
        ((TextView) convertView.findViewById(R.id.challenge_item_date)).setText(viewJSON.getString("date"));

        ((NetworkImageView) convertView.findViewById(R.id.challenge_item_photo))
                .setImageUrl(viewJSON.getString("pic_url"), globalState.getImageLoader(this));

        // Makes the row clickable without any action.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks on a submission do nothing
            }
        });

        return convertView;
    }

    /* --- TAKING PHOTO --- */

    /**
     * Takes a photo that will be used for the challenge submission.
     * @param v The parameter is required by the view
     */
    public void takePhoto(View v) {
        System.gc();

        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Ensure that there's a camera activity to handle the intent
        if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
            // Create the File where the photo should go
            File photoFile = null;
            try {
                photoFile = savePhoto();

                // Continue only if the File was successfully created
                if (photoFile != null) {
                    takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
                    // Request code 1 is the one matched in onActivityResult.
                    startActivityForResult(takePictureIntent, 1);
                }
            } catch (IOException ex) {
                // Error occurred while creating the File
                ex.printStackTrace();
                Toast.makeText(this, getString(R.string.foto_niet_opgeslagen), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Saves the photo to the directory defined
     * @return The photo in a File form
     * @throws IOException When the file couldnt be made
     */
    private File savePhoto() throws IOException {
        // Create an image file name
        String imageFileName = "_KEI_CHALLENGE";
        // Uses the public Pictures directory. createTempFile inserts a generated part between the
        // prefix and ".jpg", so every capture gets a new file. The prefix must be at least three
        // characters long.
        File storageDir = Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_PICTURES);
        curPhoto = File.createTempFile(
                imageFileName,  /* prefix */
                ".jpg",         /* suffix */
                storageDir      /* directory */
        );

        return curPhoto;
    }

    /**
     * When the photo is taken, fix it's rotation and load a dialog to ask if
     * the photo should be sent.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (requestCode == 1 && resultCode == RESULT_OK) {
            try {
                // Fix rotation and show dialog with photo
                fixOrientation(curPhoto);
                createDialog(curPhoto);

            } catch (IOException e) {
                e.printStackTrace();
            }

        }
    }
    
    private Bitmap getBitmap(File image) {

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = false;
        // RGB_565 takes 2 bytes per pixel instead of 4. The full image is decoded without
        // sampling; for example, a 4000x3000 photo needs about 24 MB instead of 48 MB.
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        options.inDither = true;
        return BitmapFactory.decodeFile(image.getAbsolutePath(), options);
    }

    /**
     * Rotates a bitmap correctly
     * @param bitmap The bitmap that needs to be rotated
     * @param rotation The desired rotation of the bitmap
     * @return The rotated bitmap
     */
    public Bitmap rotateBitmap(Bitmap bitmap, int rotation)
    {
        // A quarter turn swaps the width and height. The rotation turns about the input's centre,
        // which is then moved to the output's centre.
        boolean quarterTurn = rotation % 180 != 0;
        Bitmap newBitmap = Bitmap.createBitmap(quarterTurn ? bitmap.getHeight() : bitmap.getWidth(),
                quarterTurn ? bitmap.getWidth() : bitmap.getHeight(), Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(newBitmap);
        Matrix matrix = new Matrix();
        matrix.setRotate(rotation, bitmap.getWidth() / 2f, bitmap.getHeight() / 2f);
        matrix.postTranslate((newBitmap.getWidth() - bitmap.getWidth()) / 2f, (newBitmap.getHeight() - bitmap.getHeight()) / 2f);
        canvas.drawBitmap(bitmap, matrix, new Paint());
        return newBitmap;
    }
    
    private void fixOrientation(File image) throws IOException {
        // Load bitmap
        Bitmap bitmap = getBitmap(image);
        
        // Read out exif info of image and image orientation
        ExifInterface exif = new ExifInterface(image.getPath());
        // A missing tag reads as normal, so the image is left unrotated.
        int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                ExifInterface.ORIENTATION_NORMAL);
        
        // Fix the rotation of the photo
        switch (orientation) {
        case ExifInterface.ORIENTATION_ROTATE_90:
            bitmap = rotateBitmap(bitmap, 90);
            break;

        case ExifInterface.ORIENTATION_ROTATE_180:
            bitmap = rotateBitmap(bitmap, 180);
            break;

        case ExifInterface.ORIENTATION_ROTATE_270:
            bitmap = rotateBitmap(bitmap, 270);
            break;

        default:
        }

        // Overwrite the original image with the correct orientated one
        FileOutputStream outputStream = new FileOutputStream(image);
        // Quality 100 is the highest JPEG setting. The original file is overwritten, so curPhoto
        // holds the re-encoded image from here on.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
        outputStream.close();
    }
    

    /* POSTING IMAGE */
    /**
     * Displays a dialog with the photo and a form for the photograph's name and
     * message. Uses a light theme for the dialog.
     * @param image The photo that should be used in the dialog.
     */
    public void createDialog(final File image) {
        // The light theme wrapper applies only to this dialog, not to the activity.
        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(this,
                android.R.style.Theme_DeviceDefault_Light));
        // A null parent is used because the dialog supplies the container.
        final View dialogView = getLayoutInflater().inflate(R.layout.challenge_dialog, null);
        builder.setView(dialogView)
                .setPositiveButton(R.string.foto_insturen, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        String text = ((TextView) dialogView.findViewById(R.id.challenge_dialog_text)).getText().toString();
                        String name = ((TextView) dialogView.findViewById(R.id.challenge_dialog_name)).getText().toString();
                        postImage(image, name, text);
                    }
                }).setNegativeButton(R.string.annuleren, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });

        ((ImageView) dialogView.findViewById(R.id.challenge_dialog_image)).setImageBitmap(getBitmap(image));

        builder.create().show();
    }

    /**
     * Sends the image to the server on a new thread.
     * @param image The image that needs to be send
     * @param name The name of the photograph
     * @param text The description of the photograph
     */
    public void postImage(final File image, final String name, final String text) {
        // The indeterminate dialog is dismissed from the worker thread once the request returns or
        // an IOException or JSONException is caught. A failed upload is reported in a toast.
        final ProgressDialog progressDialog = ProgressDialog.show(this,
                getResources().getString(R.string.uploaden),
                getResources().getString(R.string.bezig_met_insturen), true);

        // Upload on a separate thread
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Gives this new worker thread a Looper. Looper.prepare throws if called twice on
                // one thread, which cannot happen here because each upload starts a fresh thread.
                Looper.prepare();

                HttpClient httpClient = new DefaultHttpClient();
                HttpContext localContext = new BasicHttpContext();

                // Generate URL post request
                String url = GlobalState.serverUrl(getApplicationContext()) + postUrl;
                HttpPost httpPost = new HttpPost(url);

                try {
                    // Add post parameters
                    MultipartEntity entity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
                    // The server receives the fields "picture", "challenge_id", "name" and "text".
                    entity.addPart("picture", new FileBody(image, "image/jpeg"));

                    // Add the challenge id from the challenge which is in the
                    // global variable challengeJSON
                    String challengeId = challengeJSON.getString("id");
                    entity.addPart("challenge_id", new StringBody(challengeId));
                    entity.addPart("name", new StringBody(name));
                    entity.addPart("text", new StringBody(text));

                    httpPost.setEntity(entity);

                    // Execute the post
                    HttpResponse response = httpClient.execute(httpPost, localContext);
                    // The dialog is dismissed as soon as the request returns, before the body is
                    // read. The reply is only logged.
                    progressDialog.dismiss();

                    // Log the response of the server
                    String jsonString = EntityUtils.toString(response.getEntity());
                    Log.d("debug", jsonString);
                } catch (IOException e) {
                    progressDialog.dismiss();
                    e.printStackTrace();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(PhotoChallenge.this, getString(R.string.insturen_mislukt), Toast.LENGTH_SHORT).show();
                        }
                    });
                } catch (JSONException e) {
                    progressDialog.dismiss();
                    e.printStackTrace();
                }
            }
        }).start();
    }
}
