/*
 * Sets up process-wide state when the app starts. It loads the native "audiator" library, then
 * publishes the context, inflater, preferences wrapper, BIBLIO string tables and DATA_BASER
 * through static fields read elsewhere. onCreate also takes the output folders from the
 * preferences, creates the output folder, empties and recreates the tmp folder, and measures the
 * action bar height into _MIN_HEIGHT. The static helpers build random names and delete folder
 * trees.
 */
package box.media.audiator.mp3.volume.boost.music.pro;

import android.app.Application;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;

import box.media.audiator.tools.BIBLIO;
import box.media.audiator.tools.DATA_BASER;
import box.media.audiator.tools.SHARED_PREFERENCER;
import box.media.audiator.tools.TypefaceUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Random;

public class _INDEX_APPLICATION extends Application {

    static { // loading the "libaudiator.so" library and its dependencies //
        // Runs when the class is first initialized, before onCreate, so later native calls find
        // the library loaded. If the library cannot be found, loading throws UnsatisfiedLinkError.
        System.loadLibrary("audiator");
    }

    public static _INDEX_APPLICATION _THIS;
    public static Context _CONTEXT;
    public static LayoutInflater _INFLATER;
    public static SHARED_PREFERENCER _SHARED_PREFERENCER;
    public static BIBLIO _BIBLIO;
    public static DATA_BASER _DATA_BASER;
    public static int _MIN_HEIGHT = -1;
    public static Boolean _LngChanged = false;

    //PREV
    public static String _AUDIATOR_PREV = "PREV.MP3";

    public static String _AUDIATOR_HOME = "AUDIATOR_PRO";
    public static String _AUDIATOR_TMP = "tmp";
    public static String _AUDIATOR_BOOST_HOME = "BOOSTOR";
    /**
     * This is only the default. With an external storage root of /sdcard it gives
     * /sdcard/AUDIATOR_PRO/BOOSTOR/, and onCreate replaces it with get_output.
     */
    public static String _OUTPUT = Environment.getExternalStorageDirectory() + File.separator + _AUDIATOR_HOME + File.separator + _AUDIATOR_BOOST_HOME + File.separator ;
    /**
     * Built from _OUTPUT at class initialization, so with the example above it is
     * /sdcard/AUDIATOR_PRO/BOOSTOR/tmp/. onCreate likewise replaces it, with get_output_tmp.
     */
    public static String _OUTPUT_TMP = _OUTPUT + _AUDIATOR_TMP + File.separator;

    //PREV
    public static void _PREV_GENERATE(String characters, int length, String ext){
        // Stores a random name in _AUDIATOR_PREV as "PREV_" + chars + "." + ext. characters must
        // not be empty. A length of 0 gives "PREV_.ext".
        Random _RANDOM = new Random();

        char[] text = new char[length];
        for (int j = 0; j < length; j++)  {
            text[j] = characters.charAt(_RANDOM.nextInt(characters.length()));
        }

        _AUDIATOR_PREV = "PREV_"+String.valueOf(text)+ "." + ext;
    }

    /**
     * Same random draw as _PREV_GENERATE, but returns the text.
     */
    public static String _GENERATE_STR(String characters, int length){
        Random _RANDOM = new Random();

        // Each character is drawn independently and may repeat, so characters "ab" with length 3
        // can give "aba". An empty characters with a length above 0 throws from nextInt(0), and a
        // negative length throws when the array is created.
        char[] text = new char[length];
        for (int j = 0; j < length; j++)  {
            text[j] = characters.charAt(_RANDOM.nextInt(characters.length()));
        }

        return String.valueOf(text);
    }


    //MUSIC EXTENTIONS
    public static ArrayList<String> _EXT_AUDIO = new ArrayList<String>(Arrays.asList(
            "mp3",
            "mp2",
            "ogg",
            "aif",
            "aiff",
            "wav",
            "ra",
            "flac",
            "amr",
            "wma"
    ));

    @Override
    public void onCreate() {
        _THIS = this;
        TypefaceUtil.overrideFont(getApplicationContext(), "SANS_SERIF", "fonts/Roboto-Regular.ttf");
        _CONTEXT = getApplicationContext();

        _INFLATER = (LayoutInflater)_CONTEXT.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // The wrapper must exist before exe_lng runs and before get_output and get_output_tmp are
        // read below.
        _SHARED_PREFERENCER = new SHARED_PREFERENCER(this);
        _BIBLIO = new BIBLIO(this);
        _SHARED_PREFERENCER.exe_lng(this);

        _DATA_BASER = new DATA_BASER(this);
        _DATA_BASER.DATA_BASER_INI();

        _OUTPUT  =  _SHARED_PREFERENCER.get_output();
        _OUTPUT_TMP = _SHARED_PREFERENCER.get_output_tmp();


        // Marks every process start as a new launch; _INDEX_ACTIVITY clears the flag when it opens
        // the help screen.
        _SHARED_PREFERENCER.set_is_new_launch(true);

        File f_home = new File(_OUTPUT);
        if (!f_home.exists()){
            // Creates the whole chain of missing parent folders as well.
            f_home.mkdirs();
        }

        // Removes whatever an earlier run left in tmp, then recreates the folder empty. A failure
        // is logged and startup continues.
        try {
            File f_tmp = new File(_OUTPUT_TMP);
            _DeleteRecursive(f_tmp);
            f_tmp.mkdirs();
        }
        catch (Exception e){
            Log.e("_INDEX_APP", "main tmp file exited with problems");
        }


        int[] abSzAttr;

        // android.R.attr.actionBarSize only exists from Honeycomb on, so older versions use the
        // app's own actionBarSize attribute.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            abSzAttr = new int[] { android.R.attr.actionBarSize };
        } else {
            abSzAttr = new int[] { R.attr.actionBarSize };
        }
        TypedArray a = obtainStyledAttributes(abSzAttr);
        // -1 when the attribute does not resolve to a dimension. recycle hands the TypedArray back
        // for reuse once the value has been read.
        _MIN_HEIGHT = a.getDimensionPixelSize(0, -1);
        a.recycle();
    }

    /**
     * Works depth-first: children are deleted before their folder, because File.delete does not
     * remove a folder that is not empty. A path that does not exist is left alone, and any
     * exception stops the walk and is only logged.
     */
    public static void _DeleteRecursive(File fileOrDirectory) {
        try {
            if (fileOrDirectory.exists()) {
                if (fileOrDirectory.isDirectory()) {
                    for (File child : fileOrDirectory.listFiles()) {
                        _DeleteRecursive(child);
                    }
                }
                fileOrDirectory.delete();
            }
        }
        catch (Exception e){
            Log.e("_INDEX_APP", "DeleteRecursive exited with problems");
        }
    }
}
