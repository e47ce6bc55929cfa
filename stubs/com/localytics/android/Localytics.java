package com.localytics.android;

import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Small replacement for the Localytics SDK (not served): events, screens and profile attributes
 * are kept in memory and logged, and a Localytics push is shown as a notification that opens the
 * app with the push data as extras.
 */
public class Localytics {
    private static final String TAG = "Localytics";
    private static final List<String> events = new ArrayList<>();
    private static final Map<String, Object> profile = new HashMap<>();
    private static String customerId;
    private static String pushRegistrationId;
    private static Context context;

    public enum ProfileScope {APPLICATION, ORGANIZATION}

    /** The app's context, for the pushes it shows. */
    public static void integrate(Context appContext) {
        context = appContext.getApplicationContext();
    }

    public static void tagEvent(String event) {
        tagEvent(event, Collections.<String, String>emptyMap());
    }

    public static synchronized void tagEvent(String event, Map<String, String> attributes) {
        events.add(event);
        Log.i(TAG, "event " + event + " " + attributes);
    }

    public static synchronized void tagScreen(String screen) {
        events.add("screen:" + screen);
        Log.i(TAG, "screen " + screen);
    }

    public static synchronized void setProfileAttribute(String name, Object value, ProfileScope scope) {
        profile.put(name, value);
    }

    public static void onNewIntent(Activity activity, Intent intent) {
        Log.i(TAG, "new intent " + intent);
    }

    /** Null until a customer signs in; nobody signs in here. */
    public static String getCustomerId() {
        return customerId;
    }

    public static void setPushRegistrationId(String id) {
        pushRegistrationId = id;
        Log.i(TAG, "push registration id " + id);
    }

    /**
     * Shows the push's "message" text; a tap opens the app's launcher with the push data.
     */
    public static void displayPushNotification(Bundle data) {
        if (context == null) {
            return;
        }
        Intent open = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (open == null) {
            return;
        }
        open.putExtras(data);
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(TAG, TAG, NotificationManager.IMPORTANCE_DEFAULT));
        }
        android.app.Notification.Builder builder = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? new android.app.Notification.Builder(context, TAG) : new android.app.Notification.Builder(context);
        builder.setSmallIcon(context.getApplicationInfo().icon)
                .setContentTitle(context.getApplicationInfo().loadLabel(context.getPackageManager()))
                .setContentText(data.getString("message"))
                .setAutoCancel(true)
                .setContentIntent(PendingIntent.getActivity(context, 1, open,
                        PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE));
        manager.notify(TAG, 1, builder.build());
    }
}
