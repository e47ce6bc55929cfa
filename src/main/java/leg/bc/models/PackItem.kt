/*
 * One list row: a pack, or a banner slot when pack is null.
 */
package leg.bc.models

import app.grammar.util.AnimatedView

class PackItem(val pack: Pack?) {

  var adView: AnimatedView? = null
  val isBanner: Boolean
    get() = pack == null
}
