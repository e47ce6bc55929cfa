package com.google.firebase;

import android.content.Context;

/**
 * Small replacement for the Firebase app (firebase-common needs a google-services configuration,
 * which can't be had here): initializeApp(Context) initialises the default app, which holds the app context.
 */
public class FirebaseApp {
    private static FirebaseApp instance;
    private final Context context;

    private FirebaseApp(Context context) {
        this.context = context.getApplicationContext();
    }

    /** Initialises the default app once and returns it. */
    public static synchronized FirebaseApp initializeApp(Context context) {
        if (instance == null) {
            instance = new FirebaseApp(context);
        }
        return instance;
    }

    /** The default app; initializeApp(Context) must have run. */
    public static synchronized FirebaseApp getInstance() {
        if (instance == null) {
            throw new IllegalStateException("Default FirebaseApp is not initialized");
        }
        return instance;
    }

    public Context getApplicationContext() {
        return context;
    }
}
