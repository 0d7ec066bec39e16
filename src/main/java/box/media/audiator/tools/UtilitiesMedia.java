/*
 * Static helpers for media and system queries. They check whether a service is running, read audio
 * and video entries from the MediaStore into Musica beans, build album art URIs and a default
 * bitmap, format durations, and check whether the SDK level supports big notifications. The list
 * methods return whatever was collected when a query fails, so callers always get a list, possibly
 * empty.
 */
package box.media.audiator.tools;

import android.app.ActivityManager;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.util.Log;
import android.webkit.MimeTypeMap;

import box.media.audiator.beans.Musica;
import box.media.audiator.mp3.volume.boost.music.pro.R;

import java.util.ArrayList;

public class UtilitiesMedia {

	static String LOG_CLASS = "UtilFunctions"; 

	/**
	 * Matches serviceName against the full class name of each running service and stops at the
	 * first match.
	 */
	public static boolean isServiceRunning(String serviceName,Context context) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		for (ActivityManager.RunningServiceInfo runningServiceInfo : am.getRunningServices(Integer.MAX_VALUE)) {
			if(serviceName.equals(runningServiceInfo.service.getClassName())){
				return true;
			}
		}
		return false;
	}

	/**
	 * Reads every external audio row flagged as music whose MIME type is not the one mapped to the
	 * "midi" extension. Any exception, including a null cursor or a missing column, ends the loop
	 * and returns the songs gathered so far.
	 */
	public static ArrayList<Musica> listOfSongs(Context context) {
		ArrayList<Musica> listOfSongs = new ArrayList<Musica>();
		try{
			Uri _URI = android.provider.MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;

			String string_mime = "mime_type!=? ";
			String[] string_arg = {MimeTypeMap.getSingleton().getMimeTypeFromExtension("midi")};
			Cursor c = context.getContentResolver().query(_URI, null, MediaStore.Audio.Media.IS_MUSIC + " != 0 and " + string_mime,
					string_arg, null); 

				while (c.moveToNext()) {
					Musica songData = new Musica();
					
					String title=c.getString(c.getColumnIndex(MediaStore.Audio.Media.TITLE));
					String arti=c.getString(c.getColumnIndex(MediaStore.Audio.Media.ARTIST));
					String albu=c.getString(c.getColumnIndex(MediaStore.Audio.Media.ALBUM));
					long durat=c.getLong(c.getColumnIndex(MediaStore.Audio.Media.DURATION));
					String path=c.getString(c.getColumnIndex(MediaStore.Audio.Media.DATA));
					long albId=c.getLong(c.getColumnIndex(MediaStore.Audio.Media.ALBUM_ID));
					String cmp=c.getString(c.getColumnIndex(MediaStore.Audio.Media.COMPOSER));
					// The title and path fill the nameOld and pathOld fields of the bean.
					songData.nameOld=title;
					songData.album=albu;
					songData.artist=arti;
					songData.durationMS=durat;
					songData.pathOld=path;
					songData.albumId=albId;
					songData.composer=cmp;
					
					listOfSongs.add(songData);
				}
				c.close();
				Log.d("SIZE", "SIZE: "+listOfSongs.size());
			return listOfSongs;
		}catch(Exception e){
			Log.d("SIZE", "listOfSongs ERROR");
		}

		return listOfSongs;
	}


	/**
	 * Reads all external video rows with no filter. Each row is read inside its own try, so a row
	 * that throws is skipped and the loop goes on with the next one.
	 */
	public static ArrayList<Musica> listOfVideos(Context context) {
		ArrayList<Musica> listOfSongs = new ArrayList<Musica>();
		try{
			Uri _URI = android.provider.MediaStore.Video.Media.EXTERNAL_CONTENT_URI;


			Cursor c = context.getContentResolver().query(_URI, null, null,
				null, null); 
				while (c.moveToNext()) {
					Musica songData = new Musica();
					try{
					Log.e("A","A");
					String title=c.getString(c.getColumnIndex(MediaStore.Video.Media.TITLE));
					Log.e("A","B"); 
					String arti=c.getString(c.getColumnIndex(MediaStore.Video.Media.ARTIST));
					Log.e("A","C"); 
					String albu=c.getString(c.getColumnIndex(MediaStore.Video.Media.ALBUM));
					Log.e("A","D");	
					long durat=c.getLong(c.getColumnIndex(MediaStore.Video.Media.DURATION));
					Log.e("A","E");
					String path=c.getString(c.getColumnIndex(MediaStore.Video.Media.DATA));				
					Log.e("A","F");
					// Videos get an empty composer, and albumId is not set for them.
					String cmp="";
					Log.e("A","G");
					songData.nameOld=title;	
					songData.album=albu;
					songData.artist=arti;
					songData.durationMS=durat;
					songData.pathOld=path;
					songData.composer=cmp;

					listOfSongs.add(songData);
				}catch(Exception e){}
				}
				c.close();
				Log.d("SIZE", "SIZE: "+listOfSongs.size());
			return listOfSongs;
		}catch(Exception e){
			Log.d("SIZE", "listOfSongs ERROR");
		}

		return listOfSongs;
	}

	public static Uri getAlbumart( Context mContext,Long album_id) {
		Uri sArtworkUri = Uri
				.parse("content://media/external/audio/albumart");  
		return ContentUris.withAppendedId(sArtworkUri, album_id);
	}
	
	/**
	 * Returns null if decoding throws, including an Error such as OutOfMemoryError, so callers
	 * must handle a null bitmap.
	 */
	public static Bitmap getDefaultAlbumArt(Context context) {
		Bitmap bm = null;
		BitmapFactory.Options options = new BitmapFactory.Options();
		try {
			bm = BitmapFactory.decodeResource(context.getResources(),
					R.drawable.audiator_boost_fin_inc, options);
		} catch (Error ee) {
		} catch (Exception e) {
		}
		return bm;
	}
	
	
	/**
	 * Unlike milliSecondsToTimer, minutes are also padded to two digits, e.g. 3723000 ms gives
	 * "1:02:03" and 65000 ms gives "01:05".
	 */
	public static String getDuration(long milliseconds) {

		long sec = (milliseconds / 1000) % 60;
		long min = (milliseconds / (60 * 1000)) % 60;
		long hour = milliseconds / (60 * 60 * 1000);

		String s = (sec < 10) ? "0" + sec : sec + "";
		String m = (min < 10) ? "0" + min : min + "";
		String h = hour + "";

		String time = "";

		if(hour > 0){
			time = h + ":" + m + ":" + s;
		}else{
			time = m + ":" + s;
		}

		return time;
	}
	/**
	 * True from API level 16 (Jelly Bean) upward.
	 */
	public static boolean currentVersionSupportBigNotification() {
		int sdkVersion = Build.VERSION.SDK_INT;
		if(sdkVersion >= Build.VERSION_CODES.JELLY_BEAN) {
			return true;
		}
		return false;
	}
	

}
