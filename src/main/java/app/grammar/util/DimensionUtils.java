/*
 * Converts dp to pixels by screen density, rounded: 4 dp at 2.625 gives 11.
 */
package app.grammar.util;

import android.content.Context;

public class DimensionUtils {
    public static int dpToPx(int dp, Context context) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }
}
