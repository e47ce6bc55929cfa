package com.crashlytics.android;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;

import io.fabric.sdk.android.Kit;

/**
 * Small replacement for Crashlytics crash reporting (not served): once started, an uncaught
 * exception is written to files/crashes.log and logged before the previous handler runs.
 */
public class Crashlytics extends Kit {

    @Override
    protected void onStart(final Context context) {
        final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable error) {
                Log.e("Crashlytics", "Uncaught exception in " + thread.getName(), error);
                try (PrintWriter out = new PrintWriter(new FileWriter(new File(context.getFilesDir(), "crashes.log"), true))) {
                    error.printStackTrace(out);
                } catch (Exception ignored) {
                    // reporting must never hide the crash itself
                }
                if (previous != null) {
                    previous.uncaughtException(thread, error);
                }
            }
        });
    }
}
