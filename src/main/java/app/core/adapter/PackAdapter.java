/*
 * Turns a list of PackItem entries into two kinds of rows. An item whose pack is null becomes an
 * ad row, which bindBanner fills. Any other item becomes a pack row with its localised name, a
 * progress bar and a percent label. Neither setter notifies RecyclerView, so rows change only when
 * they are bound again. A drag starts through holderBinder on touch-down and ends in onItemMoved,
 * which reorders the shared list and hands it to packListListener.
 */
package app.core.adapter;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.Collections;
import java.util.List;

import app.grammar.util.AnimatedView;
import app.grammar.util.ItemMoveListener;
import app.pack.callback.HolderBinder;
import app.pack.callback.PackListListener;
import app.pack.viewholder.EmptyPackHolder;
import app.pack.viewholder.PackItemHolder;
import app.questions.PackNameLocalizer;
import bc.leg.R;
import leg.bc.models.Pack;
import leg.bc.models.PackItem;

/**
 * Rows of the practice pack list: packs with their progress, and ad rows for items without a pack.
 * In edit mode a pack row shows its drag handle and reset icon instead of the arrow; a drag moves
 * the pack and reports the new order.
 */
public class PackAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements ItemMoveListener {
    /**
     * getItemViewType picks one of these values for each position, and onCreateViewHolder inflates
     * the matching layout.
     */
    private static final int TYPE_PACK = 0;
    private static final int TYPE_BANNER = 1;

    /**
     * This is the caller's own list object, not a copy. A swap in onItemMoved therefore changes it
     * for the caller as well.
     */
    private List<PackItem> items;
    private final HolderBinder holderBinder;
    private final Listener listener;
    private final PackListListener packListListener;
    /**
     * Read only while a row is bound, so rows already on screen keep their old icons until they
     * are bound again.
     */
    private boolean editMode;

    public interface Listener {
        void onPackClicked(Pack pack);

        void showResetDialog(Pack pack);
    }

    public PackAdapter(List<PackItem> items, HolderBinder holderBinder, Listener listener, PackListListener packListListener) {
        this.items = items;
        this.holderBinder = holderBinder;
        this.listener = listener;
        this.packListListener = packListListener;
    }

    /** The adapter shows the given list itself, which may be the list it already shows. */
    public void setItems(List<PackItem> items) {
        this.items = items;
    }

    /**
     * Rows already on screen keep their old icons until they are bound again, for example after a
     * notifyDataSetChanged.
     */
    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
    }

    @Override
    public int getItemViewType(int position) {
        // This rule must match the one in onBindViewHolder, because that method casts the holder
        // according to whether the pack is null.
        return items.get(position).getPack() == null ? TYPE_BANNER : TYPE_PACK;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        if (viewType == TYPE_BANNER) {
            return new EmptyPackHolder(inflater.inflate(R.layout.item_topic_banner, parent, false));
        }
        return new PackItemHolder(inflater.inflate(R.layout.item_pack, parent, false));
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, int position) {
        // The pack is tested for null again here so that the holder cast below matches what
        // onCreateViewHolder built for this type.
        PackItem item = items.get(position);
        if (item.getPack() == null) {
            bindBanner((ViewGroup) viewHolder.itemView, item.getAdView());
            return;
        }
        final Pack pack = item.getPack();
        final PackItemHolder holder = (PackItemHolder) viewHolder;
        holder.packNameText.setText(PackNameLocalizer.getLocalePackName(pack, holder.itemView.getContext()));
        holder.progressBar.setProgress(pack.getProgress());
        // A progress of 40 shows as "40 %".
        holder.percentText.setText(pack.getProgress() + " %");
        holder.dragImage.setVisibility(editMode ? View.VISIBLE : View.GONE);
        holder.refreshImage.setVisibility(editMode ? View.VISIBLE : View.GONE);
        holder.arrowImage.setVisibility(editMode ? View.GONE : View.VISIBLE);
        // Returning false lets the touch go on to other handlers. Only ACTION_DOWN starts a drag;
        // later move events do not.
        holder.dragImage.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                    holderBinder.startDrag(holder);
                }
                return false;
            }
        });
        holder.refreshImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.showResetDialog(pack);
            }
        });
        // Holders are recycled, so every bind replaces the listeners. Each listener captures the
        // pack bound at that moment.
        holder.setClickListener(new PackItemHolder.ClickListener() {
            @Override
            public void onClick() {
                listener.onPackClicked(pack);
            }
        });
    }

    /** An ad row holds its ad's view, taken from the row that held it before. */
    static void bindBanner(ViewGroup container, AnimatedView adView) {
        // Clearing first empties a recycled row, so an item with no ad view ends up as an empty
        // row.
        container.removeAllViews();
        if (adView != null && adView.getView() != null) {
            View view = adView.getView();
            // A View can have only one parent, and addView throws IllegalStateException while it
            // still has one. The ad view is therefore detached from whichever row held it before.
            if (view.getParent() != null) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
            container.addView(view);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onItemMoved(int fromPosition, int toPosition) {
        // Negative positions, such as RecyclerView.NO_POSITION (-1), are ignored.
        if (fromPosition < 0 || toPosition < 0) {
            return;
        }
        // Only the two entries are exchanged. For example, moving from 2 to 3 swaps items 2 and 3.
        Collections.swap(items, fromPosition, toPosition);
        notifyItemMoved(fromPosition, toPosition);
        // The listener gets the full list, including ad items whose pack is null.
        packListListener.onPacksReordered(items);
    }
}
