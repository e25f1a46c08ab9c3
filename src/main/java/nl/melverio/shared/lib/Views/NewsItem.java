/*
 * Shows one news entry as a title and an optional network image. The constructor inflates the
 * layout and finds both child views. init fills them and must run before loadImage, because it
 * sets the GlobalState whose image loader loadImage uses.
 */
package nl.melverio.shared.lib.Views;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;

import nl.melverio.shared.lib.Global.GlobalState;
import nl.melverio.shared.lib.R;

public class NewsItem extends FrameLayout {

    TextView titleText;

    NetworkImageView networkImageView;
    GlobalState globalState;
    Context context;

    public NewsItem(Context context) {
        super(context);

        inflateLayout();

        this.context = context;

        // These lookups work only because inflateLayout has already added the layout's children.
        titleText = (TextView) findViewById(R.id.news_item_title);
        networkImageView = (NetworkImageView) findViewById(R.id.news_item_image);
    }

    public void loadImage(String imageUrl) {
        networkImageView.setImageUrl(imageUrl, globalState.getImageLoader(getContext()));
    }

    public void init(String title, String imageUrl) {
        titleText.setText(title);

        globalState = (GlobalState)context.getApplicationContext();

        loadImage(imageUrl);

        // GONE rather than INVISIBLE, so an entry with an empty url leaves no blank image space.
        if (imageUrl.equals("")) {
            networkImageView.setVisibility(View.GONE);
        } else {
            networkImageView.setVisibility(View.VISIBLE);
        }
    }

    protected void inflateLayout() {
        inflate(getContext(), R.layout.news_item, this);
    }

}
