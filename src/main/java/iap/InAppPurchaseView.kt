/*
 * Lets InAppPurchasePresenter drive the purchase screen: progress, offer wording, popups from
 * string resources, the restore dialog, and content or empty state.
 */
package iap

import androidx.annotation.StringRes
import leg.bc.models.InAppPurchaseWording

/**
 * What the in-app purchase presenter shows.
 */
interface InAppPurchaseView {
    fun showWording(wording: InAppPurchaseWording)
    fun showErrorPopup(@StringRes titleRes: Int, @StringRes messageRes: Int)
    fun showProgressLoading()
    fun hideProgressLoading()
    fun showRestorePurchaseDialog()
    fun showEmptyState()
    fun showContentState()
}
