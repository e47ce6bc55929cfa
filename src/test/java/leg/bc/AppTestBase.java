package leg.bc;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import androidx.test.core.app.ApplicationProvider;

import org.junit.Before;
import org.robolectric.shadows.ShadowLooper;

import leg.bc.learnenglishgrammar.activity.firstpage.FirstActivity;

/**
 * Each test starts as a new user: no database, no preferences. installed() starts the app once, as a
 * user would, so that the packs are installed.
 */
public abstract class AppTestBase {
    protected AppRunner runner;

    @Before
    public void freshInstall() {
        AppRunner.clearAppData();
        runner = new AppRunner();
    }

    /** Closes every screen still open, as the end of the app's process would. */
    @org.junit.After
    public void closeScreens() {
        runner.closeAll();
    }

    /** Starts the app from its launcher and returns the home screen, packs installed. */
    protected FirstActivity installed() {
        return (FirstActivity) runner.launch();
    }

    /** Taps a view and lets the app act on it; returns the screen that stays. */
    protected Activity tap(View view) {
        view.performClick();
        return runner.settle();
    }

    protected Activity tap(Activity activity, int id) {
        return tap(activity.findViewById(id));
    }

    /** A mail app on the device, so that mailto: links have somewhere to go. */
    protected static void installMailApp() {
        android.content.pm.ResolveInfo mailApp = new android.content.pm.ResolveInfo();
        mailApp.activityInfo = new android.content.pm.ActivityInfo();
        mailApp.activityInfo.packageName = "org.example.mail";
        mailApp.activityInfo.name = "Compose";
        shadowOf(context().getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_SENDTO, android.net.Uri.parse("mailto:")), mailApp);
    }

    protected static android.content.Context context() {
        return ApplicationProvider.getApplicationContext();
    }

    /** The intent the app last started that no screen of the app handles. */
    protected Intent lastLeft() {
        return runner.leftApp.isEmpty() ? null : runner.leftApp.get(runner.leftApp.size() - 1);
    }

    protected static void idle() {
        ShadowLooper.idleMainLooper();
    }

    protected static <T extends Activity> T as(Activity activity, Class<T> type) {
        org.junit.Assert.assertEquals(type, activity.getClass());
        return type.cast(activity);
    }

    protected static Intent started(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }
}
