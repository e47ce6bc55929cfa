/*
 * Forwards any click to the given activity's back-press handling.
 */
package app.result

import android.view.View
import androidx.fragment.app.FragmentActivity

class BackClickListener(private val activity: FragmentActivity) : View.OnClickListener {
    override fun onClick(v: View) {
        activity.onBackPressed()
    }
}
