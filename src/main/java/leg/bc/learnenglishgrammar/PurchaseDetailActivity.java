/*
 * Shows one purchasable item passed in the launching intent, with its asset-based description,
 * tint color and formatted price, and sells it through the billing library. A tap on the buy
 * button either hands an already-owned item straight back to the caller or, once billing has
 * reported initialization, starts a purchase for the item's SKU. A completed purchase is logged to
 * analytics under a source picked from the intent extras, then leads to a confirm dialog whose
 * buttons set the activity result. Dismissing that dialog finishes the activity.
 */
package leg.bc.learnenglishgrammar;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import bc.leg.R;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.BillingProcessor.IBillingHandler;
import com.anjlab.android.iab.v3.TransactionDetails;

import leg.bc.purchase.Helper;
import leg.bc.purchase.SkuDetails;
import leg.bc.utils.AnalyticsTracker;
import leg.bc.utils.CreateItemPack;
import leg.bc.utils.SharePrefs;

public class PurchaseDetailActivity extends Activity implements IBillingHandler {
	/**
	 * Item shown and sold, read from the "item" parcelable extra; onCreate dereferences it at
	 * once, so the extra must be present.
	 */
	private SkuDetails mSkuDetails;
	private BillingProcessor mBillProcessor;
	/**
	 * Set only by onBillingInitialized; until then a buy tap on an item not yet owned does
	 * nothing.
	 */
	private boolean isBillingInitialized;
	private String TAG = PurchaseDetailActivity.class.getSimpleName();
	private TextView mBtnPurchase;
	private AlertDialog mDialogConfirm;
	private final int REQ_DIALOG_DOWNLOAD = 205;
	/**
	 * From the "purchase" extra, false by default; true sends the buy button to the already-owned
	 * dialog instead of billing.
	 */
	private boolean isPurchaseAlready;
	/**
	 * When true the purchase uses the fixed "android.test.purchased" SKU instead of the item's
	 * own.
	 */
	boolean Debug = false;
	/**
	 * From "last_buy_from"; a non-null value selects the first analytics branch in
	 * onProductPurchased.
	 */
	private String mBuyFrom;
	/**
	 * From "product_id"; used only as the id in analytics events.
	 */
	private String mPurchasedID;
	private boolean isGetMore;
	private String mGetMoreType;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The processor is created before the layout and reports back through this activity's
		// IBillingHandler methods.
		mBillProcessor = new BillingProcessor(this, Helper.getKey(), this);

		setContentView(R.layout.activity_purchase_detail);

		TextView tvTitle = (TextView) findViewById(R.id.tv_title_first);

		Intent intent = getIntent();
		TextView tv = (TextView) findViewById(R.id.tv_detail);
		// Defaults to 0 when absent; the same value fills the HTML, tints the basket and colors
		// the buy button.
		int color = intent.getIntExtra("color", 0);
		mSkuDetails = intent.getParcelableExtra("item");
		isPurchaseAlready = intent.getBooleanExtra("purchase", false);
		// getExtras() is dereferenced directly, so the launching intent must carry extras.
		isGetMore = intent.getExtras().getBoolean("is_getMore");
		mGetMoreType = intent.getExtras().getString("getMore_Type");
		Log.d(TAG, "onCreate # mGetMoreType: " + mGetMoreType);
		// The description asset is the lowercase SKU under purchase/, e.g. SKU "Pack_A" reads
		// "purchase/pack_a".
		String filename = "purchase/" + mSkuDetails.getSku().toLowerCase();
		tvTitle.setText(mSkuDetails.getDescription());
		String raw = CreateItemPack.ReadFromAssets(filename,
				getApplicationContext());
		// Each "%s" in the asset becomes the color's decimal int before HTML parsing, so the
		// markup can use the tint value.
		tv.setText(Html.fromHtml(raw.replaceAll("%s", "" + color)));
		ImageView imgBasket = (ImageView) findViewById(R.id.img_basket);
		imgBasket.setColorFilter(color);
		mBtnPurchase = (TextView) findViewById(R.id.bt_purchase);
		String price = mSkuDetails.getPrice();

