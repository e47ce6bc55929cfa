package e.f.c.r;

/**
 * Small replacement for the remote config settings, under the short names the app calls.
 */
public class j_2 {
    private final boolean developerMode;

    j_2(boolean developerMode) {
        this.developerMode = developerMode;
    }

    /** Whether developer mode is on. */
    public boolean c() {
        return developerMode;
    }

    /** Settings builder. */
    public static class b_2 {
        private boolean developerMode;

        /** Turns developer mode on or off. */
        public b_2 a(boolean enabled) {
            developerMode = enabled;
            return this;
        }

        /** Builds the settings. */
        public j_2 a() {
            return new j_2(developerMode);
        }
    }
}
