/*
 * Turns a list of TopicItem entries into ad rows and topic rows. An item whose topic is null
 * becomes an ad row, filled by PackAdapter.bindBanner. Any other item becomes a topic row with its
 * title, progress bar and percent label. The listener is supplied through setListener after
 * construction and is read only when a click happens. Edit mode takes effect on rows bound after
 * it changes.
 */
package app.core.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import app.pack.viewholder.EmptyPackHolder;
import app.pack.viewholder.ExpandablePackHolder;
import bc.leg.R;
import leg.bc.models.Topic;
import leg.bc.models.TopicItem;

/**
 * Rows of a pack's topic list: topics with their progress, and ad rows for items without a topic.
 * In edit mode a topic row shows its reset icon instead of the arrow. A topic without questions is
 * dimmed and can't be opened.
 */
public class TopicAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int TYPE_TOPIC = 0;
    private static final int TYPE_BANNER = 1;

    /**
     * The adapter keeps the caller's list object, so later changes to it show once the caller
     * notifies the adapter.
     */
    private final List<TopicItem> items;
    /**
     * Must be set before the first click, because the click handlers read this field when they
     * run.
     */
    private Listener listener;
    private boolean editMode;

    public interface Listener {
        void onTopicClicked(Topic topic);

        void showResetDialog(Topic topic);
    }

    public TopicAdapter(List<TopicItem> items) {
        this.items = items;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
    }

    @Override
    public int getItemViewType(int position) {
        // A null topic gives an ad row; onBindViewHolder casts the holder by the same test.
        return items.get(position).getTopic() == null ? TYPE_BANNER : TYPE_TOPIC;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        if (viewType == TYPE_BANNER) {
            return new EmptyPackHolder(inflater.inflate(R.layout.item_topic_banner, parent, false));
        }
        return new ExpandablePackHolder(inflater.inflate(R.layout.item_pack, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        TopicItem item = items.get(position);
        if (item.getTopic() == null) {
            // This reuses the pack list's ad-row logic, so an ad view moves here from its earlier
            // parent.
            PackAdapter.bindBanner((ViewGroup) viewHolder.itemView, item.getAdView());
            return;
        }
        final Topic topic = item.getTopic();
        ExpandablePackHolder holder = (ExpandablePackHolder) viewHolder;
        holder.packNameText.setText(topic.getTitle());
        holder.progressBar.setProgress(topic.getProgress());
        holder.percentText.setText(topic.getProgress() + " %");
        holder.refreshImage.setVisibility(editMode ? View.VISIBLE : View.GONE);
        holder.arrowImage.setVisibility(editMode ? View.GONE : View.VISIBLE);
        // A topic that is not enabled is drawn at half opacity. Its clicks are still received but
        // are dropped below.
        holder.rootLayout.setAlpha(topic.isEnable() ? 1f : 0.5f);
        holder.refreshImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.showResetDialog(topic);
            }
        });
        holder.setChildListener(new ExpandablePackHolder.ChildClickListener() {
            @Override
            public void onClick() {
                // Checked when the click happens, so a topic disabled after binding also ignores
                // clicks.
                if (topic.isEnable()) {
                    listener.onTopicClicked(topic);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
