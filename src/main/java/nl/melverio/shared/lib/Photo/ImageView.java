/*
 * Shows one image, loaded from a URL into a NetworkTouchImageView through the application's shared
 * image loader, with a caption in the three-argument constructor and a save button in both. Saving
 * writes the already loaded bitmap as a JPEG to the public Pictures directory under a timestamped
 * unique name. It then broadcasts a media scan request so gallery apps list the file, and shows a
 * toast for success or failure.
 */
package nl.melverio.shared.lib.Photo;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import nl.melverio.shared.lib.Global.GlobalState;
import nl.melverio.shared.lib.R;

public class ImageView extends RelativeLayout implements View.OnTouchListener, View.OnClickListener
{
    NetworkTouchImageView networkTouchImageView;
    TextView imageText;
    /**
     * Set only by the three-argument constructor; it stays null when no caption is given.
     */
    Context context;

    public ImageView(Context context, String url, String text )
    {
        super(context);
        inflate(context, R.layout.image_viewer, this);
        this.context = context;

        networkTouchImageView = (NetworkTouchImageView) findViewById(R.id.image_viewer_image);
        networkTouchImageView.setImageUrl(url,
                ((GlobalState) getContext().getApplicationContext()).getImageLoader(getContext()));

        imageText = (TextView)findViewById(R.id.image_viewer_text);
        imageText.setText(text);
        // Only the captioned constructor makes the text visible; the two-argument constructor
        // leaves the layout's default visibility.
        imageText.setVisibility( VISIBLE );

        findViewById(R.id.image_viewer_save).setOnClickListener(this);
    }

    public ImageView(Context context, String url )
    {
        super(context);
        inflate(context, R.layout.image_viewer, this);

        networkTouchImageView = (NetworkTouchImageView) findViewById(R.id.image_viewer_image);
        networkTouchImageView.setImageUrl(url,
                ((GlobalState) getContext().getApplicationContext()).getImageLoader(getContext()));

        findViewById(R.id.image_viewer_save).setOnClickListener(this);
    }

    @Override
    public void onClick(View v)
    {
        // Nothing is saved before the image has loaded.
        if (networkTouchImageView.mImageContainer == null
                || networkTouchImageView.mImageContainer.getBitmap() == null)
        {
            return;
        }
        // The timestamp has one-second resolution, but createTempFile appends random digits to the
        // prefix, so two saves within the same second still get different files.
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";
        File storageDir = Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_PICTURES);
        File image = null;
        try{
            // createTempFile creates the empty file in storageDir right away; its prefix must be
            // at least three characters long, which "JPEG_" satisfies.
            image = File.createTempFile(imageFileName,".jpg",storageDir);

            FileOutputStream outputStream = new FileOutputStream(image);
            // Writes the bitmap the view has already loaded, so no new download happens, as a
            // JPEG like the file's name says.
            try {
                networkTouchImageView.mImageContainer.getBitmap().compress(
                        Bitmap.CompressFormat.JPEG, 100, outputStream);
            } finally {
                // Closing in finally releases the stream even when compress throws.
                outputStream.close();
            }
            // The scan is requested only after the stream is closed, so the scanner reads a
            // complete file.
            galleryAddPic( image );
            Toast.makeText(getContext(), R.string.foto_opgeslagen, Toast.LENGTH_SHORT).show();
        } catch( IOException e ){
            e.printStackTrace();
            Toast.makeText(getContext(), R.string.foto_niet_opgeslagen, Toast.LENGTH_SHORT).show();
        }

    }

    private void galleryAddPic( File image )
    {
        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        Uri contentUri = Uri.fromFile(image);
        mediaScanIntent.setData(contentUri);
        getContext().sendBroadcast(mediaScanIntent);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event)
    {
        // Returning false does not consume the touch, so it still reaches the view's other
        // handlers.
        return false;
    }

}
