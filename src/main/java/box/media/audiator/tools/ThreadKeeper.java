/*
 * Cancels an AsyncTask shortly after being run. run posts the cancel step to a Handler with a 1 ms
 * delay, and that step cancels the task only while it is still pending or running.
 */
package box.media.audiator.tools;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;

public class ThreadKeeper implements Runnable {

	/**
	 * Created with the constructing thread's Looper, so the cancel step runs on that thread.
	 */
	Handler mHandler = new Handler();
	AsyncTask<Void, Void, Boolean> mAT;
	Context context;

	public ThreadKeeper(AsyncTask _mAT) {
		mAT = _mAT;
	}

	Runnable runnable = new Runnable() {
		@Override
		public void run() {
			if (mAT.getStatus() == AsyncTask.Status.RUNNING
					|| mAT.getStatus() == AsyncTask.Status.PENDING) {
				Log.e("asy", mAT.getStatus().toString());
				// Passing true allows the thread running the task to be interrupted.
				mAT.cancel(true);
			}
		}
	};

	@Override
	public void run() {
		mHandler.postDelayed(runnable, 1);
	}
}
