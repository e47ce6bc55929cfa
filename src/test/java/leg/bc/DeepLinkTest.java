package leg.bc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

import bc.leg.R;
import leg.bc.firebase.MyFirebaseMessagingService;
import leg.bc.learnenglishgrammar.activity.AboutUsActivity;
import leg.bc.learnenglishgrammar.activity.SettingActivity;
import leg.bc.learnenglishgrammar.activity.firstpage.FirstActivity;
import leg.bc.learnenglishgrammar.activity.pack.PackActivity;
import leg.bc.learnenglishgrammar.activity.scheme.SchemeActivity;
import leg.bc.learnenglishgrammar.activity.testmode.TestTopicActivity;
import leg.bc.learnenglishgrammar.activity.topic.TopicActivity;
import leg.bc.models.Pack;

/**
 * Links of the app's scheme and push messages.
 */
@RunWith(RobolectricTestRunner.class)
public class DeepLinkTest extends AppTestBase {

    /** A user who installed and opened the app, then opens a link. */
    private Activity open(String link) {
        installed();
        return runner.open(link);
    }

    @Test
    public void linksToScreensOpenThemOnTopOfHome() {
        assertEquals(FirstActivity.class, open("leg://home").getClass());
        // Later links go through runner.open without installing again, so all seven are opened in
        // one run. rateApp is expected to land on the settings screen, and notificationPermission
        // to leave home on top.
        assertEquals(PackActivity.class, runner.open("leg://practice").getClass());
        assertEquals(TestTopicActivity.class, runner.open("leg://test").getClass());
        assertEquals(AboutUsActivity.class, runner.open("leg://about").getClass());
        assertEquals(SettingActivity.class, runner.open("leg://setting").getClass());
        assertEquals(SettingActivity.class, runner.open("leg://rateApp").getClass());
        assertEquals(FirstActivity.class, runner.open("leg://notificationPermission").getClass());
    }

    @Test
    public void practiceTopicLinkOpensThatPacksTopics() {
        // The qpGUID query parameter picks the pack, which is read back as the Pack parcelable in
        // the "item" extra. Home is expected just below the topic list.
        TopicActivity topics = as(open("leg://practiceTopic?qpGUID=ECQP0001"), TopicActivity.class);

        assertEquals("ECQP0001", ((Pack) topics.getIntent().getParcelableExtra("item")).getGuid());
        assertEquals(FirstActivity.class, runner.stack.get(runner.stack.size() - 2).get().getClass());
    }

    @Test
    public void unknownPackOrHostOpensNothing() {
        assertEquals(FirstActivity.class, open("leg://practiceTopic?qpGUID=NOPE0001").getClass());
        // An unknown pack id leaves home on top. This stack size is the baseline that neither an
        // unknown host nor a bare SchemeActivity intent, with no data and no deeplink extra, may
        // grow.
        int screens = runner.stack.size();

        runner.open("leg://nowhere");
        runner.start(new Intent(context(), SchemeActivity.class));

        assertEquals(screens, runner.stack.size());
    }

    @Test
    public void shareAndLocationLinksActOnHome() {
        Activity home = open("leg://shareApp");
        // shareApp keeps home on top; only the most recent dialog Robolectric recorded is checked.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        Activity asking = runner.open("leg://locationPermission");
        assertEquals(android.Manifest.permission.ACCESS_FINE_LOCATION,
                shadowOf(asking).getLastRequestedPermission().requestedPermissions[0]);
    }

    @Test
    public void linkInTheDeeplinkExtraIsFollowed() {
        installed();

        // No data URI here: the link travels only in the "deeplink" extra, the same extra the push
        // notification's content intent carries.
        Activity shown = runner.start(new Intent(context(), SchemeActivity.class).putExtra("deeplink", "leg://test"));

        assertEquals(TestTopicActivity.class, shown.getClass());
    }

    private Notification posted() throws InterruptedException {
        NotificationManager manager = (NotificationManager) context().getSystemService(Context.NOTIFICATION_SERVICE);
        // Polls up to 250 times, 20 ms apart (about five seconds), because the service may post
        // after deliver returns. An empty list after that yields null, so callers fail on their
        // own assertions.
        for (int i = 0; i < 250 && shadowOf(manager).getAllNotifications().isEmpty(); i++) {
            Thread.sleep(20);
        }
        List<Notification> all = shadowOf(manager).getAllNotifications();
        return all.isEmpty() ? null : all.get(all.size() - 1);
    }

    private void deliver(Intent message) {
        // Creates the service and starts it with the message intent, using flags 0 and start id 1.
        Robolectric.buildService(MyFirebaseMessagingService.class, message).create().startCommand(0, 1);
    }

    private static Intent message() {
        return new Intent("com.google.firebase.MESSAGING_EVENT");
    }

    @Test
    public void pushWithANotificationIsShownAndOpensItsLink() throws Exception {
        // Title and body go in the gcm.notification extras and the link goes in "deeplink". The
        // notification is expected on the "default" channel, with a content intent aimed at
        // SchemeActivity that carries the link.
        deliver(message().putExtra("gcm.notification.title", "New pack").putExtra("gcm.notification.body", "Try it")
                .putExtra("deeplink", "leg://practice"));

        Notification notification = posted();
        assertNotNull(notification);
        assertEquals("New pack", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("default", notification.getChannelId());
        Intent opened = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(SchemeActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("leg://practice", opened.getStringExtra("deeplink"));
    }

    @Test
    public void notificationWithoutALinkOpensNothingAndDoesNotFail() throws Exception {
        // Only a title and no link. The content intent is started after installing, and home must
        // stay on top without the start failing.
        deliver(message().putExtra("gcm.notification.title", "Hello"));
        Intent opened = shadowOf(posted().contentIntent).getSavedIntent();
        installed();

        runner.start(opened);

        assertEquals(FirstActivity.class, runner.top().getClass());
    }

    @Test
    public void localyticsPushIsShownByLocalytics() throws Exception {
        // The "ll" extra holding an empty JSON object routes this push to the other handler. Its
        // "message" extra becomes both the notification text and an extra of the content intent.
        deliver(message().putExtra("ll", "{}").putExtra("message", "Come back and practise"));

        Notification notification = posted();
        assertEquals("Come back and practise", notification.extras.getString(Notification.EXTRA_TEXT));
        Intent opened = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals("Come back and practise", opened.getStringExtra("message"));
    }

    @Test
    public void newTokenBecomesThePushRegistrationId() throws Exception {
        // Registration is seen only through the log line checked below, polled for up to about
        // five seconds like posted().
        deliver(new Intent("com.google.firebase.messaging.NEW_TOKEN").putExtra("token", "token-1"));

        boolean registered = false;
        for (int i = 0; i < 250 && !registered; i++) {
            Thread.sleep(20);
            for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Localytics")) {
                registered |= item.msg.equals("push registration id token-1");
            }
        }
        assertTrue(registered);
    }
}
