/*
 * Lets the user pick one of three roles, stores the pick in the shared preferences and registers
 * it with the server, leaving navigation to a subclass through gotoMain. onResume reloads the
 * preferences and calls loadSettings, which sets selectedUserType from the stored value and
 * colours the matching label. set_userType changes the pick when a label is tapped, and
 * setNormalUser saves it and posts the role through Login.registerServer. loginGuide opens the
 * Login screen for the guide role instead. The value 0 stands for the participant label, 1 for the
 * guide and 2 for crew.
 */
package nl.melverio.shared.lib.Landing;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.HashMap;

import nl.melverio.shared.lib.CustomActivity;
import nl.melverio.shared.lib.Global.GlobalState;
import nl.melverio.shared.lib.R;

/**
 * Settings menu abstract class.
 */
public abstract class Settings extends CustomActivity
{
    protected SharedPreferences        sharedPreferences;
    /**
     * Obtained fresh in every onResume, so it always edits the preferences file returned by
     * GlobalState.
     */
    protected SharedPreferences.Editor editor;
    protected int                      selectedUserType;
    boolean loginShowing = false;
    Handler  handler     = new Handler();
    /**
     * Kept so onBackPressed can put this layout back.
     */
    int loginLayout;

    /**
     * Initialize settings page with specific layout id.
     */
    public Settings(int loginLayout)
    {
        super(loginLayout);
        this.loginLayout = loginLayout;
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // Reloaded on every resume, so a type saved by Login while this screen was stopped shows
        // when the user returns.
        sharedPreferences = globalState.getSharedPreferences(this);
        editor = sharedPreferences.edit();
        loadSettings();
    }

    /**
     * Load the settings of the app, set the colors in required to fit the current settings.
     */
    public void loadSettings()
    {
        // Reset first so a missing or unknown stored value falls back to 0, the participant. Only
        // 1 and 2 recolour labels, and labels are not cleared here, so earlier highlighting stays
        // until set_userType runs.
        selectedUserType = 0;

        if (sharedPreferences.getInt(GlobalState.userType, 0) == 1)
        {
            ((TextView) findViewById(R.id.login_participant)).setTextColor(getResources().getColor(R.color.text_def));
            ((TextView) findViewById(R.id.login_guide)).setTextColor(getResources().getColor(R.color.app_color));
            selectedUserType = 1;
        }
        else if (sharedPreferences.getInt(GlobalState.userType, 0) == 2)
        {
            ((TextView) findViewById(R.id.login_participant)).setTextColor(getResources().getColor(R.color.text_def));
            ((TextView) findViewById(R.id.login_crew)).setTextColor(getResources().getColor(R.color.app_color));
            selectedUserType = 2;
        }
    }

    public void setNormalUser(View v)
    {
        // commit writes synchronously, so the type is on disk before the network call starts, and
        // it stays saved even if registration fails.
        editor.putInt(GlobalState.userType, selectedUserType);
        editor.commit();

        HashMap<String, String> params = new HashMap<String, String>();
        // Only 0 maps to loper; 1 and also 2 are sent as leider.
        if (selectedUserType == 0)
        {
            params.put("rol", "loper");
        }
        else
        {
            params.put("rol", "leider");
        }

        final ProgressDialog progressDialog = ProgressDialog.show(new ContextThemeWrapper(Settings.this, android.R.style.Theme_Material_Dialog), "", "", true);

        // This activity is passed as the context; registerServer casts its application context to
        // GlobalState.
        Login.registerServer(this, params, new Response.Listener()
        {
            @Override
            public void onResponse(Object response)
            {
                // gotoMain runs from the Volley callback on the main thread, before the dialog is
                // cancelled.
                gotoMain();
                handler.post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        progressDialog.cancel();
                    }
                });
            }
        }, new Response.ErrorListener()
        {
            @Override
            public void onErrorResponse(VolleyError error)
            {
                // On failure only the dialog closes, and the user stays on this screen with the
                // type already stored.
                handler.post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        progressDialog.cancel();
                    }
                });
            }
        });
    }

    /**
     * Show the login layout and set the selected usertype.
     */
    protected void showLogin()
    {
        // Go to login page, when user have not logged in yet.
        Intent intent = new Intent(this, Login.class);
        // Uses request code 0; Login reports success with result 1.
        intent.putExtra("selectedUserType", selectedUserType);
        startActivityForResult(intent, 0);
    }

    @Override
    public void onBackPressed()
    {
        // Back restores the settings layout only when the login flag is set and this activity was
        // launched as the app's main entry; otherwise the normal back behaviour closes it.
        if (loginShowing && Intent.ACTION_MAIN.equals(getIntent().getAction()))
        {
            setContentView(loginLayout);
            loadSettings();
            loginShowing = false;
        }
        else
        {
            super.onBackPressed();
        }
    }

    /**
     * Used to show the color of the different user types and set the correct settings.
     */
    public void set_userType(View v)
    {
        // All three highlights are cleared before the tapped one is marked, so one label is
        // coloured. A view with any other id clears them and leaves selectedUserType unchanged.
        TextView tv = (TextView) v;
        ((TextView) findViewById(R.id.login_participant)).setTextColor(getResources().getColor(R.color.text_def));
        ((TextView) findViewById(R.id.login_guide)).setTextColor(getResources().getColor(R.color.text_def));
        ((TextView) findViewById(R.id.login_crew)).setTextColor(getResources().getColor(R.color.text_def));
        if (v.getId() == R.id.login_participant)
        {
            tv.setTextColor(getResources().getColor(R.color.app_color));
            selectedUserType = 0;
        }
        else if (v.getId() == R.id.login_guide)
        {
            tv.setTextColor(getResources().getColor(R.color.app_color));
            selectedUserType = 1;
        }
        else if (v.getId() == R.id.login_crew)
        {
            tv.setTextColor(getResources().getColor(R.color.app_color));
            selectedUserType = 2;
        }
    }


    /**
     * Go to the normal main page.
     */
    protected abstract void gotoMain();

    /**
     * Go to the login page.
     */
    public void loginGuide(View v)
    {
        // Tapping guide when it is already selected does nothing, so the Login screen is not
        // opened twice.
        if (selectedUserType != 1)
        {
            selectedUserType = 1;
            showLogin();
        }
    }
}
