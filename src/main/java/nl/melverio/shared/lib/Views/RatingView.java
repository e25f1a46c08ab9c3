/*
 * A five-star picker: a click on star n sets rating to n, redraws the stars and tells the optional
 * listener. starIds holds the star ids in order, so index i is star i+1.
 */
package nl.melverio.shared.lib.Views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import nl.melverio.shared.lib.R;

public class RatingView extends LinearLayout implements View.OnClickListener {

    /**
     * Starts at 3 without a redraw, so until the first click the stars show whatever the layout
     * sets.
     */
    public int rating = 3;

    private int[] starIds = {R.id.rating_view_1, R.id.rating_view_2,
            R.id.rating_view_3, R.id.rating_view_4, R.id.rating_view_5};

    private OnRateListener onRateListener;

    public RatingView(Context context, AttributeSet attrs) {
        super(context, attrs);

        inflate(getContext(), R.layout.rating_view, this);

        findViewById(R.id.rating_view_1).setOnClickListener(this);
        findViewById(R.id.rating_view_2).setOnClickListener(this);
        findViewById(R.id.rating_view_3).setOnClickListener(this);
        findViewById(R.id.rating_view_4).setOnClickListener(this);
        findViewById(R.id.rating_view_5).setOnClickListener(this);
    }

    public void setOnRateListener(OnRateListener onRateListener) {
        this.onRateListener = onRateListener;
    }

    @Override
    public void onClick(View v) {
        int i = v.getId();
        // A click on an id that is not one of the five stars changes nothing.
        if (i == R.id.rating_view_5) {
            setRating(5);
        } else if (i == R.id.rating_view_4) {
            setRating(4);
        } else if (i == R.id.rating_view_3) {
            setRating(3);
        } else if (i == R.id.rating_view_2) {
            setRating(2);
        } else if (i == R.id.rating_view_1) {
            setRating(1);
        }
    }

    private void setRating(int rating) {
        // Every star is reset to inactive first, then the first rating stars are lit. For a rating
        // of 2, indices 0 and 1 become active and 2 to 4 stay inactive.
        for (int i = 0; i < 5; i++) {
            ImageView ratingStar = (ImageView) findViewById(starIds[i]);
            ratingStar.setImageDrawable(getResources().getDrawable(R.drawable.ic_programma_star));
        }

        for (int i = 0; i < rating; i++) {
            ImageView ratingStar = (ImageView) findViewById(starIds[i]);
            ratingStar.setImageDrawable(getResources().getDrawable(R.drawable.ic_programma_star_active));
        }

        // The field is updated before the listener runs, so the listener reads the new value.
        this.rating = rating;

        if (onRateListener != null) {
            onRateListener.onRate(rating);
        }
    }

    public interface OnRateListener {
        public void onRate(int rating);
    }
}
