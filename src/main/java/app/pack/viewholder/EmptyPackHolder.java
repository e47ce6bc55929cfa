/*
 * Holds a row that has nothing to bind beyond its item view.
 */
package app.pack.viewholder;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class EmptyPackHolder extends RecyclerView.ViewHolder {

    public EmptyPackHolder(View itemView) {
        super(itemView);
    }

}
