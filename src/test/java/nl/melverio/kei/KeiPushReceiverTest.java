/*
 * Each test push is a JSON string placed in the "title" extra of the intent that starts
 * KeiPushReceiver. The tests read the posted notification back through the shadow
 * NotificationManager and check its title and text, and also the intent its PendingIntent would
 * start. Which screen that intent opens depends on the fields the JSON carries.
 */
package nl.melverio.kei;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.List;

import nl.melverio.kei.Photos.KeiPhotos;
import nl.melverio.kei.TimeTable.KeiEventView;
import nl.melverio.kei.TimeTable.KeiTimeTable;
import nl.melverio.shared.lib.NewsItemView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class KeiPushReceiverTest extends KeiRobolectric {
    /**
     * Cancelling all notifications first makes the first notification in the list the one from
     * this push. null means the push posted nothing.
     */
    private Notification push(String json) {
        NotificationManager manager = app().getSystemService(NotificationManager.class);
        manager.cancelAll();
        // The service is started with flags 0 and start id 1.
        Robolectric.buildService(KeiPushReceiver.class, new Intent().putExtra("title", json)).create().startCommand(0, 1);
        List<Notification> all = shadowOf(manager).getAllNotifications();
        return all.isEmpty() ? null : all.get(0);
    }

    private static String shown(Notification notification) {
        return shadowOf(notification).getContentTitle() + " / " + shadowOf(notification).getContentText();
    }

    private static Intent opens(Notification notification) {
        // getSavedIntent gives the intent wrapped by the notification's PendingIntent.
        return shadowOf(notification.contentIntent).getSavedIntent();
    }

    @Test
    public void eachPushBecomesANotificationThatOpensItsScreen() {
        // A vimeo_id makes the push a video: the notification opens the player URL with
        // ACTION_VIEW.
        Notification video = push("{name: 'Aftermovie 2025', vimeo_id: '76979871'}");
        assertEquals("Aftermovie 2025 / Video", shown(video));
        assertEquals(Intent.ACTION_VIEW, opens(video).getAction());
        assertEquals("http://player.vimeo.com/video/76979871", opens(video).getDataString());

        // An id with start and end times that parse opens KeiEventView. The times are cut to hours
        // and minutes, for example 2025-08-18 19:00:00 becomes 19:00. locatie.name becomes
        // "location", and the artiesten array becomes the "artists" list.
        Notification event = push("{id: '101', name: 'Opening KEI-week', text: 'Op de Grote Markt', image: 'http://localhost:8089/img/event1.png',"
                + " locatie: {name: 'Grote Markt'}, location_id: '11', day: 1, start: '2025-08-18 19:00:00', end: '2025-08-18 23:00:00',"
                + " artiesten: [{name: 'De Keien', text: 'Band', url: 'u', image: 'i', start: '2025-08-18 21:15:00', end: '2025-08-18 22:45:00'}]}");
        assertEquals("Opening KEI-week / Op de Grote Markt", shown(event));
        Intent eventView = opens(event);
        assertEquals(KeiEventView.class.getName(), eventView.getComponent().getClassName());
        assertEquals("Opening KEI-week", eventView.getStringExtra("title"));
        assertEquals("Grote Markt", eventView.getStringExtra("location"));
        assertEquals("11", eventView.getStringExtra("location_id"));
        assertEquals("19:00", eventView.getStringExtra("start_time"));
        assertEquals("23:00", eventView.getStringExtra("end_time"));
        assertEquals(1, eventView.getParcelableArrayListExtra("artists").size());

        // Start and end values that are not timestamps, such as "dinsdag", open the timetable
        // instead of the event page.
        Notification undated = push("{id: '102', name: 'Stadsspel', text: 'Start bij het Forum', image: '', location_id: '15', day: 2, start: 'dinsdag', end: 'woensdag'}");
        assertEquals("Stadsspel / Start bij het Forum", shown(undated));
        assertEquals(KeiTimeTable.class.getName(), opens(undated).getComponent().getClassName());

        // A newest_photo field opens KeiPhotos, and the notification's text comes from the
        // view_photos string resource.
        Notification photos = push("{title: 'Nieuwe foto\\'s', newest_photo: '12'}");
        assertEquals("Nieuwe foto's / " + app().getString(R.string.view_photos), shown(photos));
        assertEquals(KeiPhotos.class.getName(), opens(photos).getComponent().getClassName());

        // For a news push the title is shown in the notification, while name becomes the title of
        // the opened page.
        Notification news = push("{title: 'KEI-nieuws', name: 'Programma bekend', text: 'Het hele programma staat online.', image: 'http://localhost:8089/img/nieuws1.png'}");
        assertEquals("KEI-nieuws / Het hele programma staat online.", shown(news));
        Intent page = opens(news);
        assertEquals(NewsItemView.class.getName(), page.getComponent().getClassName());
        assertEquals("Programma bekend", page.getStringExtra("title"));
        assertEquals("Het hele programma staat online.", page.getStringExtra("text"));
        assertEquals("http://localhost:8089/img/nieuws1.png", page.getStringExtra("image_url"));
        // A push without an image field still passes "image_url", as an empty string.
        assertEquals("", opens(push("{title: 'KEI-nieuws', name: 'Regen', text: 'Neem een jas mee.'}")).getStringExtra("image_url"));

        // JSON that does not parse posts no notification.
        assertNull(push("{niet af"));
    }
}
