/*
 * Builds the same mail dialog as DialogHelp from layout dialog_mail. OK packs the message text and
 * the selected subject into a text/plain ACTION_SEND intent with a fixed recipient and starts it.
 * Cancel dismisses through _THIS, which is set in onCreate.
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

public class DialogMail extends DialogFragment implements View.OnClickListener {
	DialogMail _THIS;
	Button btnOk;
	Button btnCnc;
	View rootView;
	Spinner spin_sub;
	EditText diagMailContent;
	//Instance Generator
	public static DialogMail getInstance() {
		return new DialogMail();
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
				// If the subject spinner is empty, getSelectedItem returns null and this line
				// throws.
				String subj = spin_sub.getSelectedItem().toString();
				Intent emailIntent = new Intent(Intent.ACTION_SEND);
				emailIntent.setType("text/plain");
				emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[] {"support@mail.example"});
				emailIntent.putExtra(Intent.EXTRA_SUBJECT, subj);
				emailIntent.putExtra(Intent.EXTRA_TEXT, clipData);
				// Starting the intent does not dismiss the dialog, so it stays on screen after the
				// mail app returns.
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
		// This is set before onCreateDialog, because the Cancel listener relies on it.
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
