/*
 * Robolectric tests of the crew list and its search, and of the member page with its call,
 * add-contact and text actions. The first test goes from the list through the search to the member
 * page. The second starts the member page directly from a JSON user and changes which apps are
 * installed, to check how a text is sent when WhatsApp is not there.
 */
package nl.melverio.kei.Crew;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.provider.ContactsContract;
import android.view.inputmethod.EditorInfo;
import android.widget.GridView;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;

import nl.melverio.kei.KeiRobolectric;
import nl.melverio.kei.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class CrewTest extends KeiRobolectric {
    /**
     * Each row's TextViews add one line each, so a row that shows only a name gives "name\n".
     */
    private static String rows(GridView grid) {
        StringBuilder rows = new StringBuilder();
        for (int i = 0; i < grid.getCount(); i++) {
            rows.append(texts(row(grid, i)));
        }
        return rows.toString();
    }

    @Test
    public void aSearchedMemberCanBeCalledAddedAndTexted() {
        Crew crew = start(Crew.class, new Intent(app(), Crew.class));
        GridView grid = crew.findViewById(R.id.news_newsitem_cont);
        // The server's data has three crew members.
        waitFor("crew", () -> grid.getCount() == 3);
        assertEquals("Anne de Vries\nBram Jansen\nSanne Bakker\n", rows(grid));

        TextView search = crew.findViewById(R.id.info_searchview);
        search.setText("anne");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // "anne" matches both Anne and Sanne. The log check shows that the search reached the
        // server as the key parameter of GET /crew, rather than being applied only to the rows
        // already shown.
        waitFor("search", () -> grid.getCount() == 2);
        assertEquals("Anne de Vries\nSanne Bakker\n", rows(grid));
        assertTrue(server.log.stream().anyMatch(line -> line.startsWith("GET /crew?") && line.contains("key=anne")));
        row(grid, 0).performClick();
        Intent open = next(crew);
        assertEquals(CrewMemberView.class.getName(), open.getComponent().getClassName());

        CrewMemberView member = start(CrewMemberView.class, open);
        String shown = texts(member.findViewById(android.R.id.content));
        assertTrue(shown, shown.startsWith("Anne de Vries\nVoorzitter\nanne@kei-week.nl\n0612345678\n"));
        // The action methods are called with a null View, as a button's onClick handler would be
        // called but without a view.
        member.call(null);
        Intent call = next(member);
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:0612345678", call.getDataString());
        member.add(null);
        Intent add = next(member);
        assertEquals(ContactsContract.Intents.Insert.ACTION, add.getAction());
        assertEquals("Anne de Vries", add.getStringExtra(ContactsContract.Intents.Insert.NAME));
        assertEquals("0612345678", add.getStringExtra(ContactsContract.Intents.Insert.PHONE));
        assertEquals("anne@kei-week.nl", add.getStringExtra(ContactsContract.Intents.Insert.EMAIL));
        assertEquals("Voorzitter", add.getStringExtra(ContactsContract.Intents.Insert.JOB_TITLE));
        member.text(null);
        Intent text = next(member);
        assertEquals(Intent.ACTION_SENDTO, text.getAction());
        // On the WhatsApp path the number's leading 0 becomes +31, so 0612345678 becomes
        // +31612345678, and the intent is limited to the com.whatsapp package.
        assertEquals("smsto:+31612345678", text.getDataString());
        assertEquals("com.whatsapp", text.getPackage());
    }

    @Test
    public void withoutWhatsAppTheStoredNumberGoesBySms() throws Exception {
        ComponentName sms = new ComponentName("com.sms", "com.sms.Compose");
        IntentFilter filter = new IntentFilter(Intent.ACTION_SENDTO);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("smsto");
        shadowOf(app().getPackageManager()).addActivityIfNotPresent(sms);
        shadowOf(app().getPackageManager()).addIntentFilterForActivity(sms, filter);
        shadowOf(app()).checkActivities(true);
        // org.json reads unquoted names and values leniently, so this compact form parses.
        // Building Crew.User directly avoids needing the list screen.
        JSONObject anne = new JSONObject("{firstname: Anne, lastname: 'de Vries', function: Voorzitter, email: anne@kei-week.nl, phone: '0612345678', thumb_pic_url: 'http://localhost:8089/img/crew1.png'}");
        CrewMemberView member = start(CrewMemberView.class, new Intent(app(), CrewMemberView.class).putExtra("user", new Crew.User(anne)));
        member.text(null);
        Intent text = next(member);
        // The test expects the stored number unchanged, without +31, and an intent bound to no
        // package.
        assertEquals("smsto:0612345678", text.getDataString());
        assertNull(text.getPackage());
    }
}
