/*
 * Shows the crew list and opens a detail screen for a tapped member. The Info base, built with the
 * path "/crew", holds the rows in contentJSON. getItemView makes an empty UserItem for a row and
 * loadView fills it from the JSON object at the same position. Each row becomes a User whose name
 * and thumbnail go into the UserItem. Tapping the row starts CrewMemberView with that User as a
 * Parcelable extra under "user".
 */
package nl.melverio.kei.Crew;

import android.content.Context;
import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;

import nl.melverio.kei.R;
import nl.melverio.shared.lib.Global.GlobalState;
import nl.melverio.shared.lib.info.Info;

import org.json.JSONException;
import org.json.JSONObject;

public class Crew extends Info {

    public Crew() {
        super("/crew", false);
    }

    @Override
    public void loadView(View v, int position) throws JSONException {
        // position indexes contentJSON directly, so a position outside the array makes
        // getJSONObject throw JSONException.
        final User user = new User(contentJSON.getJSONObject(position));
        // The cast holds because every item view comes from getItemView, which only returns
        // UserItem instances.
        final UserItem userItem = (UserItem) v;

        userItem.init(user.name, user.imageUrl);

        userItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent viewCrewMember = new Intent(getApplicationContext(),
                        CrewMemberView.class);
                // The key "user" must match the key CrewMemberView reads with getParcelableExtra.
                viewCrewMember.putExtra("user", user);
                startActivity(viewCrewMember);
            }
        });
    }

    @Override
    public View getItemView(JSONObject viewJSON) throws JSONException {
        return new UserItem(this);
    }

    public static class User implements Parcelable {
        public String name;
        public String function;
        public String email;
        public String tel;
        public String imageUrl;

        /**
         * Android looks this field up by the name CREATOR when it rebuilds the "user" extra, and
         * createFromParcel hands the work to the Parcel constructor.
         */
        public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
            public User createFromParcel(Parcel in) {
                return new User(in);
            }

            public User[] newArray(int size) {
                return new User[size];
            }
        };

        /**
         * name joins firstname and lastname with a space, so "Anna" and "Jansen" give "Anna
         * Jansen". lastname is read with get, so any value type becomes text through string
         * concatenation. Each getString throws JSONException when its key is missing, which stops
         * the row from loading.
         */
        public User(JSONObject userJSON) throws JSONException {
            name = userJSON.getString("firstname") + " "
                    + userJSON.get("lastname");
            function = userJSON.getString("function");
            email = userJSON.getString("email");
            tel = userJSON.getString("phone");
            imageUrl = userJSON.getString("thumb_pic_url");
        }

        /**
         * Reads back the five-string array from writeToParcel: index 0 is name, 1 function, 2
         * email, 3 tel and 4 imageUrl. Adding a field means changing this method, writeToParcel
         * and the array length together.
         */
        public User(Parcel in) {
            String[] data = new String[5];
            in.readStringArray(data);
            this.name = data[0];
            this.function = data[1];
            this.email = data[2];
            this.tel = data[3];
            this.imageUrl = data[4];
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // This order sets the parcel layout that the Parcel constructor reads by index.
            String[] data = {name, function,
                    email, tel, imageUrl};
            dest.writeStringArray(data);
        }
    }

    /**
     * Row view for one crew member, inflated from crew_item. The title and image views are found
     * once in the constructor, so init can be called again on the same instance.
     */
    public class UserItem extends FrameLayout {
        Context context;
        GlobalState globalState;
        TextView titleText;
        NetworkImageView networkImageView;

        public UserItem(Context context) {
            super(context);
            this.context = context;
            inflate(getContext(), R.layout.crew_item, this);
            titleText = (TextView) findViewById(R.id.news_item_title);
            networkImageView = (NetworkImageView) findViewById(R.id.news_item_image);
        }

        public void loadImage(String imageUrl) {
            networkImageView.setImageUrl(imageUrl,
                    globalState.getImageLoader(getContext()));
        }

        public void init(String title, String imageUrl) {
            titleText.setText(title);

            // globalState is only assigned here, so loadImage works only after init has run.
            globalState = (GlobalState) context.getApplicationContext();

            // Clears the previous picture so a reused row does not show an old image while the new
            // one loads.
            networkImageView.setImageDrawable(null);
            loadImage(imageUrl);
        }
    }


}
