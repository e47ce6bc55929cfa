package tracking

import android.util.Log

/**
 * Stand-in for the purchase screen's analytics tracker (an analytics service, not rebuilt here):
 * a tracked view is logged.
 */
class Tracker private constructor() {

    fun track() {
        Log.i("Tracker", "in-app purchase screen viewed")
    }

    class Builder {
        fun build(): Tracker? = Tracker()
    }

    companion object {
        val builder = Builder()
    }
}
