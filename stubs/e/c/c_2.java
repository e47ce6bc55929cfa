package e.c;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

/**
 * Small replacement for the AppsFlyer SDK (not served), under the short names the app calls:
 * f() gives the instance, a(Context, devKey) records an app launch.
 */
public class c_2 {
    private static c_2 instance;

    public static synchronized c_2 f() {
        if (instance == null) {
            instance = new c_2();
        }
        return instance;
    }

    /** Counts one launch under the dev key and logs it. */
    public void a(Context context, String devKey) {
        SharedPreferences preferences = context.getSharedPreferences("appsflyer", Context.MODE_PRIVATE);
        int launches = preferences.getInt("launches", 0) + 1;
        preferences.edit().putInt("launches", launches).apply();
        Log.i("AppsFlyer", "launch " + launches + " for " + devKey);
    }
}
