/*
 * Shows a four-question survey dialog and posts the answers to the server. newInstance packs the
 * question texts and ids into the fragment's argument Bundle. onCreate reads them back into
 * fields, and onCreateDialog inflates the layout, fills in the question texts and keeps the
 * inflated view in dialogView. The positive button calls submit, which reads the three ratings and
 * the free-text answer from that same view, so submit depends on onCreateDialog having run first.
 */
package nl.melverio.kei.enquete;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.HashMap;
import java.util.Map;

import nl.melverio.kei.R;
import nl.melverio.shared.lib.Global.GlobalState;
import nl.melverio.shared.lib.Views.RatingView;

public class EnqueteDialogFragment extends DialogFragment {

	public static EnqueteDialogFragment newInstance(
			String question1,
			String question1Id,
			String question2,
			String question2Id,
			String question3,
			String question3Id,
			String question4,
			String question4Id){
		
		// The values go into the arguments Bundle rather than into fields, so they are still there
		// when the system recreates the fragment, for example after a rotation.
		EnqueteDialogFragment enqueteDialogFragment = new EnqueteDialogFragment();
		Bundle bundle = new Bundle();
		bundle.putString("question1", question1);
		bundle.putString("question1Id", question1Id);
		bundle.putString("question2", question2);
		bundle.putString("question2Id", question2Id);
		bundle.putString("question3", question3);
		bundle.putString("question3Id", question3Id);
		bundle.putString("question4", question4);
		bundle.putString("question4Id", question4Id);
		enqueteDialogFragment.setArguments(bundle);
		return enqueteDialogFragment;
	}
	
	private String question1;
	private String question1Id;
	private String question2;
	private String question2Id;
	private String question3;
	private String question3Id;
	private String question4;
	private String question4Id;
	/**
	 * Shared between onCreateDialog and submit; submit looks up the rating and text widgets inside
	 * this view.
	 */
	View dialogView;
	
	
	@Override
	// responsible for creating the dialog
	public Dialog onCreateDialog(Bundle savedInstanceState){
	    
		// enquete.xml (modal design)
		dialogView = getActivity().getLayoutInflater().inflate(R.layout.enquete, null);
		
		//build the dialog
		AlertDialog.Builder builder = new AlertDialog.Builder(
				new ContextThemeWrapper(getActivity(), R.style.KeiTheme))
				.setPositiveButton(R.string.opsturen, new DialogInterface.OnClickListener(){
					public void onClick(DialogInterface dialog, int whichButton){
						submit();
					}
				})
				.setNegativeButton(R.string.annuleren, new DialogInterface.OnClickListener(){
					// An empty body is enough: AlertDialog dismisses itself after a button click,
					// so cancelling only closes the dialog and posts nothing.
					public void onClick(DialogInterface dialog, int whichButton){
						// on cancel and on outside touch, the dialog will be closed
					}
				})
				.setView(dialogView);

		final AlertDialog dialog = builder.create();
		
		// pass questions to the dialog
		((TextView) dialogView.findViewById(R.id.enquete_question_1)).setText(question1);
		((TextView) dialogView.findViewById(R.id.enquete_question_2)).setText(question2);
		((TextView) dialogView.findViewById(R.id.enquete_question_3)).setText(question3);
		((TextView) dialogView.findViewById(R.id.enquete_question_4)).setText(question4);
		
		// remove title
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		return  dialog;	
	}
	
	
	@Override
	
	// get questions from bundle
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		
		// The fragment framework calls onCreate before onCreateDialog, so these fields are filled
		// before the dialog shows them.
		Bundle args = getArguments();
		question1 = args.getString("question1");
		question2 = args.getString("question2");
		question3 = args.getString("question3");
		question4 = args.getString("question4");
		question1Id = args.getString("question1Id");
		question2Id = args.getString("question2Id");
		question3Id = args.getString("question3Id");
		question4Id = args.getString("question4Id");
	}
	
	
	private void submit(){
		GlobalState gs = (GlobalState)getActivity().getApplication();
		
		//prepare post parameters
		Map<String, String> params = new HashMap<String, String>();
		RatingView rv;
		
		// bind rating and question number to post parameters
		rv = (RatingView) dialogView.findViewById(R.id.enquete_rating_1);
		// Answers are sent as indexed form keys, and each answer is paired with its question id
		// under the same index: question 1 becomes antwoorden[0][...] and question 4 becomes
		// antwoorden[3][...]. The rating is sent as its decimal text, so a rating of 4 is sent as
		// "4".
		params.put("antwoorden[0][antwoord]", Integer.toString(rv.rating));
		params.put("antwoorden[0][enquetevraag_id]", question1Id);
		rv = (RatingView) dialogView.findViewById(R.id.enquete_rating_2);
		params.put("antwoorden[1][antwoord]", Integer.toString(rv.rating));
		params.put("antwoorden[1][enquetevraag_id]", question2Id);
		rv = (RatingView) dialogView.findViewById(R.id.enquete_rating_3);
		params.put("antwoorden[2][antwoord]", Integer.toString(rv.rating));
		params.put("antwoorden[2][enquetevraag_id]", question3Id);
		
		TextView tv;
		// The fourth question is answered with free text rather than a rating; the text is sent as
		// typed, and an empty string is sent if nothing was entered.
		tv = (TextView) dialogView.findViewById(R.id.enquete_answer_text);
		params.put("antwoorden[3][antwoord]", tv.getText().toString());
		params.put("antwoorden[3][enquetevraag_id]", question4Id);
		

		// Success and failure are only written to the debug log; the user gets no feedback and
		// nothing is retried.
		gs.Post(getActivity(), params, "/enquetes",
				new Response.Listener(){
					@Override
					public void onResponse(Object response) {
						Log.d("debug", response.toString());		
					}},
				new Response.ErrorListener(){
					@Override
					public void onErrorResponse(VolleyError error) {
						Log.d("debug", error.toString());
					}});
	}
}
