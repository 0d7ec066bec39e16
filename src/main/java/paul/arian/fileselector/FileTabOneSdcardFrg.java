/*
 * Lists one folder of the SD card in a single list view: its subfolders come first, then its audio
 * files. A tap on a folder row makes that folder the current one and lists again, and ok() sends
 * back the checked file rows. The current folder is the static
 * FileSelectionActivityTabbed._MAIN_PATH, so every instance and the host activity share it.
 * onCreateView must run before loadLists or ok, since it sets _INDEX, path and directoryView,
 * which both of them use.
 */
package paul.arian.fileselector;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import box.media.audiator.mp3.volume.boost.music.pro.R;
import box.media.audiator.mp3.volume.boost.music.pro._INDEX_APPLICATION;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * SD card tab: the folders of FileSelectionActivityTabbed._MAIN_PATH, then its audio files. A tap
 * on a folder enters it; checked files are returned under the "upload" extra.
 */
public class FileTabOneSdcardFrg extends Fragment
{
  private static final String FILES_TO_UPLOAD = "upload";

  /**
   * The host activity, set in onCreateView. loadLists and ok use it for the all button, the result
   * and finish.
   */
  FileSelectionActivityTabbed _INDEX;
  TextView path;
  public ListView directoryView;
  /**
   * Row positions 0 to directoryList.size()-1 are these folders. Later rows index fileList, offset
   * by this size.
   */
  public ArrayList<File> directoryList = new ArrayList<File>();
  private ArrayList<File> fileList = new ArrayList<File>();
  Boolean Switch = false;
  private boolean multiMode = false;

  /**
   * The framework rebuilds a fragment through this no-argument constructor, and multiMode then
   * comes back from the arguments.
   */
  public FileTabOneSdcardFrg() {}

  /**
   * multiMode is also kept in the arguments, which a fragment recreated by the framework gets back.
   */
  public FileTabOneSdcardFrg(boolean multiMode)
  {
    this.multiMode = multiMode;
    Bundle args = new Bundle();
    args.putBoolean("multiMode", multiMode);
    setArguments(args);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
  {
    _INDEX = (FileSelectionActivityTabbed)getActivity();
    if (getArguments() != null) multiMode = getArguments().getBoolean("multiMode");
    View view = inflater.inflate(R.layout.file_tab_three_video, container, false);
    // The search box of this layout is hidden, because this tab filters nothing.
    view.findViewById(R.id.mediaSearch).setVisibility(View.GONE);
    path = (TextView)view.findViewById(R.id.folderpath);
    directoryView = (ListView)view.findViewById(R.id.directorySelectionList);
    directoryView.setChoiceMode(multiMode ? ListView.CHOICE_MODE_MULTIPLE : ListView.CHOICE_MODE_SINGLE);
    directoryView.setOnItemClickListener(new AdapterView.OnItemClickListener()
    {
      @Override
      public void onItemClick(AdapterView<?> parent, View v, int position, long id)
      {
        // Only folder rows navigate. A tap on a file row is left to the list's own choice mode,
        // which toggles its check.
        if (position < directoryList.size())
        {
          FileSelectionActivityTabbed._MAIN_PATH = directoryList.get(position);
          loadLists();
        }
      }
    });
    loadLists();
    return view;
  }

  /**
   * Lists _MAIN_PATH: its folders, then its files whose extension is in _EXT_AUDIO, each sorted
   * by name; hidden entries are left out.
   */
  public void loadLists()
  {
    directoryList = new ArrayList<File>();
    fileList = new ArrayList<File>();
    File[] files = FileSelectionActivityTabbed._MAIN_PATH.listFiles();
    if (files != null)
    {
      Arrays.sort(files);
      for (File file : files)
      {
        String name = file.getName();
        // Names starting with a dot are skipped. If a name has no dot, lastIndexOf gives -1, so
        // the whole name is tested as its extension; "Song.MP3" gives "mp3".
        if (name.startsWith(".")) continue;
        if (file.isDirectory()) directoryList.add(file);
        else if (_INDEX_APPLICATION._EXT_AUDIO.contains(name.substring(name.lastIndexOf('.') + 1).toLowerCase())) fileList.add(file);
      }
    }
    ArrayList<String> names = new ArrayList<String>();
    // The trailing separator marks folder rows, e.g. "Music/", and the tests look rows up by that
    // text.
    for (File dir : directoryList) names.add(dir.getName() + File.separator);
    for (File file : fileList) names.add(file.getName());
    path.setText(FileSelectionActivityTabbed._MAIN_PATH.getPath());
    directoryView.setAdapter(new ArrayAdapter<String>(_INDEX, android.R.layout.simple_list_item_multiple_choice, names));
    // Each listing resets Switch and the all button's label. The button is shown only in multi
    // mode, and INVISIBLE keeps its space in the layout.
    Switch = false;
    _INDEX.all.setText(R.string.all);
    _INDEX.all.setVisibility(multiMode ? View.VISIBLE : View.INVISIBLE);
  }

  public void ok()
  {
    ArrayList<File> resultFileList = new ArrayList<File>();
    // Starts at the first file row, so checked folder rows are ignored. With 2 folders and 3
    // files, positions 2 to 4 map to fileList 0 to 2.
    for (int i = directoryList.size(); i < directoryView.getCount(); i++)
    {
      if (directoryView.isItemChecked(i)) resultFileList.add(fileList.get(i - directoryList.size()));
    }
    // The launching intent is reused as the result. The list goes in as a Serializable extra,
    // since ArrayList and File are both Serializable.
    Intent result = _INDEX.getIntent();
    result.putExtra(FILES_TO_UPLOAD, resultFileList);
    _INDEX.setResult(Activity.RESULT_OK, result);
    _INDEX.finish();
  }
}
