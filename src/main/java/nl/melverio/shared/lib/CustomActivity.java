/*
 * Base activity that sets an optional content layout and replaces the action bar title with a
 * custom view inflated from R.layout.actionbar. The title text lives in that custom view, so
 * setTitle(String) writes there and needs onCreate to have installed the view first.
 */
package nl.melverio.shared.lib;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import nl.melverio.shared.lib.Global.GlobalState;

public abstract class CustomActivity extends FragmentActivity {
	protected GlobalState globalState;
	protected String page;
	protected int contentViewLayout;

	public CustomActivity(int contentViewLayout) {
		this.contentViewLayout = contentViewLayout;
	}

	public CustomActivity() {
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		globalState = (GlobalState) getApplication();
		// Zero is the value left by the no-argument constructor, and it means no content view is
		// set here.
		if (contentViewLayout != 0) {
			setContentView(contentViewLayout);
		}

		if (getActionBar() != null) {
			getActionBar().setDisplayShowCustomEnabled(true);
			getActionBar().setDisplayShowTitleEnabled(false);

			LayoutInflater inflator = LayoutInflater.from(this);
			View actionBarView = inflator.inflate(R.layout.actionbar, null);
			TextView title = (TextView) actionBarView.findViewById(R.id.title);
			title.setText(getTitle());
			getActionBar().setCustomView(actionBarView);
		}
	}

	protected void setTitle(String title) {
		// Passing a String picks this overload over Activity.setTitle(CharSequence), so such
		// callers update the custom view.
		View actionBarView = getActionBar().getCustomView();
		TextView titleText = (TextView) actionBarView.findViewById(R.id.title);
		titleText.setText(title);
	}
}
