/*
 * Gson-mapped texts for a purchase screen, with each field bound to the JSON key in its
 * annotation.
 */
package leg.bc.models

import com.google.gson.annotations.SerializedName

class InAppPurchaseWording {
    var locale: String? = null
    @SerializedName("title")
    val title: String? = null

    @SerializedName("description")
    val description: String? = null

    @SerializedName("purchase_button")
    val purchaseButtonText: String? = null

    @SerializedName("restore_button")
    val restoreButtonText: String? = null

    @SerializedName("already_purchased")
    val alreadyPurchasedText: String? = null
}
