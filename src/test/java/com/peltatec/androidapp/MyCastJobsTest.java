/*
 * Robolectric tests that walk MainActivity into its MyCast pager page through the Host and
 * MyCastHost helpers and check what the user sees there. They cover the tab shell and its offline
 * fallback, the storage permission check that runs again on resume, moving the rows of the
 * external freecast_one databases into the app with DBSyncFragmentDialog, and the backup guide
 * popup. Dialogs are looked up by fragment tag, and the tabs are checked through the child
 * fragment in R.id.layout_body. State shared across steps lives in app preferences
 * (SP_KEY_SCOPED_STORAGE_DB_SYNC_YN, SP_KEY_BACKUP_NO_VIEW_YN, SP_KEY_BACKUP_GUIDE_VIEW_TIME).
 * leaveAndReturn pauses and resumes the activity so that the checks MyCast makes on showing run
 * again.
 */
package com.peltatec.androidapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.free.cast.listen.one.object.CastObject;
import com.gun0912.tedpermission.TedPermissionActivity;
import com.peltatec.androidapp.activity.MainActivity;
import com.peltatec.androidapp.db.AppBookmarkDB;
import com.peltatec.androidapp.db.AppDownloadDB;
import com.peltatec.androidapp.fragment.BackupGuide01FragmentDialog;
import com.peltatec.androidapp.fragment.DBSyncFragmentDialog;
import com.peltatec.androidapp.fragment.MyCastBookmarkFragment;
import com.peltatec.androidapp.fragment.MyCastCouponFragment;
import com.peltatec.androidapp.fragment.MyCastDownloadFragment;
import com.peltatec.androidapp.fragment.MyCastFavoritesFragment;
import com.peltatec.androidapp.fragment.MyCastFragment;
import com.peltatec.androidapp.fragment.MyCastLastFragment;
import com.peltatec.androidapp.fragment.MyCastSetupFragment;
import com.elrotec.android.util.StringUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

/** Jobs 30–32: the MyCast shell, moving the old external databases in, and the backup guide popup. */
@RunWith(RobolectricTestRunner.class)
public class MyCastJobsTest {

    @Before
    public void setUp() {
        // Runs before every test, so each one starts from the state MyCastHost.freshDevice sets up
        // rather than from what the previous test left behind.
        MyCastHost.freshDevice();
    }

    /**
     * The tab that is actually displayed is whichever child fragment occupies R.id.layout_body, so
     * tests check its class as well as the selected state of the buttons.
     */
    private static Fragment shownTab(MyCastFragment my) {
        return my.getChildFragmentManager().findFragmentById(R.id.layout_body);
    }

    /**
     * Returns null while no fragment with that tag is attached; the idleUntil loops use that null
     * to wait for a dialog to appear or to be dismissed.
     */
    private static Fragment dialog(MainActivity main, String tag) {
        return main.getSupportFragmentManager().findFragmentByTag(tag);
    }

    /** The user leaves the app and comes back to it (MainActivity paused and resumed, its pages with it). */
    static void leaveAndReturn(MainActivity main) {
        // Activity's package-private lifecycle calls are reached through reflection: performPause
        // and then performResume(followedByPause = false, reason "return").
        ReflectionHelpers.callInstanceMethod(Activity.class, main, "performPause");
        ReflectionHelpers.callInstanceMethod(Activity.class, main, "performResume",
                ReflectionHelpers.ClassParameter.from(boolean.class, false), ReflectionHelpers.ClassParameter.from(String.class, "return"));
        // Gives the work posted on resume, such as the permission check or a dialog being shown,
        // time to run before the caller asserts.
        MyCastHost.idle(300);
    }

