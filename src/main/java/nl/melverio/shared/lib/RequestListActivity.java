/*
 * Shows the fetched JSON array in a GridView, with an optional ad as the first cell. getContent
 * builds a new adapter over the array and hands each cell to the subclass's getItemView and
 * loadView. update rebuilds the adapter while keeping the scroll position. The scroll state is
 * also saved on pause and restored on resume, and the request queue is stopped while the grid
 * flings.
 */
package nl.melverio.shared.lib;

import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;

import nl.melverio.shared.lib.ads.AdsView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class RequestListActivity extends RequestActivity implements AbsListView.OnScrollListener {
	
	protected GridView cont;
	protected JSONArray contentJSON;
	Parcelable scrollPos = null;
	boolean adsEnabled;

	public RequestListActivity(int contentView, String page, boolean adsEnabled) {
		super(contentView, page);
		this.adsEnabled = adsEnabled;
	}
	
	/**
	 * Uses the news layout, which must contain the grid with id news_newsitem_cont.
	 */
	public RequestListActivity(String page, boolean adsEnabled) {
		super(R.layout.news, page);
		this.adsEnabled = adsEnabled;
	}
	
	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		cont = (GridView) findViewById(R.id.news_newsitem_cont);
		if (scrollPos != null) {
			cont.onRestoreInstanceState(savedInstanceState);
		}
	}
	
	protected void getContent(final JSONArray content) {
		contentJSON = content;
		cont.setAdapter(new BaseAdapter() {

			@Override
			public int getCount() {
				// The ad takes one extra cell, so 5 items with ads give a count of 6.
				return adsEnabled ? content.length() + 1 : content.length();
			}

			@Override
			public Object getItem(int i) {
				return null;
			}

			@Override
			public long getItemId(int arg0) {
				return 0;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				//check if AdsEnabled and if the view is the first item
				if (adsEnabled && position == 0){
					return new AdsView(RequestListActivity.this);
				}
				
				// Turns the grid position into an array index: when the ad occupies position 0,
				// grid position 3 reads item 2.
				if (adsEnabled)
					position -= 1;
				
				try {
					// An AdsView or an empty row is never reused for a news item; a fresh item view
					// is built instead. Recycled item views are refilled by loadView.
					if (convertView == null
							|| convertView.getClass() == AdsView.class
							|| convertView.getClass() == View.class) {
						convertView = getItemView(content.getJSONObject(position));
					}
					loadView(convertView, position);
				} catch (JSONException e) {
					e.printStackTrace();
					// An item that cannot be read gets an empty row, not a recycled row's data.
					convertView = new View(RequestListActivity.this);
				}
				return convertView;
			}
		});

		cont.setOnScrollListener(this);
	}

	@Override
	protected void update(JSONArray dataJSON) {
		// Saving the scroll state before replacing the adapter and restoring it afterwards keeps
		// the user's place when fresh data replaces the list.
		scrollPos = cont.onSaveInstanceState();
		getContent(dataJSON);
		cont.onRestoreInstanceState(scrollPos);
	}
	
	@Override
	protected void removeContent() {
	}

	public abstract View getItemView(JSONObject viewJSON) throws JSONException;
	public abstract void loadView(View view, int position) throws JSONException;

	
    @Override
    protected void onPause() {
        super.onPause();
        scrollPos = cont.onSaveInstanceState();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (scrollPos != null) {
        	cont.onRestoreInstanceState(scrollPos);
        }
    }

    @Override
	public void onScrollStateChanged(AbsListView absListView, int scrollState) {
		// Queued requests are held while the grid flings; any other state, whether idle or a touch
		// scroll, starts the queue again.
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING) {
			globalState.getRequestQueue(this).stop();		
		} else {
			globalState.getRequestQueue(this).start();
		}
	}

    @Override
	public void onScroll(AbsListView absListView, int i, int i1, int i2) {
		// nothing
	}
}
