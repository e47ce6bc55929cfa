/*
 * Home screen that applies the app language chosen in settings and then routes the user to the
 * other screens or to sharing. onCreate sets the locale before inflating the layout and wires six
 * icons to one shared click listener. That listener also serves the buttons of the share dialog,
 * dispatching to email, Twitter or Facebook sharing, each of which picks localized strings from
 * the stored language position. A return from SettingActivity relaunches this activity so the
 * language is applied again; every other activity result goes to the Facebook callback manager.
 * App-event logging is switched on in onResume and off in onPause.
 */
package leg.bc.learnenglishgrammar;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import bc.leg.R;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.HttpMethod;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.internal.Utility;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import leg.bc.purchase.IabHelper;
import leg.bc.utils.GeneralUtils;
import leg.bc.utils.SettingUtils;

public class FirstActivity extends Activity {

	private static final String TAG = "FirstActivity";

	private IabHelper mHelper;

	private static final List<String> PERMISSIONS = Arrays
			.asList("publish_actions,publish_stream");

	/**
	 * Receives results of Facebook activities; onActivityResult feeds it every request code other
	 * than GO_SETTING.
	 */
	private CallbackManager mFBCallbackManager;
	private GraphRequest.Callback mRequestCallback;
	/**
	 * Holds the share dialog most recently shown. Its buttons get mClickListener only inside
	 * showShareDialog, so this field is already set whenever their dismiss cases run.
	 */
	private Dialog mShareDialog;

	ShareDialog shareDialog;
	/**
	 * Request code that marks a return from SettingActivity in onActivityResult.
	 */
	private static final int GO_SETTING = 10;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setLocale, which calls Locale.setDefault; afterwards the default would
		// report the chosen app language instead of the device's. So it is read only once, not
		// again when the activity is recreated.
		if (GeneralUtils.sDEVICE_LOCALE == null)
			GeneralUtils.sDEVICE_LOCALE = Locale.getDefault().getLanguage();
		// Runs before setContentView so the inflated layout resolves its strings in the chosen
		// language.
		setLocale();

		setContentView(R.layout.first_page);

		float screenDensity = getResources().getDisplayMetrics().density;

		initFacebook();

