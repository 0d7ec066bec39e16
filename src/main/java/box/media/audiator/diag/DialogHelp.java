/*
 * Builds a contact dialog from layout dialog_mail, with a message field and a subject spinner. OK
 * sends a text/plain ACTION_SEND intent to a fixed recipient, using the spinner's selected item as
 * the subject and the field's text as the body. Cancel dismisses the dialog through _THIS.
 */
package box.media.audiator.diag;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import box.media.audiator.mp3.volume.boost.music.pro.R;

public class DialogHelp extends DialogFragment implements View.OnClickListener {
	DialogHelp _THIS;
	Button btnOk;
	Button btnCnc;
	View rootView;
	Spinner spin_sub;
	EditText diagMailContent;
	//Instance Generator
	public static DialogHelp getInstance() {
		return new DialogHelp();
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.AppCompatAlertDialogStyle);
		rootView = getActivity().getLayoutInflater().inflate(R.layout.dialog_mail, null);
		btnOk = (Button) rootView.findViewById(R.id.ok);
		btnCnc = (Button) rootView.findViewById(R.id.cnc);
		diagMailContent = (EditText) rootView.findViewById(R.id.diagMailContent);
		spin_sub = (Spinner) rootView.findViewById(R.id.spin_sub);
		btnOk.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				//Send Mail
				String clipData = diagMailContent.getText().toString();
				// If the spinner has no items, getSelectedItem returns null and the toString call
				// throws.
				String subj = spin_sub.getSelectedItem().toString();
				Intent emailIntent = new Intent(Intent.ACTION_SEND);
				emailIntent.setType("text/plain");
				emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[] {"support@mail.example"});
				emailIntent.putExtra(Intent.EXTRA_SUBJECT, subj);
				emailIntent.putExtra(Intent.EXTRA_TEXT, clipData);
				// The dialog stays open after sending, so the user closes it with Cancel.
				startActivity(emailIntent);
			}
		}
				);
		btnCnc.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				_THIS.dismiss();
			}
		});
		builder.setView(rootView);
		return builder.create();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The Cancel listener dismisses through this reference, which is set before onCreateDialog
		// runs.
		_THIS = this;
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.ok:
				break;
		}
	}
}
