package iap

import bc.leg.R
import billing.PurchaseHelper
import billing.PurchaseRepository
import java.util.Locale
import tracking.Tracker

/**
 * The in-app purchase screen's logic: the offer's wording in the app's language (English when
 * there is none), the purchase, and the restore of an earlier purchase.
 */
class InAppPurchasePresenter(
    private val view: InAppPurchaseView,
    private val repository: PurchaseRepository,
    private val purchaseHelper: PurchaseHelper,
    private val tracker: Tracker?
) {
    private var purchased = false

    /** Shows the wording, or the empty state when there is nothing to offer. */
    fun load() {
        view.showProgressLoading()
        val wordings = repository.loadWordings()
        val wording = wordings.firstOrNull { it.locale == Locale.getDefault().language }
            ?: wordings.firstOrNull { it.locale == Locale.ENGLISH.language }
        view.hideProgressLoading()
        if (wording == null) {
            view.showEmptyState()
        } else {
            view.showWording(wording)
            view.showContentState()
        }
    }

    fun purchase() {
        view.showProgressLoading()
        purchaseHelper.purchase(repository.productId) { paid ->
            purchased = paid
            view.hideProgressLoading()
            if (!paid) {
                view.showErrorPopup(R.string.iap_title, R.string.purchase_failed_message)
            }
        }
    }

    /** Asks the user to confirm the restore; the answer comes back through confirmRestore. */
    fun restore() {
        view.showProgressLoading()
        view.showRestorePurchaseDialog()
    }

    /**
     * restored: the user confirmed. skipPurchaseCheck: ask the store for the owned products
     * instead of relying on a purchase made on this screen.
     */
    fun confirmRestore(restored: Boolean, skipPurchaseCheck: Boolean) {
        if (!restored) {
            return
        }
        val owned = if (skipPurchaseCheck) repository.isPurchased() else purchased
        view.showErrorPopup(R.string.iap_title,
            if (owned) R.string.restore_done_message else R.string.restore_nothing_message)
    }

    fun destroy() {
        purchaseHelper.release()
    }
}
