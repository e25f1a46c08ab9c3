/*
 * Builds Event objects from JSON and checks what the constructor fills in. It checks defaults for
 * the optional location, category and artist list, and that start and end times show as hours and
 * minutes. It also checks that artists are read in order, and which exception a bad date or a
 * missing required key raises.
 */
package nl.melverio.shared.lib.TimeTable;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;

import java.text.ParseException;

import nl.melverio.kei.KeiRobolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

public class EventTest extends KeiRobolectric {
    /**
     * Every required key is present, and more is spliced in just before the closing brace, so it
     * must be empty or begin with a comma.
     */
    private static JSONObject json(String more) throws JSONException {
        return new JSONObject("{name: 'Quiz', text: 't', image: 'i', location_id: '7', day: 3, id: '9',"
                + " start: '2025-08-20 09:05:00', end: '2025-08-20 21:30:00'" + more + "}");
    }

    @Test
    public void optionalFieldsDefaultAndTimesShowAsHoursAndMinutes() throws Exception {
        Event event = new Event(app(), json(""));
        assertEquals("", event.location);
        assertEquals(1, event.category);
        // Only the hours and minutes of the timestamp are kept, so 2025-08-20 09:05:00 shows as
        // 09:05.
        assertEquals("09:05", event.startDateText);
        assertEquals("21:30", event.endDateText);
        assertEquals(0, event.artists.size());

        event = new Event(app(), json(", locatie: {name: 'Vismarkt'}, categorie_id: 2, artiesten: ["
                + "{name: 'A', text: 'at', url: 'au', image: 'ai', start: '2025-08-20 13:00:00', end: '2025-08-20 14:15:00'},"
                + "{name: 'B', text: 'bt', url: 'bu', image: 'bi', start: '2025-08-20 22:00:00', end: '2025-08-21 00:45:00'}]"));
        assertEquals("Vismarkt", event.location);
        assertEquals(2, event.category);
        assertEquals(2, event.artists.size());
        Event.Artist b = event.artists.get(1);
        // Artist B ends on the next day, yet its end still shows as the bare time 00:45 with no
        // date.
        assertEquals("B bt bu bi 22:00 00:45", String.join(" ", b.name, b.text, b.url, b.imageUrl, b.startTime, b.endTime));
    }

    @Test
    public void aBadDateOrAMissingKeyThrows() throws Exception {
        // put replaces the valid start with a day-first text the date parser rejects, so
        // construction fails with ParseException rather than a JSON error.
        JSONObject bad = json("").put("start", "20-08-2025 09:05");
        assertThrows(ParseException.class, () -> new Event(app(), bad));
        JSONObject missing = json("");
        // location_id is required: with it removed the constructor throws JSONException instead of
        // falling back to a default.
        missing.remove("location_id");
        assertThrows(JSONException.class, () -> new Event(app(), missing));
    }
}
