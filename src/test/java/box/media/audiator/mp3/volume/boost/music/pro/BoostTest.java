/*
 * Drives whole boost runs through the UI and the service under Robolectric, then measures the
 * written files with ffmpeg. Each run starts the app, adds WAV files through the picker's result,
 * presses Start, builds the service the app asked for and waits until it stops itself. It then
 * checks the queue in Musica._MSC_UNDONE, the done rows in the database, the Output tab, the
 * snackbar and the notifications. The last test drives the player dialog on its own, using the
 * three-second media info set in AppTestSupport.
 */
package box.media.audiator.mp3.volume.boost.music.pro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import box.media.audiator.beans.Musica;
import box.media.audiator.diag.DialogPlayer;
import box.media.audiator.jni._INDEX_JNI;
import box.media.audiator.tools.class_trait;
import box.media.services.WorkerService;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowPowerManager;

@RunWith(RobolectricTestRunner.class)
public class BoostTest extends AppTestSupport {

    /**
     * Done items as stored in the database, not as held in memory.
     */
    private static ArrayList<Musica> done() {
        return Musica.list(_INDEX_APPLICATION._DATA_BASER.getAllDone());
    }

    /**
     * Idles first, so that a snackbar posted by the service's last step is on screen before its
     * text is read.
     */
    private static String snack(_INDEX_ACTIVITY main) {
        idle();
        return ((TextView) main.findViewById(android.support.design.R.id.snackbar_text)).getText().toString();
    }

    @Test
    public void startBoostsTheQueueWithTheSettingsIntoLouderMp3sAndNotifies() throws Exception {
        // Settings are written as strings, the form the settings screen's list preferences use.
        // commit writes them before the app starts.
        PreferenceManager.getDefaultSharedPreferences(_INDEX_APPLICATION._CONTEXT).edit()
                .putString("br", "64000").putString("sr", "32000").putString("chn", "1").commit();
        _INDEX_ACTIVITY main = startApp();
        // A stereo FLAC copy of a, made with ffmpeg's pan filter, lets the run compare the gain on
        // a two-channel input with the gain on the mono ones.
        File a = wav("a.wav", 2, 0.1), stereo = new File(a.getParent(), "c.flac");
        new ProcessBuilder("ffmpeg", "-v", "error", "-i", a.getPath(), "-af", "pan=stereo|c0=c0|c1=c0", stereo.getPath()).start().waitFor();
        addFiles(main, a, wav("b.wav", 2, 0.1), stereo);
        main.findViewById(R.id.start).performClick();
        // Start only asks for the service, and the check expects no wake lock until the host
        // creates it.
        assertNull("no wake lock before the host creates the service", ShadowPowerManager.getLatestWakeLock());
        WorkerService service = startService(main);
        assertEquals(class_trait._NOTIF, shadowOf(service).getLastForegroundNotification());
        untilStopped(service);
        // 1 is the start id that startService in AppTestSupport passes, so this shows the service
        // ended its own start.
        assertEquals("stopped for its own start", 1, shadowOf(service).getStopSelfId());

        assertTrue(Musica._MSC_UNDONE.isEmpty());
        assertEquals(3, done().size());
        ArrayList<Double> levels = new ArrayList<Double>();
        for (Musica m : done()) {
            assertEquals(0, m.state);
            assertEquals(new File(_INDEX_APPLICATION._OUTPUT), new File(m.pathNew).getParentFile());
            String out = probe(m.pathNew);
            // The settings set above give mono output at 32000 Hz, and the bit rate of 64000 reads
            // as 64 kb/s.
            assertTrue(out, out.contains("Audio: mp3, 32000 Hz, mono"));
            assertEquals(64, number(out, "mp3, .*, (\\d+) kb/s"), 0);
            // Each input is a 440 Hz sine with peak 0.1, so its RMS is 0.1/√2, a mean of about -23
            // dB. x1.5 adds 20·log10(1.5) ≈ 3.5 dB, so the expected level is about -19.5 dB,
            // within 1 dB.
            double level = number(out, "mean_volume: (-?[\\d.]+) dB");
            assertEquals("x1.5 is 3.5 dB louder", -23 + 3.5, level, 1);
            levels.add(level);
        }
        // The loudest and the quietest outputs must lie within 0.5 dB of each other.
        assertEquals("stereo or mono, the same gain", Collections.max(levels), Collections.min(levels), 0.5);
        // Page 1 of the pager is the Output tab.
        assertEquals("all done shows Output", 1, _INDEX_ACTIVITY.pager.getCurrentItem());
        assertEquals(3, outputList().getCount());
        assertEquals("FINISHED 3 TASK(S)", snack(main));
        ShadowNotificationManager notifications = shadowOf((NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE));
        // Notification id 11 carries the finish message. The call below checks that the service
        // notification under _NOT_ID can still be posted and updated afterwards.
        assertEquals("Finished 3 task(s)", shadowOf(notifications.getNotification(11)).getContentText());
        assertEquals("Start", ((Button) main.findViewById(R.id.start)).getText().toString());
        class_trait.generateNotificationForService(main, "Second", false);
        assertEquals("Second", shadowOf(notifications.getNotification(class_trait._NOT_ID)).getContentText());
    }

