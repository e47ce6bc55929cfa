package e.f.c.r;

import android.content.res.XmlResourceParser;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApp;

import org.xmlpull.v1.XmlPullParser;

import java.util.HashMap;
import java.util.Map;

/**
 * Small replacement for Firebase Remote Config (not served), under the short names the app calls.
 * Values come from the defaults XML (a defaultsMap of key/value entries); there is no server, so
 * a fetch succeeds with nothing new.
 */
public class c_2 {
    private static c_2 instance;
    private final Map<String, String> defaults = new HashMap<>();
    private final Map<String, String> fetched = new HashMap<>();
    private final Map<String, String> active = new HashMap<>();
    private j_2 settings = new j_2(false);

    /** The singleton. */
    public static synchronized c_2 d() {
        if (instance == null) {
            instance = new c_2();
        }
        return instance;
    }

    /** Sets the config settings. */
    public void a(j_2 settings) {
        this.settings = settings;
    }

    /** Reads the defaults from an XML resource of the default FirebaseApp's context. */
    public void a(int defaultsResId) {
        try (XmlResourceParser parser = FirebaseApp.getInstance().getApplicationContext().getResources().getXml(defaultsResId)) {
            String tag = null, key = null, value = null;
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG) {
                    tag = parser.getName();
                } else if (event == XmlPullParser.TEXT && "key".equals(tag)) {
                    key = parser.getText().trim();
                } else if (event == XmlPullParser.TEXT && "value".equals(tag)) {
                    value = parser.getText().trim();
                } else if (event == XmlPullParser.END_TAG) {
                    if ("entry".equals(parser.getName()) && key != null) {
                        defaults.put(key, value == null ? "" : value);
                        key = null;
                        value = null;
                    }
                    tag = null;
                }
            }
        } catch (Exception e) {
            throw new IllegalArgumentException("Unreadable remote config defaults", e);
        }
    }

    /** Info about the last fetch and the settings. */
    public Info b() {
        return new Info();
    }

    /** Fetches the values from the server; there is none, so nothing new arrives. */
    public Task<Void> a(long cacheExpirationSeconds) {
        return Tasks.forResult(null);
    }

    /** Makes the fetched values active; true when there were any. */
    public synchronized boolean a() {
        boolean any = !fetched.isEmpty();
        active.putAll(fetched);
        fetched.clear();
        return any;
    }

    /** The active value of a key, else its default, else "". */
    public synchronized String b(String key) {
        if (active.containsKey(key)) {
            return active.get(key);
        }
        return defaults.containsKey(key) ? defaults.get(key) : "";
    }

    /** The value of a key as a number, 0 when it is none. */
    public long a(String key) {
        try {
            return Long.parseLong(b(key).trim());
        } catch (NumberFormatException e) {
            return 0L;
        }
    }

    public class Info {
        /** The config settings. */
        public j_2 a() {
            return settings;
        }
    }
}
