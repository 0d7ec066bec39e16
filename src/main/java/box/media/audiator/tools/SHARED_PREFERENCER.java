/*
 * Stores and reads the app's settings in the default SharedPreferences, one getter and setter per
 * key. Numbers are kept as strings and parsed back when read, so each getter returns a fixed
 * default when the key is missing. Every setter writes through the one editor made in the
 * constructor and commits at once. The output paths are also mirrored into static fields of
 * _INDEX_APPLICATION, and exe_lng applies the stored language to a context's resources.
 */
package box.media.audiator.tools;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.preference.PreferenceManager;

import box.media.audiator.mp3.volume.boost.music.pro._INDEX_APPLICATION;

import java.util.Locale;

public class SHARED_PREFERENCER {

	/**
	 * Both are created in the constructor and shared by every method, so all setters go through
	 * the same editor.
	 */
	SharedPreferences sharedPreferences;
	SharedPreferences.Editor editor;

	public void set_is_new_launch(Boolean _status){
		editor.putBoolean("launch", _status);
		editor.commit();
	}
	public Boolean get_is_new_launch(){
		return sharedPreferences.getBoolean("launch", true);
	}

	public void set_got_it_bgProc(Boolean _status){
		editor.putBoolean("gotit_bgProc", _status);
		editor.commit();
	}
	public Boolean get_got_it_bgProc(){
		return sharedPreferences.getBoolean("gotit_bgProc", false);
	}

	/**
	 * The Float is stored as its string form and read back as a double, e.g. 1.5f is stored as
	 * "1.5" and get_post_proc returns 1.5.
	 */
	public void set_post_proc(Float _post){
		editor.putString("pp", String.valueOf(_post));
		editor.commit();
	}
	/**
	 * Returns 1.0 when nothing was stored.
	 */
	public double get_post_proc(){
		return Double.valueOf(sharedPreferences.getString("pp", "1"));
	}

	public void set_prev_dur(int _dur){
		editor.putString("prev_dur", String.valueOf(_dur));
		editor.commit();
	}
	public int get_prev_dur(){
		// The default is 7 when nothing was stored.
		return Integer.valueOf(sharedPreferences.getString("prev_dur", "7"));
	}

	public void set_chn(int _chn){
		editor.putString("chn", String.valueOf(_chn));
		editor.commit();
	}
	public int get_chn(){
		return Integer.valueOf(sharedPreferences.getString("chn", "2"));
	}

	public void set_br(int _br){
		editor.putString("br", String.valueOf(_br));
		editor.commit();
	}
	public int get_br(){
		// The defaults are 128000 for br and 44100 for sr.
		return Integer.valueOf(sharedPreferences.getString("br", "128000"));
	}

	public void set_sr(int _sr){
		editor.putString("sr", String.valueOf(_sr));
		editor.commit();
	}
	public int get_sr(){
		return Integer.valueOf(sharedPreferences.getString("sr", "44100"));
	}


	public void set_lng(String _lng){
		editor.putString("lng", _lng);
		editor.commit();
	}
	public String get_lng(){
		// Falls back to the device's current language code when no language was saved.
		return sharedPreferences.getString("lng", Locale.getDefault().getLanguage());
	}

	public void set_output(String _output){
		editor.putString("output", _output);
		// The static copy is updated in the same call, so later readers of
		// _INDEX_APPLICATION._OUTPUT see the new path even before get_output is called.
		_INDEX_APPLICATION._OUTPUT=_output;
		editor.commit();
	}
	public void set_output_tmp(String _output){
		editor.putString("output_tmp", _output);
		_INDEX_APPLICATION._OUTPUT_TMP=_output;
		editor.commit();
	}

	public String get_output(){
		// If the key was never written, the current static value is returned instead.
		return sharedPreferences.getString("output", _INDEX_APPLICATION._OUTPUT);
	}
	public String get_output_tmp(){
		return sharedPreferences.getString("output_tmp", _INDEX_APPLICATION._OUTPUT_TMP);
	}

	/**
	 * Reads the same key and default as get_lng, then makes that language both the JVM default
	 * locale and the locale of the given context's resources, so strings loaded afterwards from
	 * that context use it.
	 */
	public void exe_lng(Context context){
		String languageToLoad  = sharedPreferences.getString("lng", Locale.getDefault().getLanguage());
		Locale locale = new Locale(languageToLoad); 
		Locale.setDefault(locale);
		Configuration config = new Configuration();
		config.locale = locale;
		context.getResources().updateConfiguration(config, context.getResources().getDisplayMetrics());
	}

	public SHARED_PREFERENCER(Context context){
		sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
		editor = sharedPreferences.edit();
	}

	public boolean get_is_login(){
		return sharedPreferences.getBoolean("is_login", false);
	}

	public boolean get_is_first_time(){
		return sharedPreferences.getBoolean("first_time", true);
	}

	public void set_is_first_time(boolean ft){
		editor.putBoolean("first_time",ft);
		editor.commit();
	}

	public void set_notif(boolean _status){
		editor.putBoolean("checkbox_preference",_status);
		editor.commit();
	}
	public boolean get_notif(){
		// Reads the key named checkbox_preference and treats a missing value as on.
		return sharedPreferences.getBoolean("checkbox_preference",true);
	}

}