    /** Job 30: MyCast's tabs each show their list; offline the online tabs fall back to downloads; back goes Home. */
    @Test
    public void myCastShell() {
        MainActivity main = Host.startToMain();
        // Opening MyCast at index 0 leaves the pager on page 6, with the favorites button selected
        // and its fragment shown.
        MyCastFragment my = MyCastHost.openMyCast(main, 0);
        ViewPager pager = main.findViewById(R.id.viewpager);
        assertEquals(6, pager.getCurrentItem());
        assertTrue(my.getView().findViewById(R.id.mycast_favorites_button).isSelected());
        assertTrue(shownTab(my) instanceof MyCastFavoritesFragment);

        // The two arrays are parallel: clicking buttons[i] must select that button alone and show
        // tabs[i]. The order ends on favorites, so the loop also checks returning to the first
        // tab.
        int[] buttons = {R.id.mycast_download_button, R.id.mycast_last_button, R.id.mycast_bookmark_button,
                R.id.mycast_coupon_button, R.id.mycast_setup_button, R.id.mycast_favorites_button};
        Class<?>[] tabs = {MyCastDownloadFragment.class, MyCastLastFragment.class, MyCastBookmarkFragment.class,
                MyCastCouponFragment.class, MyCastSetupFragment.class, MyCastFavoritesFragment.class};
        for (int i = 0; i < buttons.length; i++) {
            my.getView().findViewById(buttons[i]).performClick();
            MyCastHost.idle(300);
            // Exactly one button may be selected after each click; every other button must report
            // false.
            for (int b : buttons) {
                assertEquals(b == buttons[i], my.getView().findViewById(b).isSelected());
            }
            assertTrue(tabs[i].isInstance(shownTab(my)));
        }

        // offline: an online tab shows the downloads and offers to retry
        ConnectivityManager cm = main.getSystemService(ConnectivityManager.class);
        // The real network info is kept so it can be restored before the retry.
        NetworkInfo online = cm.getActiveNetworkInfo();
        // With no active network the device counts as offline.
        shadowOf(cm).setActiveNetworkInfo(null);
        // Asking for the "last" tab while offline should leave the download tab selected and show
        // the no-network dialog instead.
        my.getView().findViewById(R.id.mycast_last_button).performClick();
        MyCastHost.idle(300);
        assertTrue(my.getView().findViewById(R.id.mycast_download_button).isSelected());
        assertFalse(my.getView().findViewById(R.id.mycast_last_button).isSelected());
        assertTrue(MyCastHost.latestDialogText().contains("네트워크가 연결되지 않았습니다."));
        // The network has to be back before the positive (refresh) button is pressed, or the retry
        // would fall back to downloads again.
        shadowOf(cm).setActiveNetworkInfo(online);
        MyCastHost.press(DialogInterface.BUTTON_POSITIVE); // 새로고침
        MyCastHost.idle(300);
        assertTrue(my.getView().findViewById(R.id.mycast_last_button).isSelected());
        assertTrue(shownTab(my) instanceof MyCastLastFragment);

        // back: Home
        main.onBackPressed();
        // Back from MyCast should return the pager to page 0.
        MyCastHost.idle(300);
        assertEquals(0, pager.getCurrentItem());
    }

    /** MyCast checks the storage permission each time it shows; denied, the user is taken Home. */
    @Test
    public void myCastAsksForStorageOnReturn() {
        MainActivity main = Host.startToMain();
        MyCastHost.openMyCast(main, 0);
        // The permissions are denied after MyCast is already open, so what is exercised is the
        // check made on resume, not the one made on first show.
        shadowOf(main.getApplication()).denyPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        leaveAndReturn(main);

        // The check hands off to TedPermissionActivity; answering false then raises the denial
        // dialog, whose positive button leads Home.
        assertEquals(TedPermissionActivity.class.getName(), shadowOf(main).peekNextStartedActivity().getComponent().getClassName());
        Host.answerPermissions(main, false);
        android.app.AlertDialog denied = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(Host.texts(denied.getWindow().getDecorView()).contains("저장 공간 권한이 거부되어"));
        denied.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        MyCastHost.idle(300);
        assertEquals(0, ((ViewPager) main.findViewById(R.id.viewpager)).getCurrentItem());
    }