		boolean alh = false;

		// Insert a space between a non-digit prefix (currency) and the amount
		for (int i = 0; i < mSkuDetails.getPrice().length(); i++) {
			char c = price.charAt(i);

			// A space is inserted only before the first digit that follows a non-digit, then the
			// loop stops; e.g. "€3" becomes "€ 3".
			if (c >= '0' && c <= '9') {
				if (alh) {
					String preLongStr = mSkuDetails.getPrice()
							.substring(0, i);
					String postLongStr = mSkuDetails.getPrice()
							.substring(i);
					price = preLongStr + " " + postLongStr;
					break;
				}
			} else
				alh = true;
		}

		mBuyFrom = intent.getExtras().getString("last_buy_from");
		Log.d(TAG, "onCreate # mBuyFrom: " + mBuyFrom);
		mPurchasedID = intent.getExtras().getString("product_id");
		Log.d(TAG, "onCreate # mPurchasedID: " + mPurchasedID);

		mBtnPurchase.setText("BUY NOW - " + price);

		mBtnPurchase.setBackgroundColor(color);
		TextView tvlabel = (TextView) findViewById(R.id.tv_label_pack);

		String label = null;
		// SKUs containing "test" use the item description as the label; others look up a string
		// resource named after the lowercase SKU.
		if (mSkuDetails.getSku().toLowerCase().contains("test")) {
			label = mSkuDetails.getDescription();
		} else {
			label = getStringResourceByName(mSkuDetails.getSku().toLowerCase());
		}

		tvlabel.setText(label);

		mBtnPurchase.setOnClickListener(mClickPurchase);

