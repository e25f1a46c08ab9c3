/*
 * Shows one news item, with its text, title and image read from the launching Intent's extras.
 * Tapping the image opens ImageViewPager with either the single image URL or the whole
 * "image_urls" list.
 */
package nl.melverio.shared.lib;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;

import java.util.HashMap;

import nl.melverio.shared.lib.Photo.ImageViewPager;

public class NewsItemView extends CustomActivity implements View.OnClickListener {
	String newsImageUrl;
	String[] newsImageUrls;
	String newsTitle;
	
	
    public NewsItemView() {
		super(R.layout.news_item_view);
	};

	public NewsItemView(int layout) {
		super(layout);
	}
	
	@Override
    protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A NullPointerException during load closes the activity instead of crashing it. This
		// happens, for example, when both "image_urls" and "image_url" are absent.
		try {
			load();
		} catch (NullPointerException e) {
			e.printStackTrace();
			this.finish();
		}
    };
    
    /**
     * These keys are the ones load reads back; News passes this Bundle to putExtras.
     */
    public static Bundle newBundle(String text, String title, String imageUrl) {
    	Bundle args = new Bundle();
    	args.putString("title", title);
    	args.putString("text", text);
    	args.putString("image_url", imageUrl);
    	return args;
    }
    
    private void load() throws NullPointerException {
    	String newsText = getIntent().getStringExtra("text");
    	newsTitle = getIntent().getStringExtra("title");
    	newsImageUrl = getIntent().getStringExtra("image_url");
    	newsImageUrls = getIntent().getStringArrayExtra("image_urls");
    	
    	TextView newsTextText = (TextView) findViewById(R.id.news_item_view_text);
    	TextView newsTitleText = (TextView) findViewById(R.id.news_item_view_title);
    	newsTextText.setText(newsText);
    	newsTitleText.setText(newsTitle);
    	
    	// "image_urls" takes precedence: with three URLs the first is shown, and all three go to
    	// the pager on click. Otherwise the single URL is used only when it is not empty.
    	if (newsImageUrls != null){
    		setImageUrl(newsImageUrls[0]);
    	} else if(!newsImageUrl.equals("")) {
    		setImageUrl(newsImageUrl);
    	}
    	
    	setTitle(newsTitle);
    }
    
    private void setImageUrl(String imageUrl) {
		NetworkImageView newsImageView = (NetworkImageView) findViewById(R.id.news_item_view_image);
		newsImageView.setImageUrl(imageUrl, globalState.getImageLoader(getApplicationContext()));
		newsImageView.setAdjustViewBounds(true);
		// The listener is attached only when an image was set, so onClick runs only for a
		// displayed image.
		newsImageView.setOnClickListener(this);
    }

	@Override
	public void onClick(View v) {
		Intent viewPhoto = new Intent(this, ImageViewPager.class);
		if (newsImageUrls == null)
			viewPhoto.putExtra("photo_urls", new String[] {newsImageUrl} );
		else 
			viewPhoto.putExtra("photo_urls", newsImageUrls);
		
		// ImageViewPager receives an empty "photos" map along with the URLs, and the news title
		// under "photo_text".
		viewPhoto.putExtra("photos", new HashMap());
		viewPhoto.putExtra("photo_text", newsTitle);
		startActivity(viewPhoto);
	};
}
