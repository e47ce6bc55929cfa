package e.f.b.e.a;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

/**
 * Small replacement for a Google Analytics tracker: hits are logged with the tracker's screen and
 * app version.
 */
public class j_2 {
    private final String configName;
    private final Map<String, String> fields = new HashMap<>();

    j_2(String configName) {
        this.configName = configName;
    }

    /** Turns advertising id collection on or off. */
    public void a(boolean enabled) {
        fields.put("adid", String.valueOf(enabled));
    }

    /** Sets the app version sent with every hit. */
    public void f(String appVersion) {
        fields.put("av", appVersion);
    }

    /** Sets the screen name sent with every hit. */
    public void g(String screenName) {
        fields.put("cd", screenName);
    }

    /** Sends one hit. */
    public void a(Map<String, String> hit) {
        Map<String, String> sent = new HashMap<>(fields);
        sent.putAll(hit);
        Log.i("GoogleAnalytics", configName + " " + sent);
    }
}
