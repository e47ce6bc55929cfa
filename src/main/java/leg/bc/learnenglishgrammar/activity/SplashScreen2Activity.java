/*
 * Decides at launch whether to show an interstitial ad before opening FirstActivity. When the
 * stored launch count is greater than the stored threshold, it loads an ad and shows it once
 * loaded, and closing the ad opens the next screen. Otherwise, or when loading fails,
 * FirstActivity opens after a one-second delay. onDestroy cancels the pending runnable and
 * detaches the ad listener, so neither path can start the next screen after this activity is gone.
 */
package leg.bc.learnenglishgrammar.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;

import androidx.appcompat.app.AppCompatActivity;

import app.ads.InterstitialWrapper;
import app.analytics.Analytics;
import app.grammar.util.AnalyticsHelper;
import app.grammar.util.ScreenPresenter;
import app.grammar.util.SettingsPrefs;

import bc.leg.R;

import leg.bc.learnenglishgrammar.activity.firstpage.FirstActivity;

public class SplashScreen2Activity extends AppCompatActivity {

    /**
     * Set only on the ad path, and cast back to InterstitialWrapper in onDestroy to clear its
     * listener.
     */
    public ScreenPresenter interstitial;
    public Runnable delayedLaunch;
    public Handler handler;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_splash2);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // handler stays null when no delayed launch was ever scheduled.
        if (handler != null)
            handler.removeCallbacks(delayedLaunch);
        // Nor does a later outcome of the interstitial reach it.
        if (interstitial != null)
            ((InterstitialWrapper) interstitial).interstitialAd.setAdListener(null);
    }

    @Override
    public void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        if (shouldShowInterstitial())
            showInterstitial();
        else
            scheduleDelayedLaunch();
    }

    public final boolean shouldShowInterstitial() {
        // The comparison is strict: with a threshold of 3, counts 1 to 3 skip the ad and a count
        // of 4 shows it.
        return SettingsPrefs.getLaunchCount(getApplicationContext()) > SettingsPrefs.getInterstitialLaunchAfterFirst(getApplicationContext());
    }

    public final void showInterstitial() {
        interstitial = new InterstitialWrapper(getApplicationContext(), SettingsPrefs.getAfterFirstAdUnit(getApplicationContext()), interstitialListener);
        interstitial.create();
        interstitial.load();
    }

    public final void openFirstActivity() {
        // Copies the extras of the intent that started this screen onto the next one.
        startActivity(new Intent(this, FirstActivity.class).putExtras(getIntent()));
        finish();
    }

    public final void scheduleDelayedLaunch() {
        // Handler() binds to the looper of the thread that calls this method, and the runnable
        // runs on that thread.
        handler = new Handler();
        delayedLaunch = new Runnable() {
            @Override
            public void run() {
                openFirstActivity();
            }
        };
        handler.postDelayed(delayedLaunch, 1000);
    }

    /**
     * Every path ends in FirstActivity. onAdFailedToLoad schedules the delayed launch, and
     * onAdClosed logs the dismissal and opens it directly.
     */
    public ScreenPresenter.ScreenListener interstitialListener = new ScreenPresenter.ScreenListener() {
        @Override
        public void onAdLoaded() {
            // Shows the ad as soon as it loads. Closing it leads to onAdClosed, which opens
            // FirstActivity.
            interstitial.showIfLoaded();
            AnalyticsHelper.getInstance().logAdsLoaded("interstitial_launch_afterFirstXLaunches", SettingsPrefs.getAfterFirstAdUnit(getApplicationContext()));
            Analytics.getInstance().trackAdLoaded("interstitial_launch_afterFirstXLaunches", SettingsPrefs.getAfterFirstAdUnit(getApplicationContext()), String.valueOf(SettingsPrefs.getInterstitialLaunchAfterFirst(getApplicationContext())));
        }

        @Override
        public void onAdFailedToLoad() {
            scheduleDelayedLaunch();
        }

        @Override
        public void onAdClosed() {
            AnalyticsHelper.getInstance().logAdsDismissed("interstitial_launch_afterFirstXLaunches", SettingsPrefs.getAfterFirstAdUnit(getApplicationContext()));
            Analytics.getInstance().trackAdDismissed("interstitial_launch_afterFirstXLaunches", SettingsPrefs.getAfterFirstAdUnit(getApplicationContext()), String.valueOf(SettingsPrefs.getInterstitialLaunchAfterFirst(getApplicationContext())));
            openFirstActivity();
        }

        @Override
        public void onAdLeftApplication() {
            AnalyticsHelper.getInstance().logAdsClicked("interstitial_launch_afterFirstXLaunches", SettingsPrefs.getAfterFirstAdUnit(getApplicationContext()));
            Analytics.getInstance().trackAdClicked("interstitial_launch_afterFirstXLaunches", SettingsPrefs.getAfterFirstAdUnit(getApplicationContext()), String.valueOf(SettingsPrefs.getInterstitialLaunchAfterFirst(getApplicationContext())));
        }
    };
}
