/*
 * The constructor hands Volley's ImageLoader a DiskCache rooted at the images folder under the
 * app's cache directory. ImageLoader asks getBitmap for a key before it starts a request, and
 * calls putBitmap with the decoded bitmap once a request succeeds. Both methods go through
 * getFile, so a key always maps to the same file. Nothing here deletes files or limits how large
 * the folder grows.
 */
package nl.melverio.shared.lib.Global;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Volley's ImageLoader with its image cache on disk, in the app's cache folder. A bitmap it is
 * given is kept there as a PNG file named after the MD5 of its key, and handed back by that key.
 */
public class DiskImageCache extends ImageLoader
{
    public DiskImageCache(RequestQueue requestQueue, Context context)
    {
        super(requestQueue, new DiskCache(new File(context.getCacheDir(), "images")));
    }

    static class DiskCache implements ImageCache
    {
        File folder;

        DiskCache(File folder)
        {
            this.folder = folder;
            // The result of mkdirs is ignored: it is false when the folder already exists. If the
            // folder cannot be made, a later write fails with an IOException, which putBitmap
            // catches.
            folder.mkdirs();
        }

        private File getFile(String key)
        {
            try
            {
                byte[] digest = MessageDigest.getInstance("MD5").digest(key.getBytes(StandardCharsets.UTF_8));
                // Signum 1 reads the digest as a non-negative number. toString(16) drops leading
                // zeros, so a name can be shorter than 32 hex digits, but it is still the same for
                // the same key.
                return new File(folder, new BigInteger(1, digest).toString(16) + ".png");
            }
            catch (NoSuchAlgorithmException e)
            {
                // Every Java platform must provide MD5, so this is not expected to happen.
                throw new IllegalStateException(e);
            }
        }

        @Override
        public Bitmap getBitmap(String key)
        {
            File file = getFile(key);
            // A null result makes ImageLoader fetch the image over the network. decodeFile also
            // returns null for a file it cannot decode.
            return file.exists() ? BitmapFactory.decodeFile(file.getPath()) : null;
        }

        @Override
        public void putBitmap(String key, Bitmap bitmap)
        {
            try
            {
                FileOutputStream outputStream = new FileOutputStream(getFile(key));
                // The quality value of 100 is ignored, because PNG is lossless.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
                outputStream.close();
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
        }
    }
}
