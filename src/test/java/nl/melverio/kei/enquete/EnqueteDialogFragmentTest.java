/*
 * Checks when Main asks the user to take the enquete, and what the filled-in enquete posts to the
 * server. startMain removes the cached /enquetes so that each start fetches it again, and returns
 * once a fresh copy is cached. The survey flag and the enquete7 flag decide whether the question
 * dialog appears. A yes opens the EnqueteDialogFragment, whose ratings and text answer are posted
 * as one form.
 */
package nl.melverio.kei.enquete;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.Map;

import nl.melverio.kei.KeiRobolectric;
import nl.melverio.kei.Main;
import nl.melverio.kei.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class EnqueteDialogFragmentTest extends KeiRobolectric {
    private Main startMain() {
        // Removing the cache makes the wait meaningful: /enquetes reappears only after this start
        // has fetched it.
        prefs().edit().remove("/enquetes").commit();
        Main main = start(Main.class, new Intent(app(), Main.class));
        waitFor("enquetes", () -> prefs().contains("/enquetes"));
        return main;
    }

    private static void rate(Dialog dialog, int rating, int star) {
        // Each rating row holds its own star views, so the star id is looked up inside the row to
        // hit the right one.
        dialog.findViewById(rating).findViewById(star).performClick();
    }

    @Test
    public void aYesOpensTheEnqueteAndItsAnswersArePosted() {
        // The survey flag must be set before Main starts for the question to be asked.
        prefs().edit().putBoolean("survey", true).commit();
        Main main = startMain();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Wat vind je van de KEI-week tot nu toe?", shadowOf(ask).getMessage().toString());
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(100);

        EnqueteDialogFragment fragment = (EnqueteDialogFragment) main.getFragmentManager().findFragmentByTag("enquette");
        AlertDialog dialog = (AlertDialog) fragment.getDialog();
        // getRootView reaches the whole dialog, so every question text can be read at once.
        String questions = texts(dialog.findViewById(R.id.enquete_question_1).getRootView());
        assertTrue(questions, questions.contains("Hoe beoordeel je de opening?\n"));
        assertTrue(questions, questions.contains("Wat kan er beter?\n"));
        rate(dialog, R.id.enquete_rating_1, R.id.rating_view_5);
        rate(dialog, R.id.enquete_rating_2, R.id.rating_view_1);
        rate(dialog, R.id.enquete_rating_3, R.id.rating_view_4);
        ((EditText) dialog.findViewById(R.id.enquete_answer_text)).setText("Meer koffie");
        int before = server.enqueteAnswers.size();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor("answers", () -> server.enqueteAnswers.size() > before);

        Map<String, String> sent = server.enqueteAnswers.get(before);
        // Answers and question ids alternate. Rating 5 goes with question 71, rating 1 with 72,
        // rating 4 with 73, and the text with 74, so answer i is at 2*i and its question id at
        // 2*i+1.
        String[] expected = {"5", "71", "1", "72", "4", "73", "Meer koffie", "74"};
        for (int i = 0; i < 4; i++) {
            assertEquals(expected[2 * i], sent.get("antwoorden[" + i + "][antwoord]"));
            assertEquals(expected[2 * i + 1], sent.get("antwoorden[" + i + "][enquetevraag_id]"));
        }
        // Eight fields means exactly the four answer and question-id pairs were posted and nothing
        // else.
        assertEquals(8, sent.size());
    }

    @Test
    public void notAskedWhenTheSurveyIsOffOrTheEnqueteWasSeen() {
        // Without the survey flag no dialog is shown, and enquete7 is not marked as seen.
        startMain();
        assertTrue(ShadowDialog.getShownDialogs().isEmpty());
        assertFalse(prefs().contains("enquete7"));

        // With the survey on but enquete7 already set, nothing is asked either.
        prefs().edit().putBoolean("survey", true).putBoolean("enquete7", true).commit();
        startMain();
        assertTrue(ShadowDialog.getShownDialogs().isEmpty());
    }
}
