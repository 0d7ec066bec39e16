/*
 * Hosts a tabbed file picker: a swipeable pager with the pages titled "SD CARD" and "BIBLIO" and
 * shared OK, All and Cancel buttons, each click going to the fragment on the current page. The
 * static _MAIN_PATH is the folder the first tab browses, and Back walks it up one level at a time
 * until a fixed stop folder. _MULTI_MODE must be set before launch because it is handed to the
 * page adapter in onCreate. successEnd, set by OK or Cancel, chooses which exit animation onPause
 * plays.
 */
package paul.arian.fileselector;

import android.os.Bundle;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;

import box.media.audiator.adapter.Adapter_File_Pager;
import box.media.audiator.design.FileSwipeableViewPager;
import box.media.audiator.design.SlidingTabLayoutFile;
import box.media.audiator.mp3.volume.boost.music.pro.R;
import box.media.audiator.mp3.volume.boost.music.pro._INDEX_APPLICATION;

import java.io.File;

public class FileSelectionActivityTabbed extends AppCompatActivity implements View.OnClickListener
{
  private static final String TAG = "FileSelection";

  private static final int SETTING_RESULT_CODE = 4; 

  /**
   * The same extra key that FileTabThreeMediaFrg.ok uses to return the chosen files.
   */
  private static final String FILES_TO_UPLOAD = "upload";

  Button ok;
  Button cancel;
  Button all;
  Button New;
  Button storage;

  /**
   * Static and not reset in onCreate, so a new launch opens in the folder browsed last.
   */
  public static File _MAIN_PATH = Environment.getExternalStorageDirectory();
  public static Toolbar _TOOLBAR;
  public static FileSwipeableViewPager pager;

  private Adapter_File_Pager pageAdapter;
  SlidingTabLayoutFile tabs;
  CharSequence Titles[] = {"SD CARD", "BIBLIO"};

  /**
   * index and top stay 0 in this class, so moving up a folder scrolls the list back to its top.
   */
  int index = 0;
  int top = 0;

  boolean successEnd = false;

  public static FileSelectionActivityTabbed _THIS;
  public static boolean _MULTI_MODE = false;

  @Override
  protected void onPause()
  {
    // A finish through OK plays a different zoom-out than Cancel or Back, since successEnd is
    // false unless OK was pressed.
    if (successEnd) overridePendingTransition(R.anim.hold, R.anim.zoom_out_b_c);
    else overridePendingTransition(R.anim.hold, R.anim.zoom_out_b_r);
    super.onPause();
  }

  /**
   * Called when the activity is first created.
   */
  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    // Set before super.onCreate, so fragments restored during that call can already read it.
    _THIS = this;
    super.onCreate(savedInstanceState);
    _INDEX_APPLICATION._SHARED_PREFERENCER.exe_lng(this);
    this.setContentView(R.layout.file_activity_file_selection_index_tab);
    // The enter animation pairs with the exit animations in onPause, with R.anim.hold keeping the
    // other window still.
    overridePendingTransition(R.anim.zoom_in_b_r, R.anim.hold);

    ok = (Button)findViewById(R.id.ok);
    all = (Button)findViewById(R.id.all);
    cancel = (Button)findViewById(R.id.cancel);

    ok.setOnClickListener(this);
    all.setOnClickListener(this);
    cancel.setOnClickListener(this);

    // _MULTI_MODE is read only here, so changing it later does not affect a running picker.
    pageAdapter = new Adapter_File_Pager(getSupportFragmentManager(), Titles, _MULTI_MODE);
    pager = (FileSwipeableViewPager)findViewById(R.id.pager);
    pager.setAdapter(pageAdapter);

    pager.addOnPageChangeListener(pageChangeListener);
    pager.requestDisallowInterceptTouchEvent(false);

    tabs = (SlidingTabLayoutFile)findViewById(R.id.tabs);
    tabs.setDistributeEvenly(true);

    tabs.setCustomTabColorizer(new SlidingTabLayoutFile.TabColorizer()
    {
      @Override
      public int getIndicatorColor(int position)
      {
        return getResources().getColor(R.color.white);
      }
    });

