/*
 * Shows the pending boost items held in the shared static list Musica._MSC_UNDONE as cards, each
 * with progress, boost level, a play marker and an inner two-page pager that reveals secondary
 * content when swiped. Rows can be reordered by dragging a handle, which swaps list entries and
 * their persisted ordre values, and can be highlighted through a position-keyed selection set.
 * Tapping a row opens the editor dialog, while its menu button offers removal, setting the file as
 * alarm, ringtone or notification sound, sharing, editing and playback. The static fields _THIS,
 * _FRG_INDEX, _SELECTED and mItemSwipedStates let the static ViewHolder reach the adapter and
 * fragment, and each new adapter overwrites them. While WorkerService._IS_RUNNING is set, row 0
 * cannot be dragged, moved or clicked, and no row reacts while the fragment's action mode is
 * active.
 */
package box.media.audiator.adapter;

import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.AppCompatSpinner;
import android.support.v7.widget.CardView;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import box.media.audiator.beans.Musica;
import box.media.audiator.design.ViewPagerHBS;
import box.media.audiator.diag.DialogEditor;
import box.media.audiator.diag.DialogPlayer;
import box.media.audiator.mp3.volume.boost.music.pro.Fragment_Booster_list;
import box.media.audiator.mp3.volume.boost.music.pro.R;
import box.media.audiator.mp3.volume.boost.music.pro._INDEX_ACTIVITY;
import box.media.audiator.mp3.volume.boost.music.pro._INDEX_APPLICATION;
import box.media.audiator.tools.BIBLIO;
import box.media.audiator.tools.class_trait;
import box.media.services.WorkerService;

