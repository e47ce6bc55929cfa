/*
 * Serves as the home screen: its clickable views and the share-dialog buttons all go to one
 * listener that forwards each tap to a HomePresenter. That presenter is constructed with this
 * activity as its HomeSectionView, whose methods here open screens, share the app and check the
 * stored packs. The presenter is built in onCreate and started, together with an update check, in
 * every onStart. onCreate also reacts to launch extras: a share popup, a location permission
 * request, or a deep link handed on to SchemeActivity. Settings are opened for result code 10, and
 * returning from them relaunches this activity.
 */
package leg.bc.learnenglishgrammar.activity.firstpage;

import android.Manifest;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import bc.leg.R;

import com.appsflyer.AppsFlyerLib;
import com.facebook.CallbackManager;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.tbruyelle.rxpermissions2.Permission;
import com.tbruyelle.rxpermissions2.RxPermissions;

import java.util.List;

import io.reactivex.functions.Consumer;

import app.screen.home.HomePresenter;
import app.screen.home.HomePresenterContract;
import app.screen.home.HomeScreen;
import app.screen.home.HomeSectionView;
import app.grammar.util.Prefs;
import app.grammar.util.UpdateChecker;

import leg.bc.InsertDatabaseService;
import leg.bc.learnenglishgrammar.activity.AboutUsActivity;
import leg.bc.learnenglishgrammar.activity.BaseActivity;
import leg.bc.learnenglishgrammar.activity.InsertProgressActivity;
import leg.bc.learnenglishgrammar.activity.SettingActivity;
import leg.bc.learnenglishgrammar.activity.pack.PackActivity;
import leg.bc.learnenglishgrammar.activity.scheme.SchemeActivity;
import leg.bc.learnenglishgrammar.activity.testmode.TestTopicActivity;
import leg.bc.models.Pack;

