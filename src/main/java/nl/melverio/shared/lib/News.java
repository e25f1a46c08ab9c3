/*
 * Lists news items fetched from "/nieuws", or from a page passed in, in the grid supplied by
 * RequestListActivity. Each cell is a NewsItem filled from one JSON object, and tapping it opens
 * NewsItemView with that object's text, title and image URL.
 */
package nl.melverio.shared.lib;

import android.content.Intent;
import android.view.View;

import nl.melverio.shared.lib.Views.NewsItem;

import org.json.JSONException;
import org.json.JSONObject;

public class News extends RequestListActivity {
	
	public static String page = "/nieuws";

	
	/**
	 * Ads are on by default; only the Boolean constructors can turn them off.
	 */
	public News(){
		super(page, true);
	}
	
	public News(Boolean ads){
		super(page, ads);
	}
	
	public News(Boolean ads, String page){
		super(page, ads);
	}
	
	@Override
	public void loadView(View view, final int position) throws JSONException {
		// The adapter has already shifted position past the ad cell, so it indexes contentJSON
		// directly. A missing "name", "image" or "text" key throws JSONException.
		final JSONObject viewJSON = contentJSON.getJSONObject(position);
		final NewsItem newsItem = (NewsItem) view;
		final String title = viewJSON.getString("name");
		final String imageUrl = viewJSON.getString("image");
		final String text = viewJSON.getString("text");
		newsItem.init(title, imageUrl);
		newsItem.setOnClickListener(new View.OnClickListener() {
		 @Override
		 public void onClick(View v) {
			 Intent newsViewIntent = new Intent(getApplicationContext(), NewsItemView.class);
			 newsViewIntent.putExtras(NewsItemView.newBundle(text, title, imageUrl));
			 startActivity(newsViewIntent);
		 }
		});
	}



	@Override
	public View getItemView(JSONObject viewJSON) throws JSONException {
		return new NewsItem(getApplicationContext());
	}


	@Override
	protected void removeContent() {
		
		
	}

}