    tabs.setViewPager(pager);
  }

  private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener()
  {
    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2)
    {}

    @Override
    public void onPageSelected(int newPosition)
    {}

    @Override
    public void onPageScrollStateChanged(int arg0)
    {}
  };

  @Override
  public void onBackPressed()
  {
    // Back means "up one folder" on the first page and "return to the first page" on the second.
    switch (pager.getCurrentItem())
    {
      case 0:

        FileTabOneSdcardFrg frg = (FileTabOneSdcardFrg)pageAdapter.getItem(0);

        try
        {

          // The stop folder is two levels above external storage: with storage at
          // /storage/emulated/0, Back finishes once the path has reached /storage. The check comes
          // before moving up, so the stop folder itself is shown once.
          if (_MAIN_PATH.equals(Environment.getExternalStorageDirectory().getParentFile().getParentFile()))
          {
            finish();
            break;
          }

          // Moves up one level, then reloads the lists for the new path.
          _MAIN_PATH = _MAIN_PATH.getParentFile();

          frg.loadLists();

          frg.directoryView.setSelectionFromTop(index, top);

        }

        catch (Throwable e)
        {
          // Any failure is only printed, and the activity stays open on the same folder.
          e.printStackTrace();
        }

        break;

      case 1:
        // Back on the second page returns to the first page instead of leaving.
        pager.setCurrentItem(0);

        break;
    }
  }

  @Override
  public void onClick(View v)
  {
    switch (pager.getCurrentItem())
    {

      case 0:

        FileTabOneSdcardFrg frgOne = (FileTabOneSdcardFrg)pageAdapter.getItem(0);

        switch (v.getId())
        {
          case R.id.ok:
            // Set before ok(), which may finish the activity, so onPause sees the right value.
            successEnd = true;
            frgOne.ok();
            break;
          case R.id.cancel:
            successEnd = false;
            finish();
            break;
          case R.id.all:
            if (frgOne.Switch == false)
            {
              // Rows below directoryList.size() are left alone: with 3 entries there and 8 rows in
              // all, only rows 3 to 7 are checked.
              for (int i = frgOne.directoryList.size(); i < frgOne.directoryView.getCount(); i++)
              frgOne.directoryView.setItemChecked(i, true);

              // The label flips to "none", and Switch records that the next press clears the
              // checks.
              all.setText(getString(R.string.none));
              frgOne.Switch = true;
            }
            else if (frgOne.Switch == true)
            {
              for (int i = frgOne.directoryList.size(); i < frgOne.directoryView.getCount(); i++)
              frgOne.directoryView.setItemChecked(i, false);

              all.setText(getString(R.string.all));
              frgOne.Switch = false;
            }
            break;
        }

        break;

      case 1:

        FileTabTwoMediaFrg frgTwo = (FileTabTwoMediaFrg)pageAdapter.getItem(1);

        switch (v.getId())
        {
          case R.id.ok:
            successEnd = true;
            frgTwo.ok();
            break;

          case R.id.cancel:
            successEnd = false;
            finish();
            break;

          case R.id.all:
            if (frgTwo.Switch == false)
            {
              // On this page every row is toggled, starting from row 0.
              for (int i = 0; i < frgTwo.listmusica.getCount(); i++)
              frgTwo.listmusica.setItemChecked(i, true);
              all.setText(getString(R.string.none));
              frgTwo.Switch = true;
            }
            else if (frgTwo.Switch == true)
            {
              for (int i = 0; i < frgTwo.listmusica.getCount(); i++)
              frgTwo.listmusica.setItemChecked(i, false);
              all.setText(getString(R.string.all));
              frgTwo.Switch = false;
            }
            break;
        }

        break;

      case 2:

        // Handles a third page whose fragment is a FileTabThreeMediaFrg.
        FileTabThreeMediaFrg frgThree = (FileTabThreeMediaFrg)pageAdapter.getItem(2);

        switch (v.getId())
        {

          case R.id.ok:
            successEnd = true;
            frgThree.ok();
            break;
          case R.id.cancel:
            successEnd = false;
            finish();
            break;
          case R.id.all:
            if (frgThree.Switch == false)
            {
              for (int i = 0; i < frgThree.listmusica.getCount(); i++)
              frgThree.listmusica.setItemChecked(i, true);
              all.setText(getString(R.string.none));
              frgThree.Switch = true;
            }
            else if (frgThree.Switch == true)
            {
              for (int i = 0; i < frgThree.listmusica.getCount(); i++)
              frgThree.listmusica.setItemChecked(i, false);
              all.setText(getString(R.string.all));
              frgThree.Switch = false;
            }
            break;
        }
        break;
    }
  }
}
