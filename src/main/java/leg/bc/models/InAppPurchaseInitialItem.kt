/*
 * Gson-mapped in-app purchase entry holding a product id, a fallback id and an on-sale flag.
 */
package leg.bc.models

import com.google.gson.annotations.SerializedName

class InAppPurchaseInitialItem {
    @SerializedName("product_id")
    val productId: String? = null

    @SerializedName("product_id_fallback")
    val productIdFallBack: String? = null

    @SerializedName("on_sale_flag")
    val isSale: Boolean = false
}
