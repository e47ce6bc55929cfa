package com.google.android.gms.analytics;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

/**
 * Small replacement for a Google Analytics tracker: hits are logged with the tracker's screen and
 * app version.
 */
public class Tracker {
    private final String configName;
    private final Map<String, String> fields = new HashMap<>();

    Tracker(String configName) {
        this.configName = configName;
    }

    /** Turns advertising id collection on or off. */
    public void enableAdvertisingIdCollection(boolean enabled) {
        fields.put("adid", String.valueOf(enabled));
    }

    /** Sets the app version sent with every hit. */
    public void setAppVersion(String appVersion) {
        fields.put("av", appVersion);
    }

    /** Sets the screen name sent with every hit. */
    public void setScreenName(String screenName) {
        fields.put("cd", screenName);
    }

    /** Sends one hit. */
    public void send(Map<String, String> hit) {
        Map<String, String> sent = new HashMap<>(fields);
        sent.putAll(hit);
        Log.i("GoogleAnalytics", configName + " " + sent);
    }
}
