/*
 * Lists entries fetched for the activity's page and lets the user search them by a key. The
 * keyboard's search action, or emptying the search box, calls getSearchResults, which shows a
 * progress dialog, requests a JSON array through globalState with the key as its only parameter,
 * and in the callback calls removeContent and getContent before cancelling the dialog. loadView
 * fills each NewsItem row from contentJSON, and a tap opens NewsItemView with that entry's name,
 * text and image.
 */
package nl.melverio.shared.lib.info;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

import nl.melverio.shared.lib.Global.GlobalState;
import nl.melverio.shared.lib.NewsItemView;
import nl.melverio.shared.lib.R;
import nl.melverio.shared.lib.RequestListActivity;
import nl.melverio.shared.lib.Views.NewsItem;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Info extends RequestListActivity {

    TextView searchView;
    ProgressDialog progressDialog;

    public Info(String page, boolean adsEnabled) {

        super(R.layout.search_view, page, adsEnabled);

    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        searchView = (TextView) findViewById(R.id.info_searchview);

        searchView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {

                // Only the search action is handled; returning false for any other action lets the
                // editor apply its default behaviour.
                switch (actionId) {

                    case EditorInfo.IME_ACTION_SEARCH:

                        getSearchResults(searchView.getText().toString());
                        InputMethodManager inputManager = (InputMethodManager)
                                getSystemService(Context.INPUT_METHOD_SERVICE);

                        inputManager.hideSoftInputFromWindow(
                                searchView.getWindowToken(), 0);

                        return true;

                }

                return false;
            }
        });

        searchView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {

            }

            @Override
            public void afterTextChanged(Editable editable) {

                // Only an emptied box triggers a request, so typing does not search on each
                // keystroke; clearing the text re-requests the page with an empty key.
                if (editable.length() == 0){

                    getSearchResults("");
                }
            }
        });

    }

    @Override
    public void onBackPressed() {

        // Back first clears a non-empty search, which the watcher above turns into a request with
        // an empty key; only a press on an already empty box leaves the activity.
        if (searchView.getText().length() != 0) {

            searchView.setText("");

        } else {

            super.onBackPressed();
        }
    }


    @Override
    public void loadView(View view, final int i) throws JSONException {

        NewsItem info = (NewsItem) view;
        // Entry i must have name, text and image; getString throws JSONException for any missing
        // one, and loadView passes it to its caller.
        final JSONObject infoJSON = contentJSON.getJSONObject(i);
        final String title = infoJSON.getString("name");
        final String text = infoJSON.getString("text");
        final String imageUrl = infoJSON.getString("image");
        info.init(title, imageUrl);

        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The tap uses the values captured when the row was bound rather than reading
                // contentJSON again.
                Intent newsViewIntent = new Intent(getApplicationContext(), NewsItemView.class);
                newsViewIntent.putExtras(NewsItemView.newBundle(text, title, imageUrl));
                startActivity(newsViewIntent);
            }
        });


    }


    @Override
    public View getItemView(JSONObject json) throws JSONException {

        return new NewsItem(this);
    }

    @Override
    protected void removeContent() {

    }

    public void getSearchResults(String key){

        Map<String, String> searchParams = new HashMap<>();
        searchParams.put("key", key);

        // The dialog is indeterminate with an empty message and is kept in a field so the callback
        // below can cancel it.
        progressDialog = ProgressDialog.show(this, getResources().getString(R.string.laden),
                "", true);

        globalState.getJSonArray(page, searchParams, getApplicationContext(),
                new GlobalState.CallBack() {

                    @Override
                    public void callBack(Object response) {

                        removeContent();
                        // The response is cast to JSONArray, so the callback relies on
                        // getJSonArray delivering an array.
                        getContent((JSONArray) response);
                        progressDialog.cancel();
                    }
                });

    }

}
