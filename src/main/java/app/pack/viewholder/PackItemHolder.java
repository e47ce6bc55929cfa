/*
 * Caches a pack row's views, including a drag handle, and sends both row taps and item-touch
 * selection to one ClickListener. Because onItemSelected calls the same listener as a tap,
 * selecting a row through the touch helper acts like tapping it, while clearing the selection does
 * nothing.
 */
package app.pack.viewholder;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import bc.leg.R;

import app.grammar.util.ItemTouchViewHolder;

public class PackItemHolder extends RecyclerView.ViewHolder implements ItemTouchViewHolder {

    public ClickListener clickListener;

    public RelativeLayout rootLayout;
    public ImageView refreshImage, dragImage;
    public TextView packNameText;
    public ProgressBar progressBar;
    public ImageView arrowImage;
    public TextView percentText;

    public PackItemHolder(View itemView) {
        super(itemView);
        rootLayout = (RelativeLayout) itemView.findViewById(R.id.itemPack_rootLayout_relative);
        refreshImage = (ImageView) itemView.findViewById(R.id.itemPack_refresh_imageView);
        // Of the pack-row holders shown here, only this one looks up a drag handle.
        dragImage = (ImageView) itemView.findViewById(R.id.itemPack_drag_imageView);
        packNameText = (TextView) itemView.findViewById(R.id.itemPack_packName_textView);
        progressBar = (ProgressBar) itemView.findViewById(R.id.itemPack_progressPack_progressBar);
        arrowImage = (ImageView) itemView.findViewById(R.id.itemPack_arrow_imageView);
        percentText = (TextView) itemView.findViewById(R.id.itemPack_packPercent_textView);
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    clickListener.onClick();
                }
            }
        });
    }

    /**
     * A null argument is ignored, so once a listener is set it stays until another non-null one
     * replaces it, even across recycling.
     */
    public void setClickListener(ClickListener listener) {
        if (listener != null) {
            clickListener = listener;
        }
    }

    @Override
    public void onItemCleared() {
    }

    /**
     * The listener runs here as well as on a tap, so the listener cannot tell a selection from a
     * tap.
     */
    @Override
    public void onItemSelected() {
        if  (clickListener != null) {
            clickListener.onClick();
        }
    }


    public interface ClickListener {
        void onClick();
    }


}
