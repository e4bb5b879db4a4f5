package com.peltatec.androidapp;

import static com.peltatec.androidapp.Host.backend;
import static com.peltatec.androidapp.Host.counter;
import static com.peltatec.androidapp.BrowseHost.dialogOtherThan;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.app.integration.app.info.AppInfoEnum;
import com.app.integration.app.info.IntroAlertDialog;
import com.elrotec.android.util.DateUtil;
import com.elrotec.android.util.StringUtils;
import com.peltatec.androidapp.activity.AppApplication;
import com.peltatec.androidapp.activity.IntroActivity;
import com.peltatec.androidapp.activity.MainActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

import backend.Backend;

/** Jobs 1-3: the app process start, the intro's steps and the start-up notice/update popup. */
@RunWith(RobolectricTestRunner.class)
public class StartJobsTest {
    /**
     * The test application Context, used for preferences, strings, permission grants and the
     * shadow's started and stopped intents.
     */
    private Application app;

    /**
     * The backend is started before the reset request, because that request is sent to it; tests
     * that stop the backend restart it in their finally blocks for the same reason.
     */
    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        Backend.ensureRunning();
        backend("debug/reset");
    }

    /**
     * Undoes the static state a test leaves behind, so the next test in the same JVM starts as a
     * new process would.
     */
    @After
    public void tearDown() throws Exception {
        // each test is a process of its own: the popup's "shown in this process" flag goes with it
        Field shown = IntroAlertDialog.class.getDeclaredField("isShowRuntimeIntroAlert");
        shown.setAccessible(true);
        shown.set(null, false);
        // Every intro a test launched is paused, stopped and destroyed; one that is already
        // destroyed throws, and that case is ignored.
        for (ActivityController<IntroActivity> c : opened) {
            try {
                c.pause().stop().destroy(); // stops the intro's watchdog timer
            } catch (RuntimeException ignored) {
                // already gone
            }
        }
        backend("debug/reset");
    }

    /**
     * The controllers of all intros launched in the current test, filled by launch and opened and
     * emptied only when JUnit creates a new instance for the next test.
     */
    private final java.util.List<ActivityController<IntroActivity>> opened = new java.util.ArrayList<>();

    /**
     * Registers a controller built directly rather than through Host.launch, so tearDown still
     * destroys it.
     */
    private ActivityController<IntroActivity> opened(ActivityController<IntroActivity> c) {
        opened.add(c);
        return c;
    }

    private ActivityController<IntroActivity> launch() {
        ActivityController<IntroActivity> c = Host.launch();
        opened.add(c);
        return c;
    }

    // ---------------------------------------------------------------- job 1

    @Test
    public void processStartBindsDownloadServiceAndTakesTheStoredUuidAsAdId() {
        // Clearing the static id stands for a fresh process; the UUID preference stands for one
        // stored by an earlier run.
        AppApplication.googleAID = ""; // a new process; this device has no Play services, only a UUID from an earlier run
        StringUtils.setAppPreferences(app, "UUID", "uuid-earlier-run");

        launch();
        // The id is filled in later, off the launch path, so the test waits up to 5 s for it.
        Host.idleUntil(() -> !TextUtils.isEmpty(AppApplication.googleAID), 5000);

        // assertSame checks that the app holds the host's own service instance, not merely an
        // equal one.
        assertSame(HostApplication.downloadService, AppApplication.getDownloadService());
        assertEquals("uuid-earlier-run", AppApplication.googleAID);
    }

    @Test
    public void adIdWithoutPlayServicesIsOneUuidStoredAndKept() {
        AppApplication.googleAID = "";
        assertEquals("", AppApplication.getGoogleAID(app)); // the first call answers at once, the id comes later
        Host.idleUntil(() -> !TextUtils.isEmpty(AppApplication.googleAID), 5000);
        String first = AppApplication.googleAID;
        assertEquals(StringUtils.getAppPreferences(app, "UUID"), first);
        // 36 is the length of a UUID string: 32 hex digits and 4 hyphens.
        assertEquals(36, first.length());

        // In the second round the stored preference must be reused, so the new id equals the
        // first.
        AppApplication.googleAID = ""; // next process
        AppApplication.getGoogleAID(app);
        Host.idleUntil(() -> !TextUtils.isEmpty(AppApplication.googleAID), 5000);
        assertEquals(first, AppApplication.googleAID);
    }

    // ---------------------------------------------------------------- job 2

    @Test
    public void introConsentPermissionsAppInfoMainDataThenHome() throws Exception {
        // A baseline count, so the final check only needs main_click to have grown during this
        // test.
        int mainClicks = counter("main_click");
        IntroActivity intro = launch().get();
        Dialog privacy = ShadowDialog.getLatestDialog();

        // With the box unchecked, the button shows the toast, the dialog stays open and no consent
        // preference is written.
        privacy.findViewById(R.id.btn_privacy_ok).performClick(); // box not checked
        assertEquals(app.getString(R.string.string_privacy_toast), ShadowToast.getTextOfLatestToast());
        assertTrue(privacy.isShowing());
        assertTrue(TextUtils.isEmpty(StringUtils.getAppPreferences(app, "SharedPreferences_key_Privacy_YN")));

        privacy.findViewById(R.id.layout_checkbox).performClick();
        privacy.findViewById(R.id.btn_privacy_ok).performClick();
        assertFalse(privacy.isShowing());
        assertEquals("Y", StringUtils.getAppPreferences(app, "SharedPreferences_key_Privacy_YN"));

        Host.answerPermissions(intro, true);
        // Loading app info and main data can take a while, so Home is awaited for up to 20 s.
        MainActivity main = Host.waitFor(intro, MainActivity.class, 20000);
        assertNotNull(main);
        assertTrue(intro.isFinishing());

        // The first HOT100 entry the backend serves must match the first program the app parsed
        // into its main data.
        JSONObject served = backend("api/GetMain");
        assertEquals(served.getJSONArray("HOT100ARRAY").getJSONObject(0).getString("p_name"),
                AppApplication.getMainApiObject().getHot100List().get(0).getProgramName());
        assertEquals("N", AppInfoEnum.INSTANCE.getAppInfoObject().getUpdateYn());
        assertTrue(counter("main_click") > mainClicks);
    }

    @Test
    public void deniedPermissionsStillReachHomeWithoutStorage() {
        IntroActivity intro = launch().get();
        Host.agreePrivacy();
        Host.answerPermissions(intro, false);
        // The first dialog after the denied prompt is dismissed with its positive button before
        // the test waits for Home.
        BrowseHost.press(dialogOtherThan(null, 3000), DialogInterface.BUTTON_POSITIVE); // the prompt's "denied" notice

        assertNotNull(Host.waitFor(intro, MainActivity.class, 20000));
        assertNotNull(AppApplication.getMainApiObject());
        // checkSelfPermission returns 0 only for a granted permission, so a value other than 0
        // means storage stayed denied.
        assertFalse(app.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == 0);
    }

    @Test
    public void offlineIntroOffersMyCastDownloads() {
        // With the network off, READ is granted by hand, as Android would grant it along with the
        // WRITE the intro asks for.
        BrowseHost.network(false);
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        IntroActivity intro = launch().get();
        Host.agreePrivacy();
        Host.answerPermissions(intro, true);

        AlertDialog dialog = (AlertDialog) dialogOtherThan(null, 5000);
        assertEquals(app.getString(R.string.network_error_gomain),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        BrowseHost.press(dialog, DialogInterface.BUTTON_POSITIVE);

        MainActivity main = Host.waitFor(intro, MainActivity.class, 5000);
        assertTrue(main.getIntent().getBooleanExtra(MainActivity.INTENT_EXTRA_KEY_OFF_LINE_MODE, false));
        // The download tab button is selected only after MyCast has opened, so the test waits for
        // that.
        Host.idleUntil(() -> main.findViewById(R.id.mycast_download_button) != null
                && main.findViewById(R.id.mycast_download_button).isSelected(), 3000);
        assertEquals(MainActivity.MENU_MYCAST_INDEX, ((androidx.viewpager.widget.ViewPager) main.findViewById(R.id.viewpager)).getCurrentItem());
        assertTrue(main.findViewById(R.id.mycast_download_button).isSelected());
    }

    @Test
    public void stalledStepWhileOfflineGetsTheNetworkNotice() throws Exception {
        // Consent and the permissions are preset, so the intro skips its dialog and prompt and
        // goes straight to loading.
        StringUtils.setAppPreferences(app, "SharedPreferences_key_Privacy_YN", "Y");
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
        Backend.stop();
        // a server that takes the app info request and never answers: the step stalls
        try (java.net.ServerSocket silent = new java.net.ServerSocket(18080, 50, java.net.InetAddress.getByName("127.0.0.1"))) {
            IntroActivity intro = launch().get();
            // The wait lets the request go out while the network is still up; the network is cut
            // only after that.
            BrowseHost.idle(1500);
            BrowseHost.network(false);
            Field count = IntroActivity.class.getDeclaredField("autoTimeCount");
            count.setAccessible(true);
            // Setting the counter spares the test from idling through those seconds; the notice is
            // then awaited for at most 5 s.
            count.setInt(intro, 28); // the watchdog's count after 28 unchanged seconds

            AlertDialog notice = (AlertDialog) dialogOtherThan(null, 5000);
            assertEquals("네트워크가 연결되지 않았습니다.\n연결 상태를 확인해 주세요.", message(notice));
        } finally {
            // The backend is restarted even when an assertion fails, so tearDown's reset and later
            // tests can reach it.
            Backend.ensureRunning();
        }
    }

    @Test
    public void mainDataFailingShowsTheErrorAndClosesTheIntro() throws Exception {
        StringUtils.setAppPreferences(app, "SharedPreferences_key_Privacy_YN", "Y");
        Backend.stop();
        try {
            assertFalse(Backend.running());
            // Built with an explicit ACTION_MAIN intent instead of Host.launch, and passed to
            // opened so tearDown still cleans it up.
            IntroActivity intro = opened(org.robolectric.Robolectric.buildActivity(IntroActivity.class, new Intent(Intent.ACTION_MAIN)).setup()).get();
            Host.answerPermissions(intro, true);

            AlertDialog dialog = (AlertDialog) dialogOtherThan(null, 10000);
            assertEquals(app.getString(R.string.network_error_system),
                    ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
            BrowseHost.press(dialog, DialogInterface.BUTTON_POSITIVE);

            assertTrue(intro.isFinishing());
            // Dismissing the error finishes the intro without it ever starting Home.
            assertNull(BrowseHost.started(intro, MainActivity.class));
        } finally {
            Backend.ensureRunning();
        }
    }

    @Test
    public void backKeyOnTheIntro() {
        // on the consent dialog: the intro closes
        IntroActivity intro = launch().get();
        Dialog privacy = ShadowDialog.getLatestDialog();
        // Back pressed on the consent dialog closes the intro itself.
        privacy.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(intro.isFinishing());

        // past consent, while it loads: the app exits (download service stopped, server data dropped)
        StringUtils.setAppPreferences(app, "SharedPreferences_key_Privacy_YN", "Y");
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
        ActivityController<IntroActivity> second = launch();
        second.get().onBackPressed();

        // The app's exit shows up as a stopped-service intent whose action names the download
        // service.
        Intent stopped = shadowOf(app).getNextStoppedService();
        assertEquals("com.peltatec.androidapp.downloadservice", stopped.getAction());
        assertNull(AppInfoEnum.INSTANCE.getAppInfoObject());
        assertNull(AppApplication.getMainApiObject());
        // Because this controller is destroyed here, tearDown's own destroy of it throws and is
        // ignored.
        second.pause().stop().destroy(); // the process ends here; nothing of it may run on
    }

    // ---------------------------------------------------------------- job 3

    /** The intro of the last launchToPopup. */
    private IntroActivity lastIntro;

    /** Launch with consent and storage given earlier; the intro's popup once it is up (null: none came). */
    private AlertDialog launchToPopup() {
        StringUtils.setAppPreferences(app, "SharedPreferences_key_Privacy_YN", "Y");
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        // Clearing the shadow's dialog record keeps a dialog left from an earlier launch in the
        // same test from being taken for this launch's popup.
        ShadowDialog.reset();
        IntroActivity intro = launch().get();
        lastIntro = intro;
        // Either a popup shows, or the intro starts an activity with no popup; the first of the
        // two ends the wait, which lasts at most 20 s.
        Host.idleUntil(() -> (ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing())
                || shadowOf(intro).peekNextStartedActivity() != null, 20000);
        Dialog d = ShadowDialog.getLatestDialog();
        // Returns null when the wait ended on a started activity, or timed out, without any
        // showing dialog.
        return d != null && d.isShowing() ? (AlertDialog) d : null;
    }

    private static String message(AlertDialog d) {
        return ((TextView) d.findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void updateNoticeMessageOnlyThenHome() {
        // latest_version is set to 999 to bring up the update notice; with an empty url the notice
        // has no cancel button, as the next asserts check.
        backend("debug/appinfo?latest_version=999&version_msg=" + enc("새 버전이 나왔습니다.") + "&url=");

        AlertDialog popup = launchToPopup();
        assertEquals("새 버전이 나왔습니다.", message(popup));
        assertEquals(android.view.View.GONE, popup.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
        BrowseHost.press(popup, DialogInterface.BUTTON_POSITIVE);

        assertNotNull(BrowseHost.started(lastIntro, MainActivity.class));
        // Confirming stores today's date under the intro's alert-date key.
        assertEquals(DateUtil.getDate(), app.getSharedPreferences("PREFERENCE_NAME_INTRO", 0).getString("PREFERENCE_KEY_INTRO_ALERT_DATE", ""));
    }

    @Test
    public void updateNoticeWithLinkOpensItAfterHomeAndLogsTheBanner() {
        String url = "http://127.0.0.1:18080/privacy.html";
        // intro_bidx=3 means confirming must be logged on the backend counter banner_click.3,
        // whose value is read beforehand.
        backend("debug/appinfo?latest_version=999&version_msg=" + enc("업데이트 안내") + "&url=" + enc(url) + "&intro_bidx=3");
        int clicks = counter("banner_click.3");

        AlertDialog popup = launchToPopup();
        BrowseHost.press(popup, DialogInterface.BUTTON_POSITIVE);
        java.util.List<Intent> starts = BrowseHost.drain(lastIntro);
        assertNotNull(BrowseHost.of(starts, MainActivity.class));
        assertEquals(url, BrowseHost.browser(starts).getDataString());
        // The link's browser intent has to come after the MainActivity intent in the order the
        // intents were started.
        assertTrue(starts.indexOf(BrowseHost.browser(starts)) > starts.indexOf(BrowseHost.of(starts, MainActivity.class)));
        Host.idleUntil(() -> counter("banner_click.3") > clicks, 3000);
        assertEquals(clicks + 1, counter("banner_click.3"));

        // "취소": home, no link (view_cnt 0: the popup comes at every start)
        popup = launchToPopup();
        BrowseHost.press(popup, DialogInterface.BUTTON_NEGATIVE);
        starts = BrowseHost.drain(lastIntro);
        assertNotNull(BrowseHost.of(starts, MainActivity.class));
        assertNull(BrowseHost.browser(starts));
    }

    @Test
    public void forcedUpdateQuitsTheApp() {
        // close_yn=Y makes the update forced: confirming quits the app instead of going on.
        backend("debug/appinfo?latest_version=999&version_msg=" + enc("필수 업데이트") + "&url=" + enc("market://details?id=x") + "&close_yn=Y");
        AlertDialog popup = launchToPopup();
        BrowseHost.press(popup, DialogInterface.BUTTON_POSITIVE);

        assertEquals("com.peltatec.androidapp.downloadservice", shadowOf(app).getNextStoppedService().getAction());
        assertNull(AppInfoEnum.INSTANCE.getAppInfoObject());
        // drain returns every intent the intro started; an empty list means it opened neither Home
        // nor the market link.
        assertTrue(BrowseHost.drain(lastIntro).isEmpty()); // neither Home nor the market
    }

    @Test
    public void forcedUpdateQuitsAlsoWithoutBannerIndex() {
        // Same as the forced case above, with intro_bidx sent empty, so the app must quit without
        // a banner index as well.
        backend("debug/appinfo?latest_version=999&version_msg=" + enc("필수 업데이트") + "&url=" + enc("market://details?id=x") + "&close_yn=Y&intro_bidx=");
        BrowseHost.press(launchToPopup(), DialogInterface.BUTTON_POSITIVE);

        assertNull(AppInfoEnum.INSTANCE.getAppInfoObject());
        assertTrue(BrowseHost.drain(lastIntro).isEmpty());
    }

    @Test
    public void updateNoticeComesOncePerIntervalOfViewCount() {
        backend("debug/appinfo?latest_version=999&version_msg=" + enc("알림") + "&url=&view_cnt=24"); // every hour

        AlertDialog popup = launchToPopup();
        assertNotNull(popup);
        BrowseHost.press(popup, DialogInterface.BUTTON_POSITIVE);
        assertNotNull(BrowseHost.started(lastIntro, MainActivity.class));

        // started again within the hour: straight to Home
        assertNull(launchToPopup());
        assertNotNull(BrowseHost.started(lastIntro, MainActivity.class));

        // view_cnt 0: no interval, it comes again
        backend("debug/appinfo?view_cnt=0");
        assertNotNull(launchToPopup());
    }

    /**
     * URL-encodes a query value as UTF-8, for example a space becomes "+". The checked exception
     * is rethrown unchecked so the callers stay simple.
     */
    private static String enc(String s) {
        try {
            return java.net.URLEncoder.encode(s, "UTF-8");
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
