/*
 * Checks the URLs that getJSonArray builds and how it treats pages with and without a cached copy.
 * The get helper sends one request, waits for both a callback answer and a new server log line,
 * and returns that first new line. Each call therefore checks exactly one request.
 */
package nl.melverio.shared.lib.Global;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import nl.melverio.kei.KeiRobolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class GlobalStateTest extends KeiRobolectric {
    private final List<Object> answers = new ArrayList<>();

    private String get(String page, Map<String, String> params) {
        int before = server.log.size();
        app().getJSonArray(page, params, app(), answers::add);
        waitFor(page, () -> answers.size() > 0 && server.log.size() > before);
        // answers is cleared so the next call waits only for its own answer.
        answers.clear();
        return server.log.get(before);
    }

    @Test
    public void theRequestUrlCarriesLangForNonDutchPhonesAndTheParams() {
        assertTrue(get("/videos", new HashMap<>()).startsWith("GET /videos?lang=en "));
        String line = get("/faq", new HashMap<>(Map.of("key", "fiets")));
        // The two parameters may come in either order, so the pattern accepts both.
        assertTrue(line, line.matches("GET /faq\\?(lang=en&key=fiets|key=fiets&lang=en) .*"));

        // With Dutch qualifiers no lang parameter is added, and a request without params still
        // ends in a bare "?".
        RuntimeEnvironment.setQualifiers("nl");
        assertTrue(get("/faq", new HashMap<>(Map.of("key", "fiets"))).startsWith("GET /faq?key=fiets "));
        assertTrue(get("/videos", new HashMap<>()).startsWith("GET /videos? "));
    }

    @Test
    public void anUncachedPageShowsTheLoadErrorAndACachedOneIsReturnedAtOnce() throws Exception {
        // Nothing is cached yet, so the call returns null at once and shows the load-error toast,
        // while the server's answer still reaches the callback later.
        assertNull(app().getJSonArray("/nieuws", app(), answers::add));
        assertEquals("Fout tijdens het laden", ShadowToast.getTextOfLatestToast());
        waitFor("nieuws", () -> answers.size() > 0);

        ShadowToast.reset();
        // Now /nieuws is cached, so the array comes back directly and no toast is shown.
        JSONArray cached = app().getJSonArray("/nieuws", app(), answers::add);
        assertEquals(3, cached.length());
        assertEquals("Welkom bij de KEI-week!", cached.getJSONObject(0).getString("name"));
        assertEquals(0, ShadowToast.shownToastCount());
    }
}
