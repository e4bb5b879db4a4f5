/*
 * Drives the app's push handling end to end under Robolectric: registering the Firebase token with
 * the backend, turning an incoming data message into a notification, and what a tap on that
 * notification opens. Before each test, setUp resets JobHost, sets the ad id and token to fixed
 * values and clears AppApplication.googleAID. Messages go through deliver, which creates a real
 * MyFirebaseMessagingService and calls onMessageReceived directly. Results are read from the
 * shadowed NotificationManager, from app preferences, and from the counters and state the backend
 * exposes through Host and JobHost. Registration and receipts finish asynchronously, so those
 * checks poll with Host.idleUntil.
 */
package com.peltatec.androidapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.elrotec.android.util.StringUtils;
import com.google.firebase.messaging.RemoteMessage;
import com.peltatec.androidapp.activity.AppApplication;
import com.peltatec.androidapp.activity.CastActivity;
import com.peltatec.androidapp.activity.IntroActivity;
import com.peltatec.androidapp.fcm.GCMMsgActivity;
import com.peltatec.androidapp.fcm.MyFirebaseMessagingService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalTime;

/** Jobs 37 (push token), 38 (push receive) and 39 (push click). */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {JobHost.PlayServicesAdId.class, JobHost.FirebaseIid.class})
public class PushJobsTest {
    // Every link and image URL in the test messages is built on this base, so pages and images
    // come from the same backend the counters are read from.
    private static final String BASE = JobHost.base();
    // These must match, character for character, the channel ids the app creates, because the
    // tests compare them with Notification.getChannelId().
    private static final String MUTE = "com.peltatec.androidapp.gcm.channal.mute";
    private static final String VIBRATE = "com.peltatec.androidapp.gcm.channal.vibrate";

    private final Application app = RuntimeEnvironment.getApplication();
    // Posted notifications are looked up by id through shadowOf on this manager; the id is the
    // pushId, or the castId for episode pushes.
    private final NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

    @Before
    public void setUp() {
        // The ad id and token are set after the reset, so each test starts from adid-A and token-1
        // whatever an earlier test changed.
        JobHost.reset();
        JobHost.adId = "adid-A";
        JobHost.token = "token-1";
        AppApplication.googleAID = ""; // a new process: the ad id is read again
    }

    // Titles and bodies are sent URL-encoded, and the assertions compare against the plain text,
    // so the service has to decode them; for example, a space is sent as "+".
    private static String enc(String s) {
        return URLEncoder.encode(s, StandardCharsets.UTF_8);
    }

    /** What Firebase hands the app's service: a data message. */
    private static void deliver(String... keyValues) {
        // keyValues is read in key, value pairs, so an odd count throws
        // ArrayIndexOutOfBoundsException on keyValues[i + 1]. Every message also carries a fixed
        // "from" entry.
        Bundle data = new Bundle();
        data.putString("from", "sender");
        for (int i = 0; i < keyValues.length; i += 2) {
            data.putString(keyValues[i], keyValues[i + 1]);
        }
        // Each message gets its own service instance, and onMessageReceived runs on the test
        // thread, so callers check the notification as soon as this returns.
        MyFirebaseMessagingService service = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
        service.onMessageReceived(new RemoteMessage(data));
    }

    private static boolean tokenRecorded(String adId, String token) {
        // This is a plain substring match on the debug/state text, not a JSON parse. It is true
        // only when that ad id maps to exactly that token; for adid-A and token-1 it searches for
        // "adid-A":"token-1".
        return JobHost.get("debug/state").contains("\"" + adId + "\":\"" + token + "\"");
    }

