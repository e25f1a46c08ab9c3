/*
 * Keeps the device's push registration with the server current. When the instance ID service
 * reports a token refresh, refreshToken reads the stored login key and passes it to
 * Login.registerServer. Separately, getPushToken fetches the GCM token for the sender ID
 * configured in the app's resources.
 */
package nl.melverio.shared.lib.Push;

import android.content.Context;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.android.gms.iid.InstanceID;
import com.google.android.gms.iid.InstanceIDListenerService;

import java.io.IOException;
import java.util.HashMap;

import nl.melverio.shared.lib.Global.GlobalState;
import nl.melverio.shared.lib.Landing.Login;

public class MyInstanceIDListenerService extends InstanceIDListenerService {
    @Override
    public void onTokenRefresh(){
        refreshToken(this);
    }

    /**
     * Looks up the string resource named sender_id by name at runtime, so each app using this
     * library supplies its own; on an IOException the empty string is returned.
     */
    public static String getPushToken(Context con) {
        InstanceID id = InstanceID.getInstance(con);
        String token = "";
        try {
            token = id.getToken(con.getString(con.getResources().getIdentifier("sender_id", "string", con.getPackageName())),
                    "GCM",
                    null);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return token;
    }

    public static void refreshToken(Context con){
        GlobalState globalState = ((GlobalState)con.getApplicationContext());
        String login_id = globalState.getSharedPreferences(con).getString("login_key","");

        HashMap<String, String> params = new HashMap<String, String>();
        params.put("logincode",login_id);

        Login.registerServer(con,params,new Response.Listener() {
            @Override
            public void onResponse(Object response) {
            }
        },new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });
    }
}
