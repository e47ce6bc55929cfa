package app.pack.callback;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Starts dragging the row of the given view holder.
 */
public interface HolderBinder {

    void startDrag(RecyclerView.ViewHolder viewHolder);

}
