/*
 * A Robolectric test of the splash screen's timing and routing. The screen is started from the
 * launcher intent, the main looper's clock is moved forward, and the test checks which screen is
 * started next, before and after a user type is stored.
 */
package nl.melverio.kei.Landing;

import android.content.Intent;

import org.junit.Test;

import nl.melverio.kei.KeiRobolectric;
import nl.melverio.kei.Main;
import nl.melverio.shared.lib.Global.GlobalState;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class KeiLandingTest extends KeiRobolectric {
    @Test
    public void splashRoutesToSettingsOnFirstStartAndToMainOnceAUserTypeIsStored() {
        Intent launch = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        KeiLanding landing = start(KeiLanding.class, launch);
        // Nothing has started after 400 ms, but something has after 500 ms, so the splash delay
        // lies between the two.
        idle(400);
        assertNull(shadowOf(landing).getNextStartedActivity());
        idle(100);
        // With no user type stored, the first start goes to KeiSettings and the splash screen
        // finishes.
        assertEquals(KeiSettings.class.getName(), next(landing).getComponent().getClassName());
        assertTrue(landing.isFinishing());

        // Storing user type 2 makes the same launch go to Main after 500 ms.
        prefs().edit().putInt(GlobalState.userType, 2).commit();
        landing = start(KeiLanding.class, launch);
        idle(500);
        assertEquals(Main.class.getName(), next(landing).getComponent().getClassName());
    }
}
