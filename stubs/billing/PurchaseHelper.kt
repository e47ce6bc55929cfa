package billing

import android.app.Activity

/**
 * Stand-in for Play billing (not rebuilt here): every purchase flow ends unpaid.
 */
class PurchaseHelper(private val activity: Activity) {

    /** Starts the purchase of a product; onResult(true) would mean paid. */
    fun purchase(productId: String, onResult: (Boolean) -> Unit) {
        onResult(false)
    }

    /** The products this account owns: none. */
    fun queryPurchases(): List<String> = emptyList()

    fun release() {}
}
