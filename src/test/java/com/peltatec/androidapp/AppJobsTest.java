/*
 * Drives MainActivity and CastActivity under Robolectric against a backend reached through
 * JobHost, checking ad placement, the exit paths and click logging. Each test starts from
 * JobHost.reset, reaches home with Host.startToMain and then acts through view clicks, back
 * presses or the player service. Results are observed through view visibility, Robolectric shadows
 * (started activities, toasts, dialogs, notifications, stopped services) and per-event counters
 * read with Host.counter or JobHost.get("debug/state"). Effects that depend on the network are
 * awaited with Host.idleUntil and a timeout, while runDue only drains main-looper work that is
 * already due.
 */
package com.peltatec.androidapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.NotificationCompat;

import com.app.integration.app.info.AppInfoEnum;
import com.free.cast.listen.one.object.ProgramObject;
import com.peltatec.androidapp.activity.AppApplication;
import com.peltatec.androidapp.activity.CastActivity;
import com.peltatec.androidapp.activity.MainActivity;
import com.peltatec.androidapp.net.log.NetClickLog;
import com.peltatec.androidapp.object.BannerObject;
import com.peltatec.androidapp.service.ExoPlayerService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** Jobs 40 (ads), 41 (exit) and 42 (statistics). */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {JobHost.PlayServicesAdId.class, JobHost.FirebaseIid.class})
public class AppJobsTest {
    // The toast text expected after the first back press on home, compared character for character
    // with ShadowToast's latest toast.
    private static final String AGAIN = "Back 키를 한번 더 누르면 종료됩니다.";

    private final Application app = RuntimeEnvironment.getApplication();
    // Each test gets a fresh instance of this class, so these are looked up again for every test.
    private final NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

    @Before
    public void setUp() {
        JobHost.reset();
        // The static field outlives a single test, so it is set to the same value before each one.
        AppApplication.googleAID = "";
    }

    @After
    public void tearDown() {
        JobHost.reset(); // app-info switches back
    }

    /** Runs what is due on the main looper without moving the clock (exit's delayed process kill stays pending). */
    private static void runDue() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    // Returns the child at index inside the section's layout_cast_list. getChildAt gives null for
    // an index past the end, which makes the caller's performClick or getTag fail.
    private static View card(MainActivity main, int section, int index) {
        ViewGroup cards = main.findViewById(section).findViewById(R.id.layout_cast_list);
        return cards.getChildAt(index);
    }

    // Depth-first search that returns the first view, in child order, whose tag is a BannerObject
    // with this id. It returns null when none matches.
    private static View findBanner(View view, String bannerId) {
        if (view.getTag() instanceof BannerObject && bannerId.equals(((BannerObject) view.getTag()).getBannerId())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findBanner(((ViewGroup) view).getChildAt(i), bannerId);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    // Clicks the first Hot 100 card and waits up to 10 seconds for the CastActivity it starts.
    private CastActivity openProgram(MainActivity main) {
        card(main, R.id.view_hot100, 0).performClick();
        CastActivity cast = Host.waitFor(main, CastActivity.class, 10000);
        assertNotNull(cast);
        return cast;
    }

    // Posts any notification, so assertExited's count of zero proves that the exit removed
    // notifications it did not post itself.
    private void postSomeNotification() {
        notifications.notify(66927120, new NotificationCompat.Builder(app, "c").setSmallIcon(R.drawable.icon_noti).setContentTitle("x").build());
    }

    /** What AppApplication.exit must have done. */
    private void assertExited(MainActivity main) {
        assertEquals(0, shadowOf(notifications).size());
        // getNextStoppedService takes the entry off the shadow's queue, so this check holds only
        // once per exit.
        Intent stopped = shadowOf(app).getNextStoppedService();
        assertEquals("com.peltatec.androidapp.downloadservice", stopped.getAction());
        assertTrue(main.isFinishing());
        assertTrue(shadowOf(HostApplication.playerService).isStoppedBySelf());
        assertNull(AppApplication.getMainApiObject());
        assertNull(AppInfoEnum.INSTANCE.getAppInfoObject());
    }

    @Test
    public void adStandInStaysEmptyAndTheBackendsOwnAdsRotateOnTheProgramPage() {
        MainActivity main = Host.startToMain();
        assertEquals(0, ((ViewGroup) main.findViewById(R.id.ads)).getChildCount());
        CastActivity cast = openProgram(main);
        // The self banner becomes visible only after the program page has loaded its data, so the
        // test waits for it before checking that the ad container stays empty.
        Host.idleUntil(() -> cast.findViewById(R.id.img_self_banner).getVisibility() == View.VISIBLE, 10000);
        assertEquals(View.GONE, cast.findViewById(R.id.ads).getVisibility());
        assertEquals(0, ((ViewGroup) cast.findViewById(R.id.ads)).getChildCount());
        View banner = cast.findViewById(R.id.img_self_banner);

        banner.performClick();
        Intent link = shadowOf(cast).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals(JobHost.base() + "privacy.html", link.getDataString());
        // The click log is sent in the background after the link opens, so the counter is polled
        // instead of checked at once.
        assertTrue(Host.idleUntil(() -> Host.counter("banner_click.4") == 1, 5000));

        // Moving the clock 10 seconds fires the rotation, so banner 4 is followed by 14 and then
        // by 4 again, which makes its counter reach 2.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10)); // the next banner
        banner.performClick();
        assertTrue(Host.idleUntil(() -> Host.counter("banner_click.14") == 1, 5000));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10)); // and round again
        banner.performClick();
        assertTrue(Host.idleUntil(() -> Host.counter("banner_click.4") == 2, 5000));
    }

