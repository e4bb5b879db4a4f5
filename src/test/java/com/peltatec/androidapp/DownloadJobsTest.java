package com.peltatec.androidapp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Notification;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.free.cast.listen.one.object.CastObject;
import com.gun0912.tedpermission.TedPermissionActivity;
import com.peltatec.androidapp.activity.AppApplication;
import com.peltatec.androidapp.activity.ExoBroadCastActivity;
import com.peltatec.androidapp.activity.MainActivity;
import com.peltatec.androidapp.adapter.recyclerview.DownloadCastListRecyclerViewAdapter;
import com.peltatec.androidapp.adapter.recyclerview.viewholder.DownloadCastListViewHolder;
import com.peltatec.androidapp.adapter.recyclerview.viewholder.Episode100ProgramViewHolder;
import com.peltatec.androidapp.db.AppDownloadDB;
import com.peltatec.androidapp.service.DownloadService;
import com.peltatec.androidapp.service.ExoPlayerService;
import com.elrotec.android.util.StringUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** Jobs 26–29: download a cast, cancel it, the downloads list on MyCast, and matching downloads with storage. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {HostSession.class, HostSession.Session.class, HostSession.Controller.class})
public class DownloadJobsTest {
    private com.sun.net.httpserver.HttpServer slow;
    private final CountDownLatch release = new CountDownLatch(1);

    @Before
    public void setUp() {
        MyCastHost.freshDevice();
    }

    @After
    public void tearDown() {
        release.countDown();
        if (slow != null) {
            slow.stop(0);
        }
    }

    /** The NEW tab's first episode row. */
    private static Episode100ProgramViewHolder newEpisodeRow(MainActivity main) {
        main.findViewById(R.id.txt_tab_menu4).performClick();
        RecyclerView list = main.findViewById(R.id.recyclerview_episode100);
        Host.idleUntil(() -> MyCastHost.row(list, Episode100ProgramViewHolder.class, h -> true) != null, 5000);
        return MyCastHost.row(list, Episode100ProgramViewHolder.class, h -> true);
    }

    private static View downloadButton(Episode100ProgramViewHolder row) {
        return ((RecyclerView.ViewHolder) row).itemView.findViewById(R.id.img_cast_download);
    }

    @Test
    public void downloadFromNewEpisodeRow() throws Exception {
        MainActivity main = Host.startToMain();
        Episode100ProgramViewHolder row = newEpisodeRow(main);
        downloadButton(row).performClick();

        assertTrue(Host.idleUntil(() -> MyCastHost.downloadRows().size() == 1 && MyCastHost.downloadRows().get(0).isDownloaCompleted(), 10000));
        CastObject done = MyCastHost.downloadRows().get(0);
        // the file in the MediaStore holds what the server sent
        assertArrayEquals(MyCastHost.served(done.getMp3Url()), Files.readAllBytes(MyCastHost.mediaFile(done).toPath()));
        // the row shows the download as done
        assertEquals("DOWNLOAD_STATUS_COMPLETED", downloadButton(newEpisodeRow(main)).getTag());
        // the progress notification gave way to the completion notification, whose tap plays the file from the downloads
        assertNull(shadowOf(MyCastHost.notifications()).getNotification(66431005));
        Notification complete = shadowOf(MyCastHost.notifications()).getNotification(66923406);
        Intent tap = shadowOf(complete.contentIntent).getSavedIntent();
        assertEquals(ExoBroadCastActivity.class.getName(), tap.getComponent().getClassName());
        assertTrue(tap.getBooleanExtra("INTENT_EXTRA_KEY_COME_MYDOWNLOAD", false));
        assertEquals(done.getCastId(), ((CastObject) tap.getSerializableExtra("INTENT_EXTRA_DOWNLOAD_NOTIFICATION_CAST")).getCastId());
    }

