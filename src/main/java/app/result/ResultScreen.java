/*
 * Reports the question result screen and its buttons to analytics. trackScreen logs the screen
 * name resource to both AnalyticsHelper and Analytics, while the review and continue events go to
 * Analytics alone. The held Activity supplies the context and the string resources.
 */
package app.result;

import android.app.Activity;

import bc.leg.R;

import app.analytics.Analytics;
import app.grammar.util.AnalyticsHelper;

public class ResultScreen {
    public Activity activity;

    public ResultScreen(Activity activity) {
        this.activity = activity;
    }

    public void trackScreen() {
        AnalyticsHelper.getInstance().logScreen(activity, activity.getString(R.string.screen_ques_result));
        Analytics.getInstance().trackScreen(activity.getString(R.string.screen_ques_result));
    }

    public void trackReviewAnswers(String packName, String topicName) {
        Analytics.getInstance().trackReviewAnswers(packName, topicName);
    }

    /**
     * Analytics.trackContinue takes the mode first.
     */
    public void trackContinue(String packName, String topicName, String mode) {
        Analytics.getInstance().trackContinue(mode, packName, topicName);
    }
}
