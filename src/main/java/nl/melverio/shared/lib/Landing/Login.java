/*
 * Collects a login code for a user type chosen on the settings screen and verifies it against the
 * server's /auth/login endpoint. onCreate reads the type from the starting intent and opens the
 * keyboard on the code field. login maps the type to a role name, shows a progress dialog and
 * calls registerServer, which adds the device type and push token on a background thread and posts
 * the map as JSON. On success the code and type are stored in the shared preferences and the
 * activity finishes with result 1; on any error a toast reports an incorrect code.
 */
package nl.melverio.shared.lib.Landing;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.HashMap;

import nl.melverio.shared.lib.CustomActivity;
import nl.melverio.shared.lib.Global.GlobalState;
import nl.melverio.shared.lib.Push.MyInstanceIDListenerService;
import nl.melverio.shared.lib.R;

import org.json.JSONObject;

public class Login extends CustomActivity
{
    /**
     * Holds 0, 1 or 2 as set by Settings, and defaults to 1 when the starting intent carries no
     * value.
     */
    protected int     selectedUserType;
    Handler           handler    = new Handler();

    public Login()
    {
        super(R.layout.login);
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        final EditText editText = (EditText) findViewById(R.id.login_login_code);
        // The field takes focus first so the implicit soft-input request targets it without a tap.
        editText.requestFocus();
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);

        // Get the current selected user type.
        selectedUserType = getIntent().getIntExtra("selectedUserType", 1);
    }

    public void login(View v)
    {
        final EditText editText = (EditText) findViewById(R.id.login_login_code);
        String inlogCode = editText.getText().toString();
        // An empty code is rejected locally: no request is sent and no dialog is shown.
        if (inlogCode.length() == 0)
        {
            Toast.makeText(this, getString(R.string.voer_een_code_in), Toast.LENGTH_SHORT).show();
        }
        else
        {
            // Role names sent as "rol": 1 becomes leider, 2 becomes crew, and any other value,
            // including 0, stays loper.
            String userType = "loper";
            if (selectedUserType == 1)
            {
                userType = "leider";
            }
            else if (selectedUserType == 2)
            {
                userType = "crew";
            }

            // Add post parameters that are sent to the server.
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("rol", userType);
            params.put("logincode", inlogCode);

            // The dialog is indeterminate, and each of the two listeners below dismisses it.
            final ProgressDialog progressDialog = ProgressDialog.show(new ContextThemeWrapper(Login.this, android.R.style.Theme_Material_Dialog), getResources().getString(R.string.Verifieren), "", true);

            registerServer(getApplicationContext(), params, new Response.Listener<JSONObject>()
            {
                @Override
                public void onResponse(JSONObject response)
                {
                    // Volley delivers listener calls on the main thread, and this handler was
                    // created there with the activity, so the dismiss runs right after this
                    // callback returns.
                    handler.post(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            progressDialog.dismiss();
                        }
                    });
                    // When logged in successfully, save the user's information.
                    SharedPreferences sharedPreferences = globalState.getSharedPreferences(getApplicationContext());


                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    // Saving the userType entry is what later makes Landing route to the menu
                    // rather than to settings.
                    editor.putString("login_key", editText.getText().toString());
                    editor.putInt(GlobalState.userType, selectedUserType);
                    editor.apply();
                    // Result code 1 tells the starting screen, which launches this activity for a
                    // result, that login succeeded.
                    setResult(1);
                    finish();
                }
            }, new Response.ErrorListener()
            {
                @Override
                public void onErrorResponse(VolleyError error)
                {
                    handler.post(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            progressDialog.dismiss();
                        }
                    });
                    // Any failure, including a timeout or a network error, is reported as an
                    // incorrect code.
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.code_incorrect), Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    /**
     * Register the user to the one society notification server.
     */
    public static void registerServer(final Context context, final HashMap<String, String> params, final Response.Listener responseListener, final Response.ErrorListener errorListener)
    {
        // Place the HttpPost in a new thread because of network limitations.
        new Thread(new Runnable()
        {
            public void run()
            {
                Looper.prepare(); //For Preparing Message Pool for the child Thread

                // Get the current token from the one society notification server.
                String token = MyInstanceIDListenerService.getPushToken(context);
                // Log the user into the one society core server.
                GlobalState globalState = (GlobalState) context.getApplicationContext();
                // The caller's map is reused, so it gains teltype and appid; null is accepted and
                // replaced with an empty map.
                HashMap<String, String> jsonParams = params;
                if (jsonParams == null)
                {
                    jsonParams = new HashMap<String, String>();
                }

                jsonParams.put("teltype", "android");
                jsonParams.put("appid", token);

                // doPost only enqueues the request; the listeners run later on the main thread,
                // not on this worker thread.
                globalState.doPost(
                        context,
                        jsonParams,
                        "/auth/login",
                        responseListener,
                        errorListener
                );
            }
        }).start();
    }
}
