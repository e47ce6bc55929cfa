/*
 * Runs the app's start and its home screen under Robolectric. installed() yields the home activity
 * once the packs are in place. Tests then read stored data through Pack, Topic, Prefs and
 * SettingsPrefs, tap home buttons with tap, and read the intents started by an activity through
 * started(). Some activities are built directly with Robolectric.buildActivity to reach states the
 * launcher does not give, such as the rooted notice, a home screen started with a given extra, or
 * a splash left while its interstitial is loading.
 */
package leg.bc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import app.grammar.util.Prefs;
import app.grammar.util.SettingsPrefs;
import app.pack.QuestionDatabase;
import bc.leg.R;
import leg.bc.learnenglishgrammar.activity.AboutUsActivity;
import leg.bc.learnenglishgrammar.activity.RootedActivity;
import leg.bc.learnenglishgrammar.activity.SettingActivity;
import leg.bc.learnenglishgrammar.activity.SplashScreen2Activity;
import leg.bc.learnenglishgrammar.activity.SplashScreenActivity;
import leg.bc.learnenglishgrammar.activity.firstpage.FirstActivity;
import leg.bc.learnenglishgrammar.activity.pack.PackActivity;
import leg.bc.learnenglishgrammar.activity.scheme.SchemeActivity;
import leg.bc.learnenglishgrammar.activity.testmode.TestTopicActivity;
import leg.bc.models.Pack;
import leg.bc.models.Topic;

