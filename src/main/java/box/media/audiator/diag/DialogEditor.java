/*
 * Shows a preview-and-apply dialog for one track taken by index from Musica._MSC_UNDONE, with one
 * spinner for the boost level and one for an option value. The spinner choices live in static
 * fields shared by every instance, by the background task and by the apply step. Play starts
 * MyAsyncTask, whose background step calls _BOOST_WRP to render a preview through native code into
 * a temp file, and whose post step plays that file with the fragment's MediaPlayer. OK calls
 * postProc, which writes the chosen values into this track or into every pending track and saves
 * them. The player is created in onCreate and released in onDestroy.
 */
package box.media.audiator.diag;

import android.app.Dialog;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatSpinner;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import box.media.audiator.adapter.CardViewDataAdapter_Boostor;
import box.media.audiator.beans.Musica;
import box.media.audiator.jni._INDEX_JNI;
import box.media.audiator.mp3.volume.boost.music.pro.R;
import box.media.audiator.mp3.volume.boost.music.pro._INDEX_ACTIVITY;
import box.media.audiator.mp3.volume.boost.music.pro._INDEX_APPLICATION;
import box.media.audiator.tools.BIBLIO;
import box.media.audiator.tools.class_trait;
import box.media.services.WorkerService;

import java.io.File;
import java.io.IOException;

/**
 * Registers itself both as the play button's click listener and as the player's completion
 * listener.
 */
public class DialogEditor extends DialogFragment implements View.OnClickListener, MediaPlayer.OnCompletionListener {
	private MediaPlayer mediaPlayer;
	private AppCompatSpinner spinner_vol, spinner_opt;
	DialogEditor _THIS;
	ArrayAdapter<CharSequence> dataAdapterVol, dataAdapterOpt;
	boolean checkAllVal = false;
	/**
	 * The index chosen in the volume spinner, used for BIBLIO.BoostVal and BIBLIO.BoostDis. Being
	 * static, the last choice carries over between dialogs until a spinner reports a new
	 * selection.
	 */
	static int _VOL_SELECTED_INDEX = 0;
	static int _OPT_SELECTED_INDEX = 0;
	Button imgPlay;
	CheckBox checkAll;
	Button btnOk;
	Button btnCnc;
	TextView diagTtl;
	Musica musica;
	View rootView;
	File song;
	ProgressBar pbIndet;
	/**
	 * Volatile because the spinner listeners write it on the UI thread while doInBackground reads
	 * and sets it on a worker thread.
	 */
	public static volatile boolean _NO_CHANGE = false;
	//Instance Generator
	public static DialogEditor getInstance(int _SELECTED) {
		// The track index goes into the arguments bundle so it can be read back in onCreateDialog
		// after the fragment is recreated.
		final DialogEditor fragment = new DialogEditor();
		final Bundle bdl = new Bundle(1);
		bdl.putInt("_SELECTED", _SELECTED);
		fragment.setArguments(bdl);
		return fragment;
	}

