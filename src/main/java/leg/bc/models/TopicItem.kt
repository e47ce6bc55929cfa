package leg.bc.models

import app.grammar.util.AnimatedView

/**
 * A null topic marks the row as an ad banner.
 */
class TopicItem(val topic: Topic?) {

  var adView: AnimatedView? = null
}
