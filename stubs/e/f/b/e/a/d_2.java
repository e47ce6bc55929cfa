package e.f.b.e.a;

import java.util.HashMap;
import java.util.Map;

/**
 * Small replacement for the Google Analytics event hit builder.
 */
public class d_2 {
    private final Map<String, String> hit = new HashMap<>();

    public d_2() {
        hit.put("t", "event");
    }

    /** Category. */
    public d_2 b(String category) {
        hit.put("ec", category);
        return this;
    }

    /** Action. */
    public d_2 a(String action) {
        hit.put("ea", action);
        return this;
    }

    /** Label. */
    public d_2 c(String label) {
        hit.put("el", label);
        return this;
    }

    /** Value. */
    public d_2 a(long value) {
        hit.put("ev", String.valueOf(value));
        return this;
    }

    /** Builds the hit. */
    public Map<String, String> a() {
        return new HashMap<>(hit);
    }
}
