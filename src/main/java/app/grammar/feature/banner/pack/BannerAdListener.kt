package app.grammar.feature.banner.pack

import app.grammar.util.AnimatedView

/**
 * Loads the banners of the test pack list one after another: when a banner has loaded or failed,
 * the next one starts. Loads and clicks are reported to the presenter.
 */
class BannerAdListener(
    private val presenter: TestTopicPresenter,
    adView: AnimatedView,
    private val next: AnimatedView?
) : AnimatedView.AnimatedViewListener {

    override fun onAdLoaded() {
        next?.start()
        presenter.onBannerLoaded()
    }

    override fun onAdFailedToLoad() {
        next?.start()
    }

    override fun onAdClicked() {
        presenter.onBannerClicked()
    }
}
