package com.peltatec.androidapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;


import com.elrotec.android.util.StringUtils;
import com.free.cast.listen.one.object.CastObject;
import com.free.cast.listen.one.object.ProgramObject;
import com.peltatec.androidapp.activity.CastActivity;
import com.peltatec.androidapp.activity.NoticeActivity;
import com.peltatec.androidapp.activity.ToCastActivity;
import com.peltatec.androidapp.object.PlaybackSpeedData;
import com.peltatec.androidapp.otto.BusEvents;
import com.peltatec.androidapp.otto.BusProvider;
import com.peltatec.androidapp.service.DownloadService;
import com.peltatec.androidapp.storage.ScopedStorageUtil;
import com.peltatec.androidapp.view.PlaybackSpeedSetupDialog;
import com.peltatec.androidapp.view.VerticalSeekBar;
import com.squareup.otto.Subscribe;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import backend.Backend;

/** Rules of the project's own util/ui classes that the jobs rest on, through the app's callers. */
@RunWith(RobolectricTestRunner.class)
public class UtilRulesTest {

    /** A screen of the app opened while the device has a network that is not connected. */
    private static NoticeActivity offlineScreen() {
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
                        NetworkInfo.State.DISCONNECTED));
        return Robolectric.buildActivity(NoticeActivity.class).setup().get();
    }

    /** A network that is there but not connected counts as offline (UNKNOWN) too: the caller toasts and asks nothing. */
    @Test
    public void disconnectedNetworkIsOffline() {
        NoticeActivity screen = offlineScreen();
        assertEquals(screen.getString(R.string.network_unknown), ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog()); // no loading dialog: no request
    }

    /**
     * The speed dialog: the quick speeds stored as a list preference come back as PlaybackSpeedData, the vertical
     * bar maps the top to the fastest and the bottom to the slowest speed, a quick box moves the bar
     * (setProgressAndThumb), and OK stores the speed at the bar.
     */
    @Test
    public void playbackSpeedDialogRules() {
        NoticeActivity screen = offlineScreen();
        ArrayList<Object> quick = new ArrayList<>();
        quick.add(new PlaybackSpeedData(false, "1.3X", "1.3"));
        quick.add(new PlaybackSpeedData(false, "0.7X", "0.7"));
        StringUtils.setArrayListPreferences(screen, "SharedPreferences_key_MediaPlayer_Quick_Playback_speeds", quick);

        PlaybackSpeedSetupDialog dialog = new PlaybackSpeedSetupDialog(screen);
        dialog.show();
        shadowOf(Looper.getMainLooper()).idle();
        LinearLayout boxes = dialog.findViewById(R.id.layout_quick_playback_speed);
        assertEquals(2, boxes.getChildCount());
        assertEquals("1.3X", ((CheckBox) boxes.getChildAt(0)).getText().toString().trim());
        VerticalSeekBar bar = dialog.findViewById(R.id.seekbar);
        TextView label = dialog.findViewById(R.id.text_playback_speed_value);
        assertEquals(5, bar.getProgress()); // no speed stored: 1.0X
        assertTrue(bar.getHeight() > 0);

        touch(bar, MotionEvent.ACTION_DOWN, 0);
        touch(bar, MotionEvent.ACTION_UP, 0);
        assertEquals("2.0X", label.getText().toString());
        touch(bar, MotionEvent.ACTION_DOWN, bar.getHeight());
        touch(bar, MotionEvent.ACTION_UP, bar.getHeight());
        assertEquals("0.5X", label.getText().toString());
        touch(bar, MotionEvent.ACTION_DOWN, bar.getHeight() / 2f);
        touch(bar, MotionEvent.ACTION_UP, bar.getHeight() / 2f);
        assertTrue(bar.getProgress() > 5 && bar.getProgress() < 10);

        boxes.getChildAt(1).performClick();
        assertEquals(2, bar.getProgress());
        assertEquals("0.7X", label.getText().toString());
        assertFalse(((CheckBox) boxes.getChildAt(0)).isChecked());
        dialog.findViewById(R.id.btn_ok).performClick();
        assertEquals("0.7", StringUtils.getAppPreferences(screen, "SharedPreferences_key_MediaPlayer_Playback_speed"));
    }

    private static void touch(VerticalSeekBar bar, int action, float y) {
        MotionEvent e = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, bar.getWidth() / 2f, y, 0);
        bar.dispatchTouchEvent(e);
        e.recycle();
    }

    public static class RefreshListener {
        final List<Thread> threads = new ArrayList<>();

        @Subscribe
        public void onRefresh(BusEvents.RefreshCastListBusEvent event) {
            threads.add(Thread.currentThread());
        }
    }

    /**
     * The player's hand-over: ToCastActivity opens the cast's program in CastActivity, which downloads the cast under
     * DownloadService's cleaned file name; the download thread's progress posts reach subscribers on the main thread.
     */
    @Test
    public void toCastActivityHandsCastOnForDownload() throws Exception {
        Backend.ensureRunning();
        Context app = RuntimeEnvironment.getApplication();
        ShadowStatFs.registerStats(app.getExternalFilesDir(null), 1 << 20, 1 << 20, 1 << 20); // 4 GB free
        CastObject cast = new CastObject();
        cast.setCastId("7102");
        cast.setTitle("2회: 캠핑  요리 특집?! (재방)");
        cast.setMp3Url("http://127.0.0.1:18080/media/7102.wav?t=1");
        cast.setAirDate("2024-04-27");
        cast.setContentType("A");
        cast.setProgramId("71");
        cast.setProgramTitle("주말 캠핑 이야기");
        String name = DownloadService.getCastFileName(cast);
        assertEquals("20240427_2회 캠핑 요리 특집 재방_7102.wav", name);
        assertEquals(name, DownloadService.getCastFile(cast).getName());

        RefreshListener listener = new RefreshListener();
        BusProvider.getInstance().register(listener);
        try {
            ToCastActivity hand = Robolectric.buildActivity(ToCastActivity.class,
                    new Intent(app, ToCastActivity.class).putExtra("INTENT_DOWNLOAD_CAST_OBJECT", cast)).setup().get();
            assertTrue(hand.isFinishing());
            Intent next = shadowOf(hand).peekNextStartedActivity();
            ProgramObject program = (ProgramObject) next.getSerializableExtra("INTENT_DOWNLOAD_PROGRAM_OBJECT");
            assertEquals("71", program.getProgramId());
            assertEquals("주말 캠핑 이야기", program.getProgramName());
            assertNotNull(Host.next(hand, CastActivity.class));

            ScopedStorageUtil storage = ScopedStorageUtil.getInstance(app);
            assertTrue("queue " + DownloadService.getFileDownCastArrayList(false), Host.idleUntil(() ->
                    storage.getFileSize(1, name) > 0 && DownloadService.getFileDownCastArrayList(false).isEmpty(), 30000));
            assertFalse(listener.threads.isEmpty());
            for (Thread t : listener.threads) {
                assertEquals(Looper.getMainLooper().getThread(), t);
            }
        } finally {
            BusProvider.getInstance().unregister(listener);
        }
    }
}