    /** Old databases in /sdcard/freecast_one, as the app's earlier versions kept them (legacy storage still granted). */
    private static CastObject oldDatabases() {
        // Marks external storage as legacy so the app can use the shared folder; the folder is
        // created before the databases are written into it.
        ShadowEnvironment.setIsExternalStorageLegacy(true);
        new File(Environment.getExternalStorageDirectory(), "freecast_one").mkdirs();
        // One completed download (1101) and one bookmark (1102 at 1000 ms) are written, and each
        // database is closed after its insert, before the app starts. The download is returned to
        // the caller.
        CastObject download = MyCastHost.cast("1101", "1회 금리 동결 소식", "2024-05-06", "11", "아침 뉴스 브리핑");
        download.setDownloaCompleted(true);
        AppDownloadDB.getInstance(MyCastHost.app(), false, false).iDownCastT("I", download);
        AppDownloadDB.getInstance(MyCastHost.app(), false, false).dbClose();
        CastObject mark = MyCastHost.cast("1102", "2회 총선 이후 정국", "2024-05-07", "11", "아침 뉴스 브리핑");
        mark.setSeekToTime(1000);
        AppBookmarkDB.getInstance(MyCastHost.app(), false, false).iBookmarkCastT("I", mark);
        AppBookmarkDB.getInstance(MyCastHost.app(), false, false).dbClose();
        return download;
    }

    /** Job 31: MyCast offers to move the old databases in; sync copies their rows, shows its progress, removes the old folder. */
    @Test
    public void syncOldDatabases() {
        oldDatabases();
        MainActivity main = Host.startToMain();
        main.findViewById(R.id.img_my_move).performClick();
        // The sync dialog only appears after MyCast is opened from the main screen, so the test
        // waits for it for up to 3 s.
        assertTrue(Host.idleUntil(() -> dialog(main, DBSyncFragmentDialog.TAG) != null, 3000));
        DBSyncFragmentDialog sync = (DBSyncFragmentDialog) dialog(main, DBSyncFragmentDialog.TAG);
        // The progress view is captured before the click because the dialog is dismissed when sync
        // ends, and its text is read afterwards.
        TextView progress = sync.getView().findViewById(R.id.txt_sync_process);
        sync.getView().findViewById(R.id.btn_sync).performClick();

        // Sync has finished once the dialog is gone; the test then checks the 100% text, the
        // copied rows, the deleted folder and the "Y" flag.
        assertTrue(Host.idleUntil(() -> dialog(main, DBSyncFragmentDialog.TAG) == null, 5000));
        assertTrue(progress.getText().toString().contains("100%"));
        assertNotNull(MyCastHost.downloadRow("1101"));
        assertEquals(1, AppBookmarkDB.getInstance(main, true, false).sBookmarkCastT().size());
        assertFalse(new File(Environment.getExternalStorageDirectory(), "freecast_one").exists());
        assertEquals("Y", StringUtils.getAppPreferences(main, "SP_KEY_SCOPED_STORAGE_DB_SYNC_YN"));
        // then the backup guide
        assertTrue(Host.idleUntil(() -> dialog(main, BackupGuide01FragmentDialog.TAG) != null, 2000));
    }

    @Test
    public void syncOldDatabasesCancelled() {
        // Same setup as syncOldDatabases, but the cancel button is pressed instead of sync.
        oldDatabases();
        MainActivity main = Host.startToMain();
        main.findViewById(R.id.img_my_move).performClick();
        assertTrue(Host.idleUntil(() -> dialog(main, DBSyncFragmentDialog.TAG) != null, 3000));
        dialog(main, DBSyncFragmentDialog.TAG).getView().findViewById(R.id.btn_sync_cancle).performClick();
        MyCastHost.idle(300);

        // Cancelling records "N", copies no rows and leaves the old download database file in
        // place. The backup guide is still shown.
        assertNull(dialog(main, DBSyncFragmentDialog.TAG));
        assertEquals("N", StringUtils.getAppPreferences(main, "SP_KEY_SCOPED_STORAGE_DB_SYNC_YN"));
        assertNull(MyCastHost.downloadRow("1101"));
        assertTrue(new File(Environment.getExternalStorageDirectory(), "freecast_one/.freecastDownload.db").exists());
        assertNotNull(dialog(main, BackupGuide01FragmentDialog.TAG));
        // asked once only
        dialog(main, BackupGuide01FragmentDialog.TAG).getView().findViewById(R.id.btn_close).performClick();
        leaveAndReturn(main);
        assertNull(dialog(main, DBSyncFragmentDialog.TAG));
    }

