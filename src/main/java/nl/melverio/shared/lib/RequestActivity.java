/*
 * Base for activities that load a JSON array for page through GlobalState. onStart fetches only
 * while no data is held, so returning to the activity reuses what was already loaded.
 */
package nl.melverio.shared.lib;

import nl.melverio.shared.lib.Global.GlobalState;

import org.json.JSONArray;

public abstract class RequestActivity extends CustomActivity {

	protected String page;
	protected JSONArray dataJSON;

	public RequestActivity(int contentView, String page) {
		super(contentView);
		this.page = page;
	}
	
	protected void getData(){
		dataJSON = globalState.getJSonArray(page, this, new GlobalState.CallBack() {

			@Override
			public void callBack(Object result) {
				dataJSON = (JSONArray) result;
				removeContent();
				update(dataJSON);
			}
		});
		// An array returned directly is shown at once. Whenever the callback runs, it clears the
		// content and updates it with its result.
		if (dataJSON != null)
			getContent(dataJSON);
	}
	
	protected abstract void update(JSONArray data);

	@Override
	protected void onStart() {
		super.onStart();
		if (dataJSON == null)
			getData();
	}

	protected abstract void getContent(JSONArray content);
	protected abstract void removeContent();
}
