/*
 * Initializes Firebase and the shared Remote Config instance with developer mode off and in-app
 * defaults from an XML resource, keeping it in remoteConfig. That field stays null until
 * initRemoteConfig runs, and values read before a fetch is activated come from these defaults.
 */
package app.grammar.util;

import android.content.Context;

import bc.leg.R;

import com.google.firebase.FirebaseApp;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;

public class RemoteConfigHelper {
    public static FirebaseRemoteConfig remoteConfig = null;

    public static void initRemoteConfig(Context context) {
        FirebaseApp.initializeApp(context);
        remoteConfig = FirebaseRemoteConfig.getInstance();

        FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                .setDeveloperModeEnabled(false)
                .build();
        remoteConfig.setConfigSettings(configSettings);
        remoteConfig.setDefaults(R.xml.remote_config_defaults);
    }
}
