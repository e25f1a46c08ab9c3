package nl.melverio.kei.Challenges;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import nl.melverio.kei.R;
import nl.melverio.shared.lib.NewsItemView;
import nl.melverio.shared.lib.RequestListActivity;
import nl.melverio.shared.lib.Views.NewsItem;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Challenges activity that displays the current challenges. If the challenges
 * are photo challenges, it will open the photo challenge activity.
 */
public class Challenges extends RequestListActivity {

    /**
     * Simple constructor that passes all parameters to the RequestListActity
     * constructor
     */
    public Challenges() {
        super("/challenges", false);
    }

    /**
     * Loads a challenge item view with the content of challenge i.
     */
    @Override
    public void loadView(View v, int i) throws JSONException{
        // Row i of contentJSON supplies the name, text, image and type of the challenge.
        JSONObject viewJSON = contentJSON.getJSONObject(i);
        ChallengeItem challengeItem = (ChallengeItem) v;

        String title = viewJSON.getString("name");
        String text = viewJSON.getString("text");
        String imageUrl = viewJSON.getString("image");

        // Any type other than "normal" is treated as a photo challenge.
        if (viewJSON.getString("type").equals("normal")) {
            challengeItem.init(title, imageUrl, false);
            // The listener is replaced on every load, so a reused view opens the challenge it
            // currently shows. title, text and imageUrl are captured per call.
            challengeItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent challengeIntent = new Intent(getApplicationContext(), NewsItemView.class);

                    challengeIntent.putExtra("text", text);
                    challengeIntent.putExtra("title", title);
                    challengeIntent.putExtra("image_url", imageUrl);

                    startActivity(challengeIntent);
                }
            });
        } else { // Else, when it is a photo challenge, load the Photo
                 // Challenge activity
            challengeItem.init(title, imageUrl, true);
            challengeItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent challengeIntent = new Intent(getApplicationContext(), PhotoChallenge.class);
                    // The whole challenge travels as a string in the "JSON" extra. PhotoChallenge
                    // parses it back and relies on its "name", "text", "submissions" and "id".
                    challengeIntent.putExtra("JSON", viewJSON.toString());
                    startActivity(challengeIntent);
                }
            });
        }
    }

    @Override
    public View getItemView(JSONObject viewJSON) throws JSONException {
        // The JSON is not used here; the row is filled in loadView.
        return new ChallengeItem(this);
    }

    @Override
    protected void removeContent() {

    }

    /**
     * News item with the challenge layout that marks photo challenges with a
     * selfie icon
     */
    public class ChallengeItem extends NewsItem {

        public ChallengeItem(Context context) {
            super(context);
        }

        @Override
        protected void inflateLayout() {
            inflate(getContext(), R.layout.challenge_item, this);
        }

        public void init(String title, String imageUrl, Boolean photoChallenge) {
            super.init(title, imageUrl);
            // Only photo challenges get the selfie icon, placed at the end of the title.
            if (photoChallenge) {
                ((TextView) findViewById(R.id.news_item_title))
                        .setCompoundDrawablesWithIntrinsicBounds(null, null,
                                getResources().getDrawable(R.drawable.ic_selfie), null);
            }
        }
    }
}
