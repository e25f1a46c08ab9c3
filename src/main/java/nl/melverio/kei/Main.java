/*
 * Serves as the main menu: each tapped view opens an activity chosen by its id, and the action bar
 * opens settings or, for one user type, the crew screen. Each resume reapplies the
 * English-language setting. The RequestActivity base is given the "/enquetes" path, and the
 * JSONArray passed to update or getContent drives the survey flow: getContent takes the first
 * enquete, askForEnquete shows a yes/no prompt, and showEnquete builds a dialog fragment from four
 * questions. Shared preferences hold the survey opt-in, a seen flag for each enquete and the user
 * type.
 */
package nl.melverio.kei;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import java.util.Locale;

import nl.melverio.kei.Challenges.Challenges;
import nl.melverio.kei.Crew.Crew;
import nl.melverio.kei.Landing.KeiSettings;
import nl.melverio.kei.Map.KeiMap;
import nl.melverio.kei.Photos.KeiPhotos;
import nl.melverio.kei.TimeTable.KeiTimeTable;
import nl.melverio.kei.Videos.Videos;
import nl.melverio.kei.enquete.EnqueteDialogFragment;
import nl.melverio.shared.lib.Global.GlobalState;
import nl.melverio.shared.lib.News;
import nl.melverio.shared.lib.RequestActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Main activity that handles the menu onclicks and asks the user to fill in
 * new enquetes
 */
public class Main extends RequestActivity {

    /**
     * Simple constructor which passes most parameters to the super class
     * RequestActivity
     */
    public Main() {
        // The layout is the menu screen, and "/enquetes" is the request path whose result later
        // arrives in update and getContent.
        super(R.layout.menu, "/enquetes");
    }

    /**
     * Hides the custom view and the title of the action bar in the onCreate
     * method
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getActionBar().setDisplayShowCustomEnabled(false);
        getActionBar().setDisplayShowTitleEnabled(false);
    }

    /**
     * Handles onclicks by starting a new activity that is defined by the view
     */
    public void onClick(View v) {
        Intent viewIntent;
        // Any view id not listed falls to the default and opens News, so every view wired to this
        // handler starts some activity.
        switch (v.getId()) {
        
        case R.id.menu_timetable:
            viewIntent = new Intent(this, KeiTimeTable.class);
            break;

        case R.id.menu_photos:
            viewIntent = new Intent(this, KeiPhotos.class);
            break;
            
        case R.id.menu_videos:
            viewIntent = new Intent(this, Videos.class);
            break;

        case R.id.menu_challenge:
            viewIntent = new Intent(this, Challenges.class);
            break;

        case R.id.menu_kaart:
            viewIntent = new Intent(this, KeiMap.class);
            break;

        case R.id.menu_faq:
            viewIntent = new Intent(this, KeiInfo.class);
            break;

        default:
            viewIntent = new Intent(this, News.class);
        }

        startActivity(viewIntent);
    }

    /**
     * The enquete is already marked as seen by getContent when this prompt appears, so answering
     * no or dismissing the dialog still stops it from being asked again.
     */
    private void askForEnquete(JSONObject enqueteJSON) throws JSONException{
        // 1. Instantiate an AlertDialog.Builder with its constructor
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        // 2. Chain together various setter methods to set the dialog characteristics
        builder.setMessage(enqueteJSON.getString("text"))
                .setPositiveButton(getString(R.string.ja), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        try {
                            // The click listener cannot throw, so a malformed enquete is caught
                            // here, only logged, and no dialog follows.
                            showEnquete(enqueteJSON);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                })
                .setNegativeButton(getString(R.string.nee), new DialogInterface.OnClickListener() {
                    // Declining needs no action because the seen flag was stored when the prompt
                    // was shown.
                    public void onClick(DialogInterface dialog, int id) {
                        // User cancelled the dialog
                    }
                });

        // 3. Show the dialog
        builder.show();
    }

