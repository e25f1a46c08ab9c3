package nl.melverio.kei.TimeTable;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import nl.melverio.kei.R;
import nl.melverio.shared.lib.NewsItemView;

/**
 * Shows an artist as NewsItemView shows an item, with the artist's url as a link that opens it.
 */
public class ArtistView extends NewsItemView {
    public ArtistView(){
        super(R.layout.artist_view);
    }

    /**
     * Adds the url to the NewsItemView bundle, under the key onCreate reads back.
     */
    public static Bundle newBundle(String text, String name, String imageUrl, String url){
        Bundle bundle = NewsItemView.newBundle(text, name, imageUrl);
        bundle.putString("url", url);
        return bundle;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        ((TextView) findViewById(R.id.artist_view_url)).setText(getIntent().getStringExtra("url"));
    }

    public void openUrl(View v){
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getIntent().getStringExtra("url"))));
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }
}
