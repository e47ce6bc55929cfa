package leg.bc.app;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import app.analytics.Analytics;
import app.grammar.util.AnalyticsHelper;
import app.grammar.util.LocaleHelper;

import com.localytics.android.Localytics;

/**
 * Starts the analytics and the saved language, and tracks whether a screen of the app is started.
 */
public class LEApplication extends Application implements Application.ActivityLifecycleCallbacks {

    private int startedActivities;

    @Override
    public void onCreate() {
        super.onCreate();
        registerActivityLifecycleCallbacks(this);
        Localytics.integrate(this);
        Analytics.getInstance().init(this);
        AnalyticsHelper.getInstance().init(this);
        LocaleHelper.applySavedLocale(this);
        LocaleHelper.updateAppConfiguration(this, getResources().getConfiguration());
    }

    /**
     * True while at least one activity of the app is started, so an activity that stops because
     * another one of the app opened sees true, and one that stops because the app left the screen
     * sees false.
     */
    public boolean isAppOnForeground() {
        return startedActivities > 0;
    }

    @Override
    public void onActivityStarted(Activity activity) {
        startedActivities++;
    }

    @Override
    public void onActivityStopped(Activity activity) {
        startedActivities--;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
