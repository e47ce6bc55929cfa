package app.grammar.feature.banner.pack

import app.banner.pack.BannerActions
import app.banner.pack.RowIntervalProvider
import leg.bc.models.Pack
import leg.bc.models.PackItem

/**
 * The test pack list: the packs with a banner row in every interval-th slot when the interval is
 * above 1, as on the practice pack list.
 */
class TestTopicPresenter(
    private val view: TestTopicView,
    private val repository: PackRepository,
    private val intervalProvider: RowIntervalProvider,
    private val actions: BannerActions
) {

    fun start() {
        actions.openTestPackScreen()
    }

    /** An interval of -1 means it can't be read, and nothing is shown. */
    fun loadPacks() {
        val interval = intervalProvider.interval
        if (interval == -1) {
            return
        }
        val items = ArrayList<PackItem>()
        val packs = repository.getPacks()
        if (interval <= 1) {
            packs.mapTo(items) { PackItem(it) }
        } else {
            var slot = 0
            var next = 0
            while (next < packs.size) {
                if (++slot % interval == 0) {
                    items.add(PackItem(null))
                } else {
                    items.add(PackItem(packs[next++]))
                }
            }
        }
        view.showPackItems(items)
    }

    fun onPackClick(pack: Pack) {
        view.openTestMode(pack)
    }

    fun onBannerLoaded() {
        actions.trackBannerShown()
    }

    fun onBannerClicked() {
        actions.trackBannerClicked()
    }
}
