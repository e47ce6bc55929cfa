package leg.bc;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * Plays the part of Android for the app under Robolectric: it starts the activities and services
 * the app asks for, runs the main thread's queued work, and tells which screen stays.
 */
public final class AppRunner {
    public final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    /** Intents the app started that no screen of the app handles (links, mail, shares). */
    public final List<Intent> leftApp = new ArrayList<>();
    /** Services that were started and have not stopped themselves yet. */
    private final List<Service> running = new ArrayList<>();
    private final ShadowApplication application = shadowOf(RuntimeEnvironment.getApplication());

    /** The app's files live under /data/data/bc.leg on this machine; each run starts fresh. */
    public static void clearAppData() {
        delete(new File("/data/data/bc.leg"));
    }

    private static void delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        file.delete();
    }

    /** The launcher activity that the manifest names, started as Android starts an app. */
    public Activity launch() {
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        return start(intent);
    }

    /** A link delivered as Android delivers it: a VIEW intent to the activity that declares it. */
    public Activity open(String link) {
        return start(new Intent(Intent.ACTION_VIEW, android.net.Uri.parse(link)));
    }

    public Activity start(Intent intent) {
        startActivity(intent);
        return settle();
    }

    /** Runs queued work and follows every start the app asks for, until nothing changes. */
    public Activity settle() {
        for (int round = 0; round < 200; round++) {
            ShadowLooper.idleMainLooper();
            // Robolectric hands the started activities back newest first; they start oldest first.
            List<Intent> started = new ArrayList<>();
            for (Intent next = application.getNextStartedActivity(); next != null; next = application.getNextStartedActivity()) {
                started.add(0, next);
            }
            if (!started.isEmpty()) {
                for (Intent next : started) {
                    startActivity(next);
                }
                continue;
            }
            Intent service = application.getNextStartedService();
            if (service != null) {
                startService(service);
                continue;
            }
            if (waitForServices()) {
                continue;
            }
            dropFinished();
            Duration wait = shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime();
            if (wait.isZero() || wait.toMillis() - android.os.SystemClock.uptimeMillis() > 2000) {
                break;
            }
            ShadowLooper.idleMainLooper(wait.toMillis() - android.os.SystemClock.uptimeMillis(), java.util.concurrent.TimeUnit.MILLISECONDS);
        }
        dropFinished();
        return top();
    }

    public void closeAll() {
        for (int i = stack.size() - 1; i >= 0; i--) {
            stack.remove(i).pause().stop().destroy();
        }
    }

    public Activity top() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
    }

    private void startActivity(Intent intent) {
        ComponentName component = intent.getComponent();
        if (component == null) {
            ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
            if (info == null || !info.activityInfo.packageName.equals(RuntimeEnvironment.getApplication().getPackageName())) {
                leftApp.add(intent);
                return;
            }
            intent.setClassName(info.activityInfo.packageName, info.activityInfo.name);
            component = intent.getComponent();
        }
        try {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(component.getClassName());
            stack.add(Robolectric.buildActivity(type, intent).setup());
        } catch (ClassNotFoundException e) {
            leftApp.add(intent);
        }
    }

    private void startService(Intent intent) {
        try {
            @SuppressWarnings("unchecked")
            Class<? extends Service> type = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
            running.add(Robolectric.buildService(type, intent).create().startCommand(0, 1).get());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Waits, up to a minute, for the started services to stop themselves; true if any did. */
    private boolean waitForServices() {
        boolean stopped = false;
        long end = System.currentTimeMillis() + 60_000;
        while (!running.isEmpty() && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            for (int i = running.size() - 1; i >= 0; i--) {
                if (shadowOf(running.get(i)).isStoppedBySelf()) {
                    running.remove(i);
                    stopped = true;
                }
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        ShadowLooper.idleMainLooper();
        return stopped;
    }

    /** Closes the finished screens; one started for a result hands it to the screen below. */
    private void dropFinished() {
        for (int i = stack.size() - 1; i >= 0; i--) {
            Activity activity = stack.get(i).get();
            if (activity.isFinishing()) {
                ActivityController<? extends Activity> closed = stack.remove(i);
                closed.pause().stop().destroy();
                if (i > 0) {
                    try {
                        shadowOf(stack.get(i - 1).get()).receiveResult(closed.getIntent(),
                                shadowOf(activity).getResultCode(), shadowOf(activity).getResultIntent());
                    } catch (NullPointerException notForResult) {
                        // the screen below did not ask for a result
                    }
                }
            }
        }
    }

    /** The texts and the clickable views of the screen that stays, and of its open dialog. */
    public String describe() {
        StringBuilder out = new StringBuilder();
        Activity activity = top();
        if (activity == null) {
            return "(no screen)";
        }
        out.append("Screen: ").append(activity.getClass().getSimpleName()).append('\n');
        describe(activity.getWindow().getDecorView(), out);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            out.append("Dialog:\n");
            describe(dialog.getWindow().getDecorView(), out);
        }
        for (Intent intent : leftApp) {
            out.append("Left the app: ").append(intent).append('\n');
        }
        return out.toString();
    }

    private static void describe(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        String id = view.getId() > 0 ? idName(view) : null;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append("  text ").append(id == null ? "" : "[" + id + "] ").append(((TextView) view).getText()).append('\n');
        } else if (view.isClickable() && id != null) {
            out.append("  clickable [").append(id).append("]\n");
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                describe(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    private static String idName(View view) {
        try {
            return view.getResources().getResourceEntryName(view.getId());
        } catch (RuntimeException e) {
            return null;
        }
    }
}
