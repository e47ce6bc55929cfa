/*
 * Reports pack-list screen views and banner ad loads and clicks to both AnalyticsHelper and
 * Analytics, reading the ad unit id and row interval from SettingsPrefs through the held Activity.
 */
package app.banner.pack;

import android.app.Activity;

import bc.leg.R;

import app.analytics.Analytics;
import app.grammar.util.AnalyticsHelper;
import app.grammar.util.SettingsPrefs;

public class BannerPackActions implements BannerActions {

    public Activity activity;

    public BannerPackActions(Activity activity) {
        this.activity = activity;
    }

    /**
     * Track the test pack screen.
     */
    @Override
    public void openTestPackScreen() {
        // The screen name comes from one string resource, so both trackers record the same value.
        AnalyticsHelper.getInstance().logScreen(activity, activity.getString(R.string.screen_test_pack));
        Analytics.getInstance().trackScreen(activity.getString(R.string.screen_test_pack));
    }

    /**
     * Track ads loaded.
     */
    @Override
    public void trackBannerShown() {
        // The same placement name and ad unit id go to both trackers; only Analytics also gets the
        // banner row interval, converted to text.
        AnalyticsHelper.getInstance().logAdsLoaded("banner_questionPackList_atEveryXRow", SettingsPrefs.getPackBannerAdUnit(activity));
        Analytics.getInstance().trackAdLoaded("banner_questionPackList_atEveryXRow", SettingsPrefs.getPackBannerAdUnit(activity),
                String.valueOf(SettingsPrefs.getNativeExpressQuestionEvery(activity)));
    }

    /**
     * Track ads clicked.
     */
    @Override
    public void trackBannerClicked() {
        AnalyticsHelper.getInstance().logAdsClicked("banner_questionPackList_atEveryXRow", SettingsPrefs.getPackBannerAdUnit(activity));
        Analytics.getInstance().trackAdClicked("banner_questionPackList_atEveryXRow", SettingsPrefs.getPackBannerAdUnit(activity),
                String.valueOf(SettingsPrefs.getNativeExpressQuestionEvery(activity)));
    }
}
