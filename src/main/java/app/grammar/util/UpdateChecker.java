/*
 * Decides whether the app must be updated by comparing a Remote Config build number with a fixed
 * build, then reports the result to a listener. The builder collects the context and listener, and
 * buildAndCheck runs the check at once.
 */
package app.grammar.util;

import android.content.Context;

import bc.leg.R;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

public class UpdateChecker {

    public Context context;
    public UpdateListener listener;

    public UpdateChecker(Context context, UpdateListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public static UpdateCheckerBuilder builder(Context context) {
        return new UpdateCheckerBuilder(context);
    }

    public void checkForUpdate() {
        // With no listener the check is skipped and nothing is read from Remote Config.
        if (listener == null) {
            return;
        }
        long build = FirebaseRemoteConfig.getInstance().getLong("forceUpdate_build_version");
        // Example: a remote value of 1106 calls onUpdateRequired with the store URL from
        // resources, while 1105 or an unset key, read as 0, calls onUpdateNotRequired.
        if (build > 1105L) {
            listener.onUpdateRequired(context.getString(R.string.rate_app_url));
        } else {
            listener.onUpdateNotRequired();
        }
    }

    public interface UpdateListener {
        void onUpdateRequired(String url);

        void onUpdateNotRequired();
    }

    public static class UpdateCheckerBuilder {
        public UpdateListener listener;
        public Context context;

        public UpdateCheckerBuilder(Context context) {
            this.context = context;
        }

        public UpdateCheckerBuilder setListener(UpdateListener listener) {
            this.listener = listener;
            return this;
        }

        public UpdateChecker buildAndCheck() {
            UpdateChecker instance = build();
            instance.checkForUpdate();
            return instance;
        }

        public UpdateChecker build() {
            return new UpdateChecker(context, listener);
        }
    }
}
