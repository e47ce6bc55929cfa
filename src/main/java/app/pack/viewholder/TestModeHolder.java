/*
 * Caches the root layout, name text and arrow of a test mode row, and sets no click handling, so
 * callers add any they need.
 */
package app.pack.viewholder;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import bc.leg.R;

public class TestModeHolder extends RecyclerView.ViewHolder{

    public RelativeLayout rootLayout;
    public TextView packNameText;
    public ImageView arrowImage;

    public TestModeHolder(View itemView) {
        super(itemView);
        // The root layout uses a testMode id, while the name and arrow reuse itemPack ids, so the
        // row layout must define both kinds.
        rootLayout = (RelativeLayout) itemView.findViewById(R.id.testMode_rootLayout_relative);
        packNameText = (TextView) itemView.findViewById(R.id.itemPack_packName_textView);
        arrowImage = (ImageView) itemView.findViewById(R.id.itemPack_arrow_imageView);
    }
}