    private static void quietHours(String yn, int start, int end) {
        Context context = RuntimeEnvironment.getApplication();
        StringUtils.setAppPreferences(context, "SharedPreferences_key_GCM_No_Sound_YN", yn);
        // Hours are stored as two-digit strings, and % 24 wraps offsets past midnight: at 23:00,
        // hour + 2 gives 25 % 24 = 1, which is stored as "01".
        StringUtils.setAppPreferences(context, "SharedPreferences_key_GCM_No_Sound_Start_Hour_Time", String.format("%02d", start % 24));
        StringUtils.setAppPreferences(context, "SharedPreferences_key_GCM_No_Sound_End_Hour_Time", String.format("%02d", end % 24));
    }

    private View inflate(android.widget.RemoteViews views) {
        // Applying the RemoteViews into a throwaway FrameLayout gives real views, so the
        // notification's custom layout can be checked by id.
        return views.apply(app, new FrameLayout(app));
    }

    @Test
    public void startAndANewTokenRegisterWithTheBackend() {
        Host.startToMain();
        // Registration runs asynchronously after start, so this polls for up to 10 s. The next
        // idleUntil only waits for the preference write; the assertEquals after it gives the
        // readable failure.
        assertTrue(Host.idleUntil(() -> tokenRecorded("adid-A", "token-1"), 10000));
        Host.idleUntil(() -> "token-1".equals(StringUtils.getAppPreferences(app, "registration_id")), 3000);
        assertEquals("token-1", StringUtils.getAppPreferences(app, "registration_id"));
        assertEquals("adid-A", StringUtils.getAppPreferences(app, "SP_GOOGLEAID"));

        // A new token from Firebase must register again under the same ad id and replace the
        // stored registration_id.
        Robolectric.buildService(MyFirebaseMessagingService.class).create().get().onNewToken("token-2");
        assertTrue(Host.idleUntil(() -> tokenRecorded("adid-A", "token-2"), 10000));
        Host.idleUntil(() -> "token-2".equals(StringUtils.getAppPreferences(app, "registration_id")), 3000);
        assertEquals("token-2", StringUtils.getAppPreferences(app, "registration_id"));
    }

    /** The ad id is read at each process start: the same id registers nothing, a changed one registers again. */
    @Test
    public void onlyAChangedAdIdRegistersAgain() {
        AppApplication.getGoogleAID(app);
        assertTrue(Host.idleUntil(() -> tokenRecorded("adid-A", "token-1"), 10000));
        // The condition is never true, so this only runs the looper for 300 ms to let late
        // registrations settle before the counter is sampled.
        Host.idleUntil(() -> false, 300);
        int registered = Host.counter("fcm_register");

        // Clearing googleAID acts like a new process. Reading the same adid-A again must leave the
        // fcm_register counter unchanged.
        AppApplication.googleAID = "";
        AppApplication.getGoogleAID(app);
        Host.idleUntil(() -> "adid-A".equals(AppApplication.googleAID), 5000);
        Host.idleUntil(() -> false, 500);
        assertEquals(registered, Host.counter("fcm_register"));

        // A changed ad id registers the unchanged token-1 again, and SP_GOOGLEAID follows the new
        // id.
        JobHost.adId = "adid-B";
        AppApplication.googleAID = "";
        AppApplication.getGoogleAID(app);
        assertTrue(Host.idleUntil(() -> tokenRecorded("adid-B", "token-1"), 10000));
        assertEquals("adid-B", StringUtils.getAppPreferences(app, "SP_GOOGLEAID"));
    }

