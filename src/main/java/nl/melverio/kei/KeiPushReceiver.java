/*
 * Turns incoming push messages into notifications whose tap opens a video, an event or the photo
 * gallery. readPush picks a branch by which keys the message has, builds a PendingIntent with one
 * of the helpers and hands it to createNotification. Messages with neither key go to
 * PushReceiver.readPush. createPhotoIntent replaces the base class's photo intent so that it opens
 * KeiPhotos.
 */
package nl.melverio.kei;

import android.app.PendingIntent;
import android.content.Intent;
import android.net.Uri;

import java.text.ParseException;
import java.util.Random;

import nl.melverio.kei.Photos.KeiPhotos;
import nl.melverio.kei.TimeTable.KeiEventView;
import nl.melverio.kei.TimeTable.KeiTimeTable;
import nl.melverio.shared.lib.Push.PushReceiver;
import nl.melverio.shared.lib.TimeTable.Event;

import org.json.JSONException;
import org.json.JSONObject;

public class KeiPushReceiver extends PushReceiver{

    @Override
    protected void readPush(JSONObject messageJSON) throws JSONException {
        // Order matters: a message with both vimeo_id and start is shown as a video, and only
        // messages with neither key reach the base handler.
        if (messageJSON.has("vimeo_id")) {
            createNotification(messageJSON.getString("name"), "Video", createVideoIntent(messageJSON));
        }
        else if (messageJSON.has("start")){
            createNotification(messageJSON.getString("name"), messageJSON.getString("text"), createActivityIntent(messageJSON));
        }
        else
            super.readPush(messageJSON);
    }

    private PendingIntent createVideoIntent(JSONObject data) throws JSONException{
        Intent intent = new Intent(Intent.ACTION_VIEW,Uri.parse("http://player.vimeo.com/video/" + data.getString("vimeo_id")));
        // A random request code stops this PendingIntent from matching an earlier one with an
        // equal intent, so FLAG_UPDATE_CURRENT does not retarget another notification; a collision
        // is possible but unlikely.
        return PendingIntent.getActivity(this,new Random().nextInt(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    @Override
    protected PendingIntent createPhotoIntent(JSONObject data) throws JSONException  {
        // The payload is ignored, so every photo push opens the same gallery screen.
        Intent photoIntent = new Intent(this, KeiPhotos.class);
        return PendingIntent.getActivity(this,new Random().nextInt(), photoIntent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    protected PendingIntent createActivityIntent(JSONObject data) throws JSONException{
        PendingIntent activity;
        try {
            // Event parses the push data; a ParseException from it selects the timetable fallback
            // below.
            Event event = new Event(this, data);
            Intent eventIntent = new Intent(this, KeiEventView.class);
            // The event's fields are copied into extras through newBundle, so KeiEventView gets
            // everything it shows from the intent.
            eventIntent.putExtras(KeiEventView.newBundle(event.text, event.name, event.imageUrl, event.location,
                    event.location_id, event.startDateText, event.endDateText, event.artists));
            activity = PendingIntent.getActivity(this,new Random().nextInt(), eventIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        } catch (ParseException e) {
            e.printStackTrace();
            // An event that cannot be read opens the timetable instead.
            activity = PendingIntent.getActivity(this,new Random().nextInt(), new Intent(this, KeiTimeTable.class), PendingIntent.FLAG_UPDATE_CURRENT);
        }

        return activity;
    }
}
