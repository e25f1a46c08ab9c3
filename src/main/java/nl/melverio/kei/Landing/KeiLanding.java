/*
 * Splash screen that hands the splash drawable to the shared Landing base. It supplies the two
 * screens the base can open: Main as the menu and KeiSettings for settings.
 */
package nl.melverio.kei.Landing;

import android.content.Intent;
import android.os.Bundle;

import nl.melverio.kei.Main;
import nl.melverio.kei.R;
import nl.melverio.shared.lib.Landing.Landing;

public class KeiLanding extends Landing {
    public KeiLanding() {
        super(R.drawable.splash);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

	protected void gotoMenu() {
		Intent gotoMenuIntent = new Intent(this, Main.class);
        // This activity is not finished here, so it stays on the back stack under Main.
        startActivity(gotoMenuIntent);
	}

	protected void gotoSettings() {
		Intent gotoSettingsIntent = new Intent(this, KeiSettings.class);
		startActivity(gotoSettingsIntent);
	}

}
