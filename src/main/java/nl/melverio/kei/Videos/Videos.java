package nl.melverio.kei.Videos;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import nl.melverio.shared.lib.RequestListActivity;
import nl.melverio.shared.lib.Views.NewsItem;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists videos from the "/videos" endpoint as NewsItem tiles. Each tile shows the entry's name and
 * a Vimeo thumbnail built from its vimeo_id. Tapping a tile opens the Vimeo player page for that
 * id through an ACTION_VIEW intent.
 */
public class Videos extends RequestListActivity {
    /**
     * Thumbnail address parts: vimeoUrl + vimeo_id + vimeoUrlSuffix; id "123" becomes the prefix
     * followed by "123_1280.jpg".
     */
    String vimeoUrl = "https://i.vimeocdn.com/video/";
    String vimeoUrlSuffix = "_1280.jpg";

    public Videos() {
        super("/videos", false);
    }

    /**
     * Left empty, so the base class's content-removal step does nothing for this list.
     */
    @Override
    protected void removeContent(){
    }

    @Override
    public void loadView(View v, int i) throws JSONException {
        // i indexes contentJSON, which the base fills from the request; a missing "vimeo_id" or
        // "name" throws to the caller.
        final JSONObject viewJSON = contentJSON.getJSONObject(i);
        NewsItem newsItem = (NewsItem) v;
        String videoID = viewJSON.getString("vimeo_id");
        newsItem.init(viewJSON.getString("name"), vimeoUrl + videoID + vimeoUrlSuffix);
        newsItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The id is read again at tap time; if that fails, the trace is printed and no
                // video opens.
                try {
                    String video_id = viewJSON.getString("vimeo_id");
                    viewVideo(video_id);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public View getItemView(JSONObject viewJSON) throws JSONException {
        // Every row gets a fresh NewsItem; viewJSON is not read here, and loadView fills it in
        // later.
        return new NewsItem(this);
    }

    private void viewVideo(String videoID){
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://player.vimeo.com/video/" + videoID)));
    }
}
