package box.media.audiator.diag;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import box.media.audiator.mp3.volume.boost.music.pro.R;

/**
 * Help screen: how to use the booster, a close control and a contact control that opens the
 * support-mail dialog.
 */
public class activity_aide_container extends AppCompatActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_aide_container);
        findViewById(R.id.close).setOnClickListener(this);
        findViewById(R.id.contact).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.contact) {
            DialogHelp.getInstance().show(getSupportFragmentManager(), "Dialog Fragment");
        } else {
            finish();
        }
    }
}
