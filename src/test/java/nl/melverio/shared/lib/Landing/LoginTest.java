/*
 * Checks the Login screen with a crew code, a guide code, and empty or wrong codes. open starts
 * Login with a selected user type, types the code and calls login directly. The server keeps each
 * login form, so a test can read the role, code and phone type that were sent.
 */
package nl.melverio.shared.lib.Landing;

import android.content.Intent;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import nl.melverio.kei.KeiRobolectric;
import nl.melverio.shared.lib.Global.GlobalState;
import nl.melverio.shared.lib.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class LoginTest extends KeiRobolectric {
    private Login open(int userType, String code) {
        Login login = start(Login.class, new Intent(app(), Login.class).putExtra("selectedUserType", userType));
        ((EditText) login.findViewById(R.id.login_login_code)).setText(code);
        // login is called with a null View instead of clicking a button.
        login.login(null);
        return login;
    }

    @Test
    public void aCrewCodeLogsInAndIsStored() {
        int before = server.logins.size();
        final Login login = open(2, "CREW456");
        // A successful login finishes the activity, so isFinishing shows the server answer has
        // been handled.
        waitFor("login", login::isFinishing);
        Map<String, String> sent = server.logins.get(before);
        assertEquals("crew", sent.get("rol"));
        assertEquals("CREW456", sent.get("logincode"));
        assertEquals("android", sent.get("teltype"));
        // After a successful login, the code is stored as login_key and the user type as 2.
        assertEquals("CREW456", prefs().getString("login_key", null));
        assertEquals(2, prefs().getInt(GlobalState.userType, -1));
    }

    @Test
    public void aGuideIsSentAsLeider() {
        int before = server.logins.size();
        final Login login = open(1, "GIDS123");
        waitFor("login", login::isFinishing);
        // User type 1 is sent with role leider.
        assertEquals("leider", server.logins.get(before).get("rol"));
    }

    @Test
    public void anEmptyOrWrongCodeOnlyShowsAToast() {
        // An empty code is rejected before any request is sent, so the toast is already showing.
        Login login = open(2, "");
        assertEquals(login.getString(R.string.voer_een_code_in), ShadowToast.getTextOfLatestToast());

        ((EditText) login.findViewById(R.id.login_login_code)).setText("FOUT");
        login.login(null);
        final String wrong = login.getString(R.string.code_incorrect);
        // A wrong code is checked by the server, so its toast only comes after the answer.
        waitFor("toast", () -> wrong.equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(login.isFinishing());
        // Neither failure stores a user type or closes the screen.
        assertFalse(prefs().contains(GlobalState.userType));
    }
}
