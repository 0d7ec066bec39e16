package box.media.audiator.mp3.volume.boost.music.pro;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import box.media.audiator.adapter.CardViewDataAdapter_Boostor;
import box.media.audiator.beans.Musica;
import box.media.audiator.jni._INDEX_JNI;
import box.media.services.WorkerService;
import host.MediaStoreStub;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaPlayer;

import paul.arian.fileselector.FileSelectionActivityTabbed;

/**
 * What the host does around the app in the tests: its fresh process state, the media store, media
 * playback, files on the SD card, running the service that the app asks for, and ffmpeg to measure
 * what the app wrote.
 */
public abstract class AppTestSupport {

    @Before
    public void freshProcess() {
        // Statics of the app outlive a test in the shared class loader; a new process starts empty.
        Musica._MSC_UNDONE.clear();
        WorkerService._THIS = null;
        CardViewDataAdapter_Boostor._SELECTED = -1;
        WorkerService._IS_RUNNING = false;
        _INDEX_JNI._INTERRUPT_JAVA = 0;
        Fragment_Booster_list.actionMode = null;
        Fragment_Booster_listResultor.actionMode = null;
        FileSelectionActivityTabbed._MAIN_PATH = Environment.getExternalStorageDirectory();
        Robolectric.setupContentProvider(MediaStoreStub.class, "media");
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void touch(View view, int action, float x, float y, long downTime) {
        view.dispatchTouchEvent(MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, x, y, 0));
    }

    static void longPress(View view, float x, float y) {
        long down = SystemClock.uptimeMillis();
        touch(view, MotionEvent.ACTION_DOWN, x, y, down);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        touch(view, MotionEvent.ACTION_UP, x, y, down);
    }

    /** The launcher activity, tapped, then the main screen it opens. */
    static _INDEX_ACTIVITY startApp() {
        actSplashScreen splash = Robolectric.buildActivity(actSplashScreen.class).setup().get();
        ((ViewGroup) splash.findViewById(android.R.id.content)).getChildAt(0).performClick();
        _INDEX_ACTIVITY main = Robolectric.buildActivity(_INDEX_ACTIVITY.class, shadowOf(splash).getNextStartedActivity()).setup().get();
        idle();
        return main;
    }

    /** Taps Add on the Boost tab and answers the file picker with these files. */
    static void addFiles(_INDEX_ACTIVITY main, File... files) {
        main.findViewById(R.id.add).performClick();
        Intent picker = shadowOf(main).getNextStartedActivityForResult().intent;
        shadowOf(main).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra("upload", new ArrayList<File>(Arrays.asList(files))));
        idle();
    }

    /** Runs the service that the app started, as the host does. */
    static WorkerService startService(Activity activity) {
        Intent intent = shadowOf(activity.getApplication()).getNextStartedService();
        return Robolectric.buildService(WorkerService.class, intent).create().startCommand(0, 1).get();
    }

    /** Lets the service's background task and what it posts run until the service stops itself. */
    static void untilStopped(WorkerService service) throws InterruptedException {
        for (int i = 0; i < 3000 && !shadowOf(service).isStoppedBySelf(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
        idle();
    }

    /** A mono 22050 Hz 16-bit WAV sine of 440 Hz at the given peak (1 = full scale). */
    static File wav(String name, double seconds, double peak) throws Exception {
        File file = new File(Environment.getExternalStorageDirectory(), "Music/" + name);
        file.getParentFile().mkdirs();
        int rate = 22050, samples = (int) (seconds * rate);
        try (DataOutputStream out = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(file)))) {
            out.writeBytes("RIFF");
            out.writeInt(Integer.reverseBytes(36 + 2 * samples));
            out.writeBytes("WAVEfmt ");
            out.writeInt(Integer.reverseBytes(16));
            out.writeShort(Short.reverseBytes((short) 1));
            out.writeShort(Short.reverseBytes((short) 1));
            out.writeInt(Integer.reverseBytes(rate));
            out.writeInt(Integer.reverseBytes(2 * rate));
            out.writeShort(Short.reverseBytes((short) 2));
            out.writeShort(Short.reverseBytes((short) 16));
            out.writeBytes("data");
            out.writeInt(Integer.reverseBytes(2 * samples));
            for (int i = 0; i < samples; i++) {
                out.writeShort(Short.reverseBytes((short) (peak * 32767 * Math.sin(2 * Math.PI * 440 * i / rate))));
            }
        }
        return file;
    }

    /** What ffmpeg says of a file: its stream line and its volumes. */
    static String probe(String path) throws Exception {
        Process p = new ProcessBuilder("ffmpeg", "-hide_banner", "-i", path, "-af", "volumedetect", "-f", "null", "-")
                .redirectErrorStream(true).start();
        StringBuilder text = new StringBuilder();
        try (BufferedReader in = new BufferedReader(new InputStreamReader(p.getInputStream()))) {
            for (String line; (line = in.readLine()) != null; ) text.append(line).append('\n');
        }
        p.waitFor();
        return text.toString();
    }

    static double number(String text, String regex) {
        Matcher m = Pattern.compile(regex).matcher(text);
        if (!m.find()) throw new AssertionError(regex + " not in:\n" + text);
        return Double.parseDouble(m.group(1));
    }
}
