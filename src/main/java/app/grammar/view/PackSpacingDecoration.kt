/*
 * Adds 4 dp above and below each row, so two neighbouring rows sit 8 dp apart. At a density of 2,
 * that is 8 pixels on each side.
 */
package app.grammar.view

import android.content.Context
import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.grammar.util.DimensionUtils

/**
 * Vertical space around each row of the test pack list.
 */
class PackSpacingDecoration(context: Context) : RecyclerView.ItemDecoration() {
    /**
     * Computed once, from the density of the context passed to the constructor.
     */
    private val spacing = DimensionUtils.dpToPx(4, context)

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        outRect.set(0, spacing, 0, spacing)
    }
}
