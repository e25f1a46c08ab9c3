package nl.melverio.shared.lib.Photo;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;

/**
 * The zoomable image of the photo viewer. It loads its image through an ImageLoader, as Volley's
 * NetworkImageView does, and a pinch scales it between 1 and 5 times.
 */
public class NetworkTouchImageView extends ImageView
{
    /**
     * Holds the loaded bitmap once the request is answered; ImageView saves it from here.
     */
    ImageLoader.ImageContainer mImageContainer;
    ScaleGestureDetector scaleDetector;
    float scale = 1f;

    public NetworkTouchImageView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener()
        {
            @Override
            public boolean onScale(ScaleGestureDetector detector)
            {
                scale = Math.max(1f, Math.min(scale * detector.getScaleFactor(), 5f));
                setScaleX(scale);
                setScaleY(scale);
                return true;
            }
        });
    }

    public void setImageUrl(String url, ImageLoader imageLoader)
    {
        if (mImageContainer != null)
        {
            mImageContainer.cancelRequest();
        }
        mImageContainer = imageLoader.get(url, new ImageLoader.ImageListener()
        {
            @Override
            public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate)
            {
                if (response.getBitmap() != null)
                {
                    setImageBitmap(response.getBitmap());
                }
            }

            @Override
            public void onErrorResponse(VolleyError error)
            {
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        return scaleDetector.onTouchEvent(event);
    }
}
