/*
 * Hosts the main screen: a toolbar and a two-page pager ("Boost" at index 0, "Output" at index 1)
 * whose pages come from Adapter_Main_Pager and whose tabs are drawn by SlidingTabLayout. onCreate
 * publishes the instance, toolbar and pager through static fields, so other code can reach them
 * while the screen lives. Every page change, whether from a tab, the menu or the back key, passes
 * through pageChangeListener, which refreshes the Output list and ends action modes. Closing the
 * settings screen always relaunches this activity after exe_lng runs again.
 */
package box.media.audiator.mp3.volume.boost.music.pro;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;

import box.media.audiator.adapter.Adapter_Main_Pager;
import box.media.audiator.design.NonSwipeableViewPager;
import box.media.audiator.design.SlidingTabLayout;
import box.media.audiator.diag.activity_aide_container;

public class _INDEX_ACTIVITY extends AppCompatActivity {

    /**
     * Titles in page order; index 1 is the page that _NAV(1) and onPageSelected treat as Output.
     */
    CharSequence Titles[] = {"Boost", "Output"};
    private Adapter_Main_Pager pageAdapter;
    public static NonSwipeableViewPager pager ;
    SlidingTabLayout tabs;
    public static Toolbar _TOOLBAR;
    public static _INDEX_ACTIVITY _THIS;
    private static final int SETTING_RESULT_CODE = 4;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so the static reference already exists when fragments restored
        // during super.onCreate, or anything else created during setup, read it.
        _THIS = this;
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.activity_index);

        _INDEX_APPLICATION._SHARED_PREFERENCER.exe_lng(this);

        _TOOLBAR = (Toolbar)findViewById(R.id.my_awesome_toolbar);
        setSupportActionBar(_TOOLBAR);
        setTitle(R.string.app_name_audiator);
        _TOOLBAR.setLogo(null);
        // _MIN_HEIGHT is read from the theme's action bar size in _INDEX_APPLICATION.onCreate and
        // is -1 if that attribute did not resolve.
        _TOOLBAR.setMinimumHeight(_INDEX_APPLICATION._MIN_HEIGHT);

        pageAdapter = new Adapter_Main_Pager(getSupportFragmentManager(),Titles);
        pager = (NonSwipeableViewPager) findViewById(R.id.pager);
        pager.setAdapter(pageAdapter);
        // Page changes made by _NAV and by tab taps both arrive here, so the list refresh and
        // action-mode handling in onPageSelected run for each of them.
        pager.addOnPageChangeListener(pageChangeListener);
        pager.requestDisallowInterceptTouchEvent(false);

        tabs = (SlidingTabLayout) findViewById(R.id.tabs);
        tabs.setDistributeEvenly(true);
        // The indicator is white at every tab position.
        tabs.setCustomTabColorizer(new SlidingTabLayout.TabColorizer() {
            @Override
            public int getIndicatorColor(int position) {
                return Color.WHITE;
            }
        });
        tabs.setViewPager(pager);

        // _INDEX_APPLICATION.onCreate sets this flag to true at every process start. Clearing it
        // here makes activity_aide_container open once per process start, and not again when this
        // activity is recreated, for example on rotation.
        if(_INDEX_APPLICATION._SHARED_PREFERENCER.get_is_new_launch())
        {
            _INDEX_APPLICATION._SHARED_PREFERENCER.set_is_new_launch(false);

            Intent intent = new Intent(this, activity_aide_container.class);
            startActivity(intent);
        }
    }

    @Override
    protected void onDestroy() {
        Log.e("BOOSTOR _INDEX_ACTIVITY", ">> onDestroy <<");
        super.onDestroy();
    }

    /**
     * i is a page index, 0 for Boost or 1 for Output. The switch is animated and is delivered to
     * onPageSelected.
     */
    public void _NAV(int i){
        pager.setCurrentItem(i ,true);
    }

    /**
     * Runs exe_lng again, then starts this same activity with CLEAR_TOP and NEW_TASK, so the
     * screen is built anew after the settings change.
     */
    private void loadPref()
    {
        _INDEX_APPLICATION._SHARED_PREFERENCER.exe_lng(_THIS);

        Intent i = new Intent(_THIS, _INDEX_ACTIVITY.class);
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        _THIS.startActivity(i);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_index, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        int id = item.getItemId();

        if (id == R.id.action_settings) {
            Intent intent = new Intent();
            intent.setClass(_THIS, SetPreferenceActivity.class);
            // The request code brings the result back to onActivityResult, which relaunches this
            // screen.
            startActivityForResult(intent, SETTING_RESULT_CODE);
        } else if (id == R.id.action_result) {
            // Jumps to the Output page.
            _NAV(1);
        } else if (id == R.id.action_help) {
            Intent intent = new Intent(this, activity_aide_container.class);
            startActivity(intent);
        } else {
            result = super.onOptionsItemSelected(item);
        }

        return result;
    }

    /**
     * resultCode and data are ignored, so any return from SetPreferenceActivity, a cancel
     * included, triggers loadPref.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data ) {
        super.onActivityResult(requestCode, resultCode, data);
        switch(requestCode) {
            case (SETTING_RESULT_CODE) :
                loadPref();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // On Boost, back asks before leaving. On any other page it returns to Boost instead of
        // leaving.
        switch(pager.getCurrentItem()){
            case 0:
                new AlertDialog.Builder(this)
                        .setTitle(getString(R.string.index_exit_title))
                        .setMessage(getString(R.string.index_exit_msg))
                        .setNegativeButton(getString(R.string.no), null)
                        .setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener()
                        {
                            public void onClick(DialogInterface arg0, int arg1)
                            {
                                // Sends the whole task to the background instead of finishing the
                                // activity.
                                _INDEX_ACTIVITY.this.moveTaskToBack(true);
                            }
                        }).create().show();
                break;
            case 1:
                _NAV(0);
                break;
            default:
                _NAV(0);
                break;
        }
    }

    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

        @Override
        public void onPageSelected(int newPosition) {
            // Entering Output refreshes its list and ends the Boost list's action mode. Any other
            // page ends Output's action mode. Fragment_Booster_listResultor._THIS must already be
            // set when page 1 is selected.
            if(newPosition == 1){
                Fragment_Booster_listResultor._THIS._UPDATE_UI();
                Fragment_Booster_list.actionModeExit();
            }
            else{
                Fragment_Booster_listResultor.actionModeExit();
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {}
    };
}