    /** Not "SELF": the ad stand-in's view shows; no main data yet: the page fetches app info and main first. */
    @Test
    public void programPageAdsFollowAdSetting() {
        MainActivity main = Host.startToMain();
        // The ad setting is changed on the cached main data before the program page opens, so the
        // page reads "ADLIB" instead of what the backend sent.
        AppApplication.getMainApiObject().setAdSetting("ADLIB");
        CastActivity cast = openProgram(main);
        // The condition is never true, so this simply runs the looper for 500 ms and ignores the
        // result.
        Host.idleUntil(() -> false, 500);
        assertEquals(View.VISIBLE, cast.findViewById(R.id.ads).getVisibility());
        assertEquals(View.GONE, cast.findViewById(R.id.img_self_banner).getVisibility());

        // Clearing the cached main data makes the rebuilt page fetch it again. The program comes
        // from the second Hot 100 card's tag, so no click on main is needed.
        AppApplication.setMainApiObject(null);
        ProgramObject program = (ProgramObject) card(main, R.id.view_hot100, 1).getTag();
        Intent open = new Intent(app, CastActivity.class).putExtra("INTENT_EXTRA_KEY_PROGRAM_OBJECT", program);
        CastActivity again = Robolectric.buildActivity(CastActivity.class, open).setup().get();
        assertTrue(Host.idleUntil(() -> again.findViewById(R.id.img_self_banner).getVisibility() == View.VISIBLE, 10000));
        assertEquals("SELF", AppApplication.getMainApiObject().getAdSetting());
        assertEquals(View.GONE, again.findViewById(R.id.ads).getVisibility());
    }

