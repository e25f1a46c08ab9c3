/*
 * Settings screen on the shared Settings base, using the start layout. The survey choice is stored
 * through the base's editor and read back from sharedPreferences. loginCrew sets selectedUserType
 * to 2 and shows the login. save either registers a normal user through the base or goes straight
 * to Main when type 2 is selected.
 */
package nl.melverio.kei.Landing;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import nl.melverio.kei.Main;
import nl.melverio.kei.R;
import nl.melverio.shared.lib.Landing.Settings;

public class KeiSettings extends Settings {

	public KeiSettings() {
		super(R.layout.start);
	}
	
	protected void gotoMain() {
		Intent mainIntent = new Intent(this, Main.class);
		// NEW_TASK together with CLEAR_TASK empties the existing task, so Back from Main does not
		// return to this screen or the landing screen.
		mainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK);
		startActivity(mainIntent);
		finish();
	}
	
	public void set_survey(View v) {
		TextView textView = (TextView)v;
		// The tapped label gets the app colour and the other one turns grey. Yes stores true under
		// "survey", while no removes the key, so a missing key means no; loadSettings checks for
		// exactly that with contains.
		if( v.getId() == R.id.survey_yes ) {
			textView.setTextColor(getResources().getColor(R.color.app_color));
			((TextView)findViewById(R.id.survey_no)).setTextColor(getResources().getColor(R.color.grey_text));
			editor.putBoolean("survey", true);
		} else {
			textView.setTextColor(getResources().getColor(R.color.app_color));
			((TextView)findViewById(R.id.survey_yes)).setTextColor(getResources().getColor(R.color.grey_text));
			editor.remove("survey");
		}
		// commit writes the change before returning.
		editor.commit();
	}
	
	public void loginCrew(View v) {
		// Skips showLogin when type 2 is already selected.
		if( selectedUserType != 2 ) {
			selectedUserType = 2;
			showLogin();
		}
	}
	
	public void loadSettings() {
		((TextView)findViewById(R.id.login_guide)).setTextColor(getResources().getColor(R.color.text_def));
		((TextView)findViewById(R.id.login_crew)).setTextColor(getResources().getColor(R.color.text_def));
		
		// Both login labels are reset to the default colour before the base loads its settings.
		super.loadSettings();

        if(!sharedPreferences.contains("survey")) {
			((TextView)findViewById(R.id.survey_no)).setTextColor(getResources().getColor(R.color.app_color));
			((TextView)findViewById(R.id.survey_yes)).setTextColor(getResources().getColor(R.color.grey_text));
		}
		((TextView)findViewById(R.id.continue_button)).setText(getResources().getString(R.string.opslaan));
	}
	
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any returning result reloads the settings, whatever its request or result code.
		loadSettings();
	}
	
	public void save(View v) {
		if( selectedUserType != 2) {
			setNormalUser(null);
		} else {
			gotoMain();
		}
	}
}