	@Override
	@SuppressWarnings("unchecked")
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// The stored index must still be valid in _MSC_UNDONE when the dialog is built, otherwise
		// get throws.
		musica = Musica._MSC_UNDONE.get(getArguments().getInt("_SELECTED"));
		song = new File(musica.pathOld);
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.AppCompatAlertDialogStyle);
		rootView = getActivity().getLayoutInflater().inflate(R.layout.dialog_editor, null);
		imgPlay = (Button) rootView.findViewById(R.id.diagPlay);
		checkAll = (CheckBox) rootView.findViewById(R.id.check_all);
		spinner_vol = (AppCompatSpinner) rootView.findViewById(R.id.spin_vol);
		spinner_opt = (AppCompatSpinner) rootView.findViewById(R.id.spin_opt);
		pbIndet = (ProgressBar) rootView.findViewById(R.id.diagProg);
		btnOk = (Button) rootView.findViewById(R.id.ok);
		btnCnc = (Button) rootView.findViewById(R.id.cnc);
		btnOk.setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View v) {
						// Applies the selection through the adapter's static instance, to all
						// pending tracks when the checkbox is ticked.
						postProc(CardViewDataAdapter_Boostor._THIS, checkAllVal);
					}
				}
						);
		
		btnCnc.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// _THIS is set in onCreate, which the fragment lifecycle runs before
				// onCreateDialog.
				_THIS.dismiss();
			}
		}
				);
		checkAll.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				checkAllVal = isChecked;
			}
		});
		dataAdapterVol = new ArrayAdapter<CharSequence>(_INDEX_ACTIVITY._THIS, R.layout.spinner_item, BIBLIO.BoostDis);
		dataAdapterOpt = new ArrayAdapter<CharSequence>(_INDEX_ACTIVITY._THIS, R.layout.spinner_item_unbold, BIBLIO.OptDis);
		dataAdapterVol.setDropDownViewResource(R.layout.spinner_dropdown_item);
		dataAdapterOpt.setDropDownViewResource(R.layout.spinner_dropdown_item);
		spinner_vol.setAdapter(dataAdapterVol);
		spinner_opt.setAdapter(dataAdapterOpt);
		spinner_vol.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int index, long id) {
				// Any new selection marks the settings as changed, so the next play renders the
				// preview again.
				_NO_CHANGE = false;
				_VOL_SELECTED_INDEX = index;
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		spinner_opt.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int index, long id) {
				_NO_CHANGE = false;
				_OPT_SELECTED_INDEX = index;
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		// Restores the track's saved spinner positions; when the spinners report these selections,
		// the listeners copy them into the static indices.
		spinner_vol.setSelection(musica.conf.vol);
		spinner_opt.setSelection(musica.conf.opt);
		imgPlay.setOnClickListener(this);
		imgPlay.setTag(false);
		diagTtl = (TextView) rootView.findViewById(R.id.diagTtl);
		diagTtl.setText(_INDEX_APPLICATION._CONTEXT.getString(R.string.preview) + " " + _INDEX_APPLICATION._CONTEXT.getString(R.string.prep_for) + " " + song.getName());
		builder.setView(rootView);
		return builder.create();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		_THIS = this;
		mediaPlayer = new MediaPlayer();
		mediaPlayer.setOnCompletionListener(_THIS);
	}

	@Override
	public void onActivityCreated(Bundle arg0) {
		super.onActivityCreated(arg0);
		try {
			// The play icon is set here, once the dialog's views exist. A failure is only printed.
			imgPlay.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_play_prp_ii_on, 0);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.diagPlay:
				// Pauses if audio is playing. Otherwise it starts a new render, but only while
				// WorkerService is not running; if it is running, a snackbar shows the busy
				// message instead.
				if (mediaPlayer.isPlaying()) {
					((Button) v).setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_play_prp_ii_on, 0);
					mediaPlayer.pause();
				} else {
					if (!WorkerService._IS_RUNNING) {
						((Button) v).setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_play_prp_ii_off, 0);
						(new MyAsyncTask()).execute();
					} else {
						class_trait.generateSnack(_INDEX_APPLICATION._CONTEXT.getString(R.string.sys_basy));
					}
				}
				break;
		}
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		// The player is released together with the fragment. If a task finishes later, its calls
		// on the released player throw and land in onPostExecute's outer catch.
		mediaPlayer.release();
	}
	
	
	/**
	 * In single mode only this track is changed. In "all" mode every pending track gets the same
	 * indices, and the adapter row is refreshed before each save.
	 */
	public void postProc(CardViewDataAdapter_Boostor index, boolean isChecked) {
		if (!isChecked) {
			//Single Update
			index.update(Musica._MSC_UNDONE.indexOf(musica));
			//Update Database
			musica.conf.vol = _VOL_SELECTED_INDEX;
			// The BIBLIO arrays hold strings that are parsed here. For example, volume index 2
			// stores Double.valueOf(BoostVal[2]) as boost and 2 as conf.vol. A string that is not
			// a number throws NumberFormatException.
			musica.boost = Double.valueOf(BIBLIO.BoostVal[_VOL_SELECTED_INDEX]);
			musica.opt = Double.valueOf(BIBLIO.OptVal[_OPT_SELECTED_INDEX]);
			musica.conf.opt = _OPT_SELECTED_INDEX;
			musica.saveUpdate();
		} else {
			for (int i = 0; i < Musica._MSC_UNDONE.size(); i++) {
				// While WorkerService is running, the track at position 0 is left as it is and
				// every other track is updated.
				if(WorkerService._IS_RUNNING && i == 0) {} else  {
				Musica._MSC_UNDONE.get(i).boost = Double.valueOf(BIBLIO.BoostVal[_VOL_SELECTED_INDEX]);
				Musica._MSC_UNDONE.get(i).conf.vol = _VOL_SELECTED_INDEX;
				Musica._MSC_UNDONE.get(i).opt = Double.valueOf(BIBLIO.OptVal[_OPT_SELECTED_INDEX]);
				Musica._MSC_UNDONE.get(i).conf.opt = _OPT_SELECTED_INDEX;
				index.update(i);
				Musica._MSC_UNDONE.get(i).saveUpdate();
				}
			}
		}
		// Both paths close the dialog after saving.
		dismiss();
	}


	/**
	 * onPreExecute and onPostExecute run on the UI thread and doInBackground on a worker thread,
	 * so the UI stays responsive while the native render runs.
	 */
	public class MyAsyncTask extends AsyncTask<Integer, Integer, Integer> {
		@Override
		protected void onPreExecute() {
			Log.d("MyAsyncTask", "MyAsyncTask Started");
			pbIndet.setVisibility(View.VISIBLE);
			blockUi(true);
		}
		@Override
		protected Integer doInBackground(Integer... params) {
			int res = 0;
			// Unchanged settings skip the native call and return 0, and the file left by the
			// previous run is played again. The flag is set before the run, so a change made
			// meanwhile clears it and the next play builds the preview again.
			if (!_NO_CHANGE) {
				_NO_CHANGE = true;
				res = _BOOST_WRP();
			}
			return res;
		}
		@Override
		protected void onProgressUpdate(Integer... values) {
			Log.e("MyAsyncTask", "onProgressUpdate - " + values[0]);
		}
		@Override
		protected void onPostExecute(Integer result) {
			try {
				blockUi(false);
				imgPlay.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_play_prp_ii_off, 0);
				// Resetting returns the reused player to the idle state, the only state in which
				// setDataSource is allowed.
				mediaPlayer.reset();
				try {
					// This is the same path that _BOOST_WRP passes to the native call as its
					// output, so the player opens the freshly rendered or previous preview.
					mediaPlayer.setDataSource(_INDEX_APPLICATION._OUTPUT_TMP + _INDEX_APPLICATION._AUDIATOR_PREV);
					mediaPlayer.prepare();
				} catch (IllegalStateException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				pbIndet.setVisibility(View.INVISIBLE);
				// This runs even if prepare failed; the outer catch then shows the play button
				// again, with an error while the dialog is still open.
				mediaPlayer.start();
			} catch (Exception e) {
				imgPlay.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_play_prp_ii_on, 0);
				// The snackbar is shown only while the fragment is still attached, because the
				// task can finish after the dialog has gone.
				if (isAdded()) class_trait.generateSnack(_INDEX_APPLICATION._CONTEXT.getString(R.string.not_op_error));
			}
		}
	}
	//Boost Wrap
	public int _BOOST_WRP() {
		Log.e("Prev Param:", BIBLIO.BoostVal[_VOL_SELECTED_INDEX] + "-" + _INDEX_APPLICATION._SHARED_PREFERENCER.get_br() + "-" + _INDEX_APPLICATION._SHARED_PREFERENCER.get_sr() + "-" + _INDEX_APPLICATION._SHARED_PREFERENCER.get_chn() + "-" + _INDEX_APPLICATION._SHARED_PREFERENCER.get_prev_dur() + "-");
		// _PREV_GENERATE is called with the track's old name, 3 and its new extension before the
		// native render runs.
		_INDEX_APPLICATION._PREV_GENERATE(musica.nameOld, 3, musica.extNew);
		// Renders from the original file into the temp preview path, passing the parsed boost and
		// option values, the four values read from _SHARED_PREFERENCER, and a log file in the same
		// temp folder. The native return code is passed back as the task result.
		int res = _INDEX_JNI.naBoost(musica.pathOld, _INDEX_APPLICATION._OUTPUT_TMP + _INDEX_APPLICATION._AUDIATOR_PREV, Double.valueOf(BIBLIO.BoostVal[_VOL_SELECTED_INDEX]), _INDEX_APPLICATION._SHARED_PREFERENCER.get_br(), _INDEX_APPLICATION._SHARED_PREFERENCER.get_sr(), _INDEX_APPLICATION._SHARED_PREFERENCER.get_chn(), _INDEX_APPLICATION._SHARED_PREFERENCER.get_prev_dur(), Double.valueOf(BIBLIO.OptVal[_OPT_SELECTED_INDEX]), _INDEX_APPLICATION._OUTPUT_TMP + "log.txt");
		Log.e(">>GC : BOOST RES:", "RES:" + String.valueOf(res));
		return res;
	}
	@Override
	public void onCompletion(MediaPlayer arg0) {
		// When playback ends, the play icon is shown again so the next tap restarts through
		// onClick.
		imgPlay.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_play_prp_ii_on, 0);
	}
	//Block any action of UI partly
	public void blockUi(boolean block) {
		// Only the volume spinner and the play button are locked. The option spinner, the checkbox
		// and OK stay usable during a render.
		if (block) {
			spinner_vol.setClickable(false);
			imgPlay.setClickable(false);
		} else {
			spinner_vol.setClickable(true);
			imgPlay.setClickable(true);
		}
	}
}
