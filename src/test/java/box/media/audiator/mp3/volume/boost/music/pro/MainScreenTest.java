/*
 * Checks the app from its first screens onward: the application setup, the splash screen's timed
 * and tapped starts, and the main screen's tabs, back handling and toolbar menu. It also covers
 * the help screen with its mail dialog, and settings that read back as numbers and rebuild the
 * main screen in French. The tests read static views of _INDEX_ACTIVITY such as _TOOLBAR and
 * pager, so the main screen built last is the one being checked.
 */
package box.media.audiator.mp3.volume.boost.music.pro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Looper;
import android.preference.ListPreference;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import box.media.audiator.diag.activity_aide_container;
import box.media.audiator.tools.BIBLIO;
import box.media.audiator.tools.SHARED_PREFERENCER;

import java.io.File;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTypeface;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest extends AppTestSupport {

    /**
     * Title of tab i. The tab layout's first child holds one view per tab, and each of them is
     * read as a TextView.
     */
    private static String tab(_INDEX_ACTIVITY main, int i) {
        return ((TextView) ((ViewGroup) ((ViewGroup) main.findViewById(R.id.tabs)).getChildAt(0)).getChildAt(i)).getText().toString();
    }

    @Test
    public void startLoadsTheAppAndTheSplashOpensTheMainScreenOnTapOrAfterTenSeconds() {
        // Boost labels and boost values are parallel arrays, so their lengths must match.
        assertEquals(BIBLIO.BoostDis.length, BIBLIO.BoostVal.length);
        // The application has already created the temporary output folder and mapped the
        // sans-serif face to Roboto by the time the test runs.
        assertTrue(new File(_INDEX_APPLICATION._OUTPUT_TMP).isDirectory());
        assertEquals("fonts/Roboto-Regular.ttf", ((ShadowTypeface) Shadow.extract(Typeface.SANS_SERIF)).getFontDescription().getFamilyName());

        actSplashScreen waiting = Robolectric.buildActivity(actSplashScreen.class).setup().get();
        // After 9 s nothing has started; only the tenth second starts the main screen and finishes
        // the splash.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(9));
        assertNull(shadowOf(waiting).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(_INDEX_ACTIVITY.class.getName(), shadowOf(waiting).getNextStartedActivity().getComponent().getClassName());
        assertTrue(waiting.isFinishing());

        actSplashScreen tapped = Robolectric.buildActivity(actSplashScreen.class).setup().get();
        ((ViewGroup) tapped.findViewById(android.R.id.content)).getChildAt(0).performClick();
        assertEquals(_INDEX_ACTIVITY.class.getName(), shadowOf(tapped).getNextStartedActivity().getComponent().getClassName());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertNull("the tap cancels the timed start", shadowOf(tapped).getNextStartedActivity());

        ActivityController<actSplashScreen> left = Robolectric.buildActivity(actSplashScreen.class).setup();
        left.get().onBackPressed();
        // Pause, stop and destroy take the splash through the end of its lifecycle, as a device
        // does after back, before the ten seconds pass.
        left.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertNull("back cancels the timed start", shadowOf(left.get()).getNextStartedActivity());
    }

    @Test
    public void mainScreenTabsMenuAndBack() {
        _INDEX_ACTIVITY main = startApp();
        assertEquals("Volume Booster", _INDEX_ACTIVITY._TOOLBAR.getTitle());
        assertEquals("Boost", tab(main, 0));
        assertEquals("Output", tab(main, 1));

        ((ViewGroup) ((ViewGroup) main.findViewById(R.id.tabs)).getChildAt(0)).getChildAt(1).performClick();
        assertEquals(1, _INDEX_ACTIVITY.pager.getCurrentItem());
        // MotionEvent action 0 is ACTION_DOWN at (100, 100). The pager refuses it, so pages change
        // only through the tabs.
        assertFalse("no swipe", _INDEX_ACTIVITY.pager.onTouchEvent(MotionEvent.obtain(0, 0, 0, 100, 100, 0)));
        // Back on Output returns to Boost. Back on Boost asks before leaving, and its positive
        // button moves the task to the back rather than finishing it.
        main.onBackPressed();
        assertEquals(0, _INDEX_ACTIVITY.pager.getCurrentItem());
        main.onBackPressed();
        AlertDialog exit = (AlertDialog) ShadowDialog.getLatestDialog();
        exit.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(shadowOf(main).isTaskMovedToBack());

        shadowOf(main).getNextStartedActivity(); // the help screen of the first start
        // Three items: result, help and settings, each checked below.
        assertEquals(3, _INDEX_ACTIVITY._TOOLBAR.getMenu().size());
        _INDEX_ACTIVITY._TOOLBAR.getMenu().performIdentifierAction(R.id.action_result, 0);
        assertEquals(1, _INDEX_ACTIVITY.pager.getCurrentItem());
        _INDEX_ACTIVITY._TOOLBAR.getMenu().performIdentifierAction(R.id.action_help, 0);
        assertEquals(activity_aide_container.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        _INDEX_ACTIVITY._TOOLBAR.getMenu().performIdentifierAction(R.id.action_settings, 0);
        assertEquals(SetPreferenceActivity.class.getName(), shadowOf(main).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }

    @Test
    public void helpOpensOncePerProcessAndItsContactSendsAMail() {
        _INDEX_ACTIVITY main = startApp();
        Intent help = shadowOf(main).getNextStartedActivity();
        assertEquals(activity_aide_container.class.getName(), help.getComponent().getClassName());
        // A second main screen built in the same process starts no activity at all.
        assertNull("not again for a new main screen", shadowOf(Robolectric.buildActivity(_INDEX_ACTIVITY.class).setup().get()).getNextStartedActivity());

        // The help screen is built from the intent the main screen sent, as the host would build
        // it.
        activity_aide_container aide = Robolectric.buildActivity(activity_aide_container.class, help).setup().get();
        aide.findViewById(R.id.contact).performClick();
        idle();
        DialogFragment mail = (DialogFragment) aide.getSupportFragmentManager().findFragmentByTag("Dialog Fragment");
        ((EditText) mail.getDialog().findViewById(R.id.diagMailContent)).setText("It is loud");
        mail.getDialog().findViewById(R.id.ok).performClick();
        // The dialog's ok sends the typed text as a plain-text ACTION_SEND with the subject
        // Question.
        Intent sent = shadowOf(aide).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("text/plain", sent.getType());
        assertEquals("Question", sent.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("It is loud", sent.getStringExtra(Intent.EXTRA_TEXT));
        // Cancel removes the dialog fragment, and close finishes the help screen.
        mail.getDialog().findViewById(R.id.cnc).performClick();
        idle();
        assertNull(aide.getSupportFragmentManager().findFragmentByTag("Dialog Fragment"));
        aide.findViewById(R.id.close).performClick();
        assertTrue(aide.isFinishing());
    }

    @Test
    public void settingsAreStoredAsStringsAndFrenchRebuildsTheMainScreen() {
        _INDEX_ACTIVITY main = startApp();
        SHARED_PREFERENCER prefs = _INDEX_APPLICATION._SHARED_PREFERENCER;
        // The setters take numbers and the getters return them, so 1.5f comes back as 1.5.
        prefs.set_br(96000);
        prefs.set_sr(32000);
        prefs.set_chn(1);
        prefs.set_prev_dur(9);
        prefs.set_post_proc(1.5f);
        assertEquals("96000 32000 1 9 1.5", prefs.get_br() + " " + prefs.get_sr() + " " + prefs.get_chn() + " " + prefs.get_prev_dur() + " " + prefs.get_post_proc());
        _INDEX_ACTIVITY._TOOLBAR.getMenu().performIdentifierAction(R.id.action_settings, 0);
        Intent settings = shadowOf(main).getNextStartedActivityForResult().intent;
        ActivityController<SetPreferenceActivity> screen = Robolectric.buildActivity(SetPreferenceActivity.class, settings).setup();
        // Keys of the list preferences, with their values given as strings. lng "fr" switches the
        // language.
        String[][] choices = {{"br", "64000"}, {"sr", "22050"}, {"chn", "1"}, {"prev_dur", "5"}, {"pp", "0.8"}, {"lng", "fr"}};
        for (String[] choice : choices) {
            ((ListPreference) screen.get().findPreference(choice[0])).setValue(choice[1]);
        }
        // Values chosen on the preference screen read back as numbers through SHARED_PREFERENCER.
        assertEquals(64000, _INDEX_APPLICATION._SHARED_PREFERENCER.get_br());
        assertEquals(22050, _INDEX_APPLICATION._SHARED_PREFERENCER.get_sr());
        assertEquals(1, _INDEX_APPLICATION._SHARED_PREFERENCER.get_chn());
        assertEquals(5, _INDEX_APPLICATION._SHARED_PREFERENCER.get_prev_dur());
        assertEquals(0.8, _INDEX_APPLICATION._SHARED_PREFERENCER.get_post_proc(), 0);
        screen.get().finish();

        // Result code 0 with no data. The main screen answers by starting a new main screen.
        shadowOf(main).receiveResult(settings, 0, null);
        Intent reload = shadowOf(main).getNextStartedActivity();
        assertEquals(_INDEX_ACTIVITY.class.getName(), reload.getComponent().getClassName());
        // The rebuilt screen's French title, tabs and settings title show that lng took effect.
        _INDEX_ACTIVITY french = Robolectric.buildActivity(_INDEX_ACTIVITY.class, reload).setup().get();
        idle();
        assertEquals("Amplificateur de volume", _INDEX_ACTIVITY._TOOLBAR.getTitle());
        assertEquals("Amplifier", tab(french, 0));
        assertEquals("Résultats", tab(french, 1));
        _INDEX_ACTIVITY._TOOLBAR.getMenu().performIdentifierAction(R.id.action_settings, 0);
        assertEquals("Réglages", Robolectric.buildActivity(SetPreferenceActivity.class, shadowOf(french).getNextStartedActivityForResult().intent).setup().get().getTitle());
    }
}
