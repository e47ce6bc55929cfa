package app.grammar.feature.banner.pack

import android.content.Context
import app.screen.packs.PackFinder
import app.screen.packs.SavedPackLoader
import leg.bc.models.Pack

/**
 * The installed packs in the order the user arranged them, or in table order when none is saved.
 */
class PackRepository(context: Context) {
    private val savedPacks = SavedPackLoader(context)
    private val packFinder = PackFinder(context)

    fun getPacks(): List<Pack> = savedPacks.arrangedPacks ?: packFinder.findPacks()
}
