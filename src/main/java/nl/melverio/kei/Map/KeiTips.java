/*
 * List of map tips that takes its data from the intent rather than a request, which is why the
 * base gets an empty path. getData parses the "JSON" string from KeiMap and passes it to
 * getContent. Each row is a NewsItem showing the tip's name and image. Tapping a row returns
 * result 1 with the tip's id as location_id and finishes, and KeiMap then shows that marker.
 */
package nl.melverio.kei.Map;

import android.content.Intent;
import android.view.View;

import nl.melverio.shared.lib.RequestListActivity;
import nl.melverio.shared.lib.Views.NewsItem;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class KeiTips extends RequestListActivity {

	public KeiTips() {
        super("", false);
	}

    @Override
    protected void getData() {
        try {
            JSONArray data = new JSONArray(getIntent().getStringExtra("JSON"));
            getContent(data);
        } catch (JSONException e) {
            // On a parse failure getContent is never called and the exception is only printed.
            e.printStackTrace();
        }
    }

    @Override
    protected void removeContent() {

    }

    public void loadView(View v, int position) throws JSONException {
        final JSONObject viewJSON = contentJSON.getJSONObject(position);
        NewsItem newsItem = (NewsItem)v;
        newsItem.init(viewJSON.getString("name"), viewJSON.getString("image"));

        newsItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent showMarkerIntent = new Intent(getApplicationContext(), KeiMap.class);
                // This intent only carries the result back to KeiMap through setResult and is
                // never used to start an activity.
                showMarkerIntent.setAction("show_marker");
                try {
                    showMarkerIntent.putExtra("location_id", viewJSON.getString("id"));
                    // The code 1 is what KeiMap's onActivityResult checks for before showing the
                    // marker.
                    setResult(1, showMarkerIntent);
                    finish();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public View getItemView(JSONObject viewJSON) throws JSONException {
        return new NewsItem(this);
    }
}