		findViewById(R.id.imgBack).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
				overridePendingTransition(R.anim.pull_in_left,
						R.anim.push_out_right);
			}
		});
	}

	/**
	 * If no string has this name, getIdentifier returns 0 and getString throws
	 * Resources.NotFoundException, so each non-test SKU needs a matching string.
	 */
	private String getStringResourceByName(String aString) {
		String packageName = getPackageName();
		int resId = getResources().getIdentifier(aString, "string", packageName);
		return getString(resId);
	}

	private OnClickListener mClickPurchase = new OnClickListener() {

		@Override
		public void onClick(View v) {

			// An owned item skips billing and only asks whether to use it now.
			if (isPurchaseAlready) {
				Builder builder = new AlertDialog.Builder(
						PurchaseDetailActivity.this);
				View child = getLayoutInflater().inflate(
						R.layout.dialog_purchase_already, null);
				builder.setView(child);
				builder.setCancelable(false);
				final AlertDialog alertDialog = builder.create();

				// Window features must be requested before the dialog adds its content, which
				// happens on show.
				alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

				alertDialog.show();
				child.findViewById(R.id.tv_title).setVisibility(View.GONE);
				Button viewOk = (Button) child.findViewById(R.id.bt_ok);
				Button viewCancel = (Button) child.findViewById(R.id.bt_cancel);
				viewOk.setText(getString(R.string.NOW));
				viewCancel.setText(getString(R.string.CANCEL));

				viewOk.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View arg0) {

						alertDialog.dismiss();
						Intent t = new Intent();
						t.putExtra("sku", mSkuDetails.getSku());
						t.putExtra("name",
								mSkuDetails.getDescription());
						// Returns DOWNLOAD_COMPLETE with sku and name so the caller proceeds as it
						// would after a new purchase.
						setResult(DOWNLOAD_COMPLETE, t);
						finish();
						overridePendingTransition(R.anim.pull_in_left,
								R.anim.push_out_right);
					}
				});

				viewCancel.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View arg0) {
						alertDialog.dismiss();
					}
				});
			} else if (isBillingInitialized) {
				String sku = "android.test.purchased";
				if (!Debug)
					sku = mSkuDetails.getSku();

				// The outcome arrives later through onProductPurchased or onBillingError.
				mBillProcessor.purchase(PurchaseDetailActivity.this, sku);
			}

		}
	};

	@Override
	public void onProductPurchased(String productId, TransactionDetails details) {
		Log.d(TAG, "onProductPurchased # ENTER -> mPurchasedID: "
				+ mPurchasedID);
		// A non-null source logs a finish-free-pack event plus a product event labelled "Last
		// question" for "next", compared case-insensitively, or "Quit" for any other value.
		if (mBuyFrom != null) {
			AnalyticsTracker.getInstance().eventPurchasedFinishFreePack(
					mPurchasedID, mBuyFrom);

			Log.i(TAG, "onProductPurchased # mBuyFrom: " + mBuyFrom);
			if (mBuyFrom.equalsIgnoreCase("next"))
				AnalyticsTracker.getInstance().eventProductId(mPurchasedID,
						"Last question");
			else
				AnalyticsTracker.getInstance().eventProductId(mPurchasedID,
						"Quit");

		} else {
			boolean isPurchase = false;
			// A failure while reading the extra is logged and leaves isPurchase false.
			try {
				isPurchase = getIntent().getExtras().getBoolean("is_purchase");
			} catch (Exception e) {
				Log.e(TAG, "onProductPurchased # error: " + e);
			}

			// Priority is is_purchase, labelled Home, then get-more, labelled by type, then
			// PackList; a get-more type that is null, or neither practice nor test, logs nothing.
			if (isPurchase) {
				AnalyticsTracker.getInstance().eventProductId(mPurchasedID,
						"Home");
				AnalyticsTracker.getInstance().eventPurchased(mPurchasedID,
						"Home");
			} else if (isGetMore) {
				Log.d(TAG, "onProductPurchased  # GetMore -> mPurchasedID: "
						+ mPurchasedID);
				if(mGetMoreType != null){
				if (mGetMoreType.equalsIgnoreCase("practice")) {
					AnalyticsTracker.getInstance().eventProductId(mPurchasedID,
							"Practice_getMore");
					AnalyticsTracker.getInstance().eventPurchased(mPurchasedID,
							"Practice_getMore");
				} else if (mGetMoreType.equalsIgnoreCase("test")) {
					AnalyticsTracker.getInstance().eventProductId(mPurchasedID,
							"Test_getMore");
					AnalyticsTracker.getInstance().eventPurchased(mPurchasedID,
							"Test_getMore");
				}
				}
			} else {
				AnalyticsTracker.getInstance().eventProductId(mPurchasedID,
						"PackList");
				AnalyticsTracker.getInstance().eventPurchased(mPurchasedID,
						"PackList");

			}
		}

		// The confirm dialog follows every purchase, whichever analytics branch ran.
		showDialogDownload();
	}

	@Override
	public void onPurchaseHistoryRestored() {
		Log.v(TAG, "onPurchaseHistoryRestored");
	}

	@Override
	public void onBillingError(int errorCode, Throwable error) {
		// Errors are only logged; the buy button stays usable for another try.
		Log.v(TAG, "onBillingError");
	}

	@Override
	public void onBillingInitialized() {
		isBillingInitialized = true;
	}

	@Override
	protected void onDestroy() {
		// Releases the billing connection before the activity is torn down.
		mBillProcessor.release();
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (requestCode == REQ_DIALOG_DOWNLOAD) {
			// On success the SKU plus a comma is appended to the TAG_BUY_ITEM preference, e.g.
			// "a," then "a,b,".
			if (resultCode == DOWNLOAD_COMPLETE) {
				String buyItems = SharePrefs.getPreferenceString(this,
						"TAG_BUY_ITEM", "");
				SharePrefs.setPreference(this, "TAG_BUY_ITEM",
						buyItems + mSkuDetails.getSku() + ",");
				Intent intent = new Intent();
				intent.putExtra("sku", mSkuDetails.getSku());
				setResult(DOWNLOAD_COMPLETE, intent);
				finish();
				overridePendingTransition(R.anim.pull_in_left,
						R.anim.push_out_right);
			} else {
				// Any other result code sets DOWNLOAD_INCOMPLETE and offers Later, which finishes,
				// or Try, which reruns the buy listener through performClick.
				setResult(DOWNLOAD_INCOMPLETE);

				AlertDialog myQuittingDialogBox = new AlertDialog.Builder(this)
						.setTitle(getString(R.string.app_name))
						.setMessage(getString(R.string.dialog_loading_error))
						.setNegativeButton("Later",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int whichButton) {
										dialog.dismiss();
										finish();
										overridePendingTransition(
												R.anim.pull_in_left,
												R.anim.push_out_right);
									}
								})
						.setPositiveButton("Try",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int whichButton) {
										dialog.dismiss();
										mBtnPurchase.performClick();
									}
								}).create();
				myQuittingDialogBox.show();
			}
		} else if (requestCode == 2061984 && resultCode == -1) {
			// Under this request code a result of -1, the value of RESULT_OK, also opens the
			// confirm dialog.
			showDialogDownload();
			Log.v(TAG, "Request code = " + requestCode + "Result code = "
					+ resultCode);
		}
	}

	/**
	 * Result codes handed to setResult and checked in onActivityResult.
	 */
	private final int DOWNLOAD_COMPLETE = 0;
	private final int DOWNLOAD_INCOMPLETE = 1;

	/**
	 * Builds the post-purchase confirm dialog; Later returns result code 5 and Now returns
	 * DOWNLOAD_COMPLETE, both with sku and name.
	 */
	private void showDialogDownload() {
		Builder builder = new AlertDialog.Builder(this);
		View child = getLayoutInflater().inflate(R.layout.dialog_2_buttons,
				null);

		TextView tvTitle = ((TextView) child.findViewById(R.id.tv_title));
		tvTitle.setText(getString(R.string.CONFIRM));
		tvTitle.setVisibility(View.VISIBLE);
		TextView tvDetail = ((TextView) child.findViewById(R.id.tv_detail));
		String detail = getString(R.string.dialog_confirm_download);
		// The item description fills the format placeholder of the confirm text.
		detail = String.format(detail, mSkuDetails.getDescription());
		tvDetail.setText(detail);

		Button btnCancel = ((Button) child.findViewById(R.id.bt_cancel));
		Button btnOk = ((Button) child.findViewById(R.id.bt_ok));

		btnCancel.setText(getString(R.string.Later));
		btnOk.setText(getString(R.string.NOW));

		btnCancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				mDialogConfirm.dismiss();
				Intent t = new Intent();
				t.putExtra("sku", mSkuDetails.getSku());
				t.putExtra("name",
						mSkuDetails.getDescription());
				setResult(5, t);
			}
		});

		btnOk.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				mDialogConfirm.dismiss();
				Intent t = new Intent();
				t.putExtra("sku", mSkuDetails.getSku());
				t.putExtra("name",
						mSkuDetails.getDescription());
				setResult(DOWNLOAD_COMPLETE, t);
			}
		});

		builder.setView(child);
		mDialogConfirm = builder.create();

		// Any dismissal, from either button or a cancel, finishes the activity with a slide
		// animation.
		mDialogConfirm
				.setOnDismissListener(new DialogInterface.OnDismissListener() {

					@Override
					public void onDismiss(DialogInterface dialog) {
						finish();
						overridePendingTransition(R.anim.pull_in_left,
								R.anim.push_out_right);
					}
				});

		mDialogConfirm.show();
	}

	@Override
	public void onBackPressed() {
		// Back navigation uses the same slide-out animation as the other exits.
		super.onBackPressed();
		overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
	}
}
