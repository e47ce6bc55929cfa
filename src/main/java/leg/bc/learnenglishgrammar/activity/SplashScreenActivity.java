package leg.bc.learnenglishgrammar.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Window;

import androidx.appcompat.app.AppCompatActivity;

import app.analytics.Analytics;
import app.grammar.util.RemoteConfigHelper;
import app.grammar.util.SettingsPrefs;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.gson.Gson;
import com.localytics.android.Localytics;

import io.fabric.sdk.android.Fabric;

import leg.bc.models.DataFirebase;

/**
 * First splash. It counts launches, fetches remote config, stores the ad settings, then hands off
 * to SplashScreen2Activity whether the fetch succeeds or fails.
 */
public class SplashScreenActivity extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Initialize Fabric
        Fabric.with(this, new Crashlytics());

        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // Track first app launch
        if (SettingsPrefs.getLaunchCount(getApplicationContext()) == 0)
            Analytics.getInstance().setFirstLaunch();

        // Track launch. The count stops growing once it exceeds the interstitial threshold, so it
        // caps at threshold + 1; for example, threshold 3 caps at 4. The threshold read here is the
        // one stored before this launch's fetch.
        if (SettingsPrefs.getLaunchCount(getApplicationContext()) <= SettingsPrefs.getInterstitialLaunchAfterFirst(getApplicationContext()))
            SettingsPrefs.setLaunchCount(getApplicationContext(), SettingsPrefs.getLaunchCount(getApplicationContext()) + 1);
    }

    @Override
    public void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Runs after onCreate so the launch count is already updated when the config fetch starts.
        fetchRemoteConfig();
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Inform the Localytics SDK about the intent
        Localytics.onNewIntent(this, intent);
    }

    /**
     * times is 0 in developer mode and 720 otherwise, and is passed to fetch(times). On failure
     * the next screen still opens and the stored preferences keep their earlier values.
     */
    public final void fetchRemoteConfig() {
        RemoteConfigHelper.initRemoteConfig(getApplicationContext());

        // Interval between fetches from the Remote Config service
        long times = 0;
        if (!RemoteConfigHelper.remoteConfig.getInfo().getConfigSettings().isDeveloperModeEnabled())
            times = 720;
        Task<Void> fetchTask = RemoteConfigHelper.remoteConfig.fetch(times);
        fetchTask.addOnSuccessListener(successListener);
        fetchTask.addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                openNextScreen();
            }
        });
    }

    /**
     * Each key's JSON is parsed into DataFirebase, and its X and ad unit are written to
     * preferences. All writes finish before openNextScreen, so SplashScreen2Activity reads this
     * launch's values.
     */
    public OnSuccessListener successListener = new OnSuccessListener() {
        @Override
        public void onSuccess(Object aVoid) {
            RemoteConfigHelper.remoteConfig.activateFetched();
            Gson jsonParser = new Gson();

            // Set interstitial on launch settings
            DataFirebase adConfig = jsonParser.fromJson(RemoteConfigHelper.remoteConfig.getString("interstitial_launch_afterFirstXLaunches"), DataFirebase.class);
            SettingsPrefs.setInterstitialLaunchAfterFirst(getApplicationContext(), adConfig.getX());
            SettingsPrefs.setAfterFirstAdUnit(getApplicationContext(), adConfig.getAdUnit());

            // Set interstitial on next questions settings
            adConfig = jsonParser.fromJson(RemoteConfigHelper.remoteConfig.getString("interstitial_practiceNext_afterXQuestions"), DataFirebase.class);
            SettingsPrefs.setPracticeNextInterval(getApplicationContext(), adConfig.getX());
            SettingsPrefs.setNextQuestionAdUnit(getApplicationContext(), adConfig.getAdUnit());

            // Set interstitial on exit practice settings
            adConfig = jsonParser.fromJson(RemoteConfigHelper.remoteConfig.getString("interstitial_practiceExit_overXQuestions"), DataFirebase.class);
            SettingsPrefs.setPracticeExitInterstitialEvery(getApplicationContext(), adConfig.getX());
            SettingsPrefs.setExitOverAdUnit(getApplicationContext(), adConfig.getAdUnit());

            // Set topic native express ad settings
            adConfig = jsonParser.fromJson(RemoteConfigHelper.remoteConfig.getString("banner_topicList_atEveryXRow"), DataFirebase.class);
            SettingsPrefs.setNativeExpressTopicEvery(getApplicationContext(), adConfig.getX());
            SettingsPrefs.setTopicBannerAdUnit(getApplicationContext(), adConfig.getAdUnit());

            // Set questions native express ad settings
            adConfig = jsonParser.fromJson(RemoteConfigHelper.remoteConfig.getString("banner_questionPackList_atEveryXRow"), DataFirebase.class);
            SettingsPrefs.setNativeExpressQuestionEvery(getApplicationContext(), adConfig.getX());
            SettingsPrefs.setPackBannerAdUnit(getApplicationContext(), adConfig.getAdUnit());

            // Set interstitial on exit test settings
            adConfig = jsonParser.fromJson(RemoteConfigHelper.remoteConfig.getString("interstitial_testExit_overXQuestions"), DataFirebase.class);
            SettingsPrefs.setTestExitInterstitialEvery(getApplicationContext(), adConfig.getX());
            SettingsPrefs.setTestExitAdUnit(getApplicationContext(), adConfig.getAdUnit());

            openNextScreen();
        }
    };

    public final void openNextScreen() {
        // Forwards the launch intent's extras so FirstActivity receives them through
        // SplashScreen2Activity.
        startActivity(new Intent(this, SplashScreen2Activity.class).putExtras(getIntent()));
        finish();
    }
}
