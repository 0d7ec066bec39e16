package box.media.audiator.mp3.volume.boost.music.pro;

import android.os.Bundle;
import android.preference.PreferenceActivity;

/**
 * Settings over the default shared preferences, stored as strings under the keys that
 * SHARED_PREFERENCER reads.
 */
public class SetPreferenceActivity extends PreferenceActivity {

    @Override
    @SuppressWarnings("deprecation")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.action_settings);
        addPreferencesFromResource(R.xml.preferences);
    }
}
