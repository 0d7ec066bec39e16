/*
 * Keeps the finished items from getAllDone in done, a list the ArrayAdapter shows directly, and
 * _UPDATE_UI refills that same list and tells the adapter. onCreate builds the adapter and loads
 * the data before onCreateView attaches it to the ListView, so the list is filled when it first
 * appears. With CHOICE_MODE_MULTIPLE_MODAL a long press opens the action mode; its remove item
 * deletes each checked item's database row and output file, then reloads the list from the
 * database. _THIS and actionMode are static, so other code can reload the list or close the mode.
 */
package box.media.audiator.mp3.volume.boost.music.pro;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.SparseBooleanArray;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import box.media.audiator.beans.Musica;
import box.media.audiator.diag.DialogPlayer;
import box.media.audiator.tools.BIBLIO;

import java.io.File;
import java.util.ArrayList;

/**
 * Output tab: the boosted files (done rows). A tap plays one; a long press starts an action mode
 * that deletes the chosen rows with their files.
 */
public class Fragment_Booster_listResultor extends Fragment {

    /**
     * Set to the last instance whose onCreate ran.
     */
    public static Fragment_Booster_listResultor _THIS;
    public static ActionMode actionMode;
    /**
     * Always this same list object: _UPDATE_UI empties and refills it, so the adapter never has to
     * be given a new list.
     */
    private ArrayList<Musica> done = new ArrayList<Musica>();
    private ArrayAdapter<Musica> adapter;
    private ListView listView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        _THIS = this;
        // The adapter is built on the application context, with the name view as the text field of
        // each row.
        adapter = new ArrayAdapter<Musica>(_INDEX_APPLICATION._CONTEXT, R.layout.row_output, R.id.frg_tv_name, done) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // The parent inflates row_output and fills the name view with the item's text,
                // which the lines below overwrite.
                View row = super.getView(position, convertView, parent);
                // The name shows the input name without its extension, and the second text shows
                // the error string for a failed run (state below 0), otherwise the BoostDis label
                // at the item's vol index.
                Musica m = getItem(position);
                ((TextView) row.findViewById(R.id.frg_tv_name)).setText(m.nameOld);
                ((TextView) row.findViewById(R.id.frg_tv_boost)).setText(m.state < 0 ? getString(R.string.not_op_error) : BIBLIO.BoostDis[m.conf.vol]);
                return row;
            }
        };
        // Loading in onCreate fills the list before any view is created.
        _UPDATE_UI();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_booster_list_resultor, container, false);
        listView = (ListView) rootView.findViewById(R.id.list);
        // The ListView shows this view in its place while the list is empty.
        listView.setEmptyView(rootView.findViewById(R.id.empty));
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Plays the boosted output file, pathNew, in a dialog.
                DialogPlayer.getInstance(done.get(position).pathNew).show(getActivity().getSupportFragmentManager(), "Dialog Fragment");
            }
        });
        // A long press opens the action mode; while it is open, taps check rows and no item click
        // is sent.
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE_MODAL);
        listView.setMultiChoiceModeListener(new AbsListView.MultiChoiceModeListener() {
            @Override
            public void onItemCheckedStateChanged(ActionMode mode, int position, long id, boolean checked) {
                mode.setTitle(String.valueOf(listView.getCheckedItemCount()));
            }

            @Override
            public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                // Kept so that actionModeExit can close the mode from outside.
                actionMode = mode;
                mode.getMenuInflater().inflate(R.menu.selection, menu);
                return true;
            }

            @Override
            public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                return false;
            }

            @Override
            public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.menu_sel_rm:
                        // The sparse array can hold rows that were unchecked, with value false, so
                        // each value is tested. done does not change inside the loop, so the
                        // positions stay valid until _UPDATE_UI reloads it.
                        SparseBooleanArray checked = listView.getCheckedItemPositions();
                        for (int i = 0; i < checked.size(); i++) {
                            if (checked.valueAt(i)) {
                                Musica m = done.get(checked.keyAt(i));
                                m.delete();
                                // File.delete returns false without an exception when the file is
                                // already gone.
                                new File(m.pathNew).delete();
                            }
                        }
                        mode.finish();
                        // Reloads from the database, so the removed rows disappear from the list.
                        _UPDATE_UI();
                        break;
                    case R.id.menu_sel_all:
                    case R.id.menu_sel_none:
                        for (int i = 0; i < done.size(); i++) {
                            // One loop serves both items: true for select all, false for select
                            // none; each change updates the title through
                            // onItemCheckedStateChanged.
                            listView.setItemChecked(i, item.getItemId() == R.id.menu_sel_all);
                        }
                        break;
                }
                return true;
            }

            @Override
            public void onDestroyActionMode(ActionMode mode) {
                // Cleared so that actionModeExit does not finish a mode that is already closed.
                actionMode = null;
            }
        });
        return rootView;
    }

    /**
     * Reloads the done rows from the database.
     */
    public void _UPDATE_UI() {
        done.clear();
        done.addAll(Musica.list(_INDEX_APPLICATION._DATA_BASER.getAllDone()));
        // Redraws the rows from the refilled list.
        adapter.notifyDataSetChanged();
    }

    public static void actionModeExit() {
        // Does nothing when no action mode is open.
        if (actionMode != null) actionMode.finish();
    }
}
