/*
 * Shows the splash layout and opens _INDEX_ACTIVITY either after the timeout or as soon as
 * enterApp is called, whichever comes first. Both routes finish the splash, and enterApp cancels
 * the pending runnable so the main screen is not started twice.
 */
package box.media.audiator.mp3.volume.boost.music.pro;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

public class actSplashScreen extends Activity {


    /**
     * The delay in milliseconds, that is 10 seconds.
     */
    private static int SPLASH_TIME_OUT = 10000;
    Handler myHandler;
    Runnable myRunnable;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_splash);


        myHandler = new Handler();

        myRunnable = new Runnable() {
            @Override
            public void run() {

                Intent i = new Intent(actSplashScreen.this, _INDEX_ACTIVITY.class);
                startActivity(i);
                // Finishing the splash keeps back from returning to it.
                actSplashScreen.this.finish();
            }
        };

        myHandler.postDelayed(myRunnable, SPLASH_TIME_OUT);

    }

    /**
     * Leaving the splash, by back as well, cancels the delayed start.
     */
    @Override
    protected void onDestroy() {
        myHandler.removeCallbacks(myRunnable);
        super.onDestroy();
    }


    /**
     * The View parameter matches the click-handler signature. Removing the runnable first stops
     * the timer from launching a second _INDEX_ACTIVITY.
     */
    public void enterApp(View v){

        myHandler.removeCallbacks(myRunnable);

        Intent i = new Intent(actSplashScreen.this, _INDEX_ACTIVITY.class);
        startActivity(i);
        finish();

    }
}