    /**
     * A download whose part file was left behind (the app ended mid-way) resumes from it, and its row and file stay;
     * a server that ignores Range, or sends no length, still gives the whole file.
     */
    @Test
    public void resumedDownloadKeepsItsRow() throws Exception {
        MainActivity main = Host.startToMain();
        CastObject c = MyCastHost.cast("1101", "1회 금리 동결 소식", "2024-05-06", "11", "아침 뉴스 브리핑");
        byte[] body = MyCastHost.served(c.getMp3Url());
        leavePart(main, c, body);

        MyCastHost.downloaded(c);
        assertArrayEquals(body, Files.readAllBytes(MyCastHost.mediaFile(c).toPath())); // the rest came by a Range request
        MyCastHost.openMyCast(main, R.id.mycast_download_button);
        MyCastHost.idle(1000);
        assertTrue(MyCastHost.downloadRow("1101").isDownloaCompleted());
        assertArrayEquals(body, Files.readAllBytes(MyCastHost.mediaFile(c).toPath()));

        // a server that ignores the Range header sends the whole file, which replaces the part
        CastObject whole = MyCastHost.cast("1102", "2회 총선 이후 정국", "2024-05-07", "11", "아침 뉴스 브리핑");
        byte[] full = MyCastHost.served(whole.getMp3Url());
        leavePart(main, whole, full);
        slow = com.sun.net.httpserver.HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        byte[] third = MyCastHost.served("http://127.0.0.1:18080/media/1103.wav");
        slow.createContext("/", ex -> {
            boolean chunked = ex.getRequestURI().getPath().startsWith("/chunked/");
            ex.sendResponseHeaders(200, chunked ? 0 : full.length); // 0: chunked, no content-length
            try (OutputStream out = ex.getResponseBody()) {
                out.write(chunked ? third : full);
            }
        });
        slow.start();
        whole.setMp3Url("http://127.0.0.1:" + slow.getAddress().getPort() + "/media/1102.wav");
        MyCastHost.downloaded(whole);
        assertArrayEquals(full, Files.readAllBytes(MyCastHost.mediaFile(whole).toPath()));

        // a server that sends the file in chunks, with no length: the whole file all the same
        CastObject chunked = MyCastHost.cast("1103", "3회 봄철 황사 대비", "2024-05-08", "11", "아침 뉴스 브리핑");
        chunked.setMp3Url("http://127.0.0.1:" + slow.getAddress().getPort() + "/chunked/1103.wav");
        MyCastHost.downloaded(chunked);
        assertArrayEquals(third, Files.readAllBytes(MyCastHost.mediaFile(chunked).toPath()));
    }

