/*
 * Rounded image view that can be declared in layout XML; CrewMemberView sets its bitmap directly.
 */
package nl.melverio.kei.Crew;

import android.content.Context;
import android.util.AttributeSet;

import com.makeramen.roundedimageview.RoundedImageView;

public class RoundedNetworkImageView extends RoundedImageView {

    public RoundedNetworkImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
