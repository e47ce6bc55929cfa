/*
 * Forwards each analytics event to both a Google Analytics tracker and Firebase Analytics through
 * one shared instance. Until init creates both clients and sets enabled, every public method
 * returns at once. The named log methods only fix a category, action and label and pass them to
 * sendEvent, which fills one hit per back end and sends both.
 */
package app.grammar.util;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import bc.leg.R;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.firebase.analytics.FirebaseAnalytics;

public class AnalyticsHelper {
    /**
     * Created on the first getInstance call and returned on every later call, so all callers share
     * one enabled flag and one pair of clients.
     */
    public static AnalyticsHelper instance = null;
    public Tracker tracker = null;
    public FirebaseAnalytics firebaseAnalytics;
    /**
     * While false, tracker and firebaseAnalytics may still be null, so each method checks this
     * before using them.
     */
    public boolean enabled = false;

    public static AnalyticsHelper getInstance() {
        if (instance == null) {
            instance = new AnalyticsHelper();
        }
        return instance;
    }

    /**
     * Sends the event to both trackers. Empty strings and a value of -1578L mean "not set".
     */
    public final void sendEvent(String category, String action, String label, long value) {
        if(!enabled) {
            return;
        }
        // The Google Analytics hit and the Firebase bundle are filled side by side; the category
        // becomes the Firebase event name rather than a parameter.
        HitBuilders.EventBuilder hitBuilder = new HitBuilders.EventBuilder();
        hitBuilder.setCategory(category);
        Bundle params = new Bundle();
        // action and label must not be null, since equals is called on them; an empty string
        // leaves that field out of both hits.
        if(!action.equals("")) {
            hitBuilder.setAction(action);
            params.putString("action", action);
        }
        if(!label.equals("")) {
            hitBuilder.setLabel(label);
            params.putString("label", label);
        }
        // Example: a value of 0 is sent as 0, while -1578 is dropped, so that exact number can
        // never be reported.
        if(value != -1578L) {
            hitBuilder.setValue(value);
            params.putLong(FirebaseAnalytics.Param.VALUE, value);
        }
        firebaseAnalytics.logEvent(category, params);
        tracker.send(hitBuilder.build());
    }

    public void logScreen(Activity activity, String screenName) {
        if(!enabled) {
            return;
        }
        firebaseAnalytics.setCurrentScreen(activity, screenName, null);
        tracker.setScreenName(screenName);
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    public void logEventName(String eventName) {
        if(!enabled) {
            return;
        }
        sendEvent(eventName, "", "", -1578L);
    }

    public void logEvent(String category, String action, String label) {
        if(!enabled) {
            return;
        }
        sendEvent(category, action, label, -1578L);
    }

    public void logBackToMainTest(String exitType) {
        if(!enabled) {
            return;
        }
        // Example: exit type "back" is sent with label "Test_back" and no action.
        sendEvent("BackToMain", "", "Test_" + exitType, -1578L);
    }

    /**
     * Example: exit type "back" with question key "Q7" goes out as category BackToMain, action Q7,
     * label Practice_back.
     */
    public void logBackToMainPractice(String exitType, String questionKey) {
        if(!enabled) {
            return;
        }
        sendEvent("BackToMain", questionKey, "Practice_" + exitType, -1578L);
    }

    public void logAdsLoaded(String adsId, String adsPlacement) {
        if(!enabled) {
            return;
        }
        sendEvent(adsId, "Ads Loaded", adsPlacement, -1578L);
    }

    public void logAdsClicked(String adsId, String adsPlacement) {
        if(!enabled) {
            return;
        }
        sendEvent(adsId, "Ads Clicked", adsPlacement, -1578L);
    }

    public void logAdsDismissed(String adsId, String adsPlacement) {
        if(!enabled) {
            return;
        }
        sendEvent(adsId, "Ads Dismissed", adsPlacement, -1578L);
    }

    public void logSkipQuestion(String customLabel, String questionId) {
        if(!enabled) {
            return;
        }
        sendEvent("SkipQuestion", questionId, customLabel, -1578L);
    }

    public void logAppLanguage(String localeLang) {
        if(!enabled) {
            return;
        }
        sendEvent("AppLanguage", localeLang, "", -1578L);
    }

    public void init(Context context) {
        // enabled is set last, so no event reaches a client before both have been created; calling
        // init again replaces the tracker with a new one.
        tracker = GoogleAnalytics.getInstance(context).newTracker(R.xml.global_tracker);
        tracker.enableAdvertisingIdCollection(true);

        tracker.setAppVersion("3.10.0");

        firebaseAnalytics = FirebaseAnalytics.getInstance(context);
        enabled = true;
    }
}
