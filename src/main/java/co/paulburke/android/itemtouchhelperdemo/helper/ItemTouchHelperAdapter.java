package co.paulburke.android.itemtouchhelperdemo.helper;

/**
 * What an ItemTouchHelper callback tells the adapter of a list whose rows can be dragged.
 */
public interface ItemTouchHelperAdapter {

    boolean onItemMove(int fromPosition, int toPosition);

    void onItemDismiss(int position);

    void onItemDrawed();
}
