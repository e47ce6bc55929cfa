package app.grammar.util;

import android.content.Context;

import bc.leg.R;

import com.google.firebase.FirebaseApp;

public class RemoteConfigHelper {
    public static e.f.c.r.c_2 remoteConfig = null;

    /**
     * Initialises FirebaseApp before getting the config instance. UpdateChecker reads from that
     * same instance, so this should run first.
     */
    public static void initRemoteConfig(Context context) {
        FirebaseApp.a(context);
        remoteConfig = e.f.c.r.c_2.d();

        e.f.c.r.j_2.b_2 configSettings = new e.f.c.r.j_2.b_2();
        configSettings.a(false);
        e.f.c.r.j_2 configSettings1 = configSettings.a();
        remoteConfig.a(configSettings1);
        remoteConfig.a(R.xml.remote_config_defaults);
    }
}
