/*
 * One page of the picker, listing videos from UtilitiesMedia.listOfVideos. A search box filters
 * the adapter, and ok() returns the checked files to the hosting FileSelectionActivityTabbed and
 * finishes it. multiMode, kept in the fragment's arguments, decides single or multiple choice and
 * whether the activity's All button shows. The static _FILE_MUSICA_LIST_VIDEO is refilled with the
 * full loaded list on each load.
 */
package paul.arian.fileselector;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import box.media.audiator.beans.Musica;
import box.media.audiator.mp3.volume.boost.music.pro.R;
import box.media.audiator.mp3.volume.boost.music.pro._INDEX_APPLICATION;
import box.media.audiator.tools.UtilitiesMedia;
import box.media.audiator.tools.class_trait;

import java.io.File;
import java.util.ArrayList;

public class FileTabThreeMediaFrg extends Fragment
{
  private static final String TAG = "FileSelection";

  private static final String FILES_TO_UPLOAD = "upload";

  FileSelectionActivityTabbed _INDEX;

  TextView path;
  public ListView listmusica;
  public EditText mediaSearch;

  public CustomListMediaStoreVideo musicAdapter;

  /**
   * Static, so it is shared by all instances and cleared and refilled by each loadLists.
   */
  public static ArrayList<Musica> _FILE_MUSICA_LIST_VIDEO = new ArrayList<Musica>();

  private ArrayList<String> musicaNames = new ArrayList<String>();

  String primary_sd;
  String secondary_sd;

  Button storage;
  Button New;

  int index = 0;
  int top = 0;

  private ArrayList<File> resultFileList;

  /**
   * Read and toggled by the activity's All button to decide between checking and unchecking every
   * row.
   */
  Boolean Switch = false;
  Boolean switcher = false;
  private boolean multiMode = false;

  FileTabThreeMediaFrg _THIS;

  public FileTabThreeMediaFrg() {}

  /**
   * The framework recreates fragments through the empty constructor, so multiMode is also kept in
   * the arguments, which onCreate reads back.
   */
  public FileTabThreeMediaFrg(boolean multiMode)
  {
    this.multiMode = multiMode;
    Bundle args = new Bundle();
    args.putBoolean("multiMode", multiMode);
    setArguments(args);
  }

  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    // The arguments win over the field, so a recreated fragment keeps the mode set at
    // construction.
    if (getArguments() != null) multiMode = getArguments().getBoolean("multiMode");

    // The host must be a FileSelectionActivityTabbed, or this cast throws.
    _INDEX = (FileSelectionActivityTabbed)getActivity();
    _THIS = this;
  }

  @Override
  public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState)
  {

    View view = inflater.inflate(R.layout.file_tab_three_video, container, false);

    path = (TextView)view.findViewById(R.id.folderpath);

    mediaSearch = (EditText)view.findViewById(R.id.mediaSearch);
    mediaSearch.addTextChangedListener(new TextWatcher()
    {
      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count)
      {
      }

      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after)
      {
      }

      @Override
      public void afterTextChanged(Editable s)
      {
        // Every edit filters again with the whole current text.
        setSearchResult(mediaSearch.getText().toString());
      }
    });

    listmusica = (ListView)view.findViewById(R.id.directorySelectionList);

    try
    {
      // If loading fails, a snack is shown and the activity finishes, but uiUpdate still runs on
      // the returned view.
      loadLists();
    }
    catch (Exception e)
    {
      class_trait.generateSnack(_INDEX_APPLICATION._CONTEXT.getString(R.string.not_file_inv));
      _INDEX.finish();
    }

    uiUpdate();

    return view;
  }

  public void setSearchResult(String str)
  {
    musicAdapter.filtre(str);
  }

  private void loadLists()
  {
    // ok() reads the rows shown by the adapter, which a search narrows.
    ArrayList<Musica> tempDirectoryList = listMedia();
    musicaNames = new ArrayList<>();
    _FILE_MUSICA_LIST_VIDEO.clear();
    for (Musica musica : tempDirectoryList)
    {
      _FILE_MUSICA_LIST_VIDEO.add(musica);
      musicaNames.add(musica.nameOld);
    }
    // The adapter is given tempDirectoryList, a different list object from the static one filled
    // above.
    musicAdapter = new CustomListMediaStoreVideo(_INDEX, tempDirectoryList);
    listmusica.setAdapter(musicAdapter);
  }

  ArrayList<Musica> listMedia()
  {
    return UtilitiesMedia.listOfVideos(_INDEX);
  }

  public void ok()
  {
    Log.d(TAG, "Upload clicked, finishing activity");

    resultFileList = new ArrayList<File>();

    // Index i addresses the rows the list currently shows, so getItem(i) yields the matching
    // Musica even after a search.
    for (int i = 0; i < listmusica.getCount(); i++)
    {
      if (listmusica.isItemChecked(i)) resultFileList.add(new File(musicAdapter.getItem(i).pathOld));
    }

    // With nothing checked, the activity finishes without setResult, so the caller gets the
    // default RESULT_CANCELED.
    if (resultFileList.isEmpty())
    {
      _INDEX.finish();
      return;
    }

    // The launching intent is reused as the result, with the ArrayList of File added under
    // "upload".
    Intent result = _INDEX.getIntent();
    result.putExtra(FILES_TO_UPLOAD, resultFileList);
    _INDEX.setResult(Activity.RESULT_OK, result);

    _INDEX.finish();

  }

  public void uiUpdate()
  {
    if (multiMode)
    {
      _INDEX.all.setVisibility(View.VISIBLE);
      listmusica.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
    }
    else
    {
      // INVISIBLE rather than GONE keeps the button's space in the layout.
      _INDEX.all.setVisibility(View.INVISIBLE);
      listmusica.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
    }
  }
}
