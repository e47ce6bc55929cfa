package app.grammar.util;

/**
 * ItemTouchCallback casts every view holder to this type, so the holders must implement it.
 */
public interface ItemTouchViewHolder {
    /**
     * Called when the touch interaction with the item is cleared.
     */
    public void onItemCleared();

    /**
     * Called when the item enters an active drag or swipe state.
     */
    public void onItemSelected();
}