		findViewById(R.id.img_about).setOnClickListener(mClickListener);
		findViewById(R.id.img_setting).setOnClickListener(mClickListener);
		findViewById(R.id.img_share).setOnClickListener(mClickListener);
		findViewById(R.id.img_practice).setOnClickListener(mClickListener);
		findViewById(R.id.img_test).setOnClickListener(mClickListener);
		findViewById(R.id.img_purchase).setOnClickListener(mClickListener);

	}

	/**
	 * Initializes the SDK and creates the callback manager and ShareDialog used later by
	 * onActivityResult and shareViaFacebook. It then logs a Base64 SHA digest of each signing
	 * certificate of package bc.leg.
	 */
	private void initFacebook() {
		FacebookSdk.sdkInitialize(getApplicationContext());
		mFBCallbackManager = CallbackManager.Factory.create();
		shareDialog = new ShareDialog(this);

		// generate facebook hashkey
		try {
			PackageInfo info = getPackageManager().getPackageInfo("bc.leg",
					PackageManager.GET_SIGNATURES);
			for (Signature signature : info.signatures) {
				MessageDigest md = MessageDigest.getInstance("SHA");
				md.update(signature.toByteArray());
				Log.d("KeyHash:",
						Base64.encodeToString(md.digest(), Base64.DEFAULT));
			}
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Shared by the six home icons and the four controls in the share dialog. Ids not listed fall
	 * to default and are ignored.
	 */
	private View.OnClickListener mClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {

			Intent launcher;
			switch (v.getId()) {

			case R.id.img_setting:
				launcher = new Intent(FirstActivity.this, SettingActivity.class);
				// Started for a result so onActivityResult can relaunch this screen once the
				// language may have changed.
				startActivityForResult(launcher, GO_SETTING);
				overridePendingTransition(R.anim.pull_in_right,
						R.anim.push_out_left);
				break;

			case R.id.img_about:
				launcher = new Intent(FirstActivity.this, AboutActivity.class);
				startActivity(launcher);
				overridePendingTransition(R.anim.pull_in_right,
						R.anim.push_out_left);
				break;

			case R.id.img_share:
				showShareDialog();
				break;

			case R.id.img_practice:
				launcher = new Intent(FirstActivity.this, PackActivity.class);
				launcher.putExtra("type", "Practice");
				startActivity(launcher);
				overridePendingTransition(R.anim.pull_in_right,
						R.anim.push_out_left);
				break;

			case R.id.img_test:
				launcher = new Intent(FirstActivity.this,
						TestTopicActivity.class);
				launcher.putExtra("type", "Test");
				startActivity(launcher);
				overridePendingTransition(R.anim.pull_in_right,
						R.anim.push_out_left);
				break;

			case R.id.img_purchase:
				launcher = new Intent(FirstActivity.this,
						PurchaseItemActivity.class);
				startActivity(launcher);
				overridePendingTransition(R.anim.pull_in_right,
						R.anim.push_out_left);
				break;

			case R.id.share_email_btn:
				shareViaEmail();
				// The dialog is closed after the share call returns.
				mShareDialog.dismiss();
				break;

			case R.id.share_twitter_btn:
				shareViaTwitter();
				mShareDialog.dismiss();
				break;

			case R.id.share_facebook_btn:
				shareViaFacebook();
				mShareDialog.dismiss();
				break;

			case R.id.close_dialog_btn:
				mShareDialog.dismiss();
				break;

			default:
				break;
			}
		}
	};

	/**
	 * share dialog
	 */
	private void showShareDialog() {
		// A new Dialog is built on every share tap, replacing the previous reference in
		// mShareDialog.
		mShareDialog = new Dialog(this);
		mShareDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		mShareDialog.getWindow().setBackgroundDrawable(
				new ColorDrawable(Color.TRANSPARENT));
		// Touching outside does not close the dialog, so it is left through the close button or by
		// cancelling it.
		mShareDialog.setCanceledOnTouchOutside(false);
		mShareDialog.setContentView(R.layout.share_dialog);

		RelativeLayout shareEmailBtn = (RelativeLayout) mShareDialog
				.findViewById(R.id.share_email_btn);
		RelativeLayout shareTwitterBtn = (RelativeLayout) mShareDialog
				.findViewById(R.id.share_twitter_btn);
		RelativeLayout shareFacebookBtn = (RelativeLayout) mShareDialog
				.findViewById(R.id.share_facebook_btn);

		ImageView mCloseDialogBtn = (ImageView) mShareDialog
				.findViewById(R.id.close_dialog_btn);

		// All four controls route to mClickListener, whose switch tells them apart by view id.
		shareEmailBtn.setOnClickListener(mClickListener);
		shareTwitterBtn.setOnClickListener(mClickListener);
		shareFacebookBtn.setOnClickListener(mClickListener);
		mCloseDialogBtn.setOnClickListener(mClickListener);

		mShareDialog.show();
	}

	/**
	 * share via email
	 */
	private void shareViaEmail() {
		// Builds a plain-text send intent aimed at Gmail's compose activity. The subject and body
		// are chosen from the stored language position, and the body is the localized message with
		// app_url appended.
		Intent localIntent = new Intent(android.content.Intent.ACTION_SEND);
		localIntent.setType("text/plain");

		String subject = "";
		String message = "";
		int position = SettingUtils
				.getSelectLocaleHelp(getApplicationContext());
		// 2 = English, 4 = Japanese, 5 = Spanish
		switch (position) {

		case 2:
			subject = getResources().getString(R.string.en_subject_email);
			message = getResources().getString(R.string.en_message_email)
					+ getResources().getString(R.string.app_url);
			break;

		case 4:
			subject = getResources().getString(R.string.ja_subject_email);
			message = getResources().getString(R.string.ja_message_email)
					+ getResources().getString(R.string.app_url);
			break;

		case 5:
			subject = getResources().getString(R.string.es_subject_email);
			message = getResources().getString(R.string.es_message_email)
					+ getResources().getString(R.string.app_url);
			break;

		// Any other position gets the English text, the same as case 2.
		default:
			subject = getResources().getString(R.string.en_subject_email);
			message = getResources().getString(R.string.en_message_email)
					+ getResources().getString(R.string.app_url);
			break;
		}

		localIntent.setClassName("com.google.android.gm",
				"com.google.android.gm.ComposeActivityGmail");
		localIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
		localIntent.putExtra(Intent.EXTRA_TEXT, message);
		startActivity(Intent.createChooser(localIntent, "Send Email"));
	}

	/**
	 * share via Twitter
	 */
	private void shareViaTwitter() {
		try {
			// throws if Twitter is not installed
			getPackageManager().getPackageInfo("com.twitter.android", 0);
			Intent twitterIntent = new Intent(Intent.ACTION_SEND);
			twitterIntent.setClassName("com.twitter.android",
					"com.twitter.android.composer.ComposerActivity");
			twitterIntent.setType("text/plain");
			twitterIntent.putExtra(Intent.EXTRA_TEXT, getShareMessage());
			startActivity(twitterIntent);
		} catch (Exception e) {
			Toast.makeText(getApplicationContext(),
					"Twitter is not installed on this device",
					Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Builds the share body the same way as shareViaEmail. For example, position 5 yields
	 * es_message_email followed by app_url, and an unlisted position yields the English pair.
	 */
	private String getShareMessage() {
		int position = SettingUtils
				.getSelectLocaleHelp(getApplicationContext());
		String message = "";
		switch (position) {

		case 2:
			message = getResources().getString(R.string.en_message_email)
					+ getResources().getString(R.string.app_url);
			break;

		case 4:
			message = getResources().getString(R.string.ja_message_email)
					+ getResources().getString(R.string.app_url);
			break;

		case 5:
			message = getResources().getString(R.string.es_message_email)
					+ getResources().getString(R.string.app_url);
			break;

		default:
			message = getResources().getString(R.string.en_message_email)
					+ getResources().getString(R.string.app_url);
			break;
		}

		return message;
	}

	/**
	 * share via Facebook
	 */
	private void shareViaFacebook() {
		Log.v(TAG, "shareViaFacebook # ENTER...");
		// Unlike the email and Twitter paths, app_url is not appended to the message here. It is
		// passed as the link's content URL, and the title reuses the email subject strings.
		String message = "";
		String title = "";

		int position = SettingUtils
				.getSelectLocaleHelp(getApplicationContext());

		switch (position) {

		case 2:
			message = getResources().getString(R.string.en_message_email);
			title = getResources().getString(R.string.en_subject_email);
			break;

		case 4:
			message = getResources().getString(R.string.ja_message_email);
			title = getResources().getString(R.string.ja_subject_email);
			break;

		case 5:
			message = getResources().getString(R.string.es_message_email);
			title = getResources().getString(R.string.es_subject_email);
			break;

		default:
			message = getResources().getString(R.string.en_message_email);
			title = getResources().getString(R.string.en_subject_email);
			break;
		}

		// When link content cannot be shown, the method returns without telling the user.
		if (ShareDialog.canShow(ShareLinkContent.class)) {
			ShareLinkContent linkContent = new ShareLinkContent.Builder()
					.setImageUrl(Uri.parse(getString(R.string.image_facebook_url)))
					.setContentTitle(title)
					.setContentDescription(message)
					.setContentUrl(
							Uri.parse(getResources().getString(R.string.app_url)))
					.build();
			shareDialog.show(linkContent);
		}
	}

	/**
	 * Asks for confirmation using English-only strings. OK posts the link through postLinkToFB
	 * with mRequestCallback, and Cancel just closes the dialog.
	 */
	private void showConfirmShareDialog(final ShareLinkContent linkContent) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this).setTitle(
				getResources().getString(R.string.en_title_share_dialog))
				.setMessage(
						getResources().getString(
								R.string.en_message_share_dialog))
				.setPositiveButton("OK", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						postLinkToFB(linkContent, mRequestCallback);
					}
				}).setNegativeButton("Cancel", null);
		AlertDialog dialog = builder.show();
		// The message TextView is looked up only after show(), because the dialog creates its
		// views when it is first shown.
		TextView messageView = (TextView) dialog
				.findViewById(android.R.id.message);
		messageView.setGravity(Gravity.CENTER);
		dialog.show();
	}

	/**
	 * Posts asynchronously to /me/feed of the current access token. Link and picture come from the
	 * content's URLs, the feed message is the content title rather than its description, and the
	 * result goes to requestCallback.
	 */
	private void postLinkToFB(final ShareLinkContent linkContent,
			GraphRequest.Callback requestCallback) {
		Bundle params = new Bundle();
		params.putString("link",
				Utility.getUriString(linkContent.getContentUrl()));
		params.putString("picture",
				Utility.getUriString(linkContent.getImageUrl()));
		params.putString("message", (linkContent.getContentTitle()));
		GraphRequest graphRequest = new GraphRequest(
				AccessToken.getCurrentAccessToken(), "/me/feed", params,
				HttpMethod.POST, requestCallback);
		graphRequest.executeAsync();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Pairs with deactivateApp in onPause, so app events are logged only while this screen is
		// in the foreground.
		AppEventsLogger.activateApp(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		AppEventsLogger.deactivateApp(this);
	}

	/**
	 * re-create the app for changing locale.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any return from settings, whatever resultCode, relaunches this activity with CLEAR_TOP
		// and no animation, so setLocale can run again in onCreate.
		if (GO_SETTING == requestCode) {
			Intent goHome = new Intent(this, FirstActivity.class).addFlags(
					Intent.FLAG_ACTIVITY_NO_ANIMATION).addFlags(
					Intent.FLAG_ACTIVITY_CLEAR_TOP);
			goHome.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(goHome);
		} else {
			// ShareDialog results reach the Facebook SDK through this call.
			mFBCallbackManager.onActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * change locale in the resource configuration.
	 */
	@SuppressWarnings("deprecation")
	private void setLocale() {
		// Maps stored position 4 to Japanese, 5 to Spanish and any other value to English. That
		// locale is then written into the activity's resources, the default Locale, and the base
		// and application contexts' resources.
		Locale myLocale = null;
		int position = SettingUtils
				.getSelectLocaleHelp(getApplicationContext());

		if (position == 4) {
			myLocale = new Locale("ja");

		} else if (position == 5) {
			myLocale = new Locale("es");

		} else {
			myLocale = new Locale("en");

		}

		Resources res = getResources();
		DisplayMetrics dm = res.getDisplayMetrics();
		Configuration conf = res.getConfiguration();
		// Mutating the existing Configuration and calling updateConfiguration makes later
		// getString calls on these resources return the chosen language.
		conf.locale = myLocale;
		res.updateConfiguration(conf, dm);

		Configuration config = new Configuration();
		config.locale = myLocale;
		Locale.setDefault(config.locale);

		// The base and application contexts are updated too, so strings fetched through
		// getApplicationContext or getBaseContext also resolve in the chosen language.
		getBaseContext().getResources().updateConfiguration(config,
				getResources().getDisplayMetrics());
		getApplicationContext()
				.getResources()
				.updateConfiguration(config,
						getBaseContext().getResources().getDisplayMetrics());
	}
}
