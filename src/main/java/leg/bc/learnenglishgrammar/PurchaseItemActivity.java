/*
 * Shows the store's question packs with prices and lets the user open, buy, restore or download
 * them. Loading is a chain: onCreate fetches the pack list over the network, then after a short
 * delay sets up the billing helper, which queries the inventory for the pack GUIDs and builds the
 * adapter from the returned SkuDetails. Each SkuDetails carries a buy status (null, "buy" or
 * "download:buy"), and PackAdapter reads it to pick a row's label, its background and what a click
 * does. A click opens TopicActivity for packs already in the local database, otherwise
 * PurchaseDetailActivity; downloads run through DownloadProgressActivity plus DownloadService, and
 * their results update the statuses in onActivityResult. mPurchasedList and mPackAdapter are set
 * only once the inventory query finishes, and both the restore button and onActivityResult depend
 * on them.
 */
package leg.bc.learnenglishgrammar;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import bc.leg.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import leg.bc.DownloadService;
import leg.bc.datastore.DataBaseHelper;
import leg.bc.http.DownloadQuestionPack;
import leg.bc.http.DownloadQuestionPackListener;
import leg.bc.models.Pack;
import leg.bc.purchase.Helper;
import leg.bc.purchase.IabHelper;
import leg.bc.purchase.IabHelper.QueryInventoryFinishedListener;
import leg.bc.purchase.IabResult;
import leg.bc.purchase.Inventory;
import leg.bc.purchase.Purchase;
import leg.bc.purchase.SkuDetails;
import leg.bc.utils.GeneralUtils;
import leg.bc.utils.SharePrefs;

public class PurchaseItemActivity extends Activity {

	private static final String TAG = "PurchaseItemActivity";
	
	/**
	 * Created only after the pack list has downloaded, so it stays null if that download fails or
	 * there is no network.
	 */
	private IabHelper mHelper;
	private TextView mTvRestore;
	private ListView mLvPack;
	private PackAdapter mPackAdapter;

