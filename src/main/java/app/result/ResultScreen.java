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

    /**
     * Logs the result screen to both analytics helpers under one string resource name.
     */
    public void showResult() {
        AnalyticsHelper.getInstance().logScreen(activity, activity.getString(R.string.screen_ques_result));
        Analytics.getInstance().trackScreen(activity.getString(R.string.screen_ques_result));
    }

    public void trackEvent(String label, String param) {
        Analytics.getInstance().trackReviewAnswers(label, param);
    }

    /**
     * trackContinue takes param2 first, then label, then param1.
     */
    public void trackEventDetail(String label, String param1, String param2) {
        Analytics.getInstance().trackContinue(param2, label, param1);
    }
}
