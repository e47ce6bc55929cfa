/*
 * Caches the child views of a pack row and turns a tap on the whole row into a ChildClickListener
 * call. The views are found once, in the constructor, and a tap made before any listener is set
 * does nothing.
 */
package app.pack.viewholder;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import bc.leg.R;

public class ExpandablePackHolder extends RecyclerView.ViewHolder{

    public RelativeLayout rootLayout;
    public ImageView refreshImage;
    public TextView packNameText;
    public ProgressBar progressBar;
    public ImageView arrowImage;
    public TextView percentText;

    public ChildClickListener childListener;

    public ExpandablePackHolder(View itemView) {
        super(itemView);
        // Each cast must match the view type in the layout, or construction throws
        // ClassCastException; an id missing from the layout leaves its field null.
        rootLayout = (RelativeLayout) itemView.findViewById(R.id.itemPack_rootLayout_relative);
        refreshImage = (ImageView) itemView.findViewById(R.id.itemPack_refresh_imageView);
        packNameText = (TextView) itemView.findViewById(R.id.itemPack_packName_textView);
        progressBar = (ProgressBar) itemView.findViewById(R.id.itemPack_progressPack_progressBar);
        arrowImage = (ImageView) itemView.findViewById(R.id.itemPack_arrow_imageView);
        percentText = (TextView) itemView.findViewById(R.id.itemPack_packPercent_textView);
        itemView.setOnClickListener(  new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (childListener != null) {
                    childListener.onClick();
                }
            }
        } );
    }

    /**
     * A null argument is ignored, so the listener can be replaced but never cleared, and a
     * recycled holder keeps its last listener.
     */
    public void setChildListener(ChildClickListener listener) {
        if (listener != null) {
            childListener = listener;
        }
    }

    public interface ChildClickListener {
        void onClick();
    }
}
