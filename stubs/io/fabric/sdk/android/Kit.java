package io.fabric.sdk.android;

import android.content.Context;

/**
 * Small replacement for a Fabric kit: a part that starts with the app.
 */
public abstract class Kit {
    protected abstract void onStart(Context context);
}