    /**
     * Needs at least four question objects: fewer makes getJSONObject throw a JSONException, which
     * the yes-button handler catches. Entries after the fourth are ignored.
     */
    private void showEnquete(JSONObject enqueteJSON) throws JSONException{
        JSONArray questionsJSON = enqueteJSON.getJSONArray("enquete_vragen");
        String question1 = questionsJSON.getJSONObject(0).getString("vraag");
        String question1Id = questionsJSON.getJSONObject(0).getString("id");

        String question2 = questionsJSON.getJSONObject(1).getString("vraag");
        String question2Id = questionsJSON.getJSONObject(1).getString("id");

        String question3 = questionsJSON.getJSONObject(2).getString("vraag");
        String question3Id = questionsJSON.getJSONObject(2).getString("id");

        String question4 = questionsJSON.getJSONObject(3).getString("vraag");
        String question4Id = questionsJSON.getJSONObject(3).getString("id");

        EnqueteDialogFragment enqueteDialogFragment = EnqueteDialogFragment.newInstance(
                question1, question1Id, question2, question2Id, question3, question3Id, question4, question4Id);
        enqueteDialogFragment.show(getFragmentManager(), "enquette");
    }

    /**
     * Handles the actionbar menu by adding a new item if the user is a Crew
     * member
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        
        // The stored user type defaults to 0. Only the value 2 makes the crew item visible, and
        // this code never hides it again.
        SharedPreferences sharedPreferences = globalState.getSharedPreferences(this);
        int type = sharedPreferences.getInt(GlobalState.userType, 0);

        if (type == 2)
            menu.findItem(R.id.action_crew).setVisible(true);

        return true;
    }

    /**
     * When the activity is resumed, update options menu and update settings
     */
    @Override
    protected void onResume() {
        super.onResume();
        // Forces onCreateOptionsMenu to run again, so a user type changed on another screen is
        // shown when this one returns.
        invalidateOptionsMenu();

        // Only switches to English. When "eng" is false nothing is reset, so a locale set earlier
        // in the process stays in effect.
        if (globalState.getSharedPreferences(this).getBoolean("eng", false)){
            String languageToLoad = "en";
            Locale locale = new Locale(languageToLoad);
            Locale.setDefault(locale);
            Configuration config = new Configuration();
            config.locale = locale;
            getBaseContext().getResources().updateConfiguration(config,
                    getBaseContext().getResources().getDisplayMetrics());

        }
    }

    /**
     * Handles the item that are defined in the menu
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        Intent viewCrewIntent;
        switch (id) {
        
        case R.id.action_crew:
            viewCrewIntent = new Intent(this, Crew.class);
            startActivity(viewCrewIntent);
            break;

        case R.id.action_settings:
            Intent viewSettingsIntent = new Intent(this, KeiSettings.class);
            startActivity(viewSettingsIntent);
            break;

        default:
            break;
        }

        // Returns true for every item, including ids not handled above.
        return true;
    }

    @Override
    protected void update(JSONArray dataJSON) {
        // A refreshed result takes the same path as the first load.
        getContent(dataJSON);
    }

    @Override
    protected void removeContent() {

    }

    @Override
    protected void getContent(JSONArray content) {
        try {
            // Only the first enquete is considered. An empty array throws a JSONException, which
            // is caught below, so no prompt appears.
            JSONObject enqueteJSON = content.getJSONObject(0);
            String enqueteId = enqueteJSON.getString("id");

            SharedPreferences sharedPreferences = globalState.getSharedPreferences(this);
            // The seen key joins the prefix and the id, so id "7" becomes "enquete7". The survey
            // preference defaults to false, so prompts only appear once the user has opted in.
            if (!sharedPreferences.contains("enquete" + enqueteId)
                    && sharedPreferences.getBoolean("survey", false)) {
                askForEnquete(enqueteJSON);
                // The flag is stored as soon as the prompt is shown, before any answer, so the
                // same enquete is never offered twice.
                globalState.getSharedPreferences(this).edit().putBoolean("enquete" + enqueteId, true).apply();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
