/*
 * Robolectric tests of the first-start settings screen against the API server. The tests choose a
 * role and a survey answer, press continue, and then read the registration sent to server.logins
 * and the values stored in the preferences. The guide test also goes through the Login screen and
 * passes its result back to settings by hand.
 */
package nl.melverio.kei.Landing;

import android.content.Intent;
import android.widget.EditText;

import com.google.android.gms.iid.InstanceID;

import org.junit.Test;

import java.util.Map;

import nl.melverio.kei.KeiRobolectric;
import nl.melverio.kei.Main;
import nl.melverio.kei.R;
import nl.melverio.shared.lib.Global.GlobalState;
import nl.melverio.shared.lib.Landing.Login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class KeiSettingsTest extends KeiRobolectric {
    private KeiSettings open() {
        return start(KeiSettings.class, new Intent(app(), KeiSettings.class));
    }

    @Test
    public void aParticipantWithSurveyIsRegisteredAsLoperAndGoesToMain() throws Exception {
        // The logins list is shared by all tests, so this count marks where this test's
        // registration will appear.
        int before = server.logins.size();
        KeiSettings settings = open();
        settings.findViewById(R.id.login_participant).performClick();
        settings.findViewById(R.id.survey_yes).performClick();
        settings.findViewById(R.id.continue_button).performClick();
        // peekNextStartedActivity leaves the intent in place, so next() can still take it
        // afterwards.
        waitFor("main", () -> shadowOf(settings).peekNextStartedActivity() != null);
        assertEquals(Main.class.getName(), next(settings).getComponent().getClassName());
        Map<String, String> sent = server.logins.get(before);
        assertEquals("loper", sent.get("rol"));
        assertEquals("android", sent.get("teltype"));
        // appid must be the InstanceID token that the test environment returns for an empty sender
        // and the "GCM" scope.
        assertEquals(InstanceID.getInstance(app()).getToken("", "GCM", null), sent.get("appid"));
        assertTrue(prefs().getBoolean("survey", false));
        // A participant is stored as user type 0, and the survey answer is stored as true.
        assertEquals(0, prefs().getInt(GlobalState.userType, -1));
    }

    @Test
    public void aLoggedInGuideIsSentAsLeiderAndCrewGoesToMainWithoutARequest() {
        KeiSettings settings = open();
        settings.findViewById(R.id.login_guide).performClick();
        Intent loginIntent = next(settings);
        Login login = start(Login.class, loginIntent);
        ((EditText) login.findViewById(R.id.login_login_code)).setText("GIDS456");
        login.login(null);
        waitFor("login", login::isFinishing);
        // The Login screen's result is handed back to settings with result code 1 and the intent
        // that started Login.
        shadowOf(settings).receiveResult(loginIntent, 1, null);
        int before = server.logins.size();
        settings.findViewById(R.id.continue_button).performClick();
        waitFor("register", () -> server.logins.size() > before);
        // A guide who has logged in registers with the role "leider".
        assertEquals("leider", server.logins.get(before).get("rol"));

        // Once user type 2 is stored, pressing yes and then no on the survey leaves no "survey"
        // key. Continue then starts Main immediately, with no wait on a server request.
        prefs().edit().putInt(GlobalState.userType, 2).commit();
        KeiSettings crew = open();
        crew.findViewById(R.id.survey_yes).performClick();
        crew.findViewById(R.id.survey_no).performClick();
        assertFalse(prefs().contains("survey"));
        crew.findViewById(R.id.continue_button).performClick();
        assertEquals(Main.class.getName(), next(crew).getComponent().getClassName());
    }
}