    @Test
    public void backTwiceOnHomeExitsTheApp() {
        MainActivity main = Host.startToMain();
        postSomeNotification();
        main.onBackPressed();
        assertEquals(AGAIN, ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        main.onBackPressed(); // the interstitial stand-in reports "all failed": exit
        runDue();
        assertExited(main);
    }

    /** The notification's exit button (ACTION_NOTIFICATION_BUTTON 0) ends the app the same way. */
    @Test
    public void notificationExitButtonExits() {
        MainActivity main = Host.startToMain();
        postSomeNotification();
        HostApplication.playerService.onStartCommand(new Intent(app, ExoPlayerService.class)
                .putExtra(ExoPlayerService.ACTION_NOTIFICATION_BUTTON, 0), 0, 1);
        runDue();
        assertExited(main);
    }

    /** App info asks for the exit popup once a day: its OK opens end_url and logs end_bidx; the next back that day is the toast. */
    @Test
    public void exitPopupOncePerDayOpensItsLink() {
        // URLEncoder.encode with a Charset takes the message as UTF-8. The server answer then
        // turns the popup on for the next app start.
        JobHost.get("debug/appinfo?end_update_yn=Y&end_view_cnt=Y&end_bidx=9&end_msg=" + java.net.URLEncoder.encode("또 만나요", java.nio.charset.StandardCharsets.UTF_8)
                + "&end_url=" + JobHost.base() + "privacy.html");
        MainActivity main = Host.startToMain();
        main.onBackPressed();
        AlertDialog popup = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(popup.isShowing());
        assertTrue(Host.texts(popup.getWindow().getDecorView()).contains("또 만나요"));
        popup.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        runDue();
        Intent link = shadowOf(main).getNextStartedActivity();
        assertEquals(JobHost.base() + "privacy.html", link.getDataString());
        assertTrue(Host.idleUntil(() -> Host.counter("banner_click.9") == 1, 5000));

        // After the reset, a null latest dialog proves that the second back press built no dialog
        // at all.
        ShadowDialog.reset();
        main.onBackPressed();
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(AGAIN, ShadowToast.getTextOfLatestToast());
    }

    /** end_view_cnt other than "Y": the popup on every back; its "종료" exits. */
    @Test
    public void exitPopupEveryTimeAndItsExitButton() {
        JobHost.get("debug/appinfo?end_update_yn=Y&end_view_cnt=N&end_msg=bye&end_url=" + JobHost.base() + "privacy.html");
        MainActivity main = Host.startToMain();
        main.onBackPressed();
        Dialog first = ShadowDialog.getLatestDialog();
        first.dismiss();
        main.onBackPressed();
        AlertDialog second = (AlertDialog) ShadowDialog.getLatestDialog();
        // The identity check proves that each back press builds a new popup rather than showing
        // the dismissed one again.
        assertTrue(second != first && second.isShowing());
        postSomeNotification();
        second.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        runDue();
        assertExited(main);
    }

    @Test
    public void clickLogsReachTheBackend() {
        MainActivity main = Host.startToMain();
        // At least one is accepted, so extra main-entry logs do not fail the test.
        assertTrue(Host.idleUntil(() -> Host.counter("main_click") >= 1, 5000)); // main entry
        // the visit log: the intro sends it below Android 10 only (SDK 35 here), so it is called as that intro would
        int visits = Host.counter("uv");
        NetClickLog.netUVLog(main);
        assertTrue(Host.idleUntil(() -> Host.counter("uv") == visits + 1, 5000));

        // Banner "1" is searched for in the home fragment's view tree, because its position in the
        // layout is not fixed here.
        View banner = findBanner(main.getHomeFragment().getView(), "1");
        banner.performClick();
        assertTrue(Host.idleUntil(() -> Host.counter("banner_click.1") == 1, 5000));

        String programId = ((ProgramObject) card(main, R.id.view_hot100, 0).getTag()).getProgramId();
        CastActivity cast = openProgram(main);
        assertTrue(Host.idleUntil(() -> Host.counter("program_click." + programId) == 1, 5000));

        // Registers 1<<20 (1,048,576) blocks of total, free and available space for the external
        // files directory, so the download's free-space check passes.
        ShadowStatFs.registerStats(app.getExternalFilesDir(null), 1 << 20, 1 << 20, 1 << 20); // the device has room
        Host.idleUntil(() -> cast.findViewById(R.id.row_program_cast_download_imageview) != null, 10000);
        cast.findViewById(R.id.row_program_cast_download_imageview).performClick();
        // The cast id of the clicked row is not read, so the regex accepts any download_click key
        // with the value 1; (?s) lets the dots cross line breaks in the state text.
        assertTrue(Host.idleUntil(() -> JobHost.get("debug/state").matches("(?s).*\"download_click\\.\\d+\":1.*"), 5000));

        // The id is read from the first episode card's tag before the click, because the counter
        // is named after it.
        String castId = ((ProgramObject) card(main, R.id.view_episode, 0).getTag()).getCastId();
        card(main, R.id.view_episode, 0).performClick();
        assertTrue(Host.idleUntil(() -> Host.counter("cast_click." + castId) == 1, 10000));
    }
}
