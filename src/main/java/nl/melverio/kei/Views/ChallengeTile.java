package nl.melverio.kei.Views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import nl.melverio.kei.R;
import nl.melverio.shared.lib.Global.GlobalState;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Layout tile that shows the name of the first challenge from the "/challenges" data. It inflates
 * its layout and, outside the layout editor, asks the global app state for the data. Data returned
 * right away is shown at once, and data passed to the callback is shown when it arrives.
 */
public class ChallengeTile extends LinearLayout {
    public ChallengeTile(Context context, AttributeSet attrs){
        super(context, attrs);
        inflate(getContext(), R.layout.challenge_tile, this);
        // The layout editor has no app state to fetch from, so data loading is skipped there.
        if(!this.isInEditMode()) {
            getData();
        }
    }

    private void getData(){
        GlobalState globalState = (GlobalState) getContext().getApplicationContext();
        JSONArray dataJSON = globalState.getJSonArray("/challenges", getContext(), new GlobalState.CallBack() {
            @Override
            public void callBack(Object challengesJSON) {
                load((JSONArray)challengesJSON);
            }
        });
        // A null return means there is no data yet, and only the callback can fill the text.
        if(dataJSON != null){
            load(dataJSON);
        }
    }

    private void load(JSONArray challengesJSON){
        try {
            // Only element 0 is shown; an empty array or a missing "name" throws, the trace is
            // printed and the text keeps its layout value.
            String challengeText = challengesJSON.getJSONObject(0).getString("name");
            ((TextView)findViewById(R.id.challenge_tile_text)).setText(challengeText);
        }catch(JSONException e){
            e.printStackTrace();
        }
    }
}
