/*
 * Fills the static queue from the database the first time the view is built, and shows it in a
 * RecyclerView whose adapter moves and removes rows in that same list. A touch listener sends taps
 * and long presses through a GestureDetector to select(), and _MOVING keeps a press on a drag
 * handle from also opening the selection. The start button starts WorkerService or, while it runs,
 * sets _INDEX_JNI._INTERRUPT_JAVA so that the engine stops; the handler, built on the main looper,
 * turns the service's messages into row, button and notification updates. handler, actionMode and
 * _MOVING are static, so the service and other screens can reach them while this view exists.
 */
package box.media.audiator.mp3.volume.boost.music.pro;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.view.ActionMode;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import box.media.audiator.adapter.CardViewDataAdapter_Boostor;
import box.media.audiator.beans.Musica;
import box.media.audiator.jni._INDEX_JNI;
import box.media.audiator.tools.class_trait;
import box.media.services.WorkerService;

import co.paulburke.android.itemtouchhelperdemo.helper.OnStartDragListener;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import paul.arian.fileselector.FileSelectionActivityTabbed;

/**
 * Boost tab: the queue (Musica._MSC_UNDONE), its add and start/stop buttons, drag to reorder and an
 * action mode to select and remove rows. handler takes WorkerService's messages: 0 progress tick,
 * 1 head item done, 2 running state changed, 3 all done.
 */
public class Fragment_Booster_list extends Fragment implements OnStartDragListener, View.OnClickListener {

    /**
     * Request code of the file picker, matched in onActivityResult.
     */
    private static final int FILES_RESULT_CODE = 1;
    /**
     * Null until the first onCreateView, which creates it; each later onCreateView replaces it
     * with a handler tied to the new views.
     */
    public static Handler handler;
    /**
     * Set only while the selection action mode is open; select() and actionModeExit test it, and
     * onDestroyActionMode sets it back to null.
     */
    public static ActionMode actionMode;
    /**
     * True from a press on a row's drag handle to the next touch, so that it starts no selection.
     */
    public static boolean _MOVING = false;