    /** The first 4 KB of a cast's file, left in the MediaStore as an ended download leaves it. */
    private static void leavePart(MainActivity main, CastObject c, byte[] body) throws Exception {
        ContentValues part = new ContentValues();
        part.put(MediaStore.MediaColumns.RELATIVE_PATH, "Music/RadioPod_Music");
        part.put(MediaStore.MediaColumns.DISPLAY_NAME, DownloadService.getCastFileName(c));
        Uri uri = main.getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, part);
        try (OutputStream out = main.getContentResolver().openOutputStream(uri)) {
            out.write(body, 0, 4096);
        }
    }

    /** The gates before a download: storage permission, network, the Wi-Fi-only setting and free space. */
    @Test
    public void downloadGates() {
        MainActivity main = Host.startToMain();
        Episode100ProgramViewHolder row = newEpisodeRow(main);

        // no storage permission: the permission prompt, nothing queued
        String[] storage = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        shadowOf(main.getApplication()).denyPermissions(storage);
        downloadButton(row).performClick();
        assertNotNull(Host.next(main, TedPermissionActivity.class));
        shadowOf(main.getApplication()).grantPermissions(storage);

        // offline: a toast
        ConnectivityManager cm = (ConnectivityManager) main.getSystemService(ConnectivityManager.class);
        NetworkInfo active = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        downloadButton(row).performClick();
        assertEquals("네트워크가 연결되지 않았습니다.\n네트워크 연결 후 다시 시도해주세요.", ShadowToast.getTextOfLatestToast());
        shadowOf(cm).setActiveNetworkInfo(active);

        // less than 200 MB free: refused
        MyCastHost.freeSpaceMb(199);
        downloadButton(row).performClick();
        assertTrue(MyCastHost.latestDialogText().contains("휴대폰 내 저장공간이 부족합니다."));
        MyCastHost.press(DialogInterface.BUTTON_POSITIVE);
        MyCastHost.freeSpaceMb(200);

        // Wi-Fi only and on mobile data: asked; cancel keeps the setting, OK turns it off and downloads
        StringUtils.setAppPreferences(main, "SharedPreferences_key_Wifi_Down_Pop_YN", "Y");
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        downloadButton(row).performClick();
        assertTrue(MyCastHost.latestDialogText().contains("Wi-Fi 환경에서만 다운로드"));
        MyCastHost.press(DialogInterface.BUTTON_NEGATIVE);
        assertEquals("Y", StringUtils.getAppPreferences(main, "SharedPreferences_key_Wifi_Down_Pop_YN"));
        assertEquals(0, MyCastHost.downloadRows().size());

        downloadButton(row).performClick();
        MyCastHost.press(DialogInterface.BUTTON_POSITIVE);
        assertEquals("N", StringUtils.getAppPreferences(main, "SharedPreferences_key_Wifi_Down_Pop_YN"));
        assertTrue(Host.idleUntil(() -> MyCastHost.downloadRows().size() == 1 && MyCastHost.downloadRows().get(0).isDownloaCompleted(), 10000));
    }

    /** A download that can't be fetched is dropped with its toast; the downloader then takes the next one. */
    @Test
    public void failingDownloadIsDropped() {
        CastObject broken = MyCastHost.cast("1101", "1회 금리 동결 소식", "2024-05-06", "11", "아침 뉴스 브리핑");
        broken.setMp3Url("http://127.0.0.1:9/media/1101.wav"); // nothing listens there
        AppApplication.getDownloadService().addDownloadList(MyCastHost.app(), broken);
        assertTrue(Host.idleUntil(() -> "캐스트를 다운로드 할 수 없습니다.".equals(ShadowToast.getTextOfLatestToast()), 5000));
        assertNull(MyCastHost.downloadRow("1101"));
        assertFalse(MyCastHost.mediaFile(broken).exists());

        // a file the server doesn't have (404) fails the same way, not as an empty completed download
        ShadowToast.reset();
        CastObject missing = MyCastHost.cast("1101", "1회 금리 동결 소식", "2024-05-06", "11", "아침 뉴스 브리핑");
        missing.setMp3Url("http://127.0.0.1:18080/media/9999.wav");
        AppApplication.getDownloadService().addDownloadList(MyCastHost.app(), missing);
        assertTrue(Host.idleUntil(() -> "캐스트를 다운로드 할 수 없습니다.".equals(ShadowToast.getTextOfLatestToast()), 5000));
        assertNull(MyCastHost.downloadRow("1101"));

        MyCastHost.downloaded(MyCastHost.cast("1102", "2회 총선 이후 정국", "2024-05-07", "11", "아침 뉴스 브리핑"));
        assertTrue(MyCastHost.downloadRow("1102").isDownloaCompleted());
    }

    /** Serves a cast's bytes slowly: the first part, then the rest only once the test lets it go. */
    private CastObject slowCast() throws Exception {
        byte[] body = MyCastHost.served("http://127.0.0.1:18080/media/1103.wav");
        slow = com.sun.net.httpserver.HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        slow.createContext("/", ex -> {
            ex.sendResponseHeaders(200, body.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body, 0, 4096);
                out.flush();
                Thread.sleep(1600); // long enough for the app's progress updates to come due
                out.write(body, 4096, 4096);
                out.flush();
                release.await(20, TimeUnit.SECONDS);
                out.write(body, 8192, body.length - 8192);
            } catch (Exception e) {
                // the client went away
            }
        });
        slow.start();
        CastObject c = MyCastHost.cast("1103", "3회 반도체 수출 동향", "2024-05-08", "11", "아침 뉴스 브리핑");
        c.setMp3Url("http://127.0.0.1:" + slow.getAddress().getPort() + "/media/1103.wav");
        return c;
    }

    /** Job 27: a running download is cancelled from the notification's cancel button, then another from its row. */
    @Test
    public void cancelRunningDownload() throws Exception {
        MainActivity main = Host.startToMain();
        CastObject c = slowCast();
        AppApplication.getDownloadService().addDownloadList(main, c);
        assertTrue(Host.idleUntil(() -> shadowOf(MyCastHost.notifications()).getNotification(66431005) != null, 5000));

        // the notification's cancel button: the service is started with its intent
        Notification progress = shadowOf(MyCastHost.notifications()).getNotification(66431005);
        android.widget.RemoteViews views = progress.contentView;
        View shown = views.apply(main, null);
        shown.findViewById(R.id.notification_exit_image_button).performClick();
        Intent cancel;
        do {
            cancel = shadowOf(main.getApplication()).getNextStartedService();
        } while (cancel != null && !cancel.hasExtra(DownloadService.ACTION_NOTIFICATION_CLICK));
        assertNotNull(cancel);
        HostApplication.downloadService.onStartCommand(cancel, 0, 1);
        release.countDown();
        MyCastHost.idle(1500);

        assertEquals("다운로드가 취소되었습니다.", ShadowToast.getTextOfLatestToast());
        assertNull(MyCastHost.downloadRow("1103"));
        assertFalse(MyCastHost.mediaFile(c).exists());
        assertNull(shadowOf(MyCastHost.notifications()).getNotification(66431005));
        assertNull(shadowOf(MyCastHost.notifications()).getNotification(66923406));
    }

    /** Job 27 from the row: the downloads list shows a running download with its cancel button. */
    @Test
    public void cancelFromDownloadsRow() throws Exception {
        MainActivity main = Host.startToMain();
        CastObject c = slowCast();
        AppApplication.getDownloadService().addDownloadList(main, c);
        assertTrue(Host.idleUntil(() -> shadowOf(MyCastHost.notifications()).getNotification(66431005) != null, 5000));

        MyCastHost.openMyCast(main, R.id.mycast_download_button);
        RecyclerView list = main.findViewById(R.id.recyclerview_download);
        // the row shows the download's percent while it runs
        assertTrue(Host.idleUntil(() -> MyCastHost.view(MyCastHost.row(list, DownloadCastListViewHolder.class, h -> true))
                .findViewById(R.id.layout_download_percent).getVisibility() == View.VISIBLE, 5000));
        DownloadCastListViewHolder row = MyCastHost.row(list, DownloadCastListViewHolder.class, h -> true);
        assertTrue(((TextView) MyCastHost.view(row).findViewById(R.id.row_download_percent)).getText().toString().matches("\\(\\d+%\\)"));
        View button = MyCastHost.view(row).findViewById(R.id.row_cast_download_imageview);
        assertEquals("DOWNLOAD_STATUS_RUN", button.getTag());
        button.performClick();
        release.countDown();
        MyCastHost.idle(1500);

        assertEquals("다운로드가 취소되었습니다.", ShadowToast.getTextOfLatestToast());
        assertNull(MyCastHost.downloadRow("1103"));
        assertFalse(MyCastHost.mediaFile(c).exists());
        assertEquals(0, list.getAdapter().getItemCount());
    }

    private static ArrayList<String> ids(RecyclerView list) {
        ArrayList<String> out = new ArrayList<>();
        for (CastObject c : ((DownloadCastListRecyclerViewAdapter) list.getAdapter()).getList()) {
            out.add(c.getCastId());
        }
        return out;
    }

    /** Job 28: the downloads list on MyCast, its three sorts (kept), and playing a download within the downloads. */
    @Test
    public void downloadsListSortAndPlay() {
        MainActivity main = Host.startToMain();
        MyCastHost.downloaded(MyCastHost.cast("1101", "1회 금리 동결 소식", "2024-05-06", "11", "아침 뉴스 브리핑"),
                MyCastHost.cast("2101", "1회 환율 흐름 읽기", "2024-04-29", "21", "경제 뉴스 읽기"),
                MyCastHost.cast("4105", "5회 공항에서", "2024-05-10", "41", "매일 영어 회화"));

        MyCastHost.openMyCast(main, R.id.mycast_download_button);
        RecyclerView list = main.findViewById(R.id.recyclerview_download);
        Host.idleUntil(() -> list.getAdapter().getItemCount() == 3, 3000);
        assertEquals(java.util.Arrays.asList("4105", "2101", "1101"), ids(list)); // newest download first
        main.findViewById(R.id.text_airdate_order).performClick();
        MyCastHost.idle(500);
        assertEquals(java.util.Arrays.asList("4105", "1101", "2101"), ids(list));
        assertEquals("A", StringUtils.getAppPreferences(main, "SP_MYCAST_DOWNLOAD_ORDER_TYPE"));
        main.findViewById(R.id.text_title_order).performClick();
        MyCastHost.idle(500);
        assertEquals(java.util.Arrays.asList("2101", "4105", "1101"), ids(list)); // 가나다순: 경제, 매일, 아침
        assertEquals("T", StringUtils.getAppPreferences(main, "SP_MYCAST_DOWNLOAD_ORDER_TYPE"));
        main.findViewById(R.id.text_update_order).performClick();
        MyCastHost.idle(500);
        assertEquals(java.util.Arrays.asList("4105", "2101", "1101"), ids(list));
        assertEquals("S", StringUtils.getAppPreferences(main, "SP_MYCAST_DOWNLOAD_ORDER_TYPE"));
        main.findViewById(R.id.text_title_order).performClick();
        MyCastHost.idle(500);

        // a row tap plays the file, in download mode
        DownloadCastListViewHolder row = MyCastHost.row(list, DownloadCastListViewHolder.class, h -> h.getAdapterPosition() == 1);
        MyCastHost.view(row).performClick();
        ExoBroadCastActivity player = Host.waitFor(main, ExoBroadCastActivity.class, 3000);
        assertNotNull(player);
        // the file plays, in download mode; its tone is short under Robolectric, so it goes on to the next one up the
        // downloads list (2101, not the program's next cast) and stops there, the top of the list
        assertTrue(Host.idleUntil(() -> "2101".equals(HostSession.current()), 5000));
        assertEquals("Y", HostSession.service().getComeMyDownload());
        assertTrue(ExoPlayerService.isFile);

        // previous goes back down the downloads list, to the file
        HostSession.pass(1100);
        HostSession.callback().onSkipToPrevious();
        assertEquals("4105", HostSession.current());
        assertTrue(ExoPlayerService.isFile);
    }

    /** Job 28's delete mode: the checked download's file and row are gone. */
    @Test
    public void downloadsListDeleteMode() {
        MainActivity main = Host.startToMain();
        CastObject keep = MyCastHost.cast("1101", "1회 금리 동결 소식", "2024-05-06", "11", "아침 뉴스 브리핑");
        CastObject drop = MyCastHost.cast("1102", "2회 총선 이후 정국", "2024-05-07", "11", "아침 뉴스 브리핑");
        MyCastHost.downloaded(keep, drop);
        assertTrue(MyCastHost.mediaFile(drop).exists());

        MyCastHost.openMyCast(main, R.id.mycast_download_button);
        RecyclerView list = main.findViewById(R.id.recyclerview_download);
        Host.idleUntil(() -> list.getAdapter().getItemCount() == 2, 3000);
        main.findViewById(R.id.text_delete).performClick();
        DownloadCastListViewHolder row = MyCastHost.row(list, DownloadCastListViewHolder.class, h -> true);
        assertEquals(View.VISIBLE, MyCastHost.view(row).findViewById(R.id.row_cast_checkbox_imageivew).getVisibility());
        MyCastHost.view(MyCastHost.row(list, DownloadCastListViewHolder.class, h -> h.getAdapterPosition() == 0)).performClick(); // 1102, newest
        main.findViewById(R.id.text_delete).performClick();
        assertTrue(MyCastHost.latestDialogText().contains("선택한 캐스트를 삭제하시겠습니까?"));
        MyCastHost.press(DialogInterface.BUTTON_POSITIVE);

        assertTrue(Host.idleUntil(() -> list.getAdapter().getItemCount() == 1, 5000));
        assertEquals(java.util.Arrays.asList("1101"), ids(list));
        assertFalse(MyCastHost.mediaFile(drop).exists());
        assertNull(MyCastHost.downloadRow("1102"));
        assertTrue(MyCastHost.mediaFile(keep).exists());
        assertNotNull(MyCastHost.downloadRow("1101"));
    }

    /** Job 29: at the app's start a completed download whose file is gone is taken out of the downloads. */
    @Test
    public void startDropsDownloadWhoseFileIsGone() {
        CastObject gone = MyCastHost.cast("1101", "1회 금리 동결 소식", "2024-05-06", "11", "아침 뉴스 브리핑");
        gone.setDownloaCompleted(true);
        AppDownloadDB.getInstance(MyCastHost.app(), true, false).iDownCastT("I", gone);
        CastObject pending = MyCastHost.cast("1102", "2회 총선 이후 정국", "2024-05-07", "11", "아침 뉴스 브리핑");
        AppDownloadDB.getInstance(MyCastHost.app(), true, false).iDownCastT("I", pending);
        assertEquals(2, MyCastHost.downloadRows().size());

        Host.startToMain();

        assertNull(MyCastHost.downloadRow("1101"));
        assertNotNull(MyCastHost.downloadRow("1102")); // not completed: kept for a later download
        assertNull(findIn(DownloadService.getAllDownloadCastArrayList(false), "1101"));
    }

    private static CastObject findIn(ArrayList<CastObject> list, String id) {
        for (CastObject c : list) {
            if (c.getCastId().equals(id)) {
                return c;
            }
        }
        return null;
    }
}