    private static ListView outputList() {
        return (ListView) Fragment_Booster_listResultor._THIS.getView().findViewById(R.id.list);
    }

    @Test
    public void progressTicksAndTheStopControlFollowTheService() throws Exception {
        _INDEX_ACTIVITY main = startApp();
        addFiles(main, wav("long.wav", 600, 0.1));
        main.findViewById(R.id.start).performClick();
        WorkerService service = startService(main);
        // the service's timer ticks once a second, in real time
        for (int i = 0; i < 300 && Musica._MSC_UNDONE.get(0).conf.progress == 0; i++) {
            Thread.sleep(10);
            idle();
        }
        assertTrue(Musica._MSC_UNDONE.get(0).conf.progress > 0);
        Button stop = (Button) main.findViewById(R.id.start);
        assertEquals("Stop", stop.getText().toString());
        // Stop is the same button as Start, relabelled while the run goes on.
        stop.performClick();
        untilStopped(service);

        assertEquals("the item stays queued", 1, Musica._MSC_UNDONE.size());
        // After a cancel the item keeps state 1, leaves no output file, and _INTERRUPT_JAVA is
        // back at 0 for the next run.
        assertEquals(1, Musica._MSC_UNDONE.get(0).state);
        assertFalse("no partial file", new File(Musica._MSC_UNDONE.get(0).pathNew).exists());
        assertEquals(0, _INDEX_JNI._INTERRUPT_JAVA);
        assertEquals("BOOST CANCELLED", snack(main));
        assertEquals("Start", stop.getText().toString());
    }

    @Test
    public void aMissingInputEndsAsAFailedOutputRowAndTheRunStops() throws Exception {
        _INDEX_ACTIVITY main = startApp();
        File gone = wav("gone.wav", 1, 0.1);
        addFiles(main, gone, wav("next.wav", 1, 0.1));
        // The file is deleted after it has been queued, so the run meets a missing input. The test
        // expects the run to stop there and leave next queued.
        gone.delete();
        main.findViewById(R.id.start).performClick();
        untilStopped(startService(main));

        assertEquals(1, done().size());
        // State -1 marks a failed row, 0 a finished one, and 1 the cancelled item of the test
        // above.
        assertEquals(-1, done().get(0).state);
        assertEquals("next", Musica._MSC_UNDONE.get(0).nameOld);
        assertEquals("BOOST FAILED", snack(main));
        // The Output tab is opened by hand before its first row is read.
        _INDEX_ACTIVITY.pager.setCurrentItem(1);
        idle();
        assertEquals("Boost failed", ((TextView) outputList().getChildAt(0).findViewById(R.id.frg_tv_boost)).getText().toString());
    }

