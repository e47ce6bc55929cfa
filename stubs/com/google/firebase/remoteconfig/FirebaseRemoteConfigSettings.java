package com.google.firebase.remoteconfig;

/**
 * Small replacement for the remote config settings.
 */
public class FirebaseRemoteConfigSettings {
    private final boolean developerMode;

    FirebaseRemoteConfigSettings(boolean developerMode) {
        this.developerMode = developerMode;
    }

    /** Whether developer mode is on. */
    public boolean isDeveloperModeEnabled() {
        return developerMode;
    }

    /** Settings builder. */
    public static class Builder {
        private boolean developerMode;

        /** Turns developer mode on or off. */
        public Builder setDeveloperModeEnabled(boolean enabled) {
            developerMode = enabled;
            return this;
        }

        /** Builds the settings. */
        public FirebaseRemoteConfigSettings build() {
            return new FirebaseRemoteConfigSettings(developerMode);
        }
    }
}
