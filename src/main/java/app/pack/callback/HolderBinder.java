package app.pack.callback;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Binds data into a RecyclerView.b0 view holder that the caller supplies.
 */
public interface HolderBinder {

    void bindHolder(RecyclerView.b0 viewHolder);

}
