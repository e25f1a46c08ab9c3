/*
 * Turns incoming GCM messages into system notifications. onMessageReceived parses the payload's
 * title entry as a JSON object, and readPush picks photo or news content from it.
 * createNotification then posts the notification with a PendingIntent that opens the matching
 * screen. Any JSONException along the way is caught in onMessageReceived, so a malformed or
 * incomplete message produces no notification.
 */
package nl.melverio.shared.lib.Push;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import com.google.android.gms.gcm.GcmListenerService;

import java.util.Random;

import nl.melverio.shared.lib.NewsItemView;
import nl.melverio.shared.lib.R;
import nl.melverio.shared.lib.photos.Photos;

import org.json.JSONException;
import org.json.JSONObject;

public class PushReceiver extends GcmListenerService {
    public PushReceiver(){
    }

    @Override
    public void onMessageReceived(String from, Bundle data) {
        super.onMessageReceived(from, data);

        JSONObject messageJSON;
        try {
            // The title extra carries the whole message as JSON text, not just a heading.
            messageJSON = new JSONObject(data.getString("title"));
            readPush(messageJSON);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    protected void readPush(JSONObject messageJSON) throws JSONException {
        // Presence of newest_photo alone selects the photo notification; its value is never read,
        // and the body text comes from a string resource instead of the message.
        if(messageJSON.has("newest_photo")){
            createNotification(
                    messageJSON.getString("title"),
                    getResources().getString(R.string.view_photos),
                    createPhotoIntent(messageJSON));
        }
        else{
            createNotification(
                    messageJSON.getString("title"),
                    messageJSON.getString("text"),
                    createNewsIntent(messageJSON));
        }
    }

    protected void createNotification(String title, String text, PendingIntent intent) throws JSONException {
        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(this)
                        .setContentTitle(title)
                        .setContentIntent(intent)
                        .setAutoCancel(true)
                        .setContentText(text)
                        .setSmallIcon(getResources().getIdentifier("ic_launcher", "drawable", getPackageName()));

        NotificationManager mNotifyMgr =
                (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // Building notification, the id is used to distinct one from another
        mNotifyMgr.notify(new Random().nextInt(), mBuilder.build());
    }

    protected PendingIntent createPhotoIntent(JSONObject data) throws JSONException {
        Intent i = new Intent(this, Photos.class);
        // A random request code keeps this PendingIntent apart from earlier ones, which would
        // otherwise match on the same target and be updated in place.
        return PendingIntent.getActivity(this, new Random().nextInt(), i,PendingIntent.FLAG_UPDATE_CURRENT);
    }

    private PendingIntent createNewsIntent(JSONObject data) throws JSONException {
        // image is optional and falls back to the empty string; text and name are required, and
        // their absence throws before anything is posted.
        String imageUrl = "";
        if(data.has("image")) {
            imageUrl = data.getString("image");
        }

        Intent i = new Intent(this, NewsItemView.class);
        i.putExtras(NewsItemView.newBundle(
                data.getString("text"),
                data.getString("name"),
                imageUrl));
        return PendingIntent.getActivity(this, new Random().nextInt(), i, PendingIntent.FLAG_UPDATE_CURRENT);
    }
}
