package e.f.b.e.a;

import java.util.HashMap;
import java.util.Map;

/**
 * Small replacement for the Google Analytics screen view hit builder.
 */
public class g_2 {
    /** Builds the hit. */
    public Map<String, String> a() {
        Map<String, String> hit = new HashMap<>();
        hit.put("t", "screenview");
        return hit;
    }
}
