package app.grammar.feature.banner.pack

import leg.bc.models.Pack
import leg.bc.models.PackItem

/**
 * The test pack list screen, as TestTopicPresenter drives it.
 */
interface TestTopicView {
    fun showPackItems(packs: List<PackItem>)
    fun openTestMode(pack: Pack)
}
