/*
 * Lists photo albums from the "/media" page as NewsItem rows, each showing the album name and its
 * first photo. Tapping a row collects every photo URL of that album and opens PhotoAlbum with them
 * and the album name, using a slide transition.
 */
package nl.melverio.shared.lib.photos;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ScrollView;

import nl.melverio.shared.lib.Global.GlobalState;
import nl.melverio.shared.lib.R;
import nl.melverio.shared.lib.RequestListActivity;
import nl.melverio.shared.lib.Views.NewsItem;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Photos extends RequestListActivity {

    ScrollView scrollView;
    int loadAmount = 5;
    int loadpos;
    GlobalState globalState;
    /**
     * Static so it can be passed to the superclass constructor, which runs before instance fields
     * are initialised.
     */
    static String page = "/media";

    public Photos(){

        super(page, false);
    }

    public Photos(boolean adsEnabled){

        super(page, adsEnabled);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        scrollView = (ScrollView) findViewById(R.id.news_scrollview);

    }


    @Override
    public void loadView(View v, final int i) throws JSONException {

        final NewsItem news = (NewsItem) v;

        String title =
                contentJSON.getJSONObject(i).getString("name");

        // An album whose "fotos" array is missing or empty makes getJSONArray or getJSONObject(0)
        // throw, and the row is then shown with an empty string as image URL instead of failing.
        try {
            JSONArray photoAlbumJsons = contentJSON.getJSONObject(i).getJSONArray("fotos");

            String imageUrl = photoAlbumJsons.getJSONObject(0).getString("url");
            news.init(title, imageUrl);

        } catch (JSONException e) {

            news.init(title, "");

        }

        news.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                try {
                    // The album is read again from contentJSON at tap time using the captured
                    // outer i; the loop's own i shadows it only inside the loop.
                    JSONArray photoAlbumJson = contentJSON.getJSONObject(i).getJSONArray("fotos");
                    String[] photoUrls = new String[photoAlbumJson.length()];

                    for(int i = 0; i < photoAlbumJson.length(); i++) {

                        photoUrls[i] = photoAlbumJson.getJSONObject(i).getString("url");
                    }

                    Intent showAlbum = new Intent(getApplicationContext(), PhotoAlbum.class);
                    showAlbum.putExtra("photo_urls", photoUrls);
                    showAlbum.putExtra("title", title);
                    startActivity(showAlbum);
                    overridePendingTransition(R.animator.push_left_out, R.animator.push_right_in);

                } catch (JSONException e) {

                    // A malformed album only logs the exception, so the tap then opens nothing.
                    e.printStackTrace();
                }

            }
        });

    }

    @Override
    public View getItemView(JSONObject json) throws JSONException {

        return new NewsItem(getApplicationContext());

    }

    @Override
    protected void removeContent(){

    }


}
