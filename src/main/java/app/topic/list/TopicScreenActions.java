package app.topic.list;

import android.app.Activity;

import bc.leg.R;

import app.analytics.Analytics;
import app.grammar.util.AnalyticsHelper;
import app.grammar.util.SettingsPrefs;

/**
 * Sends topic-list screen and ad events; screen and banner events go to both AnalyticsHelper and
 * Analytics.
 */
public class TopicScreenActions implements TopicBannerListener {

    public Activity activity;

    public TopicScreenActions(Activity activity) {
        this.activity = activity;
    }

    /**
     * Track the practice topic screen.
     */
    @Override
    public void trackTopicScreen() {
        AnalyticsHelper.getInstance().logScreen(activity, activity.getString(R.string.screen_practice_topic));
        Analytics.getInstance().trackScreen(activity.getString(R.string.screen_practice_topic));
    }

    /**
     * Track ads loaded.
     */
    @Override
    public void trackBannerShown() {
        // The ad unit and the topic interval are read from settings on every call; the interval is
        // sent as the x parameter.
        AnalyticsHelper.getInstance().logAdsLoaded("banner_topicList_atEveryXRow", SettingsPrefs.getTopicBannerAdUnit(activity));
        Analytics.getInstance().trackAdLoaded("banner_topicList_atEveryXRow", SettingsPrefs.getTopicBannerAdUnit(activity),
                String.valueOf(SettingsPrefs.getNativeExpressTopicEvery(activity)));
    }

    /**
     * Uses the same event name and parameters as trackBannerShown, but sends them to the click
     * events.
     */
    @Override
    public void trackBannerClicked() {
        AnalyticsHelper.getInstance().logAdsClicked("banner_topicList_atEveryXRow", SettingsPrefs.getTopicBannerAdUnit(activity));
        Analytics.getInstance().trackAdClicked("banner_topicList_atEveryXRow", SettingsPrefs.getTopicBannerAdUnit(activity),
                String.valueOf(SettingsPrefs.getNativeExpressTopicEvery(activity)));
    }

    /**
     * Track editing a pack from the topic list.
     */
    @Override
    public void trackEditClicked(String packName) {
        // The pack name arrives here from onEditClicked and is logged under the pack-name key;
        // only Analytics receives it.
        Analytics.getInstance().trackPracticeTopicEdit(packName);
    }

    /**
     * Track a topic reset.
     */
    @Override
    public void trackTopicReset(String packName, String topicName) {
        // Only Analytics is told about the reset, not AnalyticsHelper.
        Analytics.getInstance().trackPracticeTopicReset(packName, topicName);
    }
}
