package app.grammar.util;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Every view holder is cast to ItemTouchViewHolder below, so a holder that does not implement it
 * throws ClassCastException.
 */
public class ItemTouchCallback extends ItemTouchHelper.Callback {

    public final ItemMoveListener moveListener;

    public ItemTouchCallback(ItemMoveListener moveListener) {
        this.moveListener = moveListener;
    }

    /**
     * Movement flags: up and down for dragging, start and end for swiping.
     *
     * @param recyclerView RecyclerView that item belongs to
     * @param viewHolder ViewHolder holding the item
     * @return Movement flags for this item
     */
    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        return makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN, ItemTouchHelper.START | ItemTouchHelper.END);
    }

    /**
     * Reports the move of an item to the listener.
     *
     * @param recyclerView RecyclerView the view belongs to
     * @param source Source ViewHolder
     * @param target Target ViewHolder
     * @return always true
     */
    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
        // The listener gets both positions, and true is returned no matter what it does.
        moveListener.onItemMoved(source.getAdapterPosition(), target.getAdapterPosition());

        return true;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int i) {
    }

    /**
     * Notifies the view holder when a non-idle action state is set for it.
     *
     * @param viewHolder  The ViewHolder of the item.
     * @param actionState The new action state.
     */
    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        // Only a non-zero state reaches the holder, and the holder is notified before the
        // superclass runs.
        if(actionState != ItemTouchHelper.ACTION_STATE_IDLE){
            ((ItemTouchViewHolder) viewHolder).onItemSelected();
        }
        super.onSelectedChanged(viewHolder, actionState);
    }

    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // The superclass runs first, and the holder is notified after it.
        super.clearView(recyclerView, viewHolder);
        ((ItemTouchViewHolder) viewHolder).onItemCleared();
    }

    @Override
    public boolean isLongPressDragEnabled() {
        return false;
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        return true;
    }
}