    @Test
    public void generalPushPostsTheNotificationSendsTheReceiptAndItsTapOpensTheLink() {
        int hour = LocalTime.now().getHour();
        // The window starts two hours from now and ends three hours from now, so now falls outside
        // it and VIBRATE is expected. At 22:00, for example, the window is 00 to 01.
        quietHours("Y", hour + 2, hour + 3);
        deliver("pushId", "501", "body", enc("새 에피소드가 올라왔어요"), "title", enc("라디오팟 소식"),
                "linkType", "W", "linkUrl", BASE + "privacy.html", "imgUrl", BASE + "img/banner_1.png",
                "bigImgUrl", BASE + "img/banner_7.png", "gcm_type", "NOTICE");

        Notification n = shadowOf(notifications).getNotification(501);
        assertNotNull(n);
        assertEquals(VIBRATE, n.getChannelId());
        assertEquals("라디오팟 소식", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("새 에피소드가 올라왔어요", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // Both ImageViews already hold BitmapDrawables when the notification is read, so imgUrl
        // and bigImgUrl were loaded before it was posted.
        View big = inflate(n.bigContentView);
        assertEquals("라디오팟 소식", ((TextView) big.findViewById(R.id.notification_title)).getText().toString());
        assertEquals("새 에피소드가 올라왔어요", ((TextView) big.findViewById(R.id.notification_message)).getText().toString());
        assertTrue(((ImageView) big.findViewById(R.id.notification_icon)).getDrawable() instanceof BitmapDrawable);
        assertEquals(View.VISIBLE, big.findViewById(R.id.notification_bigpicture_layout).getVisibility());
        assertTrue(((ImageView) big.findViewById(R.id.notification_bigpicture_imageview)).getDrawable() instanceof BitmapDrawable);
        // The receipt is counted on the backend per pushId as fcm_receive.501 and must arrive
        // exactly once.
        assertTrue(Host.idleUntil(() -> Host.counter("fcm_receive.501") == 1, 5000));

        // job 39: the tap opens GCMMsgActivity, which logs the connect, opens the link and closes
        Intent tap = shadowOf(n.contentIntent).getSavedIntent();
        // create() alone is enough for GCMMsgActivity: it starts the browser on the link, logs
        // fcm_connect.501 and finishes.
        assertEquals(GCMMsgActivity.class.getName(), tap.getComponent().getClassName());
        GCMMsgActivity click = Robolectric.buildActivity(GCMMsgActivity.class, tap).create().get();
        Intent browser = shadowOf(click).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(BASE + "privacy.html", browser.getDataString());
        assertTrue(click.isFinishing());
        assertTrue(Host.idleUntil(() -> Host.counter("fcm_connect.501") == 1, 5000));
    }

    @Test
    public void newEpisodePushOpensTheProgramAndSendsTheClickLog() {
        deliver("pushId", "900", "body", enc("2회 총선 이후 정국"), "title", enc("아침 뉴스 브리핑"),
                "linkUrl", "11", "imgUrl", BASE + "img/program_11.png", "gcm_type", "NEW_EPISODE",
                "castId", "1102", "statId", "77");

        Notification n = shadowOf(notifications).getNotification(1102);
        assertNotNull(n);
        assertNull(shadowOf(notifications).getNotification(900));
        assertEquals("아침 뉴스 브리핑", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        View content = inflate(n.contentView);
        assertEquals("2회 총선 이후 정국", ((TextView) content.findViewById(R.id.notification_message)).getText().toString());
        // This waits 300 ms before the zero check, so a receipt sent late would still be counted.
        Host.idleUntil(() -> false, 300);
        assertEquals(0, Host.counter("fcm_receive.900")); // no receipt for an episode push

        Intent tap = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals("peltacast://episode?pid=11&statId=77", tap.getDataString());
        // Resolving the URI through the package manager shows that CastActivity is the activity
        // that handles it.
        ResolveInfo target = app.getPackageManager().resolveActivity(tap, 0);
        assertEquals(CastActivity.class.getName(), target.activityInfo.name);
        // setup() runs the full lifecycle. The click is then logged as fcm_click.77, keyed by
        // statId, and the program title must appear within 15 s; on failure, the message lists
        // every text found.
        CastActivity cast = Robolectric.buildActivity(CastActivity.class, tap).setup().get();
        assertTrue(Host.idleUntil(() -> Host.counter("fcm_click.77") == 1, 10000));
        boolean shown = Host.idleUntil(() -> Host.texts(cast.getWindow().getDecorView()).contains("아침 뉴스 브리핑"), 15000);
        assertTrue(Host.texts(cast.getWindow().getDecorView()), shown);
    }

    /** Quiet hours: inside the window the silent channel; "N" or outside it the vibrating one; overnight windows. */
    @Test
    public void quietHoursChooseTheSilentChannel() {
        int hour = LocalTime.now().getHour();
        // The window [hour, hour + 1] contains now, so the message goes to MUTE, whose channel has
        // IMPORTANCE_LOW.
        quietHours("Y", hour, hour + 1);
        deliver("pushId", "601", "body", "a");
        assertEquals(MUTE, shadowOf(notifications).getNotification(601).getChannelId());
        assertEquals(NotificationManager.IMPORTANCE_LOW, notifications.getNotificationChannel(MUTE).getImportance());

        // Same window, but "N" turns quiet hours off, so the vibrating channel is used.
        quietHours("N", hour, hour + 1);
        deliver("pushId", "602", "body", "b");
        assertEquals(VIBRATE, shadowOf(notifications).getNotification(602).getChannelId());

        // hour + 23 wraps to the hour before now. At 00:00, for example, the window runs from 23
        // to 01 across midnight and still holds now.
        quietHours("Y", hour + 23, hour + 1); // starts the hour before, ends the hour after
        deliver("pushId", "603", "body", "c");
        assertEquals(MUTE, shadowOf(notifications).getNotification(603).getChannelId());

        // The reverse window, at 10:00 running from 11 to 09, covers every hour except the current
        // one.
        quietHours("Y", hour + 1, hour + 23); // the rest of the day, not now
        deliver("pushId", "604", "body", "d");
        assertEquals(VIBRATE, shadowOf(notifications).getNotification(604).getChannelId());
    }

    /** Messages the service drops: the legacy "message" format, no pushId, no body. */
    @Test
    public void malformedMessagesPostNothing() {
        deliver("pushId", "701", "body", "x", "message", "old format");
        deliver("body", "x");
        deliver("pushId", "703", "title", "t");
        // None of the three messages posted anything, so the shadow manager holds zero
        // notifications.
        assertEquals(0, shadowOf(notifications).size());
    }

    /** A market link to an installed app launches that app; a broken intent falls back to this app's start. */
    @Test
    public void pushClickOpensAnInstalledAppElseThisAppsStart() {
        // A fake package is installed with a MAIN/LAUNCHER activity, so the package manager can
        // resolve its launch intent when the market link names that package.
        String other = "com.example.shop";
        PackageInfo info = new PackageInfo();
        info.packageName = other;
        shadowOf(app.getPackageManager()).installPackage(info);
        ComponentName launcher = new ComponentName(other, other + ".Main");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(launcher);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(launcher, filter);

        Intent open = new Intent(app, GCMMsgActivity.class).putExtra("pushId", "801").putExtra("linkUrl", "market://details?id=" + other);
        GCMMsgActivity click = Robolectric.buildActivity(GCMMsgActivity.class, open).create().get();
        // Instead of opening the store, GCMMsgActivity starts the installed app's launcher
        // component and finishes.
        assertEquals(launcher, shadowOf(click).getNextStartedActivity().getComponent());
        assertTrue(click.isFinishing());

        // This intent has a pushId but no linkUrl, so the click falls back to IntroActivity.
        GCMMsgActivity broken = Robolectric.buildActivity(GCMMsgActivity.class,
                new Intent(app, GCMMsgActivity.class).putExtra("pushId", "802")).create().get();
        assertEquals(IntroActivity.class.getName(), shadowOf(broken).getNextStartedActivity().getComponent().getClassName());
        assertTrue(broken.isFinishing());
        // Both clicks still log a connect per pushId, whether the link was followed or the
        // fallback was used.
        assertTrue(Host.idleUntil(() -> Host.counter("fcm_connect.801") == 1 && Host.counter("fcm_connect.802") == 1, 5000));
    }
}
