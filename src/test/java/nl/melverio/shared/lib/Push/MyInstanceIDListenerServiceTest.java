/*
 * Starts the instance-ID listener service with login code CREW456 saved in preferences, then
 * checks that exactly the next login request sent the saved code, teltype android and this
 * install's instance token.
 */
package nl.melverio.shared.lib.Push;

import com.google.android.gms.iid.InstanceID;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Map;

import nl.melverio.kei.KeiRobolectric;

import static org.junit.Assert.assertEquals;

public class MyInstanceIDListenerServiceTest extends KeiRobolectric {
    @Test
    public void aTokenRefreshRegistersAgainWithTheStoredCode() throws Exception {
        prefs().edit().putString("login_key", "CREW456").commit();
        // Counting logins first lets the test pick out its own request even when earlier tests
        // left entries in the list.
        int before = server.logins.size();
        Robolectric.buildService(MyInstanceIDListenerService.class).create().startCommand(0, 1);
        waitFor("login", () -> server.logins.size() > before);
        Map<String, String> sent = server.logins.get(before);
        assertEquals("CREW456", sent.get("logincode"));
        assertEquals("android", sent.get("teltype"));
        assertEquals(InstanceID.getInstance(app()).getToken("", "GCM", null), sent.get("appid"));
    }
}
