/*
 * Shows a unified native ad by inflating a fixed content layout into this frame and wiring its
 * views to the ad. Callers create the view in code or from XML, then call setup once with a loaded
 * ad. setupContentAd registers the headline, body, call-to-action, advertiser and media views,
 * copies the ad's text into them, and binds the ad last.
 */
package leg.bc.admob.views

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import android.widget.TextView

import com.google.android.gms.ads.formats.MediaView
import com.google.android.gms.ads.formats.UnifiedNativeAd

class AdmobNativeView : FrameLayout {

    constructor(context: Context) : super(context)


    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle)

    private fun setupContentAd(ad: UnifiedNativeAd) {

        // Passing this as the root attaches the inflated layout to the view, so a second setup
        // call adds another copy instead of replacing the first.
        FrameLayout.inflate(context, bc.leg.R.layout.layout_native_ads_content, this)

        val adView = this.findViewById<com.google.android.gms.ads.formats.UnifiedNativeAdView>(bc.leg.R.id.adItem_root_contentAdView)

        adView.let {

            it.headlineView = it.findViewById<TextView>(bc.leg.R.id.contentad_headline)

            it.bodyView = it.findViewById<TextView>(bc.leg.R.id.contentad_body)

            it.callToActionView = it.findViewById<TextView>(bc.leg.R.id.contentad_call_to_action)

            it.advertiserView = it.findViewById<TextView>(bc.leg.R.id.contentad_advertiser)

            (it.headlineView as TextView).text = ad.headline

            (it.bodyView as TextView).text = ad.body

            (it.callToActionView as TextView).text = ad.callToAction


            (it.advertiserView as TextView).text = ad.advertiser

            it.mediaView = it.findViewById<MediaView>(bc.leg.R.id.contentad_mediaView)

            // The ad is bound only after every asset view is assigned, so the SDK sees the full
            // set of views when it binds.
            it.setNativeAd(ad)
        }
    }


    fun setup(nativeAd: UnifiedNativeAd) {
        setupContentAd(nativeAd)
    }


}