    /** Job 32: the backup guide on MyCast: "don't show again" and the backup button that leads to the settings. */
    @Test
    public void backupGuide() {
        MainActivity main = Host.startToMain();
        main.findViewById(R.id.img_my_move).performClick();
        // No old databases exist after setUp, so opening MyCast goes straight to the backup guide.
        assertTrue(Host.idleUntil(() -> dialog(main, BackupGuide01FragmentDialog.TAG) != null, 3000));
        Fragment guide = dialog(main, BackupGuide01FragmentDialog.TAG);
        // Each click on the checkbox row flips SP_KEY_BACKUP_NO_VIEW_YN, first to "Y" and then
        // back to "N".
        guide.getView().findViewById(R.id.layout_checkbox).performClick();
        assertEquals("Y", StringUtils.getAppPreferences(main, "SP_KEY_BACKUP_NO_VIEW_YN"));
        guide.getView().findViewById(R.id.layout_checkbox).performClick();
        assertEquals("N", StringUtils.getAppPreferences(main, "SP_KEY_BACKUP_NO_VIEW_YN"));

        // The time is taken before the click so the stored view time can be shown to have been
        // written by the click itself.
        long before = System.currentTimeMillis();
        guide.getView().findViewById(R.id.btn_backup).performClick();
        MyCastHost.idle(300);
        assertNull(dialog(main, BackupGuide01FragmentDialog.TAG));
        assertTrue(Long.parseLong(StringUtils.getAppPreferences(main, "SP_KEY_BACKUP_GUIDE_VIEW_TIME")) >= before);
        // The backup button closes the guide and switches MyCast to its setup tab.
        MyCastFragment my = main.getMyCastFragment();
        assertTrue(my.getView().findViewById(R.id.mycast_setup_button).isSelected());
        assertTrue(shownTab(my) instanceof MyCastSetupFragment);
    }

    /** When the guide shows: not again within 24 h of the last view, never once "don't show again" is checked. */
    @Test
    public void backupGuideTiming() {
        MainActivity main = Host.startToMain();
        main.findViewById(R.id.img_my_move).performClick();
        assertTrue(Host.idleUntil(() -> dialog(main, BackupGuide01FragmentDialog.TAG) != null, 3000));
        // Closing the guide stores the view time, so the immediate resume that follows must not
        // show it again.
        dialog(main, BackupGuide01FragmentDialog.TAG).getView().findViewById(R.id.btn_close).performClick();
        MyCastHost.idle(200);

        leaveAndReturn(main); // just seen
        assertNull(dialog(main, BackupGuide01FragmentDialog.TAG));

        // One hour is 3,600,000 ms. 23 hours back (82,800,000 ms) falls inside the 24 h window
        // (86,400,000 ms), so the guide stays hidden; 25 hours back (90,000,000 ms) falls outside
        // it, so the guide shows.
        long hour = 60 * 60 * 1000L;
        StringUtils.setAppPreferences(main, "SP_KEY_BACKUP_GUIDE_VIEW_TIME", String.valueOf(System.currentTimeMillis() - 23 * hour));
        leaveAndReturn(main);
        assertNull(dialog(main, BackupGuide01FragmentDialog.TAG));

        StringUtils.setAppPreferences(main, "SP_KEY_BACKUP_GUIDE_VIEW_TIME", String.valueOf(System.currentTimeMillis() - 25 * hour));
        leaveAndReturn(main);
        assertNotNull(dialog(main, BackupGuide01FragmentDialog.TAG));
        dialog(main, BackupGuide01FragmentDialog.TAG).getView().findViewById(R.id.btn_close).performClick();
        MyCastHost.idle(200);

        // The view time is again outside the window, but with "don't show again" set to "Y" the
        // guide must stay hidden.
        StringUtils.setAppPreferences(main, "SP_KEY_BACKUP_GUIDE_VIEW_TIME", String.valueOf(System.currentTimeMillis() - 25 * hour));
        StringUtils.setAppPreferences(main, "SP_KEY_BACKUP_NO_VIEW_YN", "Y");
        leaveAndReturn(main);
        assertNull(dialog(main, BackupGuide01FragmentDialog.TAG));
    }
}
