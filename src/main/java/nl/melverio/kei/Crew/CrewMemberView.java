/*
 * Detail screen for one crew member. onCreate reads the Crew.User passed under "user", fills the
 * name, function, email and phone text views, and loads the photo through the shared image loader.
 * call, add and text take a View so a layout can bind them as click handlers, and each builds an
 * Intent from the user's fields. They rely on onCreate having set user first.
 */
package nl.melverio.kei.Crew;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;

import nl.melverio.kei.R;
import nl.melverio.shared.lib.CustomActivity;

public class CrewMemberView extends CustomActivity {
    Crew.User user;

    public CrewMemberView() {
        super(R.layout.crew_member);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        user = getIntent().getParcelableExtra("user");

        TextView name = (TextView) findViewById(R.id.crew_member_name);
        name.setText(user.name);

        TextView function = (TextView) findViewById(R.id.crew_member_function);
        function.setText(user.function);

        TextView email = (TextView) findViewById(R.id.crew_member_email);
        email.setText(user.email);

        TextView phone = (TextView) findViewById(R.id.crew_member_phone);
        phone.setText(user.tel);

        final RoundedNetworkImageView crewImage = (RoundedNetworkImageView) findViewById(R.id.crew_member_image);
        // Volley's ImageLoader may call onResponse first with isImmediate true and a null bitmap
        // when the image is not cached, and again once it arrives. Setting a null bitmap just
        // leaves the view empty until the second call.
        globalState
                .getImageLoader(getApplicationContext())
                .get(user.imageUrl, new ImageLoader.ImageListener() {
                    @Override
                    public void onResponse(ImageLoader.ImageContainer response,
                                           boolean isImmediate) {
                        crewImage.setImageBitmap(response.getBitmap());
                    }

                    @Override
                    public void onErrorResponse(VolleyError error) {

                    }
                });

    }

    /**
     * ACTION_CALL places the call at once instead of opening the dialer, and Android requires the
     * CALL_PHONE permission for it.
     */
    public void call(View v) {
        Intent intent = new Intent(Intent.ACTION_CALL,
                Uri.parse("tel:" + user.tel));
        startActivity(intent);
    }

    /**
     * Opens the contacts insert screen already filled with name, phone, email and job title, where
     * saving is still confirmed by hand.
     */
    public void add(View v) {
        Intent intent = new Intent(ContactsContract.Intents.Insert.ACTION);
        intent.setType(ContactsContract.Contacts.CONTENT_TYPE);

        intent.putExtra(ContactsContract.Intents.Insert.NAME, user.name);
        intent.putExtra(ContactsContract.Intents.Insert.PHONE, user.tel);
        intent.putExtra(ContactsContract.Intents.Insert.EMAIL, user.email);
        intent.putExtra(ContactsContract.Intents.Insert.JOB_TITLE,
                user.function);

        startActivity(intent);
    }

    /**
     * WhatsApp is tried first by limiting the SENDTO intent to its package. If no activity handles
     * it, any SMS app is used instead. Example: "0612345678" becomes "+31612345678", while a
     * number not starting with "06" is kept as it is.
     */
    public void text(View v) {
        // Convert a Dutch mobile prefix to international format for WhatsApp
        String tel = user.tel.startsWith("06") ? "+316" + user.tel.substring(2) : user.tel;

        Uri uri = Uri.parse("smsto:" + tel);
        Intent i = new Intent(Intent.ACTION_SENDTO, uri);
        i.setPackage("com.whatsapp");
        try {
            startActivity(i);
        } catch (ActivityNotFoundException ex) {
            ex.printStackTrace();
            // The fallback uses the stored number as written, not the converted one.
            uri = Uri.parse("smsto:" + user.tel);
            i = new Intent(Intent.ACTION_SENDTO, uri);
            try {
                startActivity(i);
            } catch (ActivityNotFoundException smsEx) {
                // If no SMS app exists either, only the stack trace is printed and nothing opens.
                smsEx.printStackTrace();
            }
        }
    }
}
