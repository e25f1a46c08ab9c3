/*
 * Clicks the five stars of a RatingView in a mixed order. After each click it checks that rating
 * equals the star's number and that exactly that many star images use the active drawable. At the
 * end it checks that the listener got each rating in click order.
 */
package nl.melverio.shared.lib.Views;

import android.widget.ImageView;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import nl.melverio.kei.KeiRobolectric;
import nl.melverio.shared.lib.R;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class RatingViewTest extends KeiRobolectric {
    @Test
    public void clickingStarNRatesNLightsNStarsAndTellsTheListener() {
        RatingView view = new RatingView(app(), null);
        List<Integer> reported = new ArrayList<>();
        view.setOnRateListener(reported::add);
        int[] stars = {R.id.rating_view_1, R.id.rating_view_2, R.id.rating_view_3, R.id.rating_view_4, R.id.rating_view_5};
        // The order goes both up and down, so stars lit by an earlier, higher click must be
        // switched off again by a lower one.
        for (int n : new int[] {2, 5, 1, 4, 3}) {
            view.findViewById(stars[n - 1]).performClick();
            assertEquals(n, view.rating);
            int lit = 0;
            for (int star : stars) {
                ImageView image = view.findViewById(star);
                if (shadowOf(image.getDrawable()).getCreatedFromResId() == R.drawable.ic_programma_star_active) {
                    lit++;
                }
            }
            assertEquals(n, lit);
        }
        assertEquals(Arrays.asList(2, 5, 1, 4, 3), reported);
    }
}
