/*
 * Builds a marker info bubble by inflating a layout into this view and filling in its title,
 * description and image; the constructor can switch it straight to the enlarged form. When a link
 * is given, tapping the image opens that link with an ACTION_VIEW intent. enLarge makes the
 * containers wrap their content, hides the arrow and enlarge icon, widens the image and lifts the
 * description's line limit.
 */
package nl.melverio.shared.lib.Map;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import nl.melverio.shared.lib.R;

public class KaartInfoView extends RelativeLayout implements View.OnClickListener
{

    /**
     * The link that onClick opens; it is set before the click listener is registered.
     */
    String markerLink;

    public KaartInfoView(Context context, String title, String text, Bitmap image, Boolean large, String markerLink)
    {
        super(context);
        View v = inflate(context, R.layout.kaart_info_window, this);

        this.markerLink = markerLink;

        TextView titleText = (TextView) v.findViewById(R.id.kaart_info_window_title);
        titleText.setText(title);
        TextView descText = (TextView) v.findViewById(R.id.kaart_info_window_desc);
        descText.setText(text);
        ImageView imageView = (ImageView) v.findViewById(R.id.kaart_info_window_image);
        imageView.setImageBitmap(image);

        // The image only reacts to taps when there is a non-empty link to open.
        if( !markerLink.equals("") )
        {
            imageView.setOnClickListener(this);
        }

        if(large)
        {
            enLarge();
        }

        // GONE, unlike INVISIBLE, frees the image's space, so a bubble without an image shrinks to
        // its text.
        if( image == null ) imageView.setVisibility(GONE);
    }

    public void enLarge()
    {
        LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

        // Enlarge the window in the layout
        findViewById(R.id.kaart_info_container).setLayoutParams(layoutParams);
        findViewById(R.id.kaart_info_window).setLayoutParams(layoutParams);

        // Hide the arrow and the enlarge icon
        findViewById(R.id.kaart_info_arrow).setVisibility(GONE);
        findViewById(R.id.vergroot_icon).setVisibility(GONE);

        // LinearLayout params are used because layout params only take effect when they match the
        // parent's type, so the image's parent must be a LinearLayout.
        findViewById(R.id.kaart_info_window_image).setLayoutParams(
                new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        ((TextView)findViewById(R.id.kaart_info_window_desc)).setMaxLines(Integer.MAX_VALUE);
    }

    @Override
    public void onClick(View v)
    {
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setData(Uri.parse( markerLink ));
        // If no installed app can handle the URI, the exception is printed and the tap does
        // nothing.
        try{ getContext().startActivity(i); }
        catch( ActivityNotFoundException e ){ e.printStackTrace(); }
    }
}
