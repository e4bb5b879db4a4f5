/*
 * Drives MyCast's settings tab in MainActivity: the Wi-Fi and quiet-hour switches, the hour
 * pickers, the e-mail, privacy and notice rows, and the backup location. It also backs up,
 * restores and deletes the databases in a folder the system folder picker hands back. setUp calls
 * MyCastHost.freshDevice before each test, and settings() starts the app and opens the tab through
 * the MyCast setup button. Results are read from app preferences, view text and visibility, the
 * intents MainActivity starts, the latest dialog or toast, and files under external storage.
 * Backup, restore and delete run asynchronously, so those checks poll with Host.idleUntil.
 */
package com.peltatec.androidapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.view.View;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.free.cast.listen.one.object.CastObject;
import com.peltatec.androidapp.activity.MainActivity;
import com.peltatec.androidapp.activity.NoticeActivity;
import com.peltatec.androidapp.activity.PrivacyPolicyWebActivity;
import com.peltatec.androidapp.db.AppBookmarkDB;
import com.peltatec.androidapp.db.AppDownloadDB;
import com.peltatec.androidapp.hoststubs.HostProviders;
import com.peltatec.androidapp.view.TimeSetupDialog;
import com.elrotec.android.util.StringUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** Jobs 33–34: MyCast's settings, and backing up and restoring the three databases to a folder the user picks. */
@RunWith(RobolectricTestRunner.class)
public class SettingsJobsTest {

    @Before
    public void setUp() {
        // settingsOptions relies on this fresh start for its default checks: Wi-Fi downloads off,
        // and quiet hours on from 00 to 06.
        MyCastHost.freshDevice();
    }

    private static MainActivity settings() {
        MainActivity main = Host.startToMain();
        MyCastHost.openMyCast(main, R.id.mycast_setup_button);
        return main;
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static void pickHour(MainActivity main, int row, int hour) {
        // The cast fails if the latest dialog is not a TimeSetupDialog. After the hour is set and
        // confirmed, 100 ms of idling lets the row's label update.
        main.findViewById(row).performClick();
        TimeSetupDialog dialog = (TimeSetupDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        ((NumberPicker) dialog.findViewById(R.id.number_hour)).setValue(hour);
        dialog.findViewById(R.id.btn_setup).performClick();
        MyCastHost.idle(100);
    }

    /** The backup-location row: its notice, then the system folder picker, which hands back the picked folder. */
    private static void pickBackupFolder(MainActivity main) {
        main.findViewById(R.id.layout_location).performClick();
        assertTrue(MyCastHost.latestDialogText().contains("백업 파일을 저장할 폴더를 선택해 주세요."));
        MyCastHost.press(DialogInterface.BUTTON_POSITIVE);
        // The picker is started for result with request code 5000. The result is then simulated
        // with a tree document URI on the external storage provider for the folder named by
        // HostProviders.PICKED_FOLDER.
        ShadowActivity.IntentForResult picker = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, picker.intent.getAction());
        assertEquals(5000, picker.requestCode);
        Uri picked = DocumentsContract.buildTreeDocumentUri("com.android.externalstorage.documents", "primary:" + HostProviders.PICKED_FOLDER);
        shadowOf(main).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(picked));
        MyCastHost.idle(300);
    }

