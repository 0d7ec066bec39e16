package co.paulburke.android.itemtouchhelperdemo.helper;

import android.support.v7.widget.RecyclerView;

/**
 * Told when a row's drag handle is pressed and released.
 */
public interface OnStartDragListener {

    void onStartDrag(RecyclerView.ViewHolder viewHolder);

    void onFinishDrag(RecyclerView.ViewHolder viewHolder);
}
