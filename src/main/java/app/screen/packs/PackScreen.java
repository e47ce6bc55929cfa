/*
 * Records practice pack screen analytics for PackListPresenter, using the held Activity for string
 * resources and settings. Screen views, reorders and banner events go to both AnalyticsHelper and
 * Analytics. Resets and edit clicks go to Analytics alone.
 */
package app.screen.packs;

import android.app.Activity;

import bc.leg.R;

import app.analytics.Analytics;
import app.grammar.util.AnalyticsHelper;
import app.grammar.util.SettingsPrefs;

public class PackScreen implements PackScreenView {
    public Activity activity;

    public PackScreen(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void trackPracticeScreen() {
        AnalyticsHelper.getInstance().logScreen(activity, activity.getString(R.string.screen_practice_pack));
        Analytics.getInstance().trackScreen(activity.getString(R.string.screen_practice_pack));
    }

    /**
     * Receives the joined pack names string that saveOrder built, logged under the question pack
     * event category.
     */
    @Override
    public void trackPackReordered(String packName) {
        AnalyticsHelper.getInstance().logEvent(activity.getString(R.string.event_question_pack),
                activity.getString(R.string.event_practice_reordering_pack), packName);
        Analytics.getInstance().trackReorder(packName);
    }

    @Override
    public void trackPackReset(String packName) {
        Analytics.getInstance().trackPracticeReset(packName);
    }

    /**
     * Both banner events send a fixed placement label and the ad unit from settings. Analytics
     * also receives, as a string, the interval that PackCountProvider reads for the row layout.
     */
    @Override
    public void trackBannerLoaded() {
        AnalyticsHelper.getInstance().logAdsLoaded("banner_questionPackList_atEveryXRow", SettingsPrefs.getPackBannerAdUnit(activity));
        Analytics.getInstance().trackAdLoaded("banner_questionPackList_atEveryXRow",
                SettingsPrefs.getPackBannerAdUnit(activity), String.valueOf(SettingsPrefs.getNativeExpressQuestionEvery(activity)));
    }

    @Override
    public void trackBannerClicked() {
        AnalyticsHelper.getInstance().logAdsClicked("banner_questionPackList_atEveryXRow", SettingsPrefs.getPackBannerAdUnit(activity));
        Analytics.getInstance().trackAdClicked("banner_questionPackList_atEveryXRow",
                SettingsPrefs.getPackBannerAdUnit(activity), String.valueOf(SettingsPrefs.getNativeExpressQuestionEvery(activity)));
    }

    @Override
    public void trackEditClicked() {
        Analytics.getInstance().trackPracticeEditClicked();
    }
}
