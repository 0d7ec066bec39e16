/*
 * Walks the app's start under Robolectric and prints what each screen shows. It clicks through the
 * splash screen and starts the main activity from the intent the splash fired. It prints the
 * toolbar title and tab labels, opens the help activity from the main activity's next intent, and
 * prints the help text. Finally it draws the main window to a PNG.
 */
package box.media.audiator.mp3.volume.boost.music.pro;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import box.media.audiator.diag.activity_aide_container;
import host.MediaStoreStub;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The app's start under Robolectric, its host: the host's part only. Not a test; run it by name
 * (README).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        // Registered first, so any media query the activities make reaches the in-memory provider.
        Robolectric.setupContentProvider(MediaStoreStub.class, "media");
        actSplashScreen splash = Robolectric.buildActivity(actSplashScreen.class).setup().get();
        ((ViewGroup) splash.findViewById(android.R.id.content)).getChildAt(0).performClick();
        // The click only records the intent; the shadow hands it back, and the main activity is
        // built from it by hand.
        Intent main = shadowOf(splash).getNextStartedActivity();
        _INDEX_ACTIVITY index = Robolectric.buildActivity(_INDEX_ACTIVITY.class, main).setup().get();
        // Runs the tasks posted to the main looper, so the toolbar, the tabs and any started
        // intent are in place before they are read.
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("Toolbar: " + _INDEX_ACTIVITY._TOOLBAR.getTitle());
        // The first child of the tabs view is its strip, and each child of the strip is cast to a
        // TextView label.
        ViewGroup strip = (ViewGroup) ((ViewGroup) index.findViewById(R.id.tabs)).getChildAt(0);
        for (int i = 0; i < strip.getChildCount(); i++) {
            System.out.println("Tab: " + ((TextView) strip.getChildAt(i)).getText());
        }
        // The main activity's next started intent, if any, is used to build the help screen.
        Intent help = shadowOf(index).getNextStartedActivity();
        activity_aide_container aide = Robolectric.buildActivity(activity_aide_container.class, help).setup().get();
        System.out.println("Help screen: " + ((TextView) aide.findViewById(R.id.help_text)).getText());

        View decor = index.getWindow().getDecorView();
        // The bitmap takes the decor's laid-out size, 720x1280 pixels for w360dp-h640dp at xhdpi,
        // which scales by 2.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        // The path is relative to the working directory, and the target folder must already exist
        // or the stream fails to open.
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Main screen drawn to target/start.png");
    }
}
