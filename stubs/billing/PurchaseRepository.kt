package billing

import android.content.Context
import com.google.gson.Gson
import leg.bc.models.InAppPurchaseWording

/**
 * Stand-in for the store's product data (Play billing is not rebuilt here): the offer's wording
 * comes from the app's asset iap/wording.json, one entry per locale, and nothing is ever owned.
 */
class PurchaseRepository(private val context: Context, private val purchaseHelper: PurchaseHelper) {

    val productId = "remove_ads"

    fun loadWordings(): List<InAppPurchaseWording> = try {
        context.assets.open("iap/wording.json").bufferedReader().use {
            Gson().fromJson(it, Array<InAppPurchaseWording>::class.java).toList()
        }
    } catch (e: java.io.IOException) {
        emptyList()
    }

    fun isPurchased(): Boolean = purchaseHelper.queryPurchases().contains(productId)
}
