/*
 * Activity that shows a swipeable full-screen gallery. It reads an array of photo URLs, an
 * optional caption shared by all photos and a start index from the intent. It then sets an
 * ImageViewTochPager as its content, with an adapter that builds an ImageView per URL. The pager
 * asks the adapter for the page count, creates pages as they come into range and removes them when
 * they leave, using each page's own view as its key object.
 */
package nl.melverio.shared.lib.Photo;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import nl.melverio.shared.lib.Global.GlobalState;

public class ImageViewPager extends Activity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Get intent data
        // Load the image URLS from those send with the intent and add them to the gallery
        String[] photoUrls = getIntent().getStringArrayExtra("photo_urls");
        // One caption for every photo; null gives pages without text.
        String photoText = getIntent().getStringExtra("photo_text");
        // Falls back to the first photo when the intent has no index.
        int index = getIntent().getIntExtra("current_photo", 0);

        // Map the image urls to a touchable Pager
        ImageViewTochPager tochPager = new ImageViewTochPager(this);
        tochPager.setAdapter(new TouchImageAdapter(photoUrls, photoText, this));
        // The index is set after the adapter so there are pages to select.
        tochPager.setCurrentItem(index);

        setContentView( tochPager );
    }

    class TouchImageAdapter extends PagerAdapter
    {
        String[] photoUrls;
        String photoText;
        GlobalState globalState;

        public TouchImageAdapter( String[] photoUrls, String photoText, Context context )
        {
            this.photoUrls = photoUrls;
            this.photoText = photoText;
            globalState = (GlobalState)context.getApplicationContext();
        }

        @Override
        public int getCount()
        {
            // The page count is the number of URLs received.
            return photoUrls.length;
        }

        @Override
        public View instantiateItem(ViewGroup container, int position)
        {
            // The fully qualified name keeps this class apart from android.widget.ImageView.
            nl.melverio.shared.lib.Photo.ImageView img;
            if( photoText != null )
            img = new nl.melverio.shared.lib.Photo.ImageView(container.getContext(),
                                                                    photoUrls[position], photoText );
            else
            img = new nl.melverio.shared.lib.Photo.ImageView(container.getContext(),
                    photoUrls[position]);
            // MATCH_PARENT makes each page fill the pager.
            container.addView(img, ViewPager.LayoutParams.MATCH_PARENT,
                    ViewPager.LayoutParams.MATCH_PARENT);
            return img;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object)
        {
            // The object is the view that instantiateItem returned, so it can be removed directly.
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object)
        {
            // Identity comparison works because instantiateItem returns the page view itself as
            // its key.
            return view == object;
        }
    }
}