import co.paulburke.android.itemtouchhelperdemo.helper.ItemTouchHelperAdapter;
import co.paulburke.android.itemtouchhelperdemo.helper.OnStartDragListener;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class CardViewDataAdapter_Boostor extends RecyclerView.Adapter<CardViewDataAdapter_Boostor.ViewHolder>
        implements ItemTouchHelperAdapter  {
    /**
     * Position of the row whose play button shows the "on" drawable; -1 means no row is marked,
     * and onClick's default branch moves it.
     */
    public static int _SELECTED = -1;
    /**
     * Most recently constructed adapter; the static ViewHolder calls remove and notify methods
     * through it.
     */
    public static CardViewDataAdapter_Boostor _THIS;
    /**
     * Set only by the fragment constructor, so after the no-argument constructor it still points
     * at whatever fragment was stored before.
     */
    public static Fragment_Booster_list _FRG_INDEX;



    /**
     * Null when built with the no-argument constructor, yet the handle's touch listener calls it,
     * so handle drags require the fragment constructor.
     */
    private final OnStartDragListener mDragStartListener;

    /**
     * The ordinal doubles as the inner pager's page index: 0 for primary, 1 for secondary, as used
     * by setCurrentItem in onBindViewHolder.
     */
    enum SwipedState {
        SHOWING_PRIMARY_CONTENT,
        SHOWING_SECONDARY_CONTENT
    }

    /**
     * One entry per row, looked up by adapter position and removed or swapped together with
     * Musica._MSC_UNDONE; it is static so the ViewHolder's page listener can write to it.
     */
    static List<SwipedState> mItemSwipedStates;


    /**
     * Holds a key for each selected position; a missing key reads as false, meaning unselected.
     */
    private SparseBooleanArray selectedItems;

    public CardViewDataAdapter_Boostor(Fragment_Booster_list _INDEX) {
        _THIS = this;
        _FRG_INDEX = _INDEX;

        // The fragment serves as the drag listener as well as the target for background checks.
        mDragStartListener = _INDEX;
        mItemSwipedStates = new ArrayList<>();
        selectedItems = new SparseBooleanArray();
        _STATER();



    }

    public CardViewDataAdapter_Boostor() {
        mDragStartListener = null;
        _THIS = this;
        mItemSwipedStates = new ArrayList<>();
        selectedItems = new SparseBooleanArray();
        _STATER();


    }

    /**
     * Resets the swipe states to one primary entry per pending item, so 3 items give [PRIMARY,
     * PRIMARY, PRIMARY].
     */
    public void _STATER() {
        mItemSwipedStates.clear();
        for (int i = 0; i < Musica._MSC_UNDONE.size(); i++) {
            mItemSwipedStates.add(i, SwipedState.SHOWING_PRIMARY_CONTENT);
        }

    }


    // Create new views (invoked by the layout manager)

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent,
                                         int viewType) {

        // Each new holder appends one more primary entry, so the list can grow longer than the
        // item count; lookups are by position, so only the leading entries matter for display.
        mItemSwipedStates.add(mItemSwipedStates.size(), SwipedState.SHOWING_PRIMARY_CONTENT);
        // create a new view and pass it to the View Holder
        return new ViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.cardview_row_boostor, parent, false));
    }

    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(final ViewHolder viewHolder,
                                 final int position) {

        // - get data from your itemsData at this position
        // - replace the contents of the view with that itemsData

        viewHolder.tv_name.setText(Musica._MSC_UNDONE.get(position).nameOld);

        // Only the row at _SELECTED gets the "on" play drawable, and every other row is reset to
        // "off" because holders are recycled.
        if (position == _SELECTED) {
            viewHolder.imgBtnPly.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_play_prp_ii_on, 0, 0);
        } else {
            viewHolder.imgBtnPly.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_play_prp_ii_off, 0, 0);
        }


        // If the state lookup is out of range, the exception is logged and binding goes on,
        // leaving the pager on whatever page the recycled view last showed.
        try {
            viewHolder.card.setCardBackgroundColor(selectedItems.get(position, false) ? ContextCompat.getColor(_INDEX_APPLICATION._CONTEXT, R.color.accent) : Color.WHITE);
            // A recycled holder may show another row's page, so the stored state for this position
            // is reapplied.
            viewHolder.pager.setCurrentItem(mItemSwipedStates.get(position).ordinal());
        } catch (Exception e) {
            e.printStackTrace();
        }


        viewHolder.pgrBar.setProgress(Musica._MSC_UNDONE.get(position).conf.progress);
        // Progress from 1 to 9 is zero-padded, so 5 becomes "05%", while 0 gives "0%" and 42 gives
        // "42%".
        viewHolder.tv_pgr.setText(Musica._MSC_UNDONE.get(position).conf.progress < 10 && Musica._MSC_UNDONE.get(position).conf.progress > 0 ? "0" + Musica._MSC_UNDONE.get(position).conf.progress + "%" : (Musica._MSC_UNDONE.get(position).conf.progress) + "%");
        // conf.vol indexes BIBLIO.BoostDis directly, so it must stay within that array's bounds.
        viewHolder.tv_boost.setText(BIBLIO.BoostDis[Musica._MSC_UNDONE.get(position).conf.vol]);

        // The listener is replaced on every bind and captures the position from that bind.
        viewHolder.handleView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                Log.e("Dragging", String.valueOf(event.getActionMasked()));
                switch (event.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN:
                        Log.e("Drag DOWN", "Called");
                        // A drag starts only when no action mode is active and the row is not the
                        // locked first row of a running worker.
                        if (!(WorkerService._IS_RUNNING && (position == 0)) && Fragment_Booster_list.actionMode == null)
                            mDragStartListener.onStartDrag(viewHolder);

                        break;
                    case MotionEvent.ACTION_UP:
                        Log.e("Drag UP", "Called");
                        // Release always reports the end of a drag to the listener, even when none
                        // was started.
                        mDragStartListener.onFinishDrag(viewHolder);
                        break;
                }

                // Returning true consumes every touch on the handle, so the handle does not pass
                // touches on to the card beneath it.
                return true;
            }
        });

    }

    // Return the size of your dataset (invoked by the layout manager)
    @Override
    public int getItemCount() {
        return Musica._MSC_UNDONE.size();
    }


    // Inner class to hold a reference to each item of RecyclerView
    public static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public TextView tv_name;
        public ProgressBar pgrBar;
        public TextView tv_pgr;
        public TextView tv_boost;
        public ImageButton imgBtnMenu;
        public ViewPagerHBS pager;
        public CardView card;
        public ImageView handleView;
        public AppCompatSpinner spinner_vol;
        public TextView tv_artist;
        Button imgBtnPly;
        ViewPagerAdapterSwiperItem adapter;


        public ViewHolder(View itemLayoutView) {
            super(itemLayoutView);


            tv_name = (TextView) itemLayoutView.findViewById(R.id.frg_tv_name);
            pgrBar = (ProgressBar) itemLayoutView.findViewById(R.id.frg_seek);
            tv_pgr = (TextView) itemLayoutView.findViewById(R.id.frg_tv_pgr);
            tv_boost = (TextView) itemLayoutView.findViewById(R.id.frg_tv_boost);
            imgBtnPly = (Button) itemLayoutView.findViewById(R.id.frg_ply_ply);
            imgBtnMenu = (ImageButton) itemLayoutView.findViewById(R.id.frg_ply_menu);
            pager = (ViewPagerHBS) itemLayoutView.findViewById(R.id.viewPager);
            card = (CardView) itemLayoutView.findViewById(R.id.primaryContentCardView);
            handleView = (ImageView) itemLayoutView.findViewById(R.id.handle);


            // Each row gets its own inner pager adapter, whose two pages match the two swipe
            // states.
            adapter = new ViewPagerAdapterSwiperItem();
            pager.setAdapter(adapter);
            pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                // Remembers the last page handled, so a repeated selection of the same page does
                // not write the state again.
                int previousPagePosition = 0;

                @Override
                public void onPageSelected(int pagePosition) {

                    if (pagePosition != previousPagePosition) {
                        switch (pagePosition) {
                            case 0:
                                try {
                                    // getAdapterPosition returns -1 for a holder that is no longer
                                    // bound to an item, and the resulting exception from set is
                                    // caught and logged.
                                    mItemSwipedStates.set(getAdapterPosition(), SwipedState.SHOWING_PRIMARY_CONTENT);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                                break;
                            case 1:
                                try {
                                    mItemSwipedStates.set(getAdapterPosition(), SwipedState.SHOWING_SECONDARY_CONTENT);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                break;
                        }
                        previousPagePosition = pagePosition;
                    }

                }

                // The page on which the user's current swipe began, or -1 when there is none.
                int swipeFrom = -1;

                @Override
                public void onPageScrollStateChanged(int state) {
                    // The page the swipe starts from is recorded at the start of a drag and
                    // cleared when the pager settles, which limits the jump in onPageScrolled to
                    // swipes that began on page 0.
                    if (state == ViewPager.SCROLL_STATE_DRAGGING) swipeFrom = pager.getCurrentItem();
                    if (state == ViewPager.SCROLL_STATE_IDLE) swipeFrom = -1;
                }

                @Override
                public void onPageScrolled(int pagePosition, float positionOffset, int positionOffsetPixels) {
                    // Once a swipe from the primary page passes 10% of the page, it jumps to the next
                    // page, so a short swipe is enough to reveal the secondary content. A swipe back
                    // is left to the pager.
                    if (swipeFrom == 0 && positionOffset >= 0.1) {
                        pager.setCurrentItem(pagePosition + 1, true);
                    }
                }
            });

            // All six views share onClick; the menu button opens the popup and every other view
            // takes the default branch, which opens the editor.
            imgBtnPly.setOnClickListener(this);
            imgBtnMenu.setOnClickListener(this);
            tv_name.setOnClickListener(this);
            tv_pgr.setOnClickListener(this);
            card.setOnClickListener(this);
            tv_boost.setOnClickListener(this);


        }

        // Opens the item menu or the editor dialog for the clicked row
        @Override
        public void onClick(View v) {
            Log.e("CardAdp", "A");

            // The same lock as for dragging: nothing happens during action mode, or on row 0 while
            // the worker runs.
            if (Fragment_Booster_list.actionMode == null && !(WorkerService._IS_RUNNING && (getAdapterPosition() == 0))) {

                // Any click clears the fragment's _MOVING flag before it is handled.
                Fragment_Booster_list._MOVING = false;
                int tmp = -1;
                switch (v.getId()) {

                    case R.id.frg_ply_menu:
                        Log.e("CardAdp", "B");
                        PopupMenu popup = new PopupMenu(_INDEX_ACTIVITY._THIS, imgBtnMenu);
                        popup.getMenuInflater().inflate(R.menu.prev, popup.getMenu());

                        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                            public boolean onMenuItemClick(MenuItem item) {
                                // Add data to the values object Using Column name
                                // as Key And Column data as value
                                ContentValues values = new ContentValues();
                                // The values are filled for every menu choice, but only the alarm,
                                // ringtone and notification cases pass them on, each after adding
                                // its own flag column.
                                values.put(MediaStore.MediaColumns.DATA, Musica._MSC_UNDONE.get(getAdapterPosition()).pathOld);
                                values.put(MediaStore.MediaColumns.TITLE, Musica._MSC_UNDONE.get(getAdapterPosition()).nameOld);
                                values.put(MediaStore.MediaColumns.MIME_TYPE, Musica._MSC_UNDONE.get(getAdapterPosition()).extOld);


                                switch (item.getItemId()) {
                                    case R.id.menu_prev_rm:
                                        // The persisted record is deleted first, while the item is
                                        // still in the list at this position; removeDataUiPart
                                        // then drops it from the list and from the swipe states.
                                        _THIS.removeDataDbPart(getAdapterPosition());
                                        _THIS.removeDataUiPart(getAdapterPosition());
                                        // After a removal the fragment is asked to recheck its
                                        // state, and a snackbar confirms it.
                                        _FRG_INDEX._BG_CHECK();
                                        class_trait.generateSnack(_INDEX_APPLICATION._CONTEXT.getString(R.string.STR_MENU_NOTIF_RM));
                                        break;
                                    case R.id.menu_play_alarm:
                                        values.put(MediaStore.Audio.Media.IS_ALARM, true);
                                        _SET_RINGTONE(RingtoneManager.TYPE_ALARM, values, getAdapterPosition());
                                        class_trait.generateSnack(_INDEX_APPLICATION._CONTEXT.getString(R.string.STR_MENU_NOTIF_ALARM));
                                        break;
                                    case R.id.menu_play_call:
                                        values.put(MediaStore.Audio.Media.IS_RINGTONE, true);
                                        _SET_RINGTONE(RingtoneManager.TYPE_RINGTONE, values, getAdapterPosition());
                                        class_trait.generateSnack(_INDEX_APPLICATION._CONTEXT.getString(R.string.STR_MENU_NOTIF_RINGTONE));
                                        break;
                                    case R.id.menu_play_notif:

                                        values.put(MediaStore.Audio.Media.IS_NOTIFICATION, true);
                                        _SET_RINGTONE(RingtoneManager.TYPE_NOTIFICATION, values, getAdapterPosition());
                                        class_trait.generateSnack(_INDEX_APPLICATION._CONTEXT.getString(R.string.STR_MENU_NOTIF_NOTIF));


                                        break;
                                    case R.id.menu_prev_share:

                                        Intent share = new Intent(Intent.ACTION_SEND);
                                        share.setType("audio/*");
                                        // The file at the item's pathOld is shared as a file URI
                                        // under the generic audio MIME type.
                                        share.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(Musica._MSC_UNDONE.get(getAdapterPosition()).pathOld)));

                                        _FRG_INDEX.startActivity(Intent.createChooser(share, _INDEX_APPLICATION._CONTEXT.getString(R.string.STR_MENU_PREV_SHARE_UNDONE)));

                                        break;

                                    case R.id.menu_prev_edit:


                                        DialogEditor.getInstance(getAdapterPosition()).show(_INDEX_ACTIVITY._THIS.getSupportFragmentManager(), "Dialog Fragment");


                                        break;
                                    case R.id.menu_prev_play:

                                        DialogPlayer.getInstance(Musica._MSC_UNDONE.get(getAdapterPosition()).pathOld).show(_INDEX_ACTIVITY._THIS.getSupportFragmentManager(), "Dialog Fragment");
                                        break;
                                }

                                return true;
                            }
                        });
                        popup.show();
                        break;
                    default:
                        // The previous and the new selected positions are both rebound, so the old
                        // row's button turns off and the new one turns on.
                        tmp = _SELECTED;
                        _SELECTED = getAdapterPosition();

                        _THIS.notifyItemChanged(tmp);
                        _THIS.notifyItemChanged(_SELECTED);

                        // Setup and show the editor dialog
                        DialogEditor.getInstance(_SELECTED).show(_INDEX_ACTIVITY._THIS.getSupportFragmentManager(), "Dialog Fragment");
                        break;
                }

            }
        }
    }


    /**
     * Inserts a MediaStore row for the file with the given values and makes it the default sound
     * for the RingtoneManager type.
     */
    public static void _SET_RINGTONE(int type, ContentValues values, int pos) {
        // Builds the MediaStore content URI for the storage volume of the item's path, inserts a
        // new audio row there with the given values, and sets that row as the system default for
        // the type.
        Uri uri = MediaStore.Audio.Media.getContentUriForPath(Musica._MSC_UNDONE.get(pos).pathOld);

        Uri newUri = _INDEX_ACTIVITY._THIS.getContentResolver().insert(uri, values);

        RingtoneManager.setActualDefaultRingtoneUri(_INDEX_ACTIVITY._THIS, type, newUri);
    }

    public void update(int position) {
        notifyItemChanged(position);
    }

    public void removeDataDbPart(int position) {
        Musica._MSC_UNDONE.get(position).delete();
    }

    public void removeDataUiPart(int position) {
        // The item and its swipe state go together, which keeps the two lists aligned by index.
        Musica._MSC_UNDONE.remove(position);
        mItemSwipedStates.remove(position);
        notifyItemRemoved(position);
        // Rebinds the rows from the removed position onward so that their captured positions, used
        // by the handle listeners, match their new indexes.
        notifyItemRangeChanged(position, Musica._MSC_UNDONE.size());
    }

    /**
     * Flips one position between selected and unselected and rebinds only that row so its card
     * color updates.
     */
    public void toggleSelection(int pos) {
        if (selectedItems.get(pos, false)) {
            selectedItems.delete(pos);
        } else {
            selectedItems.put(pos, true);
        }
        notifyItemChanged(pos);
    }

    /**
     * Selects the position only if it is not selected yet, so a repeated call does not rebind the
     * row.
     */
    public void toggleSelectionForceSelect(int pos) {
        if (!selectedItems.get(pos, false)) {
            selectedItems.put(pos, true);
            notifyItemChanged(pos);

        }
    }

    /**
     * Unselects the position only if it is selected, so it rebinds only when the state actually
     * changes.
     */
    public void toggleSelectionForceUnSelect(int pos) {
        if (selectedItems.get(pos, false)) {
            selectedItems.delete(pos);
            notifyItemChanged(pos);

        }
    }

    public void clearSelections() {
        selectedItems.clear();
        // Every row is rebound, because any row may have been highlighted.
        notifyDataSetChanged();
    }

    public int getSelectedItemCount() {
        return selectedItems.size();
    }

    /**
     * Returns the selected positions in ascending order, as SparseBooleanArray keeps its keys
     * sorted.
     */
    public List<Integer> getSelectedItems() {
        List<Integer> items =
                new ArrayList<Integer>(selectedItems.size());
        for (int i = 0; i < selectedItems.size(); i++) {
            items.add(selectedItems.keyAt(i));
        }
        return items;
    }


    @Override
    public void onItemDismiss(int position) {
        // A dismissal removes the item only from the in-memory list and the swipe states; unlike
        // the menu's remove, it does not call removeDataDbPart.
        Musica._MSC_UNDONE.remove(position);
        mItemSwipedStates.remove(position);
        notifyItemRemoved(position);
    }

    @Override
    public boolean onItemMove(int fromPosition, int toPosition) {
        // A move that touches row 0 while the worker runs is refused with false and changes
        // nothing.
        if (WorkerService._IS_RUNNING && (fromPosition == 0 || toPosition == 0)) {
            return false;
        }

        Collections.swap(Musica._MSC_UNDONE, fromPosition, toPosition);
        // The swipe states are swapped along with the items so that each row keeps its own page.
        Collections.swap(mItemSwipedStates, fromPosition, toPosition);

        // Swapping ordre after the list swap keeps each ordre value tied to its position: with A
        // (ordre 1) at position 1 and B (ordre 2) at position 2, the list swap puts B at 1 and A
        // at 2, and this exchange gives B ordre 1 and A ordre 2 before both are saved.
        int tmp = Musica._MSC_UNDONE.get(fromPosition).ordre;
        Musica._MSC_UNDONE.get(fromPosition).ordre = Musica._MSC_UNDONE.get(toPosition).ordre;
        Musica._MSC_UNDONE.get(toPosition).ordre = tmp;
        Musica._MSC_UNDONE.get(toPosition).saveUpdate();
        Musica._MSC_UNDONE.get(fromPosition).saveUpdate();
        // Animates the move only after both lists and the stored ordre values have been updated.
        notifyItemMoved(fromPosition, toPosition);
        return true;
    }

    @Override
    public void onItemDrawed() {


    }
}
