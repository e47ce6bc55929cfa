/*
 * Shows an about screen as a RecyclerView list whose first row is a header and whose remaining
 * rows come from aboutUs.aboutUsList. getItemViewType splits rows by position, onCreateViewHolder
 * inflates the matching layout, and onBindViewHolder sends each row to bindHeader or to bindItem,
 * with the index shifted past the header. Header buttons and list rows report taps only through
 * listener, passing links taken from aboutUs, so the adapter opens nothing itself. A partial bind
 * with a payload can update the header's customer id text without rebinding the rest of the
 * header.
 */
package app.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import bc.leg.R
import leg.bc.models.AboutUs

class AboutUsAdapter(var aboutUs: AboutUs) :
        RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * View type codes: 0 marks the header row and 1 marks every list row; onCreateViewHolder and
     * onBindViewHolder both compare against these values, so the two must stay distinct.
     */
    private var headerViewType = 0
    private val itemViewType = 1

    private val resourceType = "drawable"

    /**
     * Must be assigned before the user taps any header button or row, because reading an unset
     * lateinit property throws UninitializedPropertyAccessException inside the click handler.
     */
    lateinit var listener: AboutUsListener
    interface AboutUsListener {
        fun onLearnOnlineClick(link: String)
        fun onWebsiteClick(link: String)
        fun onFacebookClick(link: String)
        fun onRateAppClick(link: String)
        fun onPrivacyPolicyClick()
        fun onItemClick(link: String, appName: String)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (getItemViewType(position) == itemViewType) {
            // Position 0 is the header, so list items are shifted by one
            bindItem(holder as AboutUsItemViewHolder, position - 1)
        } else {
            bindHeader(holder as AboutUsHeaderViewHolder, aboutUs)
        }
    }

    /**
     * With a non-empty payload only the customer id text is updated, from the first payload's
     * toString(). The holder is cast to the header type, so a payload sent to any position other
     * than 0 would fail the cast. An empty payload list falls through to the full bind.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int, payloads: MutableList<Any>) {
        if (payloads.isNotEmpty()) {
            (holder as AboutUsHeaderViewHolder).customerIdTextView.text = payloads[0].toString()
        } else {
            super.onBindViewHolder(holder, position, payloads)
        }
    }

    override fun getItemViewType(position: Int): Int {
        return if (isHeaderPosition(position)) headerViewType else itemViewType
    }

    /**
     * Labels come from the aboutUs passed in, and each click lambda passes that object's matching
     * link field when tapped; the privacy policy row passes no link.
     */
    private fun bindHeader(holder: AboutUsHeaderViewHolder, aboutUs: AboutUs) {
        holder.learnOnlineTextView.text = aboutUs.learnEnglishOnlineButton
        holder.visitWebsiteTextView.text = aboutUs.visitWebsiteButton
        holder.joinFacebookTextView.text = aboutUs.joinUsButton
        holder.rateAppTextView.text = aboutUs.rateAppButton
        holder.downloadMoreTextView.text = aboutUs.downloadMoreButton

        holder.learnOnlineLayout.setOnClickListener {
            listener.onLearnOnlineClick(aboutUs.learningWebsite)
        }
        holder.visitWebsiteLayout.setOnClickListener {
            listener.onWebsiteClick(aboutUs.website)
        }
        holder.joinFbLayout.setOnClickListener {
            listener.onFacebookClick(aboutUs.facebook)
        }
        holder.rateAppLayout.setOnClickListener {
            listener.onRateAppClick(aboutUs.rateApp)
        }
        holder.privacyPolicyLayout.setOnClickListener {
            listener.onPrivacyPolicyClick()
        }

        holder.appversionTextView.text = "${aboutUs.version} 3.10.0 (1105)"
    }

    override fun getItemCount(): Int {
        // Adds one row for the header, so a list of 4 entries gives 5 rows and an empty list still
        // shows the header alone.
        return aboutUs.aboutUsList.size + 1
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        if (viewType == headerViewType) {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.aboutus_header, parent, false)
            return AboutUsHeaderViewHolder(view)
        }

        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_about_us, parent, false)
        return AboutUsItemViewHolder(view)
    }

    private fun bindItem(holder: AboutUsItemViewHolder, position: Int) {
        // The position here is already the list index, which is the adapter position minus one.
        // The element is cast to AboutUsListBean, which throws ClassCastException if the list
        // holds anything else.
        val item = aboutUs.aboutUsList[position] as AboutUs.AboutUsListBean
        holder.titleTextView.text = item.title
        holder.detailTextView.text = item.detail

        // The image name refers to a drawable resource without its extension
        val iconName = item.imageName.replace(".png", "")
        // The drawable is looked up by name at run time, so a name with no matching resource gives
        // an id of 0 rather than a compile error.
        val iconId = getResourceId(holder.itemView.context, iconName, resourceType)
        holder.iconImageView.setImageResource(iconId)

        holder.itemView.setOnClickListener {
            listener.onItemClick(item.link, item.title)
        }
    }

    /**
     * Resolves a resource name to its id through Resources.getIdentifier in this app's package. It
     * returns 0 when nothing matches, and -1 only if the lookup throws, after printing the stack
     * trace.
     */
    private fun getResourceId(context: Context, name: String, type: String?): Int {
        return try {
            context.resources.getIdentifier(name, type, context.packageName)
        } catch (ex: Exception) {
            ex.printStackTrace()
            -1
        }
    }

    class AboutUsHeaderViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var appversionTextView: TextView = itemView.findViewById(R.id.aboutUs_version_textView)
        var customerIdTextView:TextView = itemView.findViewById(R.id.aboutUs_customerId_textView)
        var learnOnlineTextView: TextView = itemView.findViewById(R.id.aboutUs_learnOnline_textView)
        var visitWebsiteTextView: TextView = itemView.findViewById(R.id.aboutUs_visitWebsite_textView)
        var joinFacebookTextView: TextView = itemView.findViewById(R.id.aboutUs_joinFb_textView)
        var rateAppTextView: TextView = itemView.findViewById(R.id.aboutUs_rateApp_textView)
        var downloadMoreTextView: TextView = itemView.findViewById(R.id.aboutUs_downloadMore_textView)

        var learnOnlineLayout: RelativeLayout = itemView.findViewById(R.id.aboutUs_learnOnline_relativeLayout)
        var visitWebsiteLayout: RelativeLayout = itemView.findViewById(R.id.aboutUs_visitWebsite_relativeLayout)
        var joinFbLayout: RelativeLayout = itemView.findViewById(R.id.aboutUs_joinFb_relativeLayout)
        var rateAppLayout: RelativeLayout = itemView.findViewById(R.id.aboutUs_rateApp_relativeLayout)
        var privacyPolicyLayout: RelativeLayout = itemView.findViewById(R.id.aboutUs_privacyPolicy_relativeLayout)

    }

    class AboutUsItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var iconImageView = itemView.findViewById<ImageView>(R.id.aboutUs_iconApp_imageView)
        var titleTextView = itemView.findViewById<TextView>(R.id.aboutUs_nameApp_textView)
        var detailTextView = itemView.findViewById<TextView>(R.id.aboutUs_detailApp_textView)
    }

    /**
     * Only position 0 is the header; every later position maps to list index position - 1 in
     * bindItem.
     */
    private fun isHeaderPosition(position: Int) = position == 0
}
