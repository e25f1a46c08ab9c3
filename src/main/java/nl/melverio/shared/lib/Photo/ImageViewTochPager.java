package nl.melverio.shared.lib.Photo;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;

/**
 * The pager of the photo viewer. A touch of more than one finger is left to the page's image, so a
 * pinch zooms it instead of paging.
 */
public class ImageViewTochPager extends ViewPager
{
    public ImageViewTochPager(Context context)
    {
        super(context);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event)
    {
        return event.getPointerCount() < 2 && super.onInterceptTouchEvent(event);
    }
}
