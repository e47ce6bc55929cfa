/*
 * Runs the in-app purchase screen and acts as the view for InAppPurchasePresenter. onCreate builds
 * the presenter and starts it with load, and the presenter then drives the screen through the view
 * callbacks: wording, progress, error and restore dialogs, and empty or content state. Most
 * callbacks post their UI work to the main dispatcher through lifecycleScope, so that work is
 * cancelled when the activity is destroyed. Button clicks and the restore dialog call back into
 * the presenter. onDestroy releases the presenter before the activity goes away.
 */
package leg.bc.learnenglishgrammar.activity.purchase

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.View
import androidx.activity.OnBackPressedCallback
import androidx.annotation.StringRes
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.lifecycleScope
import bc.leg.R
import bc.leg.databinding.ActivityInAppPurchaseBinding
import iap.InAppPurchasePresenter
import iap.InAppPurchaseView
import billing.PurchaseHelper
import billing.PurchaseRepository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import leg.bc.learnenglishgrammar.activity.BaseActivity
import leg.bc.models.InAppPurchaseWording
import tracking.Tracker

internal class InAppPurchaseActivity : BaseActivity(), InAppPurchaseView {

    /**
     * This is assigned in onCreate. Reading it earlier throws
     * UninitializedPropertyAccessException, so every click listener and dialog callback relies on
     * onCreate having run.
     */
    lateinit var presenter: InAppPurchasePresenter
    private lateinit var binding: ActivityInAppPurchaseBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityInAppPurchaseBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // A single PurchaseHelper instance is passed to both the repository and the presenter, so
        // they share the same helper.
        val purchaseHelper = PurchaseHelper(this)
        presenter = InAppPurchasePresenter(
                view = this,
                repository = PurchaseRepository(
                        context = this,
                        purchaseHelper = purchaseHelper
                ),
                purchaseHelper = purchaseHelper,
                tracker = Tracker.builder.build()
        )

        presenter.load()
        // This is a separate build() call from the tracker given to the presenter. The safe call
        // skips tracking when build() returns null.
        Tracker.builder.build()?.track()
    }

    override fun onDestroy() {
        // The presenter is destroyed before super.onDestroy, while the activity and its views
        // still exist.
        presenter.destroy()
        super.onDestroy()
    }

    override fun showWording(wording: InAppPurchaseWording) {
        setupToolbar(getString(R.string.iap_title))
        bindWording(wording)
    }

    override fun showErrorPopup(@StringRes titleRes: Int, @StringRes messageRes: Int) {
        lifecycleScope.launch(Dispatchers.Main) {
            // Once the activity is finishing, no dialog is shown, because a dialog cannot attach
            // to a window that is going away.
            if (isFinishing) {
                return@launch
            }
            AlertDialog.Builder(this@InAppPurchaseActivity)
                    .setTitle(getString(titleRes))
                    .setMessage(messageRes)
                    .setPositiveButton(getString(R.string.ok)) { _, _ -> }
                    .show()
        }
    }

    override fun showProgressLoading() {
        lifecycleScope.launch(Dispatchers.Main) {
            binding.progressView.visibility = View.VISIBLE
        }
    }

    override fun showRestorePurchaseDialog() {
        lifecycleScope.launch(Dispatchers.Main) {
            // hideProgressLoading launches its own coroutine rather than hiding the progress view
            // inline.
            hideProgressLoading()
            // One listener serves both buttons. Only the positive button confirms the restore,
            // passing restored = true and skipPurchaseCheck = true. The negative button just
            // dismisses the dialog.
            val listener = DialogInterface.OnClickListener { _: DialogInterface?, which: Int ->
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    presenter.confirmRestore(restored = true, skipPurchaseCheck = true)
                }
            }

            AlertDialog.Builder(this@InAppPurchaseActivity, R.style.AlertDialogTheme)
                    .setTitle(getString(R.string.iap_title))
                    .setMessage(getString(R.string.purchase_for_free_message))
                    .setPositiveButton(getString(R.string.ok), listener)
                    .setNegativeButton(R.string.cancel, listener)
                    .show()
        }
    }

    override fun hideProgressLoading() {
        lifecycleScope.launch(Dispatchers.Main) {
            binding.progressView.visibility = View.GONE
        }
    }

    /**
     * Unlike the other callbacks, this and showContentState change views directly without
     * launching on Main, so callers must already be on the main thread.
     */
    override fun showEmptyState() {
        binding.apply {
            contentLayout.visibility = View.GONE
            emptyStateView.visibility = View.VISIBLE
        }
    }

    override fun showContentState() {
        binding.apply {
            contentLayout.visibility = View.VISIBLE
            emptyStateView.visibility = View.GONE
        }
    }

    /**
     * The toolbar's navigation click calls handleOnBackPressed directly, which finishes the
     * activity.
     */
    private val backPressedCallback: OnBackPressedCallback = object : OnBackPressedCallback(true) {
        override fun handleOnBackPressed() {
            finish()
        }
    }

    private fun setupToolbar(title: String) {
        val toolbar = findViewById<View>(R.id.toolbar) as Toolbar
        toolbar.setNavigationIcon(R.drawable.ic_back)
        toolbar.setNavigationOnClickListener {
            backPressedCallback.handleOnBackPressed()
        }
        toolbar.setTitleTextColor(Color.WHITE)
        toolbar.title = title
    }

    private fun bindWording(wording: InAppPurchaseWording) {
        // A null intent or a missing extra both count as false, which hides the sales banner.
        val isSalesFlag = intent?.getBooleanExtra(KEY_IS_SALES_FLAG, false) ?: false
        if (isSalesFlag) {
            binding.salesInclude.salesBanner.visibility = View.VISIBLE
        } else {
            binding.salesInclude.salesBanner.visibility = View.GONE
        }


        binding.salesInclude.title.text = wording.title
        binding.salesInclude.description.text = wording.description
        binding.purchaseButton.text = wording.purchaseButtonText
        binding.restoreButton.text = wording.restoreButtonText
        // The listeners are set again on each showWording call, replacing the earlier ones, so a
        // click always reaches the current presenter.
        binding.purchaseButton.setOnClickListener {
            presenter.purchase()
        }
        binding.restoreButton.setOnClickListener {
            presenter.restore()
        }
    }

    companion object {
        private const val KEY_IS_SALES_FLAG = "KEY_IS_SALES_FLAG"

        /**
         * The flag stored here is read back by bindWording to decide whether the sales banner is
         * visible.
         */
        fun createIntent(context: Context, isSalesFlag: Boolean): Intent {
            return Intent(context, InAppPurchaseActivity::class.java).apply {
                putExtra(KEY_IS_SALES_FLAG, isSalesFlag)
            }
        }
    }
}
