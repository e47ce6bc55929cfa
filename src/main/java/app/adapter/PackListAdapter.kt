/*
 * Lists PackItem entries in a RecyclerView where each entry is either an ad banner or a pack row,
 * chosen by its isBanner flag. getItemViewType maps the flag to a view type, onCreateViewHolder
 * inflates the banner or test layout for that type, and onBindViewHolder dispatches to bindBanner
 * or bindPack. Pack row taps go to the optional listener, while banner rows get no click handling
 * here.
 */
package app.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import bc.leg.R
import app.pack.viewholder.EmptyPackHolder
import app.pack.viewholder.TestModeHolder
import leg.bc.models.Pack
import leg.bc.models.PackItem
import app.questions.PackNameLocalizer
import app.grammar.util.DimensionUtils

class PackListAdapter(val packItems: List<PackItem>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Despite the names, 1 marks banner rows and 0 marks pack rows, as getItemViewType and
     * onCreateViewHolder show.
     */
    private var testViewType = 0
    private val itemViewType = 1

    var listener: PackClickListener? = null
    interface PackClickListener {
        fun onPackClick(pack: Pack)
    }

    override fun onCreateViewHolder(parent: ViewGroup, i: Int): RecyclerView.ViewHolder {
        return if (i == itemViewType) EmptyPackHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_topic_banner, parent, false))
        else TestModeHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_test, parent, false))
    }

    /**
     * Clears any view left in the recycled container before adding this item's ad view. A null
     * adView or a null getView() leaves the row empty.
     */
    private fun bindBanner(holder: RecyclerView.ViewHolder, i: Int) {
        val adViewHolder = holder as EmptyPackHolder
        val animatedView = packItems[i].adView
        val container = adViewHolder.itemView as ViewGroup

        if (container.childCount > 0) {
            container.removeAllViews()
        }

        animatedView?.let {
            it.getView()?.let { adView ->
                // The ad view may still be attached to a previously bound container
                val parent = adView.parent as ViewGroup?
                parent?.removeView(adView)
                // addView throws if the child still has a parent, which is why the ad view is
                // detached first.
                container.addView(adView)
            }
        }
    }

    private fun bindPack(holder: RecyclerView.ViewHolder, pack: Pack) {
        val topicTestViewHolder = holder as TestModeHolder
        val rootLayout = topicTestViewHolder.rootLayout
        val params = rootLayout.layoutParams
        // Fixes each pack row at 80 dp, converted to pixels for the current display.
        params.height = DimensionUtils.dpToPx(80, holder.itemView.context)
        rootLayout.layoutParams = params

        topicTestViewHolder.packNameText.text = PackNameLocalizer.getLocalePackName(pack, holder.itemView.context)
        topicTestViewHolder.arrowImage.visibility = View.VISIBLE

        // With no listener set, taps on a pack row do nothing.
        holder.itemView.setOnClickListener {
            listener?.onPackClick(pack)
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val viewType = getItemViewType(position)
        val packItem = packItems[position]

        // Non-banner items must carry a pack, since pack!! throws NullPointerException when it is
        // null.
        if (viewType == itemViewType) bindBanner(holder, position)
        else bindPack(holder, packItem.pack!!)
    }

    override fun getItemCount(): Int {
        return packItems.size
    }

    override fun getItemViewType(position: Int): Int {
        val packItem = packItems[position]
        return if (packItem.isBanner) itemViewType else testViewType
    }
}
