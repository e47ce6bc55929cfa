package com.google.android.gms.analytics;

import android.content.Context;

/**
 * Small replacement for Google Analytics (its implementation is not served): getInstance(Context)
 * gives the instance, newTracker(int) a tracker configured by an XML resource.
 */
public class GoogleAnalytics {
    private static GoogleAnalytics instance;
    private final Context context;

    private GoogleAnalytics(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleAnalytics(context);
        }
        return instance;
    }

    /** A new tracker for the tracker configuration in the given XML resource. */
    public Tracker newTracker(int configResId) {
        return new Tracker(context.getResources().getResourceEntryName(configResId));
    }
}