    @Test
    public void outputTabPlaysAFileInThePlayerAndDeletesRowsWithTheirFiles() throws Exception {
        _INDEX_ACTIVITY main = startApp();
        addFiles(main, wav("a.wav", 1, 0.1));
        main.findViewById(R.id.start).performClick();
        untilStopped(startService(main));
        ListView list = outputList();
        File boosted = new File(done().get(0).pathNew);
        assertEquals("a", ((TextView) list.getChildAt(0).findViewById(R.id.frg_tv_name)).getText().toString());
        assertEquals("x1.5", ((TextView) list.getChildAt(0).findViewById(R.id.frg_tv_boost)).getText().toString());

        // A tap on an output row opens the player on the boosted file, found here by its fragment
        // tag.
        list.performItemClick(list.getChildAt(0), 0, 0);
        idle();
        DialogFragment player = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("Dialog Fragment");
        assertEquals(boosted.getName(), ((TextView) player.getDialog().findViewById(R.id.diagTtl)).getText().toString());
        player.dismiss();
        idle();

        // The first long press starts a selection only to check that changing page ends it. The
        // second starts the selection that removes the row.
        longPress(list, 10, list.getChildAt(0).getHeight() / 2f);
        _INDEX_ACTIVITY.pager.setCurrentItem(0);
        assertNull("leaving Output ends its selection", Fragment_Booster_listResultor.actionMode);
        _INDEX_ACTIVITY.pager.setCurrentItem(1);
        idle();
        longPress(list, 10, list.getChildAt(0).getHeight() / 2f);
        assertTrue(Fragment_Booster_listResultor.actionMode != null);
        // Removing through the selection menu must delete both the database row and the boosted
        // file, and then show the empty view.
        Fragment_Booster_listResultor.actionMode.getMenu().performIdentifierAction(R.id.menu_sel_rm, 0);
        idle();
        assertTrue(done().isEmpty());
        assertFalse(boosted.exists());
        assertEquals(View.VISIBLE, Fragment_Booster_listResultor._THIS.getView().findViewById(R.id.empty).getVisibility());
    }

    @Test
    public void playerPlaysPausesSeeksInPercentAndShowsTheTimes() throws Exception {
        _INDEX_ACTIVITY main = startApp();
        addFiles(main, wav("a.wav", 1, 0.1));
        // The player is opened straight on the queued source file, with no boost run.
        DialogPlayer.getInstance(Musica._MSC_UNDONE.get(0).pathOld).show(main.getSupportFragmentManager(), "player");
        idle();
        DialogFragment player = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("player");
        // The seek bar works in percent: after 1 s of the 3 s shadow track it reads 33, and the
        // labels show 0:01 and 0:03.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        TextView now = (TextView) player.getDialog().findViewById(R.id.songCurrentDurationLabel);
        assertEquals("0:01", now.getText().toString());
        assertEquals("0:03", ((TextView) player.getDialog().findViewById(R.id.songTotalDurationLabel)).getText().toString());
        assertEquals(33, ((SeekBar) player.getDialog().findViewById(R.id.diagSeek)).getProgress());

        ImageButton play = (ImageButton) player.getDialog().findViewById(R.id.diagPlay);
        // The first tap pauses the player, and the icon turns to the on drawable.
        play.performClick();
        assertEquals(R.drawable.ic_play_prp_ii_on, shadowOf(play.getDrawable()).getCreatedFromResId());
        SeekBar seek = (SeekBar) player.getDialog().findViewById(R.id.diagSeek);
        // 70% of 3000 ms is 2100 ms, shown as 0:02. Two more seconds of looper time leave it at
        // 0:02, because the player stays paused.
        seek.setProgress(70);
        ((SeekBar.OnSeekBarChangeListener) player).onStopTrackingTouch(seek);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals("paused at the seek point", "0:02", now.getText().toString());
        // The second tap resumes playback and sets the off drawable again.
        play.performClick();
        assertEquals(R.drawable.ic_play_prp_ii_off, shadowOf(play.getDrawable()).getCreatedFromResId());
    }
}
