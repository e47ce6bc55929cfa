package e.f.b.e.a;

import android.content.Context;

/**
 * Small replacement for Google Analytics (its implementation is not served), under the short
 * names the app calls: a(Context) gives the instance, a(int) a tracker configured by an XML
 * resource.
 */
public class c_2 {
    private static c_2 instance;
    private final Context context;

    private c_2(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized c_2 a(Context context) {
        if (instance == null) {
            instance = new c_2(context);
        }
        return instance;
    }

    /** A new tracker for the tracker configuration in the given XML resource. */
    public j_2 a(int configResId) {
        return new j_2(context.getResources().getResourceEntryName(configResId));
    }
}