/**
 * The start of the app and its home screen.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest extends AppTestBase {

    @Test
    public void launcherEndsOnHomeWithThePacksInstalled() {
        // Each of the nine packs must have topics, and its first topic must have questions.
        // setQuestiontoTopic loads the questions into the topic before getQuestion is read, and
        // the pack's guid names a failing pack. The stored pack version must be 5.
        FirstActivity home = installed();

        assertNotNull(home);
        List<Pack> packs = Pack.findPacks(context());
        assertEquals(9, packs.size());
        for (Pack pack : packs) {
            List<Topic> topics = Topic.findTopics(context(), pack.getQpID());
            assertFalse(pack.getGuid(), topics.isEmpty());
            topics.get(0).setQuestiontoTopic(context(), topics.get(0));
            assertFalse(pack.getGuid(), topics.get(0).getQuestion().isEmpty());
        }
        assertEquals(5, Prefs.getInt(context(), "current_pack_version", 0));
    }

    @Test
    public void splashStoresTheAdSettingsOfRemoteConfig() {
        // After one launch, the splash has stored the ad counts and banner unit read from remote
        // config, and the launch count is 1.
        installed();

        assertEquals(3, SettingsPrefs.getInterstitialLaunchAfterFirst(context()));
        assertEquals(4, SettingsPrefs.getNativeExpressQuestionEvery(context()));
        assertEquals(4, SettingsPrefs.getNativeExpressTopicEvery(context()));
        assertEquals(5, SettingsPrefs.getTestExitInterstitialEvery(context()));
        assertEquals("ca-app-pub-3940256099942544/2247696110", SettingsPrefs.getPackBannerAdUnit(context()));
        assertEquals(1, SettingsPrefs.getLaunchCount(context()));
    }

    @Test
    public void launchInterstitialThatNeverLoadsStillLeadsHome() {
        // With a launch count of 9 the start reaches the interstitial; home must still come up
        // even though no ad ever loads.
        SettingsPrefs.setLaunchCount(context(), 9);

        assertEquals(FirstActivity.class, runner.launch().getClass());

        // Left while the interstitial is still loading: the splash schedules no launch afterwards.
        org.robolectric.android.controller.ActivityController<SplashScreen2Activity> splash =
                Robolectric.buildActivity(SplashScreen2Activity.class).create();
        // The splash is only created, asked for its interstitial, then finished and destroyed
        // while the ad is still loading. After two seconds of idling, its handler field must be
        // null, so no delayed launch is left pending.
        splash.get().showInterstitial();
        splash.get().finish();
        splash.destroy();
        idle();
        org.robolectric.shadows.ShadowLooper.idleMainLooper(2, java.util.concurrent.TimeUnit.SECONDS);
        assertNull(splash.get().handler);
    }

    @Test
    public void rootedNoticeButtonGoesOn() {
        Activity rooted = Robolectric.buildActivity(RootedActivity.class).setup().get();

        // Accepting the notice stores is_accepted_root, starts the splash screen and finishes the
        // notice.
        rooted.findViewById(R.id.rooted_ok_button).performClick();

        assertTrue(Prefs.getBoolean(context(), "is_accepted_root", false));
        assertEquals(SplashScreenActivity.class.getName(), started(rooted).getComponent().getClassName());
        assertTrue(rooted.isFinishing());
    }

    @Test
    public void homeButtonsOpenTheirScreens() {
        FirstActivity home = installed();

        assertEquals(PackActivity.class, tap(home, R.id.firstPage_bgPractice_imageView).getClass());
        // The screen on top is closed before each next tap, so every button is pressed from the
        // home screen.
        runner.top().finish();
        assertEquals(TestTopicActivity.class, tap(home, R.id.firstPage_bgTest_imageView).getClass());
        runner.top().finish();
        assertEquals(AboutUsActivity.class, tap(home, R.id.icon_about).getClass());
        runner.top().finish();
        assertEquals(SettingActivity.class, tap(home, R.id.firstPage_bgSettings_imageView).getClass());
    }

    @Test
    public void homeRestartsItselfOnReturnFromSettings() {
        FirstActivity home = installed();
        tap(home, R.id.firstPage_bgSettings_imageView);

        // Delivering any result from settings, even a cancel, makes home start itself again with
        // the isFromSetting flag.
        shadowOf(home).receiveResult(new Intent(home, SettingActivity.class), Activity.RESULT_CANCELED, null);

        Intent restart = started(home);
        assertEquals(FirstActivity.class.getName(), restart.getComponent().getClassName());
        assertTrue(restart.getBooleanExtra("isFromSetting", false));
    }

    @Test
    public void shareDialogSharesByMailTwitterAndFacebook() {
        FirstActivity home = installed();
        installMailApp();

        // Choosing mail starts a send intent whose text ends with the share address and closes the
        // dialog. Without its app installed, the second button only shows a toast. The third
        // button opens a view intent that carries the share address as its "u" parameter.
        tap(home, R.id.icon_share);
        Dialog share = ShadowDialog.getLatestDialog();
        assertTrue(share.isShowing());
        share.findViewById(R.id.shareDialog_email_button).performClick();
        Intent mail = started(home);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).endsWith(home.getString(R.string.share_app_url)));
        assertFalse(share.isShowing());

        tap(home, R.id.icon_share);
        ShadowDialog.getLatestDialog().findViewById(R.id.shareDialog_twitter_button).performClick();
        assertEquals(home.getString(R.string.twitter_not_install), ShadowToast.getTextOfLatestToast());

        tap(home, R.id.icon_share);
        ShadowDialog.getLatestDialog().findViewById(R.id.shareDialog_facebook_button).performClick();
        Intent facebook = started(home);
        assertEquals(Intent.ACTION_VIEW, facebook.getAction());
        assertEquals(home.getString(R.string.share_app_url), facebook.getData().getQueryParameter("u"));

        tap(home, R.id.icon_share);
        Dialog last = ShadowDialog.getLatestDialog();
        last.findViewById(R.id.shareDialog_cancel_button).performClick();
        assertFalse(last.isShowing());
    }

    @Test
    public void remoteBuildAboveTheAppsBlocksWithTheUpdateDialog() throws Exception {
        FirstActivity home = installed();
        // The value is put into the remote config instance's private active map by reflection, so
        // that checkAppUpdate reads it as an active value.
        java.lang.reflect.Field active = com.google.firebase.remoteconfig.FirebaseRemoteConfig.class.getDeclaredField("active");
        active.setAccessible(true);
        ((java.util.Map<String, String>) active.get(com.google.firebase.remoteconfig.FirebaseRemoteConfig.getInstance())).put("forceUpdate_build_version", "1106");

        home.checkAppUpdate();

        androidx.appcompat.app.AlertDialog dialog = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());
        // The dialog's positive button finishes home and opens the rate address.
        dialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(home.isFinishing());
        assertEquals(home.getString(R.string.rate_app_url), started(home).getDataString());
    }

    @Test
    public void launchExtrasOpenShareAskForLocationAndForwardTheLink() {
        installed();

        // Each launch extra is tried on its own start. isShowPopupShare shows the share dialog,
        // and isRequestPermission asks for fine location.
        runner.start(new Intent(context(), FirstActivity.class).putExtra("isShowPopupShare", true));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        Activity asking = runner.start(new Intent(context(), FirstActivity.class).putExtra("isRequestPermission", true));
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, shadowOf(asking).getLastRequestedPermission().requestedPermissions[0]);

        FirstActivity forwarding = Robolectric.buildActivity(FirstActivity.class,
                new Intent(context(), FirstActivity.class).putExtra("deeplink", "leg://test")).setup().get();
        Intent scheme = started(forwarding);
        assertEquals(SchemeActivity.class.getName(), scheme.getComponent().getClassName());
        assertEquals("leg://test", scheme.getStringExtra("deeplink"));
        assertNull(started(forwarding));
    }
}
