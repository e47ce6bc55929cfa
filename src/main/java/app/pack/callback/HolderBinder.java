package app.pack.callback;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Binds data into a RecyclerView.ViewHolder view holder that the caller supplies.
 */
public interface HolderBinder {

    void bindHolder(RecyclerView.ViewHolder viewHolder);

}
