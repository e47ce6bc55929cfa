/*
 * Turns intent extras into a message: non-null extras outside the gcm. and google. prefixes become
 * string data, and a title or body key creates the notification.
 */
package com.google.firebase.messaging;

import android.net.Uri;
import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

/**
 * Small replacement for a Firebase message, read from the delivering intent's extras: keys
 * "gcm.notification.title", "gcm.notification.body" and "gcm.notification.image" make the
 * notification part; every other key not starting with "gcm." or "google." is data.
 */
public class RemoteMessage {
    private final Map<String, String> data = new HashMap<>();
    private final Notification notification;

    public RemoteMessage(Bundle extras) {
        for (String key : extras.keySet()) {
            Object value = extras.get(key);
            if (!key.startsWith("gcm.") && !key.startsWith("google.") && value != null) {
                data.put(key, value.toString());
            }
        }
        String title = extras.getString("gcm.notification.title");
        String body = extras.getString("gcm.notification.body");
        String image = extras.getString("gcm.notification.image");
        notification = title == null && body == null ? null
                : new Notification(title, body, image == null ? null : Uri.parse(image));
    }

    public Map<String, String> getData() {
        return data;
    }

    public Notification getNotification() {
        return notification;
    }

    public static class Notification {
        private final String title;
        private final String body;
        private final Uri imageUrl;

        Notification(String title, String body, Uri imageUrl) {
            this.title = title;
            this.body = body;
            this.imageUrl = imageUrl;
        }

        public String getTitle() {
            return title;
        }

        public String getBody() {
            return body;
        }

        public Uri getImageUrl() {
            return imageUrl;
        }
    }
}
