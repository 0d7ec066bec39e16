/*
 * Static helpers for user feedback: a centered snackbar on the main activity, status-bar
 * notifications that open _INDEX_ACTIVITY with the message as an extra, and a Play Store rating
 * link. The notification methods save the manager and builder in static fields. Because of this,
 * updateNotification works only after one of them has run, and it edits whichever builder was
 * saved last.
 */
package box.media.audiator.tools;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.design.widget.Snackbar;
import android.support.v4.app.NotificationCompat;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import box.media.audiator.mp3.volume.boost.music.pro.R;
import box.media.audiator.mp3.volume.boost.music.pro._INDEX_ACTIVITY;
import box.media.audiator.mp3.volume.boost.music.pro._INDEX_APPLICATION;

public final class class_trait {

	/**
	 * The default notification id, used by the service notification, by updateNotification and by
	 * generateNotification when it is passed 0.
	 */
	public static int _NOT_ID = 1;
	
	public static Notification _NOTIF = null;
	public static NotificationManager notificationManager;
	public static NotificationCompat.Builder builder;

	/**
	 * Needs _INDEX_ACTIVITY._THIS to be set, because the snackbar is attached to that activity's
	 * content view. The message is shown in upper case.
	 */
	public static void generateSnack(String msg) {
		Snackbar snack = Snackbar.make(
				_INDEX_ACTIVITY._THIS
						.findViewById(android.R.id.content), msg.toUpperCase(),
				Snackbar.LENGTH_LONG);
		ViewGroup group = (ViewGroup) snack.getView();
		// Only direct children of the snackbar view are checked, and each TextView found is
		// centered.
		for (int i = 0; i < group.getChildCount(); i++) {

			View txt = group.getChildAt(i);
			if (txt instanceof TextView) {
				((TextView) txt).setGravity(Gravity.CENTER);

			}
		}
		snack.show();
	}

	@SuppressLint("NewApi")
	public static void generateNotificationForService(Context _ct, String _text,boolean vibrate) {
		int _icon = R.drawable.audiator_boost_fin_inc;
		long _when = System.currentTimeMillis();
		notificationManager = (NotificationManager) _ct
				.getSystemService(Context.NOTIFICATION_SERVICE);
		CharSequence _contentTitle = _ct.getString(R.string.not_op_title);
	
		Intent notificationIntent = new Intent(_ct, _INDEX_ACTIVITY.class);
		notificationIntent.setAction(Intent.ACTION_MAIN);
		notificationIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		notificationIntent.putExtra("msg", _text);
		// With request code 0, an existing matching PendingIntent is returned; extras do not count
		// in matching, so FLAG_UPDATE_CURRENT puts this call's "msg" in it.
		PendingIntent contentIntent = PendingIntent.getActivity(_ct, 0,
				notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		  builder = new NotificationCompat.Builder(_ct)
		        .setWhen(_when)
		        .setContentTitle(_contentTitle)
		        .setContentText(_text)
		        .setSmallIcon(_icon)
		        .setContentIntent(contentIntent);
		// the shared notification object is built again with this call's text
		_NOTIF = builder.build();
		// These bits are OR-ed into the shared _NOTIF as it is built.
		_NOTIF.defaults |= Notification.DEFAULT_SOUND;
		_NOTIF.flags |= Notification.FLAG_AUTO_CANCEL;
		if(vibrate)
			_NOTIF.defaults |= Notification.DEFAULT_VIBRATE;
			// This call is not part of the if above, so the notification is posted whether or not
			// vibrate is set.
			notificationManager.notify(_NOT_ID, _NOTIF);
	}
	
	@SuppressLint("NewApi")
	public static void generateNotification(Context _ct, String _text,boolean vibrate,int _notId) {
		int _icon = R.drawable.audiator_boost_fin_inc;
		long _when = System.currentTimeMillis();
		notificationManager = (NotificationManager) _ct
				.getSystemService(Context.NOTIFICATION_SERVICE);
		CharSequence _contentTitle = _ct.getString(R.string.not_op_title);
	
		Intent notificationIntent = new Intent(_ct, _INDEX_ACTIVITY.class);
		notificationIntent.setAction(Intent.ACTION_MAIN);
		notificationIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		notificationIntent.putExtra("msg", _text);
		// Same PendingIntent reuse as in generateNotificationForService, with this call's "msg".
		PendingIntent contentIntent = PendingIntent.getActivity(_ct, 0,
				notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		  // This also replaces the shared builder, so a later updateNotification edits this
		  // notification's builder but still posts under _NOT_ID.
		  builder = new NotificationCompat.Builder(_ct)
		        .setWhen(_when)
		        .setContentTitle(_contentTitle)
		        .setContentText(_text)
		        .setSmallIcon(_icon)
		        .setContentIntent(contentIntent);
		
		Notification _notif = builder.build();
		_notif.defaults |= Notification.DEFAULT_SOUND;
		_notif.flags |= Notification.FLAG_AUTO_CANCEL;
		if(vibrate)
			_notif.defaults |= Notification.DEFAULT_VIBRATE;
		// an id of 0 means the default notification id
		notificationManager.notify(_notId == 0 ? _NOT_ID : _notId, _notif);
		
	}

	/**
	 * Reposts under _NOT_ID with only the text changed. The rebuilt notification carries only what
	 * the builder holds, so the sound, vibrate and auto-cancel bits that were OR-ed into earlier
	 * built objects are not on it.
	 */
	public static void updateNotification(Context _ct, String _text) {

		builder.setContentText(_text);
		notificationManager.notify(_NOT_ID, builder.build());
	}
	public static void _RATE(Activity activity, String package_name){
		Uri rateURI = Uri.parse("market://details?id=" + package_name);
		Intent rateAppIntent = new Intent(Intent.ACTION_VIEW, rateURI);
		// The market intent is started only if some installed activity can handle it; otherwise
		// the method does nothing.
		if (_INDEX_APPLICATION._CONTEXT.getPackageManager()
				.queryIntentActivities(rateAppIntent, 0).size() > 0) {
			activity.startActivity(rateAppIntent);
		}
	}

}