    /** Job 33: every option of the settings tab. */
    @Test
    public void settingsOptions() throws Exception {
        MainActivity main = settings();

        // Wi-Fi-only downloads
        View wifi = main.findViewById(R.id.switch_wifi_down);
        // Each tap flips the switch and writes "Y" or "N" to
        // SharedPreferences_key_Wifi_Down_Pop_YN.
        assertFalse(((android.widget.Checkable) wifi).isChecked());
        wifi.performClick();
        assertEquals("Y", StringUtils.getAppPreferences(main, "SharedPreferences_key_Wifi_Down_Pop_YN"));
        wifi.performClick();
        assertEquals("N", StringUtils.getAppPreferences(main, "SharedPreferences_key_Wifi_Down_Pop_YN"));

        // push quiet hours: on by default from 00 to 06; off locks the hours
        View quiet = main.findViewById(R.id.switch_noti_not_sound);
        // Turning quiet hours off stores "N" and disables the hour rows; turning them back on
        // stores "Y" and enables the rows again.
        assertTrue(((android.widget.Checkable) quiet).isChecked());
        assertEquals("00:00", text(main, R.id.text_start_hour));
        assertEquals("06:00", text(main, R.id.text_end_hour));
        quiet.performClick();
        assertEquals("N", StringUtils.getAppPreferences(main, "SharedPreferences_key_GCM_No_Sound_YN"));
        assertFalse(main.findViewById(R.id.layout_start_hour).isEnabled());
        quiet.performClick();
        assertEquals("Y", StringUtils.getAppPreferences(main, "SharedPreferences_key_GCM_No_Sound_YN"));
        assertTrue(main.findViewById(R.id.layout_end_hour).isEnabled());

        pickHour(main, R.id.layout_start_hour, 22);
        assertEquals("22:00", text(main, R.id.text_start_hour));
        // The label is padded to "22:00", while the preference holds the bare hour, so 7 is stored
        // as "7" rather than "07".
        assertEquals("22", StringUtils.getAppPreferences(main, "SharedPreferences_key_GCM_No_Sound_Start_Hour_Time"));
        pickHour(main, R.id.layout_end_hour, 7);
        assertEquals("07:00", text(main, R.id.text_end_hour));
        assertEquals("7", StringUtils.getAppPreferences(main, "SharedPreferences_key_GCM_No_Sound_End_Hour_Time"));
        // End 22 now equals start 22, so the app shows a toast saying the times are the same.
        pickHour(main, R.id.layout_end_hour, 22); // equal to the start: the user is told
        assertEquals("시작 시간과 종료 시간이 같습니다.", ShadowToast.getTextOfLatestToast());

        // app version
        assertEquals(main.getPackageManager().getPackageInfo(main.getPackageName(), 0).versionName, text(main, R.id.text_app_version));

        // e-mail inquiry, privacy policy, notices
        main.findViewById(R.id.txt_email).performClick();
        // The inquiry mail is an ACTION_SEND intent, with the address as the first entry of
        // EXTRA_EMAIL.
        Intent mail = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("support@example.com", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        main.findViewById(R.id.layout_privacypolicy).performClick();
        assertEquals(PrivacyPolicyWebActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        main.findViewById(R.id.layout_notice).performClick();
        assertEquals(NoticeActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // backup location: picked with the system folder picker, then reset
        assertEquals(View.GONE, main.findViewById(R.id.btn_location_init).getVisibility());
        // Picking a folder stores its URI in SP_DOCUMENTFILE_URI and shows the reset button; reset
        // stores "" and hides the button again.
        pickBackupFolder(main);
        assertTrue(StringUtils.getAppPreferences(main, "SP_DOCUMENTFILE_URI").endsWith("Documents"));
        assertEquals(View.VISIBLE, main.findViewById(R.id.btn_location_init).getVisibility());
        main.findViewById(R.id.btn_location_init).performClick();
        assertEquals("", StringUtils.getAppPreferences(main, "SP_DOCUMENTFILE_URI"));
        assertEquals(View.GONE, main.findViewById(R.id.btn_location_init).getVisibility());
        // With no location stored, tapping backup leaves txt_backup_info at its default text.
        main.findViewById(R.id.layout_backup).performClick(); // no location: backup is off
        MyCastHost.idle(300);
        assertEquals("구독, 최근 들은 캐스트, 다운로드 목록을 백업할 수 있습니다.", text(main, R.id.txt_backup_info));
    }

    private static File backupFolder() {
        // Files picked through the tree URI are expected to land in RadioPod_Backup under
        // PICKED_FOLDER in external storage.
        return new File(Environment.getExternalStorageDirectory(), HostProviders.PICKED_FOLDER + "/RadioPod_Backup");
    }

    /** Job 34: back up the databases to the picked folder, restore them, delete the backup. */
    @Test
    public void backupRestoreAndDelete() {
        MainActivity main = settings();
        // One download row and one bookmark row are seeded; iDownCastT and iBookmarkCastT insert
        // with "I" and delete with "D".
        CastObject download = MyCastHost.cast("1101", "1회 금리 동결 소식", "2024-05-06", "11", "아침 뉴스 브리핑");
        AppDownloadDB.getInstance(main, true, false).iDownCastT("I", download);
        CastObject mark = MyCastHost.cast("1102", "2회 총선 이후 정국", "2024-05-07", "11", "아침 뉴스 브리핑");
        AppBookmarkDB.getInstance(main, true, false).iBookmarkCastT("I", mark);
        pickBackupFolder(main);
        // Before any backup, the restore row says there is no backup file to restore.
        assertTrue(Host.idleUntil(() -> text(main, R.id.txt_restoration_info).equals("복원할 백업 파일이 없습니다."), 3000));

        main.findViewById(R.id.layout_backup).performClick();
        // A backup writes both .db files with content, records SP_KEY_BACKUP_COMPLETE_DATE, and
        // changes both info texts; the delete button appears.
        assertTrue(Host.idleUntil(() -> text(main, R.id.txt_backup_info).startsWith("마지막 백업:"), 10000));
        assertFalse(StringUtils.getAppPreferences(main, "SP_KEY_BACKUP_COMPLETE_DATE").isEmpty());
        assertTrue(new File(backupFolder(), "freecastDownloadBackup.db").length() > 0);
        assertTrue(new File(backupFolder(), "freecastBookmarkBackup.db").length() > 0);
        assertTrue(Host.idleUntil(() -> text(main, R.id.txt_restoration_info).equals("복원할 수 있는 백업 파일이 있습니다."), 3000));
        assertEquals(View.VISIBLE, main.findViewById(R.id.btn_backup_del).getVisibility());

        // the data is lost, then restored from the backup
        AppDownloadDB.getInstance(main, true, false).iDownCastT("D", download);
        // Both rows are deleted first, so only a restore can bring back download 1101 and bookmark
        // 1102.
        AppBookmarkDB.getInstance(main, true, false).iBookmarkCastT("D", mark);
        assertEquals(0, MyCastHost.downloadRows().size());
        main.findViewById(R.id.layout_restoration).performClick();
        // Restore reports completion in a dialog; after it is confirmed, cast 1101 is back in the
        // downloads and 1102 is the first bookmark.
        assertTrue(Host.idleUntil(() -> MyCastHost.latestDialogText().contains("복원이 완료되었습니다."), 10000));
        MyCastHost.press(DialogInterface.BUTTON_POSITIVE);
        assertNotNull(MyCastHost.downloadRow("1101"));
        assertEquals("1102", AppBookmarkDB.getInstance(main, true, false).sBookmarkCastT().get(0).getCastId());

        // delete the backup
        main.findViewById(R.id.btn_backup_del).performClick();
        // After the user confirms, deleting the backup removes the whole RadioPod_Backup folder,
        // clears the backup date, sets the restore text back to no backup, and hides the delete
        // button.
        assertTrue(MyCastHost.latestDialogText().contains("백업 파일을 삭제하시겠습니까?"));
        MyCastHost.press(DialogInterface.BUTTON_POSITIVE);
        assertTrue(Host.idleUntil(() -> MyCastHost.latestDialogText().contains("백업 파일이 삭제되었습니다."), 5000));
        assertFalse(backupFolder().exists());
        assertEquals("", StringUtils.getAppPreferences(main, "SP_KEY_BACKUP_COMPLETE_DATE"));
        assertTrue(Host.idleUntil(() -> text(main, R.id.txt_restoration_info).equals("복원할 백업 파일이 없습니다."), 3000));
        assertEquals(View.GONE, main.findViewById(R.id.btn_backup_del).getVisibility());
    }

    /** With nothing in the three databases there is nothing to back up. */
    @Test
    public void backupWithNoData() {
        MainActivity main = settings();
        pickBackupFolder(main);
        main.findViewById(R.id.layout_backup).performClick();
        // With all databases empty, backup shows a dialog saying there is nothing to back up; it
        // creates no folder and records no date.
        assertTrue(Host.idleUntil(() -> MyCastHost.latestDialogText().contains("백업할 데이터가 없습니다."), 5000));
        assertFalse(backupFolder().exists());
        assertEquals("", StringUtils.getAppPreferences(main, "SP_KEY_BACKUP_COMPLETE_DATE"));
    }
}
