/*
 * Checks rules of the boost queue under Robolectric. New items take defaults and the next order,
 * and survive a save and a reload through the database helper. Output paths are fresh mp3 names in
 * the output folder. The native boost call caps peaks, reports failure and logs each call. While
 * the worker runs, the head row can be neither moved nor selected. WAV inputs, probing and app
 * start-up come from helpers inherited from AppTestSupport.
 */
package box.media.audiator.mp3.volume.boost.music.pro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;

import box.media.audiator.adapter.CardViewDataAdapter_Boostor;
import box.media.audiator.beans.Musica;
import box.media.audiator.jni._INDEX_JNI;
import box.media.services.WorkerService;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RulesTest extends AppTestSupport {

    @Test
    public void aNewItemTakesTheDefaultsAndTheNextOrderAndItsRowReadsBackWhole() throws Exception {
        // Stores "0.8" under "pp" before any item is built, so the new Musica picks it up as its
        // opt; commit writes at once, so the constructor already sees it.
        PreferenceManager.getDefaultSharedPreferences(_INDEX_APPLICATION._CONTEXT).edit().putString("pp", "0.8").commit();
        // The name has an inner dot, so the expected nameOld "Song.Name" shows that only the last
        // extension is cut.
        File file = wav("Song.Name.wav", 1, 0.1);
        Musica first = new Musica(file);
        first._id = _INDEX_APPLICATION._DATA_BASER.new_musica(first);
        Musica second = new Musica(file);
        // Two rows for the same file are accepted, each with its own id, and the second gets an
        // ordre one past the first.
        second._id = _INDEX_APPLICATION._DATA_BASER.new_musica(second);
        assertEquals(first.ordre + 1, second.ordre);
        // a drag of the second above the first swaps their orders
        second.ordre = first.ordre++;
        // With first at n and second at n+1, the swap leaves second at n and first at n+1; once
        // both are saved, a third item of the same file takes n+2, which is first.ordre + 1.
        first.saveUpdate();
        second.saveUpdate();
        assertEquals("after every queued item", first.ordre + 1, new Musica(file).ordre);
        assertEquals("Song.Name", first.nameOld);
        assertEquals("audio/x-wav", first.extOld);
        // Defaults for a fresh item are state 1, boost 1.5, conf.vol 0 and conf.opt 2.
        assertEquals(1, first.state);
        assertEquals(1.5, first.boost, 0);
        assertEquals(0, first.conf.vol);
        assertEquals(0.8, first.opt, 0);
        assertEquals(2, first.conf.opt);

        first.state = -3;
        first.pathNew = "/out/Song.Name_1.mp3";
        first.boost = 4.0;
        first.conf.vol = 4;
        first.durationMS = 1234;
        first.artist = "Artist";
        // After this save with state -3, the row is listed as done, and the second item is the
        // only undone row left.
        first.saveUpdateDure();
        assertEquals(1, Musica.list(_INDEX_APPLICATION._DATA_BASER.getAllUnDone()).size());
        Musica back = Musica.list(_INDEX_APPLICATION._DATA_BASER.getAllDone()).get(0);
        assertEquals(first._id, back._id);
        assertEquals(file.getPath(), back.pathOld);
        assertEquals("Song.Name", back.nameOld);
        assertEquals("/out/Song.Name_1.mp3", back.pathNew);
        assertEquals(-3, back.state);
        assertEquals(4.0, back.boost, 0);
        assertEquals(0.8, back.opt, 0);
        assertEquals(4, back.conf.vol);
        assertEquals(2, back.conf.opt);
        assertEquals(1234, back.durationMS);
        assertEquals("Artist", back.artist);
        assertEquals(first.ordre, back.ordre);
        // exit closes the database, so the next getAllDone must reopen it and still find the row.
        _INDEX_APPLICATION._DATA_BASER.exit();
        assertEquals("reopened after exit", first._id, Musica.list(_INDEX_APPLICATION._DATA_BASER.getAllDone()).get(0)._id);
    }

    @Test
    public void theOutputIsANewMp3InTheOutputFolder() throws Exception {
        Musica m = new Musica(wav("a.wav", 1, 0.1));
        // Each call picks a name that is not yet on disk. Once the first choice exists as a file,
        // the second call yields a different name, still a_….mp3 under _OUTPUT, and the call does
        // not create the file.
        m.updateNewNamePath();
        String earlier = m.pathNew;
        new File(earlier).createNewFile();
        m.updateNewNamePath();
        assertNotEquals(earlier, m.pathNew);
        assertEquals(new File(_INDEX_APPLICATION._OUTPUT), new File(m.pathNew).getParentFile());
        assertTrue(new File(m.pathNew).getName().matches("a_.+\\.mp3"));
        assertFalse(new File(m.pathNew).exists());
    }

    @Test
    public void theEngineKeepsPeaksUnderTheLimitFailsOnAMissingInputAndLogsEachCall() throws Exception {
        String in = wav("loud.wav", 1, 0.5).getPath(), out = _INDEX_APPLICATION._OUTPUT_TMP + "out.mp3", log = _INDEX_APPLICATION._OUTPUT_TMP + "log.txt";
        // A return of 0 means success; the 0.5 argument is the ceiling, and 20·log10(0.5) ≈ -6.02
        // dB is what the probed max_volume must match within 0.7 dB.
        assertEquals(0, _INDEX_JNI.naBoost(in, out, 10, 128000, 44100, 2, 0, 0.5, log));
        assertEquals("a 0.5 ceiling is -6 dB", -6, number(probe(out), "max_volume: (-?[\\d.]+) dB"), 0.7);
        // _PROGRESS is a static that reads 100 after a finished run.
        assertEquals(100, _INDEX_JNI._PROGRESS);

        String missing = _INDEX_APPLICATION._OUTPUT_TMP + "missing.mp3";
        // A missing input returns -1 and leaves no output file behind.
        assertEquals(-1, _INDEX_JNI.naBoost(in + ".gone", missing, 2, 128000, 44100, 2, 0, 1, log));
        assertFalse(new File(missing).exists());
        // The log gets one line per call, so two here; the failed call's line names the input and
        // ends with its result, -1.
        List<String> lines = Files.readAllLines(new File(log).toPath());
        assertEquals(2, lines.size());
        assertTrue(lines.get(1), lines.get(1).contains(".gone") && lines.get(1).endsWith("-1"));
    }

    @Test
    public void theHeadRowIsNeitherMovedNorSelectedWhileItIsBoosted() throws Exception {
        _INDEX_ACTIVITY main = startApp();
        addFiles(main, wav("a.wav", 1, 0.1), wav("b.wav", 1, 0.1));
        // Only the flag is set and no service is started; this is the state in which the head row
        // is locked.
        WorkerService._IS_RUNNING = true;
        assertFalse(CardViewDataAdapter_Boostor._THIS.onItemMove(0, 1));
        assertFalse(CardViewDataAdapter_Boostor._THIS.onItemMove(1, 0));
        assertEquals("a", Musica._MSC_UNDONE.get(0).nameOld);
        RecyclerView list = (RecyclerView) main.findViewById(R.id.list);
        // A long press at the centre of the first row would start selection, but actionMode stays
        // null.
        longPress(list, list.getWidth() / 2f, list.getChildAt(0).getHeight() / 2f);
        assertNull(Fragment_Booster_list.actionMode);
    }
}
