/*
 * Covers the queue on the Boost tab: choosing files in the tabbed picker, editing rows in the
 * editor dialog with a boost preview, the row menu, dragging, swiping a row's pager, and removing
 * rows in selection mode. Files are real WAVs on Robolectric's external storage. Media-store rows
 * are inserted through the content resolver into the stub provider that AppTestSupport sets up.
 * Queue order is read back from the database with queueInDatabase, so each check also covers what
 * is stored, and a restart is simulated by clearing Musica._MSC_UNDONE.
 */
package box.media.audiator.mp3.volume.boost.music.pro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;

import box.media.audiator.adapter.CardViewDataAdapter_Boostor;
import box.media.audiator.beans.Musica;
import box.media.audiator.design.ViewPagerHBS;
import box.media.audiator.diag.DialogPlayer;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import paul.arian.fileselector.FileSelectionActivityTabbed;
import paul.arian.fileselector.FileTabThreeMediaFrg;

@RunWith(RobolectricTestRunner.class)
public class QueueTest extends AppTestSupport {

    /**
     * Builds each row from the adapter with no convertView, so rows off screen count too. Each row
     * is read as a TextView.
     */
    private static ArrayList<String> rows(ListView list) {
        ArrayList<String> names = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) names.add(((TextView) list.getAdapter().getView(i, null, list)).getText().toString());
        return names;
    }

    private static ArrayList<String> queueInDatabase() {
        ArrayList<String> names = new ArrayList<String>();
        for (Musica m : Musica.list(_INDEX_APPLICATION._DATA_BASER.getAllUnDone())) names.add(m.nameOld);
        return names;
    }

    private static RecyclerView recycler(_INDEX_ACTIVITY main) {
        return (RecyclerView) main.findViewById(R.id.list);
    }

    /**
     * Inserts one media-store row for a WAV path, flagged IS_MUSIC. Clip below puts the same file
     * under the video URI to fill the video tab.
     */
    private static void mediaRow(Uri uri, String title, String path) {
        ContentValues row = new ContentValues();
        row.put(MediaStore.MediaColumns.TITLE, title);
        row.put(MediaStore.MediaColumns.DATA, path);
        row.put(MediaStore.MediaColumns.MIME_TYPE, "audio/x-wav");
        row.put(MediaStore.Audio.Media.IS_MUSIC, 1);
        RuntimeEnvironment.getApplication().getContentResolver().insert(uri, row);
    }

    @Test
    public void pickerTabsListAndQueueTheChosenFilesWhichSurviveARestart() throws Exception {
        File root = Environment.getExternalStorageDirectory();
        File a = wav("a.wav", 1, 0.1), c = wav("c.mp3", 1, 0.1);
        // notes.txt should be left out by its extension. top.flac shows that files at the root
        // follow the folders. Both files are empty.
        new File(root, "Music/notes.txt").createNewFile();
        new File(root, "top.flac").createNewFile();
        mediaRow(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, "Alpha", a.getPath());
        mediaRow(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, "Beta", c.getPath());
        mediaRow(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "Clip", a.getPath());

        _INDEX_ACTIVITY main = startApp();
        main.findViewById(R.id.add).performClick();
        Intent request = shadowOf(main).getNextStartedActivityForResult().intent;
        // recreate() rebuilds the picker and its fragments through the framework, as after a
        // rotation, so the tabs run with their restored arguments.
        FileSelectionActivityTabbed picker = Robolectric.buildActivity(FileSelectionActivityTabbed.class, request).setup().recreate().get();
        idle();
        ListView sd = (ListView) picker.findViewById(R.id.directorySelectionList);
        // endsWith is used because other folders of external storage come first.
        assertTrue("folders, then audio files", rows(sd).toString().endsWith("Music/, top.flac]"));
        // performItemClick with a null view still runs the click listener, which enters Music.
        sd.performItemClick(null, rows(sd).indexOf("Music/"), 0);
        assertEquals("[a.wav, c.mp3]", rows(sd).toString());
        // Back from Music returns to its parent folder, the storage root.
        picker.onBackPressed();
        assertEquals(root, FileSelectionActivityTabbed._MAIN_PATH);
        sd.performItemClick(null, rows(sd).indexOf("Music/"), 0);
        // With both files of Music listed, the all button checks the two file rows.
        picker.findViewById(R.id.all).performClick();
        assertEquals(2, sd.getCheckedItemCount());

        // Opens page 2, then page 1, so that both media fragments exist; fragment 2 is read after
        // ok.
        FileSelectionActivityTabbed.pager.setCurrentItem(2);
        idle();
        FileSelectionActivityTabbed.pager.setCurrentItem(1);
        idle();
        FileTabThreeMediaFrg music = (FileTabThreeMediaFrg) picker.getSupportFragmentManager().getFragments().get(1);
        // Alpha and Beta come from the audio media store. The video row Clip is not listed on this
        // tab.
        assertEquals(2, music.listmusica.getCount());
        // Typing "bet" matches Beta, ignoring case.
        music.mediaSearch.setText("bet");
        assertEquals(1, music.listmusica.getCount());
        picker.findViewById(R.id.all).performClick();
        // Two SD rows are still checked, yet the result holds only c, the one file checked on the
        // current tab.
        picker.findViewById(R.id.ok).performClick();
        ArrayList<?> chosen = (ArrayList<?>) shadowOf(picker).getResultIntent().getSerializableExtra("upload");
        assertEquals("[" + c + "]", chosen.toString());
        // The video tab lists the single Clip row.
        assertEquals(1, ((FileTabThreeMediaFrg) picker.getSupportFragmentManager().getFragments().get(2)).listmusica.getCount());

        // Cancel finishes the picker. addFiles then answers a fresh request with a and c directly.
        picker.findViewById(R.id.cancel).performClick();
        assertTrue(picker.isFinishing());
        addFiles(main, a, c);
        assertEquals(2, recycler(main).getAdapter().getItemCount());
        // Queue names drop the extension, so a.wav shows as a.
        assertEquals("[a, c]", queueInDatabase().toString());

        Musica._MSC_UNDONE.clear(); // a new process
        _INDEX_ACTIVITY restarted = Robolectric.buildActivity(_INDEX_ACTIVITY.class).setup().get();
        idle();
        // Two laid-out rows show that the queue was reloaded from the database, in the same order.
        assertEquals(2, recycler(restarted).getChildCount());
        assertEquals("c", Musica._MSC_UNDONE.get(1).nameOld);
    }

    /** Waits for the preview task (a background thread) and what it posts back. */
    private static void untilPlaying(DialogFragment editor) throws InterruptedException {
        for (int i = 0; i < 1000 && editor.getDialog().findViewById(R.id.diagProg).getVisibility() == View.VISIBLE; i++) {
            Thread.sleep(10);
            idle();
        }
    }

    @Test
    public void editorPreviewsTheBoostAndSavesTheRowOrEveryRow() throws Exception {
        _INDEX_ACTIVITY main = startApp();
        // a one-letter name: the preview's random name is drawn from it
        addFiles(main, wav("l.wav", 10, 0.1), wav("other.wav", 1, 0.1));
        // A tap on a row's name opens the editor dialog.
        recycler(main).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.frg_tv_name).performClick();
        idle();
        DialogFragment editor = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("Dialog Fragment");
        Spinner vol = (Spinner) editor.getDialog().findViewById(R.id.spin_vol);
        // The volume spinner opens at the row's conf.vol. Positions 0, 1 and 2 show as x1.5, x2
        // and x2.5 across these tests.
        assertEquals(Musica._MSC_UNDONE.get(0).conf.vol, vol.getSelectedItemPosition());
        vol.setSelection(1);
        idle();
        editor.getDialog().findViewById(R.id.diagPlay).performClick();
        idle();
        untilPlaying(editor);
        // The preview file is written under _OUTPUT_TMP with the name _AUDIATOR_PREV.
        String preview = probe(_INDEX_APPLICATION._OUTPUT_TMP + _INDEX_APPLICATION._AUDIATOR_PREV);
        assertEquals("the preview length", 7, number(preview, "Duration: 00:00:(\\d+\\.\\d+)"), 0.2);
        // x2 adds 20·log10(2) ≈ 6 dB to the -23 dB sine, so the expected level is about -17 dB.
        assertEquals("x2 is 6 dB louder", -23 + 6, number(preview, "mean_volume: (-?[\\d.]+) dB"), 1);
        editor.getDialog().findViewById(R.id.ok).performClick();
        idle();
        // ok saves only the edited row: row 0 gets boost 2.0, while row 1 keeps vol 0.
        assertEquals(2.0, Musica.list(_INDEX_APPLICATION._DATA_BASER.getAllUnDone()).get(0).boost, 0);
        assertEquals(0, Musica.list(_INDEX_APPLICATION._DATA_BASER.getAllUnDone()).get(1).conf.vol);

        recycler(main).findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.frg_tv_name).performClick();
        idle();
        editor = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("Dialog Fragment");
        ((Spinner) editor.getDialog().findViewById(R.id.spin_opt)).setSelection(2);
        idle();
        editor.getDialog().findViewById(R.id.check_all).performClick();
        editor.getDialog().findViewById(R.id.ok).performClick();
        for (Musica m : Musica.list(_INDEX_APPLICATION._DATA_BASER.getAllUnDone())) {
            assertEquals(2, m.conf.opt);
            assertEquals(0.8, m.opt, 0);
        }
    }

    /** Chooses an item of the row menu, as a tap on its popup list does. */
    private static void rowMenu(_INDEX_ACTIVITY main, int row, int item) {
        // The popup is Robolectric's latest popup window, and its content view is the list of menu
        // items.
        recycler(main).findViewHolderForAdapterPosition(row).itemView.findViewById(R.id.frg_ply_menu).performClick();
        idle();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView items = (ListView) popup.getContentView();
        items.performItemClick(null, item, 0);
        idle();
    }

    @Test
    public void rowMenuPlaysEditsSharesSetsRingtonesAndRemoves() throws Exception {
        _INDEX_ACTIVITY main = startApp();
        File a = wav("a.wav", 1, 0.1);
        addFiles(main, a, wav("b.wav", 1, 0.1));

        // Menu positions used here: 0 play, 1 edit, 2 share, 3 ringtone and 6 remove.
        rowMenu(main, 0, 0);
        DialogFragment player = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("Dialog Fragment");
        assertTrue(player instanceof DialogPlayer);
        assertEquals("a.wav", ((TextView) player.getDialog().findViewById(R.id.diagTtl)).getText().toString());
        player.dismiss();
        idle();
        rowMenu(main, 0, 1);
        DialogFragment editor = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("Dialog Fragment");
        ((Spinner) editor.getDialog().findViewById(R.id.spin_vol)).setSelection(2);
        idle();
        editor.getDialog().findViewById(R.id.ok).performClick();
        idle();
        assertEquals("x2.5", ((TextView) recycler(main).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.frg_tv_boost)).getText().toString());

        rowMenu(main, 0, 2);
        // Share starts a chooser. The intent it wraps under EXTRA_INTENT carries the file's Uri as
        // EXTRA_STREAM.
        Intent share = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Uri.fromFile(a), share.getParcelableExtra(Intent.EXTRA_STREAM));

        rowMenu(main, 0, 3);
        // The ringtone setting must point at a media-store row for a, with the wav MIME type and
        // IS_RINGTONE set to 1.
        Uri ringtone = Uri.parse(Settings.System.getString(main.getContentResolver(), Settings.System.RINGTONE));
        android.database.Cursor row = main.getContentResolver().query(ringtone, null, null, null, null);
        assertTrue(row.moveToFirst());
        assertEquals(a.getPath(), row.getString(row.getColumnIndex(MediaStore.MediaColumns.DATA)));
        assertEquals("audio/x-wav", row.getString(row.getColumnIndex(MediaStore.MediaColumns.MIME_TYPE)));
        assertEquals(1, row.getInt(row.getColumnIndex(MediaStore.Audio.Media.IS_RINGTONE)));
        // Counts the media rows whose DATA is a's path.
        assertEquals("one media row", 1, main.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null, MediaStore.MediaColumns.DATA + "=?", new String[]{a.getPath()}, null).getCount());

        rowMenu(main, 0, 6);
        assertEquals("[b]", queueInDatabase().toString());
        assertEquals(1, recycler(main).getAdapter().getItemCount());
    }

    @Test
    public void dragReordersSwipeShowsTheSecondPageAndSelectionRemovesRows() throws Exception {
        _INDEX_ACTIVITY main = startApp();
        addFiles(main, wav("a.wav", 1, 0.1), wav("b.wav", 1, 0.1), wav("c.wav", 1, 0.1));
        RecyclerView list = recycler(main);

        // The handle's centre in the list's coordinates: the handle's window position minus the
        // list's, plus half the handle's size.
        View handle = list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.handle);
        int[] at = new int[2], origin = new int[2];
        handle.getLocationInWindow(at);
        list.getLocationInWindow(origin);
        float x = at[0] - origin[0] + handle.getWidth() / 2f, y = at[1] - origin[1] + handle.getHeight() / 2f;
        int rowHeight = list.getChildAt(0).getHeight();
        long down = SystemClock.uptimeMillis();
        touch(list, MotionEvent.ACTION_DOWN, x, y, down);
        // Six moves of a quarter row each, 1.5 rows in all, carry a below b, so the queue becomes
        // b, a, c.
        for (int step = 1; step <= 6; step++) {
            touch(list, MotionEvent.ACTION_MOVE, x, y + step * rowHeight / 4f, down);
        }
        touch(list, MotionEvent.ACTION_UP, x, y + 1.5f * rowHeight, down);
        // One second of looper time lets the drop settle before the order is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("[b, a, c]", queueInDatabase().toString());
        // a frame drawn, as a device draws after the drop, ends the helper's drop animation
        list.draw(new Canvas(Bitmap.createBitmap(list.getWidth(), list.getHeight(), Bitmap.Config.ARGB_8888)));

        // Each row is a ViewPagerHBS. After notifyItemChanged rebinds row 2, the row must still
        // show page 1.
        ViewPagerHBS pager = (ViewPagerHBS) list.findViewHolderForAdapterPosition(2).itemView;
        pager.setCurrentItem(1);
        list.getAdapter().notifyItemChanged(2);
        idle();
        pager = (ViewPagerHBS) list.findViewHolderForAdapterPosition(2).itemView;
        assertEquals(1, pager.getCurrentItem());
        // A fake drag of three quarters of the width to the right returns to page 0.
        pager.beginFakeDrag();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300)); // a finger's pace
        pager.fakeDragBy(0.75f * pager.getWidth());
        pager.endFakeDrag();
        for (int i = 0; i < 20; i++) { // the frames of the settling scroll
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            pager.computeScroll();
        }
        assertEquals("a swipe back shows the file again", 0, pager.getCurrentItem());

        View row = list.findViewHolderForAdapterPosition(0).itemView;
        // A long press at the centre of row 0 starts the selection.
        longPress(list, row.getLeft() + row.getWidth() / 2f, row.getTop() + row.getHeight() / 2f);
        assertNotNull(Fragment_Booster_list.actionMode);
        row = list.findViewHolderForAdapterPosition(2).itemView;
        down = SystemClock.uptimeMillis();
        // A tap 10 px in from the left edge of row 2 adds it to the selection, so two rows are
        // selected.
        touch(list, MotionEvent.ACTION_DOWN, row.getLeft() + 10, row.getTop() + row.getHeight() / 2f, down);
        touch(list, MotionEvent.ACTION_UP, row.getLeft() + 10, row.getTop() + row.getHeight() / 2f, down);
        idle();
        assertEquals(2, CardViewDataAdapter_Boostor._THIS.getSelectedItemCount());
        assertNull("taps select rather than edit", main.getSupportFragmentManager().findFragmentByTag("Dialog Fragment"));
        // The selected rows are b and c of the order b, a, c, so removing them leaves a and ends
        // the selection.
        Fragment_Booster_list.actionMode.getMenu().performIdentifierAction(R.id.menu_sel_rm, 0);
        idle();
        assertEquals("[a]", queueInDatabase().toString());
        assertNull(Fragment_Booster_list.actionMode);
    }
}