	/**
	 * Packs returned by DownloadQuestionPack; their GUIDs, lowercased, are the SKUs sent to the
	 * inventory query.
	 */
	private ArrayList<Pack> mListPack;
	/**
	 * Forwarded unchanged to PurchaseDetailActivity as "last_buy_from".
	 */
	private String mBuyfrom;
	/**
	 * Overlay shown while the activity was launched with a "BuyId" extra, hidden once that pack is
	 * handled or cannot be auto-opened.
	 */
	private FrameLayout hiddenLayout;
	private Dialog dialogInternet;
	/**
	 * Purchases reported by the inventory; null until the query completes, which keeps restore
	 * clicks from doing anything before then.
	 */
	private List<Purchase> mPurchasedList;
	/**
	 * Backs the list rows in display order; PackAdapter.getCount and getView index into it, not
	 * into mListPack.
	 */
	private List<SkuDetails> skuDetailsList = new ArrayList<SkuDetails>();
	/**
	 * GUIDs of packs stored in the local database, compared against uppercased SKUs to decide
	 * whether a pack is installed.
	 */
	private List<String> mGUIDInDatabase;
	private ProgressDialog mPgDialog;
	/**
	 * Each color family holds five shades, indexed by the SKU's last digit minus one in getView.
	 */
	private int[] blueColor = new int[5];
	private int[] redColor = new int[5];
	private int[] pinkColor = new int[5];
	private int[] purpleColor = new int[5];
	private final int REQ_ACTIVITY_DETAIL = 208;
	private final int REQ_DIALOG_DOWNLOAD = 205;
	private boolean mPressedEdit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_purchase_item);

		boolean internet = isNetworkConnected();
		try {
			// getExtras() is null when the intent has no extras, and the catch then leaves
			// mBuyfrom null.
			mBuyfrom = getIntent().getExtras().getString("last_buy_from");
			Log.d(TAG, "onCreate # mBuyfrom: " + mBuyfrom);
		} catch (Exception e) {
			mBuyfrom = null;
		}
		
		TextView textView = (TextView) findViewById(R.id.tv_title_first);
		hiddenLayout = (FrameLayout) findViewById(R.id.to_detail_perchase_layout);
		textView.setText(getString(R.string.PURCHASE_BUTTON));
		if (getIntent().hasExtra("BuyId")) {
			hiddenLayout.setVisibility(View.VISIBLE);
		} else {
			hiddenLayout.setVisibility(View.GONE);
		}
		ImageView imgImage = (ImageView) findViewById(R.id.imgBack);
		imgImage.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
			}
		});

		initColorArray();
		
		mTvRestore = (TextView) findViewById(R.id.tv_restore);
		mLvPack = (ListView) findViewById(R.id.lv_pack);
		mLvPack.setDivider(null);
		DataBaseHelper dataBaseHelper = new DataBaseHelper(getApplicationContext());
		mGUIDInDatabase = dataBaseHelper.findPackGUID();
		// Created on the main thread, so the delayed initializemHelper call runs on the UI thread
		// even if the listener is called elsewhere.
		final Handler bhan = new Handler();
		if (internet) {
			mPgDialog = ProgressDialog.show(this, "", getString(R.string.dialog_loading));
			
			DownloadQuestionPackListener listener = new DownloadQuestionPackListener() {

				@Override
				public void onSuccess(ArrayList<Pack> packs) {
					mListPack = packs;
					// Billing setup starts only after the pack list is stored, because
					// getArrayItem iterates mListPack.
					bhan.postDelayed(new Runnable() {
						@Override
						public void run() {
							initializemHelper();
						}
					}, 200);
				}

				@Override
				public void onFail() {
					// On failure the chain stops here: no billing helper is created and the list
					// stays empty.
					mPgDialog.dismiss();
				}
			};
			DownloadQuestionPack downloadQuestionPack = new DownloadQuestionPack();
			downloadQuestionPack.loadPacks(listener, getApplicationContext());
		} else {
			// Without a network the loading chain never starts, and the dialog's OK button closes
			// the activity.
			showDialogInternetProblem();
		}

		mTvRestore.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Once pressed, TAG_PRESS_RESTORE stays true, so every later inventory load
				// applies restoreItem automatically.
				if (mPurchasedList != null) {
					restoreItem();
					mPackAdapter.notifyDataSetChanged();
					SharePrefs.setPreference(PurchaseItemActivity.this, "TAG_PRESS_RESTORE", true);
				}
			}
		});
	}

	private void showDialogInternetProblem() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		View child = getLayoutInflater().inflate(R.layout.dialog_2_buttons,
				null);
		TextView tvTitle = (TextView) child.findViewById(R.id.tv_title);
		tvTitle.setText("");
		tvTitle.setVisibility(View.GONE);
		TextView tvDetail = (TextView) child.findViewById(R.id.tv_detail);
		tvDetail.setText(getString(R.string.internet_lost_1) + "\n" + getString(R.string.internet_lost_2));

		Button btnCancel = (Button) child.findViewById(R.id.bt_cancel);
		Button btnOk = (Button) child.findViewById(R.id.bt_ok);
		btnCancel.setVisibility(View.GONE);
		btnOk.setText("OK");
		btnOk.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialogInternet.dismiss();
				finish();
				overridePendingTransition(R.anim.pull_in_left,
						R.anim.push_out_right);
			}
		});

		builder.setView(child);
		dialogInternet = builder.create();
		if (!dialogInternet.isShowing()) {
			dialogInternet.show();
		}

	}

	private void initColorArray() {
		blueColor[0] = getResources().getColor(R.color.blue500);
		blueColor[1] = getResources().getColor(R.color.blue600);
		blueColor[2] = getResources().getColor(R.color.blue700);
		blueColor[3] = getResources().getColor(R.color.blue800);
		blueColor[4] = getResources().getColor(R.color.blue900); 
		redColor[0] = getResources().getColor(R.color.red500);
		redColor[1] = getResources().getColor(R.color.red600);
		redColor[2] = getResources().getColor(R.color.red700);
		redColor[3] = getResources().getColor(R.color.red800);
		redColor[4] = getResources().getColor(R.color.red900);
		pinkColor[0] = getResources().getColor(R.color.pink500);
		pinkColor[1] = getResources().getColor(R.color.pink600);
		pinkColor[2] = getResources().getColor(R.color.pink700);
		pinkColor[3] = getResources().getColor(R.color.pink800);
		pinkColor[4] = getResources().getColor(R.color.pink900);
		purpleColor[0] = getResources().getColor(R.color.purple500);
		purpleColor[1] = getResources().getColor(R.color.purple600);
		purpleColor[2] = getResources().getColor(R.color.purple700);
		purpleColor[3] = getResources().getColor(R.color.purple800);
		purpleColor[4] = getResources().getColor(R.color.purple900);

	}

	/**
	 * Lowercases each GUID, e.g. "B1" becomes "b1", to match the SKU form used by the store.
	 */
	private List<String> getArrayItem() {
		ArrayList<String> list = new ArrayList<String>();
		for (Pack pack : mListPack) {
			list.add(pack.getGuid().toLowerCase());
		}
		return list;
	}

	/**
	 * Called from the billing setup callback; it resolves prices and statuses, orders the rows,
	 * then creates the adapter and possibly auto-opens the pack named by the "BuyId" extra.
	 */
	public void getPurchasableItems(List<String> requestedPacks) {
		try {
			List<String> moreSkus = new ArrayList<String>();
			mHelper.queryInventory(true, moreSkus);

			mHelper.queryInventoryAsync(true, requestedPacks,
					new QueryInventoryFinishedListener() {

						@Override
						public void onQueryInventoryFinished(IabResult result,
								Inventory inv) {
							// A null inventory leaves skuDetailsList unchanged and no adapter is
							// attached.
							if (inv == null) {
								mPgDialog.dismiss();
								return;
							}
							skuDetailsList = inv.getAllPackResults();
							if (skuDetailsList != null
									&& skuDetailsList.size() > 0) {
								for (SkuDetails item : skuDetailsList) {
									String name = item.getDescription();
									// Replaces each store description with the name GeneralUtils
									// produces for the current language, and rows display that
									// name.
									item.setDescription(GeneralUtils
											.setNamePackByLang(
													getApplicationContext(),
													name));
								}
							}
							Collections.sort(skuDetailsList);

							// move the packs whose SKU starts with "a" to the end of the list
							SkuDetails[] temp = new SkuDetails[skuDetailsList
									.size()];
							// i tracks the list position, so temp keeps nulls for non-"a" SKUs;
							// with sorted SKUs [a1, b1, a2], temp is [a1, null, a2], and the list
							// becomes [b1, a1, a2], the moved items keeping their sorted order.
							int i = 0;
							for (SkuDetails item : skuDetailsList) {
								if (item.getSku().startsWith("a"))
									temp[i] = item;
								i++;
							}

							for (SkuDetails skuDetails : temp) {
								if (skuDetails != null)
									skuDetailsList.remove(skuDetails);
							}

							for (SkuDetails skuDetails : temp) {
								if (skuDetails != null)
									skuDetailsList.add(skuDetails);
							}

							// SKUs saved as bought are marked "buy"; matching ignores case.
							String[] itemBuy = getBuyItem();
							if (itemBuy != null) {
								for (SkuDetails skuDetails : skuDetailsList) {
									for (String sku : itemBuy) {
										if (skuDetails.getSku()
												.equalsIgnoreCase(sku)) {
											skuDetails.setBuyStatus("buy");
											break;
										}
									}
								}
							}
							// Only the final row after reordering is checked for a "test" SKU, and
							// at most one row is removed.
							if (!skuDetailsList.isEmpty()
									&& skuDetailsList
									.get(skuDetailsList.size() - 1).getSku()
									.contains("test")) {
								skuDetailsList.remove(skuDetailsList.size() - 1);
							}
							mPurchasedList = inv.getAllPurchases();
							
							// restoreItem must run before the adapter is built, so restored
							// "download:buy" statuses show on first display.
							boolean isPressRestore = SharePrefs.getPreferenceBoolean(PurchaseItemActivity.this, "TAG_PRESS_RESTORE", false);
							if (isPressRestore) {
								restoreItem();
							} 
							mPackAdapter = new PackAdapter();
							mLvPack.setAdapter(mPackAdapter);
							if (getIntent().hasExtra("BuyId")) {
								String sku = getIntent().getStringExtra("BuyId");
								// look up the first pack of the requested series
								sku = sku.substring(0, sku.length() - 1) + "1";
								int position = 0;
								boolean isFound = false;
								String mBuyStatus = null;
								for (SkuDetails item : skuDetailsList) {
									if (item.getSku().equalsIgnoreCase(sku) 
											|| item.getSku().equalsIgnoreCase(sku.toLowerCase())) {
										isFound = true;
										mBuyStatus = item.getBuyStatus();
										break;
									} else {
										position++;
									}
								}
								// Auto-opens only a pack with no buy status; the row view is built
								// on the spot and clicked, which runs the same listener as a user
								// tap.
								if (isFound && mBuyStatus == null) {
									View view = mPackAdapter.getView(position, null, null);
									view.performClick();
									
								} else {
									hiddenLayout.setVisibility(View.INVISIBLE);;
								}
							} 

							mPgDialog.dismiss();

						}
					});
		} catch (Exception e) {
			mPgDialog.dismiss();
		}

	}

	private void initializemHelper() {
		// Setup is asynchronous; the inventory query must wait for onIabSetupFinished.
		mHelper = new IabHelper(this, Helper.getKey());

		mHelper.enableDebugLogging(true, "INAPP");
		Log.d(TAG, "Starting setup.");
		mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
			@Override
			public void onIabSetupFinished(IabResult result) {
				
				// The progress dialog is dismissed here whether or not setup succeeded; on failure
				// no inventory is queried.
				mPgDialog.dismiss();
				
				if (result.isSuccess()) {
					getPurchasableItems(getArrayItem());
				}
			}
		});

	}

	/**
	 * Turns each SkuDetails into a row whose price and basket icon are tinted by SKU, and whose
	 * label and click behavior follow the buy status.
	 */
	public class PackAdapter extends BaseAdapter {

		private boolean editMode;
		LayoutInflater inflater;
		{
			inflater = (LayoutInflater) getApplicationContext()
					.getSystemService(LAYOUT_INFLATER_SERVICE);
		}
		/**
		 * Shared across rows: when a SKU's color cannot be resolved, the previous row's color is
		 * kept.
		 */
		int color = 0;

		@Override
		public int getCount() {
			return skuDetailsList.size();
		}

		@Override
		public Pack getItem(int position) {
			return mListPack.get(position);

		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			final PackHolder holder;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.item_pack_purchase,
						null, false);
				holder = new PackHolder();
				holder.ivBasket = (ImageView) convertView
						.findViewById(R.id.img_basket);
				holder.tvPackName = (TextView) convertView
						.findViewById(R.id.tv_pack_name);
				holder.ivArrow = (ImageView) convertView
						.findViewById(R.id.img_arrow);
				holder.tvPackPrice = (TextView) convertView
						.findViewById(R.id.tv_pack_price);
				holder.tvBuyStatus = (TextView) convertView.findViewById(R.id.tv_status_buy);
				
				convertView.setTag(holder);
			} else {
				holder = (PackHolder) convertView.getTag();
			}
			// Rows read from skuDetailsList, so this adapter depends on the sorted and reordered
			// list built in getPurchasableItems.
			final SkuDetails skuDetails = skuDetailsList.get(position);
			holder.tvPackName.setText(skuDetails.getDescription());
			holder.tvPackPrice.setText(skuDetails.getPrice());

			holder.ivBasket.setVisibility(View.VISIBLE);
			holder.ivArrow.setVisibility(View.VISIBLE);
			final String sku = skuDetails.getSku();
			Log.d(TAG, "getView # skuDetails: " + skuDetails + " sku: " + sku);
			int length = sku.length();
			// Worked example: SKU "b3" gives "3", so the color is redColor[2], the red700 shade; a
			// non-digit, 0 or a digit above 5 throws inside the try and leaves color unchanged.
			String last = sku.substring(length - 1, length);
			try {
				// the last digit of the SKU selects the shade, the first letter the color family
				int indexColor = Integer.parseInt(last);

				if(skuDetails.getSku().startsWith("a")) {
					color = blueColor[indexColor - 1];
				} 
				else if (skuDetails.getSku().startsWith("b")) {
					color = redColor[indexColor - 1];
				} else if (skuDetails.getSku().startsWith("e")) {
					color = pinkColor[indexColor - 1];
				} else if (skuDetails.getSku().startsWith("i")) {
					color = purpleColor[indexColor - 1];
				}
			} catch (Exception e) {

			}

			holder.tvPackPrice.setTextColor(color);
			holder.ivBasket.setImageResource(R.drawable.icon_cart);
			holder.ivBasket.setColorFilter(color);
			holder.ivBasket.setTag(String.valueOf(color));
			// Stored per row so the click handler can pass the row's tint to the detail screen.
			holder.color = color;
			
			holder.tvBuyStatus.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					TextView tv = (TextView) v;
					// Only a row currently labelled with the DOWNLOAD string starts a download;
					// other labels ignore the tap.
					if(tv.getText().toString().equalsIgnoreCase(getString(R.string.DOWNLOAD))){
						downloadContent(skuDetails.getDescription(), skuDetails.getSku());
					}
				}
			});
			
			convertView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// A bought pack whose JSON file already exists but is not yet in the database
					// ignores the tap.
					if (skuDetails.getBuyStatus() != null && skuDetails.getBuyStatus().equalsIgnoreCase("buy")) {
						String fileName = skuDetails.getSku() +".json";
						File file = new File(PurchaseItemActivity.this.getFilesDir() + "/" + fileName);
						if(file.exists() && !mGUIDInDatabase.contains(skuDetails.getSku().toUpperCase())){
							return;
						}
					}
					
					PackHolder tag = (PackHolder) v.getTag();
					// Compares against the literal "download" rather than the resource string; a
					// match leaves the tap to the status label's own listener.
					if (!tag.tvBuyStatus.getText().toString().equalsIgnoreCase("download")) {
						Log.d(TAG, "PackAdapter # OnClickListener -> Packlist");

						Intent intent = new Intent(
								PurchaseItemActivity.this,
								PurchaseDetailActivity.class);
						if (hasPurchase(skuDetails.getSku())) {
							intent.putExtra("purchase", true);
						} else {
							intent.putExtra("purchase", false);
						}
						String productID = null;
						boolean isPurchased = false;
						boolean isGetMore = false;
						String getMoreType = null;
						// Launched with no extras: the row's own SKU is the product and it is
						// flagged purchased; otherwise "BuyId" takes priority and the get-more
						// flags are passed on.
						if (getIntent().getExtras() == null) {
							productID = sku.toUpperCase();
							isPurchased = true;
						} else {
							if (getIntent()
									.getExtras()
									.getString("BuyId") != null) {
								productID = getIntent().getExtras()
										.getString("BuyId");
							} else {
								productID = sku.toUpperCase();
							}
							isPurchased = false;
							isGetMore = getIntent().getExtras().getBoolean(
									"is_getMore");
							getMoreType = getIntent().getExtras().getString("getMore_Type");
						}
						Log.d(TAG, "PackAdapter # productID: " + productID);
						// Installed packs skip the purchase screen and open their topics; if no
						// stored pack matches the SKU, an empty Pack is sent.
						if (mGUIDInDatabase.contains(skuDetails
								.getSku().toUpperCase())) {
							List<Pack> listPack = Pack
									.findPacks(getApplicationContext());
							Pack pack = new Pack();
							for (int i = 0; i < listPack.size(); i++) {
								if (listPack.get(i).getGuid()
										.equalsIgnoreCase(skuDetails.getSku())) {
									pack = listPack.get(i);
									break;
								}
							}
							Intent topicIntent = new Intent(
									PurchaseItemActivity.this,
									TopicActivity.class);
							topicIntent.putExtra("item",
									(Pack) pack);
							startActivity(topicIntent);
							overridePendingTransition(
									R.anim.pull_in_right,
									R.anim.push_out_left);
						} else {
							intent.putExtra("product_id", productID);
							intent.putExtra("last_buy_from", mBuyfrom);
							intent.putExtra("is_purchase", isPurchased);
							intent.putExtra("is_getMore", isGetMore);
							intent.putExtra("getMore_Type", getMoreType);
							intent.putExtra("color", tag.color);
							intent.putExtra("item", skuDetails);
							// The result comes back in onActivityResult, where result code 0 with
							// a "sku" extra starts a download.
							PurchaseItemActivity.this.startActivityForResult(
									intent, REQ_ACTIVITY_DETAIL);
							overridePendingTransition(
									R.anim.pull_in_right,
									R.anim.push_out_left);
						}
					}

				}

			});

			// "buy" and "download:buy" both contain "buy"; only the exact "download:buy" shows
			// DOWNLOAD, and a plain "buy" shows INSTALLED only if the pack is in the database.
			if (skuDetails.getBuyStatus() != null && skuDetails.getBuyStatus().contains("buy")) {
				holder.tvBuyStatus.setVisibility(View.VISIBLE);
				if(skuDetails.getBuyStatus().equalsIgnoreCase("download:buy")){
					holder.tvBuyStatus.setText(getString(R.string.DOWNLOAD));
				} else {
					String guid = skuDetails.getSku().toUpperCase();
					if (mGUIDInDatabase.contains(guid)) {
						holder.tvBuyStatus.setText(getString(R.string.INSTALLED));
						convertView.setBackgroundColor(getResources().getColor(R.color.gray_rubric));
					} else {
						holder.tvBuyStatus.setText("");
					}
				} 
				
			} else{
				holder.tvBuyStatus.setText("");
				holder.tvBuyStatus.setVisibility(View.GONE);
				// Rows are recycled, so this resets a background that an installed row may have
				// turned gray.
				convertView.setBackgroundResource(R.drawable.bg_setting_row);
			}

			return convertView;
		}
	}

	/**
	 * Caches a row's views in the row tag so recycled rows skip findViewById; color is the tint
	 * last applied.
	 */
	class PackHolder {
		ImageView ivBasket, ivArrow;
		TextView tvPackName, tvPackPrice, tvBuyStatus;
		int color;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any returning screen ends the auto-open state, so the overlay is removed.
		findViewById(R.id.to_detail_perchase_layout).setVisibility(View.GONE);
		if (requestCode == REQ_ACTIVITY_DETAIL) {
			if (data != null
					&& data.hasExtra("sku")
					&& resultCode == 0) {
					String sku = data.getStringExtra("sku");
					String name = data.getStringExtra("name");
					downloadContent(name, sku);
			}
		} else if (requestCode == REQ_DIALOG_DOWNLOAD) {
			// The download may have added a pack, so the installed GUIDs are reloaded before the
			// statuses change.
			DataBaseHelper dataBaseHelper = new DataBaseHelper(getApplicationContext());
			mGUIDInDatabase = dataBaseHelper.findPackGUID();
			if (data != null && data.hasExtra("sku")) {
				// Result 5 marks the SKU for download, 0 marks it bought, 1 only shows a failure
				// message.
				if (resultCode == 5) {
					String sku = data.getStringExtra("sku");
					for (SkuDetails skuDetails : skuDetailsList) {
						if (skuDetails.getSku().equalsIgnoreCase(sku)) {
							skuDetails.setBuyStatus(" download:buy");
						}
					}
				} else if (resultCode == 0) {
					String sku = data.getStringExtra("sku");
					for (SkuDetails skuDetails : skuDetailsList) {
						if (skuDetails.getSku().equalsIgnoreCase(sku)) {
							skuDetails.setBuyStatus("buy");
						}
					}
					
				} else if (resultCode == 1) {
					Toast.makeText(getApplicationContext(), getString(R.string.DOWNLOAD_FAILED), Toast.LENGTH_SHORT).show();
				}
			}
		}

		// Needs mPackAdapter, which exists only after the inventory query has finished.
		mPackAdapter.notifyDataSetChanged();

	}

	/**
	 * Reads the comma-separated TAG_BUY_ITEM preference, e.g. "b1,b2" gives ["b1", "b2"]; an empty
	 * value returns null, which callers check for.
	 */
	private String[] getBuyItem() {
		String buyItems = SharePrefs.getPreferenceString(this, "TAG_BUY_ITEM",
				"");
		if (buyItems.length() > 0) {
			String[] buyItemArr = buyItems.split(",");
			return buyItemArr;
		}
		return null;

	}
	
	/**
	 * Marks each listed pack that has a purchase with a matching SKU (ignoring case) but no
	 * <sku>.json file in internal storage as "download:buy"; packs whose file exists keep their
	 * status.
	 */
	private void restoreItem() {
		String sku = null;
		if (mPurchasedList != null) {
			for (SkuDetails skuDetails : skuDetailsList) {
				for (Purchase purchase: mPurchasedList) {
					sku = purchase.getSku();
					File file = new File(this.getFilesDir() + "/" + sku +".json");
					if (!file.exists() && sku.equalsIgnoreCase(skuDetails.getSku())) {
						skuDetails.setBuyStatus("download:buy");
					} 
				}
					
			}
			
		} 
	}

	/**
	 * Case-insensitive match against the inventory purchases; false while the inventory has not
	 * loaded.
	 */
	private boolean hasPurchase(String sku) {
		boolean isFound = false;
		if (mPurchasedList != null) {
			for (Purchase purchase : mPurchasedList) {
				if (sku.equalsIgnoreCase(purchase.getSku())) {
					isFound = true;
					break;
				}
			}
		}
		return isFound;
	}

	/**
	 * Opens the progress screen for a result under REQ_DIALOG_DOWNLOAD, then starts
	 * DownloadService with the same sku and name, so both refer to one pack.
	 */
	private void downloadContent(String name, String sku) {
		Intent intentDownloadDialog = new Intent(getApplicationContext(),
				DownloadProgressActivity.class);
		intentDownloadDialog.putExtra("name", name);
		intentDownloadDialog.putExtra("sku", sku);
		startActivityForResult(intentDownloadDialog, REQ_DIALOG_DOWNLOAD);
		overridePendingTransition(R.anim.pull_in_right,
				R.anim.push_out_left);
		// start service download
		Intent serviceDownload = new Intent(this, DownloadService.class);
		serviceDownload.putExtra("sku", sku);
		serviceDownload.putExtra("name", name);
		startService(serviceDownload);
	}
	
	/**
	 * Returns true whenever an active network is reported, without checking whether it is
	 * connected.
	 */
	private boolean isNetworkConnected() {
		ConnectivityManager cm = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);

		NetworkInfo ni = cm.getActiveNetworkInfo();
		if (ni == null) {
			return false;
		}
		return true;
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
	}

}
