/*
 * Plays the audio file whose path comes in the fragment arguments, inside a dialog with a
 * play/pause button, time labels and a seek bar. onCreate creates the player and Utilities,
 * onCreateDialog builds the views, and onActivityCreated prepares and starts playback, then begins
 * a Handler loop every 100 ms that refreshes the labels and the bar. Dragging the bar stops the
 * loop, seeks, and restarts the loop. onDestroy removes the loop before releasing the player.
 */
package box.media.audiator.diag;

import android.app.Dialog;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import box.media.audiator.mp3.volume.boost.music.pro.R;
import box.media.audiator.tools.Utilities;

import java.io.File;

public class DialogPlayer extends DialogFragment implements View.OnClickListener, MediaPlayer.OnCompletionListener, SeekBar.OnSeekBarChangeListener {
    private MediaPlayer mediaPlayer;
    private MediaRecorder mediaRecorder;
    ImageButton imgPlay;
    View rootView;
    File song;
    private String store_file;
    TextView diagTtl;
    private TextView songTotalDurationLabel, songCurrentDurationLabel;
    SeekBar songProgressBar;
    // Handler to update UI timer, progress bar etc,.
    private Handler mHandler = new Handler();
    private Utilities utils;
    //Instance Generator
    public static DialogPlayer getInstance(String file) {
        final DialogPlayer fragment = new DialogPlayer();
        final Bundle bdl = new Bundle(1);
        bdl.putString("PATH", file);
        fragment.setArguments(bdl);
        return fragment;
    }
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Reads the path stored under "PATH" by getInstance.
        song = new File(getArguments().getString("PATH"));
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.AppCompatAlertDialogStyle);
        rootView = getActivity().getLayoutInflater().inflate(R.layout.dialog_player, null);
        imgPlay = (ImageButton) rootView.findViewById(R.id.diagPlay);
        imgPlay.setOnClickListener(this);
        imgPlay.setTag(false);
        // SeekBar progress changes
        songProgressBar = (SeekBar) rootView.findViewById(R.id.diagSeek);
        songProgressBar.setOnSeekBarChangeListener(this); 
        diagTtl = (TextView) rootView.findViewById(R.id.diagTtl);
        diagTtl.setText(song.getName());
        songCurrentDurationLabel = (TextView) rootView.findViewById(R.id.songCurrentDurationLabel);
        songTotalDurationLabel = (TextView) rootView.findViewById(R.id.songTotalDurationLabel);
        builder.setView(rootView);
        return builder.create();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnCompletionListener(this); 
        utils = new Utilities();
    }

    @Override
    public void onActivityCreated(Bundle arg0) {
        super.onActivityCreated(arg0);
        try {
            // Playback is prepared synchronously on the UI thread. If the file is missing or
            // cannot be decoded, the error is only printed and neither playback nor the timer
            // starts.
            mediaPlayer.reset();
            mediaPlayer.setDataSource(song.getAbsolutePath());
            mediaPlayer.prepare();
            mediaPlayer.start();
            imgPlay.setImageResource(R.drawable.ic_play_prp_ii_off); 
            songProgressBar.setProgress(0);
            // The bar runs from 0 to 100, so its value is treated as a percentage of the track.
            songProgressBar.setMax(100);
            updateProgressBar();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    public void updateProgressBar() {
        // Schedules the first tick 100 ms from now; each tick then schedules the next one itself.
        mHandler.postDelayed(mUpdateTimeTask, 100); 
    }
    
    private Runnable mUpdateTimeTask = new Runnable() {
        public void run() {
        	try{
        	// The tick reposts itself only at the end of the try block. Any exception, such as one
        	// from a released player, ends the loop silently.
        	long totalDuration = mediaPlayer.getDuration();
            long currentDuration = mediaPlayer.getCurrentPosition();

            // Displaying Total Duration time
            songTotalDurationLabel.setText(utils.milliSecondsToTimer(totalDuration));
            // Displaying time completed playing
            songCurrentDurationLabel.setText(utils.milliSecondsToTimer(currentDuration));
            
            // Updating progress bar
            int progress = utils.getProgressPercentage(currentDuration, totalDuration);
            songProgressBar.setProgress(progress);
            
            // Running this thread after 100 milliseconds
            mHandler.postDelayed(this, 100);
        	}catch(Exception e){}
        }
     };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.diagPlay:
                if (mediaPlayer.isPlaying()) {
                    ((ImageButton) v).setImageResource(R.drawable.ic_play_prp_ii_on);
                    ((ImageButton) v).setTag(false);
                    mediaPlayer.pause();
                } else {
                    ((ImageButton) v).setImageResource(R.drawable.ic_play_prp_ii_off);
                    ((ImageButton) v).setTag(true);
                    mediaPlayer.start();
                }
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Callbacks are removed first so that no pending tick queries the player after it is
        // released.
        mHandler.removeCallbacks(mUpdateTimeTask);
        mediaPlayer.release();
    }

    @Override
    public void onProgressChanged(SeekBar seekbar, int progress, boolean fromTouch) {
        
    }

    /**
     * Stops the ticks while the user drags, so the timer does not move the thumb under the finger.
     */
    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // remove message Handler from updating progress bar
        mHandler.removeCallbacks(mUpdateTimeTask);
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        mHandler.removeCallbacks(mUpdateTimeTask);
        // Converts the bar's 0 to 100 position back to a time in milliseconds of the track through
        // utils.progressToTimer before seeking.
        int totalDuration = mediaPlayer.getDuration();
        int currentPosition = utils.progressToTimer(seekBar.getProgress(), totalDuration);

        // forward or backward to certain seconds
        mediaPlayer.seekTo(currentPosition);

        // update timer progress again
        updateProgressBar();
    }

	@Override
	public void onCompletion(MediaPlayer arg0) {
		// The bar is pinned at 100 and the play icon restored. The timer keeps reposting because
		// nothing removes it here.
		imgPlay.setImageResource(R.drawable.ic_play_prp_ii_on);
		songProgressBar.setProgress(100);
	}

}
