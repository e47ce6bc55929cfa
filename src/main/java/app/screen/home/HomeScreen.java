/*
 * Sends home screen analytics. The screen view goes to both AnalyticsHelper and Analytics under
 * the screen_home string. Each share method reports one channel through Analytics.trackShare, and
 * takes the channel label from a string resource of the held Activity.
 */
package app.screen.home;

import android.app.Activity;

import bc.leg.R;

import app.analytics.Analytics;
import app.grammar.util.AnalyticsHelper;

public class HomeScreen implements HomeActions {
    public Activity activity;

    public HomeScreen(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void trackHomeScreen() {
        AnalyticsHelper.getInstance().logScreen(activity,activity.getString(R.string.screen_home));
        Analytics.getInstance().trackScreen(activity.getString(R.string.screen_home));
    }

    @Override
    public void trackEmailShare() {
        Analytics.getInstance().trackShare(activity.getString(R.string.event_param_email));
    }

    @Override
    public void trackTwitterShare() {
        Analytics.getInstance().trackShare(activity.getString(R.string.event_param_twitter));
    }

    @Override
    public void trackFacebookShare() {
        Analytics.getInstance().trackShare(activity.getString(R.string.event_param_facebook));
    }
}
