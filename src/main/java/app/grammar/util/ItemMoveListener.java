package app.grammar.util;

/**
 * Receives the source and target positions that ItemTouchCallback reports.
 */
public interface ItemMoveListener {
    /**
     * Called to notify about item being moved from fromPosition to toPosition.
     *
     * @param fromPosition The start position of the moved item.
     * @param toPosition The end position of the moved item.
     */
    public void onItemMoved(int fromPosition, int toPosition);

}