    private CardViewDataAdapter_Boostor adapter;
    private RecyclerView recyclerView;
    private ItemTouchHelper touchHelper;
    private View empty;
    private Button start;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_booster_list, container, false);
        // Loads only when the queue is empty, so a view that is built again keeps the in-memory
        // queue with its order and progress.
        if (Musica._MSC_UNDONE.isEmpty()) {
            Musica._MSC_UNDONE.addAll(Musica.list(_INDEX_APPLICATION._DATA_BASER.getAllUnDone()));
        }
        empty = rootView.findViewById(R.id.empty);
        start = (Button) rootView.findViewById(R.id.start);
        start.setOnClickListener(this);
        rootView.findViewById(R.id.add).setOnClickListener(this);

        recyclerView = (RecyclerView) rootView.findViewById(R.id.list);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()) {
            @Override
            public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
                // WorkerService removes the head item on its own thread, then sends message 1; a
                // layout in between finds a row fewer than announced, and message 1 redoes it.
                try {
                    super.onLayoutChildren(recycler, state);
                } catch (IndexOutOfBoundsException e) {
                    Log.e("Fragment_Booster_list", "layout during a queue change", e);
                }
            }
        });
        adapter = new CardViewDataAdapter_Boostor(this);
        recyclerView.setAdapter(adapter);
        touchHelper = new ItemTouchHelper(new ItemTouchHelper.Callback() {
            @Override
            public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
                // Rows move up and down only; the swipe flags are 0, so no swipe gesture removes a
                // row.
                return makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN, 0);
            }

            @Override
            public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder from, RecyclerView.ViewHolder to) {
                // The adapter moves the item, and its result tells the helper whether the move was
                // done.
                return adapter.onItemMove(from.getAdapterPosition(), to.getAdapterPosition());
            }

            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
                adapter.onItemDismiss(viewHolder.getAdapterPosition());
            }

            // Rows are dragged by their handle only (onStartDrag).
            @Override
            public boolean isLongPressDragEnabled() {
                return false;
            }

            @Override
            public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
                super.clearView(recyclerView, viewHolder);
                // Runs after the helper has reset the dragged row's view, so the adapter acts only
                // once the drag is over.
                adapter.onItemDrawed();
            }
        });
        touchHelper.attachToRecyclerView(recyclerView);

        // A long press starts the selection; in action mode a tap toggles the row.
        final GestureDetector gestures = new GestureDetector(getActivity(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // Taps count only in action mode, so outside it they reach the rows as usual.
                return actionMode != null;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                // While a drag handle is held, a long press must not start a selection.
                if (!_MOVING) select(e);
            }
        });
        recyclerView.addOnItemTouchListener(new RecyclerView.SimpleOnItemTouchListener() {
            @Override
            public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
                // Each new touch clears the flag before the detector sees the event, so a flag
                // left by an earlier drag does not block this gesture.
                if (e.getActionMasked() == MotionEvent.ACTION_DOWN) _MOVING = false;
                // In action mode a tap toggles the row under it and the touch is consumed, so the
                // row gets no click of its own.
                if (gestures.onTouchEvent(e)) {
                    select(e);
                    return true;
                }
                return false;
            }
        });

        // Runs on the main looper, so messages sent from the service's thread can change views.
        handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 0:
                        // The head of the queue is the item being boosted, so only row 0 takes the
                        // progress and is redrawn; with 5 tasks, the second at 40%, the
                        // notification reads "2/5 : 40%".
                        if (!Musica._MSC_UNDONE.isEmpty()) {
                            Musica._MSC_UNDONE.get(0).conf.progress = _INDEX_JNI._PROGRESS;
                            adapter.update(0);
                            class_trait.updateNotification(_INDEX_APPLICATION._CONTEXT, WorkerService._OP_NUM + "/" + WorkerService._OP_TOT + " : " + _INDEX_JNI._PROGRESS + "%");
                        }
                        break;
                    case 1:
                        refresh();
                        break;
                    case 2:
                        start.setText(WorkerService._IS_RUNNING ? R.string.stop : R.string.start);
                        break;
                    case 3:
                        // The message text is the finish string, the task total and the tasks
                        // string, for example "<finish> 5 <tasks>".
                        class_trait.generateSnack(_INDEX_APPLICATION._CONTEXT.getString(R.string.not_op_finish) + " " + WorkerService._OP_TOT + " " + _INDEX_APPLICATION._CONTEXT.getString(R.string.not_op_tasks));
                        _INDEX_ACTIVITY._THIS._NAV(1);
                        break;
                }
            }
        };
        // Sets the button label from the service's current state as soon as the view exists, so a
        // view built during a run shows stop.
        handler.sendEmptyMessage(2);
        _BG_CHECK();
        return rootView;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.add:
                FileSelectionActivityTabbed._MULTI_MODE = true;
                startActivityForResult(new Intent(getActivity(), FileSelectionActivityTabbed.class), FILES_RESULT_CODE);
                break;
            case R.id.start:
                if (WorkerService._IS_RUNNING) {
                    // Only sets the flag that the engine checks; the label changes when the
                    // service sends message 2.
                    _INDEX_JNI._INTERRUPT_JAVA = 1;
                } else if (!Musica._MSC_UNDONE.isEmpty()) {
                    WorkerService.getInstance().startActionBoost(getActivity(), "");
                }
                break;
        }
    }

    /**
     * The files chosen in FileSelectionActivityTabbed join the end of the queue.
     */
    @Override
    @SuppressWarnings("unchecked")
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == FILES_RESULT_CODE && resultCode == Activity.RESULT_OK && data != null) {
            // Each file gets its database row first, so its _id is set before it joins the end of
            // the queue.
            for (File file : (ArrayList<File>) data.getSerializableExtra("upload")) {
                Musica m = new Musica(file);
                m._id = _INDEX_APPLICATION._DATA_BASER.new_musica(m);
                Musica._MSC_UNDONE.add(m);
            }
            refresh();
        }
    }

    /**
     * Redraws every row after _MSC_UNDONE changed.
     */
    private void refresh() {
        adapter._STATER();
        adapter.notifyDataSetChanged();
        _BG_CHECK();
    }

    public void _BG_CHECK() {
        // The empty placeholder shows exactly when the queue has no items.
        empty.setVisibility(Musica._MSC_UNDONE.isEmpty() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onStartDrag(RecyclerView.ViewHolder viewHolder) {
        // Set before the drag starts, so that a long press held during the drag does not open a
        // selection.
        _MOVING = true;
        touchHelper.startDrag(viewHolder);
    }

    @Override
    public void onFinishDrag(RecyclerView.ViewHolder viewHolder) {
        _MOVING = false;
    }

    /**
     * Starts the action mode if needed and toggles the row under the touch; the head row is left
     * alone while it is being boosted.
     */
    private void select(MotionEvent e) {
        View child = recyclerView.findChildViewUnder(e.getX(), e.getY());
        // No child is found when the touch falls between rows or below the last one.
        int position = child == null ? RecyclerView.NO_POSITION : recyclerView.getChildAdapterPosition(child);
        if (position == RecyclerView.NO_POSITION || (WorkerService._IS_RUNNING && position == 0)) return;
        if (actionMode == null) {
            // The first selected row opens the mode; later ones only toggle their row.
            actionMode = ((AppCompatActivity) getActivity()).startSupportActionMode(actionModeCallback);
        }
        adapter.toggleSelection(position);
        actionMode.setTitle(String.valueOf(adapter.getSelectedItemCount()));
    }

    public static void actionModeExit() {
        // Does nothing when no action mode is open.
        if (actionMode != null) actionMode.finish();
    }

    private ActionMode.Callback actionModeCallback = new ActionMode.Callback() {
        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            mode.getMenuInflater().inflate(R.menu.selection, menu);
            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            // The menu does not change after it is made.
            return false;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            switch (item.getItemId()) {
                case R.id.menu_sel_rm:
                    List<Integer> selected = adapter.getSelectedItems();
                    // From the last row up, so that the positions still to remove do not shift.
                    for (int i = selected.size() - 1; i >= 0; i--) {
                        // Each position is taken out of the database and then out of the shown
                        // list, at the same index.
                        adapter.removeDataDbPart(selected.get(i));
                        adapter.removeDataUiPart(selected.get(i));
                    }
                    // Finishing the mode runs onDestroyActionMode, which clears the selection and
                    // actionMode.
                    mode.finish();
                    _BG_CHECK();
                    break;
                case R.id.menu_sel_all:
                    // Starts at row 1 while the service runs, so "all" never selects the item
                    // being boosted, just as select() leaves it.
                    for (int i = WorkerService._IS_RUNNING ? 1 : 0; i < Musica._MSC_UNDONE.size(); i++) {
                        adapter.toggleSelectionForceSelect(i);
                    }
                    break;
                case R.id.menu_sel_none:
                    // Unselecting covers every row, row 0 included.
                    for (int i = 0; i < Musica._MSC_UNDONE.size(); i++) {
                        adapter.toggleSelectionForceUnSelect(i);
                    }
                    break;
            }
            // Guarded because remove has finished the mode, after which actionMode can be null.
            if (actionMode != null) actionMode.setTitle(String.valueOf(adapter.getSelectedItemCount()));
            return true;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            actionMode = null;
            // The selection ends with the mode, so no row stays marked after it closes.
            adapter.clearSelections();
        }
    };
}