public class FirstActivity extends BaseActivity
        implements
        HomeSectionView,
        UpdateChecker.UpdateListener {

    /**
     * Holds the most recent share dialog so dismissShareDialog can close it; null until
     * showShareDialog runs.
     */
    public Dialog shareAppDialog;
    public RxPermissions permissionRequester;
    /**
     * Receives Facebook share results; onActivityResult forwards every request code other than 10
     * to it.
     */
    public CallbackManager callbackManager;
    public ShareDialog facebookShareDialog;
    public HomePresenterContract presenter;

    /**
     * Set true on return from settings and passed as "isFromSetting" to the relaunched activity.
     */
    public boolean fromSettings = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Attribution tracking begins before the layout is set, using the dev key from resources.
        AppsFlyerLib.getInstance().startTracking(this, getResources().getString(R.string.appsflyer_dev_key));

        setContentView(R.layout.first_page);

        initShareComponents();

        findViewById(R.id.icon_share).setOnClickListener(clickListener);
        findViewById(R.id.icon_about).setOnClickListener(clickListener);

        findViewById(R.id.firstPage_bgSettings_imageView).setOnClickListener(clickListener);
        findViewById(R.id.firstPage_bgPractice_imageView).setOnClickListener(clickListener);
        findViewById(R.id.firstPage_bgTest_imageView).setOnClickListener(clickListener);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            getWindow().setStatusBarColor(ContextCompat.getColor(getApplicationContext(), R.color.mainColorPrimaryDark));
        }

        // The presenter is created before the intent checks below, so onStart can call start()
        // even when onCreate returns early.
        presenter = new HomePresenter(this, new HomeScreen(this));

        if (getIntent() == null) return;
        // The share popup and the permission request exclude each other; a deep link in the same
        // intent is handled in either case.
        if (getIntent().getBooleanExtra("isShowPopupShare", false)) {
            presenter.onShareClicked();
        } else {
            if (getIntent().getBooleanExtra("isRequestPermission", false)) {
                permissionRequester = new RxPermissions(this);
                // requestEach emits one Permission result per requested permission; a granted or
                // plainly denied result does nothing here.
                permissionRequester.requestEach(Manifest.permission.ACCESS_FINE_LOCATION)
                        .subscribe(new Consumer<Permission>() {
                            @Override
                            public void accept(Permission permission) {
                                // Denied without asking again: send the user to the app settings
                                if (!permission.granted && !permission.shouldShowRequestPermissionRationale) {
                                    // A "package" URI naming this app makes the settings screen
                                    // open on this app's detail page.
                                    Uri packageUri = Uri.fromParts("package", getPackageName(), null);
                                    Intent intent = new Intent();
                                    intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                    intent.setData(packageUri);
                                    startActivity(intent);
                                }
                            }
                        });
            }
        }

        handleDeepLink(getIntent());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Runs on every return to the foreground, so the update check and presenter start repeat each
     * time the screen becomes visible.
     */
    @Override
    public void onStart() {
        super.onStart();
        checkAppUpdate();
        presenter.start();
    }

    @Override
    public void openTest() {
        Intent testPage = new Intent(FirstActivity.this, TestTopicActivity.class);
        // The "type" extra labels the screen being opened; openPractice sends "Practice" to
        // PackActivity the same way.
        testPage.putExtra("type", "Test");
        startActivity(testPage);
        overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
    }

    @Override
    public void shareOnTwitter() {
        // The message and link are joined with no separator between them.
        String shareBody = getResources().getString(R.string.message_email) + getResources().getString(R.string.share_app_url);
        boolean twitterInstalled = false;
        Intent tweetIntent = new Intent(Intent.ACTION_SEND);
        tweetIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
        tweetIntent.setType("text/plain");

        PackageManager packManager = getPackageManager();
        // Lists every activity that accepts plain-text ACTION_SEND and pins the intent to the
        // first one whose package name starts with the Twitter app id, so the share goes straight
        // there with no chooser. When none matches, a toast is shown instead.
        List<ResolveInfo> resolvedInfoList = packManager.queryIntentActivities(tweetIntent, PackageManager.MATCH_DEFAULT_ONLY);

        for (ResolveInfo resolveInfo : resolvedInfoList) {
            if (resolveInfo.activityInfo.packageName.startsWith("com.twitter.android")) {
                tweetIntent.setClassName(
                        resolveInfo.activityInfo.packageName,
                        resolveInfo.activityInfo.name);
                twitterInstalled = true;
                break;
            }
        }
        if (twitterInstalled) {
            startActivity(tweetIntent);
        } else {
            Toast.makeText(this, getString(R.string.twitter_not_install), Toast.LENGTH_LONG).show();
        }

    }

    @Override
    public void openPractice() {
        Intent practicePage = new Intent(FirstActivity.this, PackActivity.class);
        practicePage.putExtra("type", "Practice");
        startActivity(practicePage);
        overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
    }

    @Override
    public void showShareDialog() {
        // Builds a new untitled dialog on each call, with a transparent background, a width of 85%
        // of the screen (918 px on a 1080 px display) and wrap-content height. Outside taps don't
        // close it, and its four buttons reuse clickListener, so their taps reach the presenter.
        DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        int deviceWidth = displaymetrics.widthPixels;

        shareAppDialog = new Dialog(this);
        shareAppDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        shareAppDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        shareAppDialog.setCanceledOnTouchOutside(false);
        shareAppDialog.setContentView(R.layout.share_app_dialog);
        shareAppDialog.getWindow().setLayout(Math.round(deviceWidth * 0.85f), ViewGroup.LayoutParams.WRAP_CONTENT);

        RelativeLayout mailButton = (RelativeLayout) shareAppDialog.findViewById(R.id.shareDialog_email_button);
        RelativeLayout twitterButton = (RelativeLayout) shareAppDialog.findViewById(R.id.shareDialog_twitter_button);
        RelativeLayout facebookButton = (RelativeLayout) shareAppDialog.findViewById(R.id.shareDialog_facebook_button);
        TextView cancelButton = (TextView) shareAppDialog.findViewById(R.id.shareDialog_cancel_button);

        mailButton.setOnClickListener(clickListener);
        twitterButton.setOnClickListener(clickListener);
        facebookButton.setOnClickListener(clickListener);
        cancelButton.setOnClickListener(clickListener);

        shareAppDialog.show();
    }

    @Override
    public void shareOnFacebook() {
        // If the Facebook share dialog can't show link content, nothing happens and no message
        // appears. facebookShareDialog must already exist from initShareComponents.
        if (ShareDialog.canShow(ShareLinkContent.class)) {
            ShareLinkContent linkContent = new ShareLinkContent.Builder()
                    .setContentUrl(Uri.parse(getResources().getString(R.string.share_app_url)))
                    .build();
            facebookShareDialog.show(linkContent);
        }
    }

    @Override
    public void shareByEmail() {
        String subject = getResources().getString(R.string.subject_email);
        String shareBody = getResources().getString(R.string.message_email) + getResources().getString(R.string.share_app_url);
        // ACTION_SENDTO with a bare mailto: URI limits the match to email apps. The
        // resolveActivity check skips starting an intent no app handles, in which case the call
        // does nothing.
        Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
        emailIntent.setData(Uri.parse("mailto:"));
        emailIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
        if (emailIntent.resolveActivity(getPackageManager()) != null) {
            startActivity(emailIntent);
        }
    }

    @Override
    public void openAbout() {
        startActivity(new Intent(FirstActivity.this, AboutUsActivity.class));
        overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
    }

    @Override
    public void openSettings() {
        // Request code 10 is matched in onActivityResult to relaunch this screen after settings.
        startActivityForResult(new Intent(FirstActivity.this, SettingActivity.class), 10);
        overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
    }

    @Override
    public void dismissShareDialog() {
        // Needs an earlier showShareDialog; before that the field is null.
        shareAppDialog.dismiss();
    }

    @Override
    public void checkPacks() {
        // The pack version defaults to 5 when unset. The database service starts when the version
        // is below 5 or the pack list is null or not exactly nine long; the progress screen opens
        // only for the list cases. For example, version 4 with nine packs starts just the service,
        // while eight packs at version 5 open both.
        List<Pack> packsList = Pack.findPacks(getApplicationContext());

        int version = Prefs.getInt(FirstActivity.this, "current_pack_version", 5);
        if (version < 5 || packsList == null || packsList.size() != 9) {
            if (packsList == null || packsList.size() != 9) {
                startActivity(new Intent(getApplicationContext(), InsertProgressActivity.class));
                overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
            }
            startService(new Intent(this, InsertDatabaseService.class));
        }
    }

    /**
     * Shared by the home views and the share-dialog buttons; each listed view id maps to one
     * presenter call, and any other id is ignored.
     */
    public View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.icon_share:
                    presenter.onShareClicked();
                    break;
                case R.id.icon_about:
                    presenter.onAboutClicked();
                    break;
                case R.id.firstPage_bgSettings_imageView:
                    presenter.onSettingsClicked();
                    break;
                case R.id.firstPage_bgPractice_imageView:
                    presenter.onPracticeClicked();
                    break;
                case R.id.firstPage_bgTest_imageView:
                    presenter.onTestClicked();
                    break;
                case R.id.shareDialog_email_button:
                    presenter.onEmailShareClicked();
                    break;
                case R.id.shareDialog_twitter_button:
                    presenter.onTwitterShareClicked();
                    break;
                case R.id.shareDialog_facebook_button:
                    presenter.onFacebookShareClicked();
                    break;
                case R.id.shareDialog_cancel_button:
                    presenter.onShareCancelClicked();
                    break;
            }
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A return from settings, whatever its resultCode, starts FirstActivity again with
        // CLEAR_TOP and NEW_TASK and no animation, clearing activities above it in the task. Every
        // other request code goes to the Facebook callback manager.
        if (10 == requestCode) {
            fromSettings = true;
            Intent intent = new Intent(this, FirstActivity.class).addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("isFromSetting", fromSettings);
            startActivity(intent);
        } else {
            callbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    public final void initShareComponents() {
        callbackManager = CallbackManager.Factory.create();
        facebookShareDialog = new ShareDialog(this);
    }

    /**
     * The checker reports back through onUpdateRequired or onUpdateNotRequired on this activity.
     */
    public final void checkAppUpdate() {
        UpdateChecker.UpdateCheckerBuilder updateChecker = UpdateChecker.builder(getApplicationContext());
        updateChecker.setListener(this);
        updateChecker.buildAndCheck();
    }

    /**
     * The dialog can't be cancelled, and its single button finishes this activity and then opens
     * the given update URL.
     */
    @Override
    public void onUpdateRequired(final String url) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.myDialog));
        alertDialogBuilder.setTitle(getString(R.string.force_update_title));
        alertDialogBuilder.setMessage(getString(R.string.force_update_msg));
        alertDialogBuilder.setCancelable(false);
        alertDialogBuilder.setPositiveButton(getString(R.string.force_update_button), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
                openUri(url);
            }
        });
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    @Override
    public void onUpdateNotRequired() {
    }

    public final void openUri(String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    /**
     * Only checks that the "deeplink" extra is present and non-empty; the value isn't parsed here,
     * because every extra of the incoming intent is copied onto the SchemeActivity intent.
     */
    public final void handleDeepLink(Intent intent) {
        String uri = intent.getStringExtra("deeplink");
        if (uri == null || uri.isEmpty()) return;
        startActivity(new Intent(this, SchemeActivity.class).putExtras(intent));
    }
}
