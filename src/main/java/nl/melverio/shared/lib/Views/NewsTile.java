/*
 * Shows the first item of the News.page data as a title and a text. The constructor inflates the
 * layout and, outside the layout editor, asks GlobalState for that data. Both the array returned
 * at once and any array passed to the callback go through load.
 */
package nl.melverio.shared.lib.Views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;
import android.widget.TextView;

import nl.melverio.shared.lib.Global.GlobalState;
import nl.melverio.shared.lib.News;
import nl.melverio.shared.lib.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewsTile extends RelativeLayout {

    public NewsTile(Context context, AttributeSet attrs) {
        super(context, attrs);

        inflate(getContext(), R.layout.news_tile, this);

        // Skipped in the layout editor, so the preview needs no network data or GlobalState.
        if (!isInEditMode()) {
            getData();
        }
    }

    private void load(JSONObject JSON) throws JSONException {
        TextView textText = (TextView) findViewById(R.id.news_tile_text);

        textText.setText(JSON.getString("text"));

        TextView titleText = (TextView) findViewById(R.id.news_tile_title);
        titleText.setText(JSON.getString("name"));
    }

    private void getData() {
        GlobalState globalState = (GlobalState) getContext().getApplicationContext();

        JSONArray data = globalState.getJSonArray(News.page, getContext(), new GlobalState.CallBack() {
            @Override
            public void callBack(Object o) {
                JSONArray array = (JSONArray)o;

                try {
                    // Only element 0 is used. An empty array throws JSONException here, which is
                    // logged, and the tile keeps its layout's text.
                    JSONObject newsJSON = array.getJSONObject(0);
                    load(newsJSON);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

        if (data != null) {
            try {
                load(data.getJSONObject(0));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
