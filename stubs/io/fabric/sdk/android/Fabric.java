package io.fabric.sdk.android;

import android.content.Context;

/**
 * Small replacement for Fabric (not served): it starts the kits it is given, once each.
 */
public class Fabric {
    private static final java.util.Set<Class<?>> started = new java.util.HashSet<>();

    public static synchronized void with(Context context, Kit... kits) {
        for (Kit kit : kits) {
            if (started.add(kit.getClass())) {
                kit.onStart(context.getApplicationContext());
            }
        }
    }
}
