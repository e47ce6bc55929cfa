/*
 * Maps a pack's English name to its entry in the practice_pack_array string resource, and returns
 * an empty string for a null or unrecognised name.
 */
package app.questions

import android.content.Context
import bc.leg.R
import leg.bc.models.Pack

object PackNameLocalizer {
@JvmStatic
fun getLocalePackName(pack: Pack, context: Context): String {
    val names = pack.name?.let {
        context.resources.getStringArray(R.array.practice_pack_array)
    } ?: return ""
    // Indexes follow the fixed order of this list, so "Elementary Pack 2" reads entry 3.
    val localized = when (pack.name) {
        "Beginner Pack 1" -> names[0]
        "Beginner Pack 2" -> names[1]
        "Elementary Pack 1" -> names[2]
        "Elementary Pack 2" -> names[3]
        "Elementary Pack 3" -> names[4]
        "Intermediate Pack 1" -> names[5]
        "Intermediate Pack 2" -> names[6]
        "Advanced Pack 1" -> names[7]
        "Advanced Pack 2" -> names[8]
        else -> ""
    }
    return localized ?: ""
}
}
