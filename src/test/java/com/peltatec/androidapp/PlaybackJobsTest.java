/*
 * Robolectric tests of cast playback: starting a cast from a list card, the ExoBroadCastActivity
 * player screen, and ExoPlayerService working in the background. Most helpers (start, playCard,
 * service, position, tap, pass, untilPlaying, toast, answer, ask, lastDb) come from the static
 * import of HostSession, whose nested shadow classes are installed through @Config. setUp calls
 * freshInstall before each test and tearDown calls noTimerLeft after it. The notification and
 * headset buttons are driven by the local helpers: they click the notification's inflated
 * RemoteViews or send a media-button broadcast, read the service start that Robolectric records,
 * and pass that intent to the running service's onStartCommand themselves.
 */
package com.peltatec.androidapp;

import static com.peltatec.androidapp.HostSession.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.media.AudioManager;
import android.os.Looper;
import android.support.v4.media.session.PlaybackStateCompat;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.view.WindowManager;
import android.widget.SeekBar;

import com.elrotec.android.util.StringUtils;
import com.free.cast.listen.one.object.CastObject;
import com.free.cast.listen.one.object.ProgramObject;
import com.google.android.exoplayer2.ui.PlayerView;
import com.peltatec.androidapp.activity.CastActivity;
import com.peltatec.androidapp.activity.ExoBroadCastActivity;
import com.peltatec.androidapp.activity.MainActivity;
import com.peltatec.androidapp.object.BroadCastObject;
import com.peltatec.androidapp.service.ExoPlayerService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowApplication;

import java.time.Duration;

/** Jobs 18-20: playing a cast from a list, the player screen, the background service. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {HostSession.class, HostSession.Session.class, HostSession.Controller.class, HostSession.Speaker.class})
public class PlaybackJobsTest {

    @Before
    public void setUp() {
        freshInstall();
    }

    @After
    public void tearDown() {
        noTimerLeft();
    }

    @Test
    public void job18_playCastFromListRow() {
        MainActivity main = start();
        // The click counter is read before playing so that the test can check it rose by exactly
        // one.
        int clicks = Host.counter("cast_click.5103");
        ExoBroadCastActivity player = playCard(main, 0, "5103");
        assertEquals("3회 노인과 바다", text(player, R.id.broadcast_cast_title_textview));
        assertEquals("책 읽어 주는 밤", text(player, R.id.broadcast_programe_title_textview));
        assertEquals(clicks + 1, Host.counter("cast_click.5103"));
        // The previous and next casts come from the backend's neighbours: 5102 comes before 5103,
        // and there is no later cast.
        assertEquals("5102", service().getBroadCastObject().getPrevCast().getCastId()); // the backend's neighbours
        assertNull(service().getBroadCastObject().getNextCast());

        // paused part way: the position is saved
        assertTrue(Host.idleUntil(() -> position() >= 800, 5000));
        tap(player.findViewById(R.id.broadcast_play_imagebutton));
        long saved = lastDb().sLastCastT("5103").getSeekToTime();
        assertTrue(saved >= 800);
        assertFalse(service().getMediaPlayer().isPlaying());

        // another cast, then the first again: resume dialog, 이어듣기 continues from the saved position
        playCard(main, 1, "2205");
        ((android.view.ViewGroup) main.findViewById(R.id.view_episode).findViewById(R.id.layout_cast_list)).getChildAt(0).performClick();
        answer("이어듣기 하시겠습니까?", DialogInterface.BUTTON_POSITIVE);
        assertNotNull(Host.waitFor(main, ExoBroadCastActivity.class, 5000));
        assertTrue(untilPlaying("5103"));
        assertTrue(position() >= saved);

        // the same cast again: the player screen continues it, nothing restarts
        long at = position();
        ((android.view.ViewGroup) main.findViewById(R.id.view_episode).findViewById(R.id.layout_cast_list)).getChildAt(0).performClick();
        // Choosing the cast that is already playing starts the player with the CONTINUE extra, and
        // the position does not drop back.
        Intent again = shadowOf(main).getNextStartedActivity();
        assertTrue(again.getBooleanExtra(ExoBroadCastActivity.INTENT_EXTRA_KEY_CONTINUE, false));
        pass(100);
        assertTrue(playing("5103"));
        assertTrue(position() >= at);
    }

    @Test
    public void job19_playerScreen() {
        MainActivity main = start();
        ExoBroadCastActivity player = playCard(main, 0, "5103");

        // next: 5103 is its program's newest
        tap(player.findViewById(R.id.broadcast_next_imagebutton));
        // 5103 is the newest cast of its program, so "next" only shows the no-next toast.
        assertEquals("다음 캐스트가 없습니다.", toast());
        pass(1000);
        // previous: the backend's older neighbour
        int clicks = Host.counter("cast_click.5102");
        tap(player.findViewById(R.id.broadcast_prev_imagebutton));
        assertTrue(untilPlaying("5102"));
        assertEquals("2회 데미안", text(player, R.id.broadcast_cast_title_textview));
        assertEquals(clicks + 1, Host.counter("cast_click.5102"));

        // play mode: ENDLESS (default) -> ENDLESS_DESC -> ONE_REPLAY, stored
        tap(player.findViewById(R.id.broadcast_play_mode_imagebutton));
        assertEquals("이전 방송순 연속재생 합니다.", toast());
        tap(player.findViewById(R.id.broadcast_play_mode_imagebutton));
        assertEquals("현재 캐스트를 반복 재생합니다.", toast());
        assertEquals("ONE_REPLAY", ExoPlayerService.getPlayMode(player));

        // play / pause
        pass(1000);
        tap(player.findViewById(R.id.broadcast_play_imagebutton));
        assertEquals(PlaybackStateCompat.STATE_PAUSED, state());
        pass(300);
        tap(player.findViewById(R.id.broadcast_play_imagebutton));
        assertTrue(untilPlaying("5102"));

        // -10 s / +10 s / -30 s / +30 s: clamped to the start, and to a second before the end of the 2.5 s cast
        int[] buttons = {R.id.broadcast_10sec_before_imagebutton, R.id.broadcast_10sec_after_imagebutton,
                R.id.broadcast_30sec_before_imagebutton, R.id.broadcast_30sec_after_imagebutton};
        for (int i = 0; i < buttons.length; i++) {
            pass(1000);
            assertTrue(untilPlaying("5102"));
            tap(player.findViewById(buttons[i]));
            assertSought(i % 2 == 0 ? 0 : 1500);
        }

        // the seek bar: dragging pauses, letting go seeks there
        pass(1000);
        assertTrue(untilPlaying("5102"));
        SeekBar bar = player.findViewById(R.id.broadcast_seekbar);
        // The seek bar listener methods are called directly: starting the drag pauses playback,
        // and progress 700 followed by release seeks to 700 ms and plays again.
        player.onStartTrackingTouch(bar);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(service().getMediaPlayer().isPlaying());
        player.onProgressChanged(bar, 700, true);
        player.onStopTrackingTouch(bar);
        shadowOf(Looper.getMainLooper()).idle();
        assertSought(700);
        assertTrue(untilPlaying("5102"));

        // the program title opens the program's episode list
        tap(player.findViewById(R.id.layout_program_title));
        Intent list = shadowOf(player).getNextStartedActivity();
        assertEquals(CastActivity.class.getName(), list.getComponent().getClassName());
        assertEquals("51", ((ProgramObject) list.getSerializableExtra("INTENT_EXTRA_KEY_PROGRAM_OBJECT")).getProgramId());
        assertTrue(player.isFinishing());
    }

    @Test
    public void job20_backgroundService() {
        MainActivity main = start();
        ExoBroadCastActivity player = playCard(main, 0, "5103");
        // Going from the default through ENDLESS_DESC to ONE_REPLAY keeps the 2.5 s cast
        // repeating, so it cannot end while the notification is being tested.
        tap(player.findViewById(R.id.broadcast_play_mode_imagebutton));
        tap(player.findViewById(R.id.broadcast_play_mode_imagebutton)); // ONE_REPLAY: the 2.5 s cast keeps playing

        // in the foreground with its notification: program and cast title
        assertEquals(NOTIFICATION_ID, shadowOf(service()).getLastForegroundNotificationId());
        // The service runs in the foreground under NOTIFICATION_ID; the second text in the
        // notification's big view, split on " | ", is the cast title.
        assertEquals("3회 노인과 바다", Host.texts(notificationView()).split(" \\| ")[1]);

        // the notification's buttons
        notificationButton(R.id.btn_big_notification_playpause);
        assertEquals(PlaybackStateCompat.STATE_PAUSED, state());
        pass(300);
        notificationButton(R.id.btn_big_notification_playpause);
        assertTrue(untilPlaying("5103"));
        pass(1000);
        // The notification seeks use the same bounds as the player screen: backward seeks clamp to
        // 0 and forward seeks to 1500.
        notificationButton(R.id.btn_big_notification_seek10_prev);
        assertSought(0);
        pass(1000);
        notificationButton(R.id.btn_big_notification_seek30_prev);
        assertSought(0);
        pass(1000);
        notificationButton(R.id.btn_big_notification_seek10_front);
        assertSought(1500);
        pass(1000);
        assertTrue(untilPlaying("5103"));
        notificationButton(R.id.btn_big_notification_seek30_front);
        assertSought(1500);
        pass(1000);
        notificationButton(R.id.btn_big_notification_next_cast);
        assertEquals("다음 캐스트가 없습니다.", toast());
        pass(1000);
        notificationButton(R.id.btn_big_notification_prev_cast);
        assertTrue(untilPlaying("5102"));

        // the notification's body opens the player screen on what plays
        Intent body = shadowOf(notification().contentIntent).getSavedIntent();
        assertTrue(body.getBooleanExtra(ExoPlayerService.INTENT_EXTRA_NOTIFICATION, false));
        ExoBroadCastActivity opened = Robolectric.buildActivity(ExoBroadCastActivity.class, body).setup().get();
        pass(100);
        assertEquals("2회 데미안", text(opened, R.id.broadcast_cast_title_textview));

        // media buttons (a headset): pause, play, next
        pass(1000);
        mediaButton(KeyEvent.KEYCODE_MEDIA_PAUSE);
        assertEquals(PlaybackStateCompat.STATE_PAUSED, state());
        pass(300);
        mediaButton(KeyEvent.KEYCODE_MEDIA_PLAY);
        assertTrue(untilPlaying("5102"));
        pass(1000);
        // NEXT from 5102 moves to its newer neighbour, 5103.
        mediaButton(KeyEvent.KEYCODE_MEDIA_NEXT);
        assertTrue(untilPlaying("5103"));

        // exit: the player lets go, the notification goes, the screens close
        notificationButton(R.id.btn_big_notification_close);
        // Only 100 ms pass: by then the service has released its player, the notification is
        // cancelled and the opened screen is finishing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); // (the process ends 500 ms later)
        assertNull(service().getMediaPlayer());
        assertNull(notification());
        assertTrue(opened.isFinishing());
    }

    @Test
    public void endOfCastFollowsThePlayMode() {
        Context app = RuntimeEnvironment.getApplication();
        // 1103 lies between 1102 and 1104 in its program
        String[][] cases = {{"ENDLESS", "1104"}, {"ENDLESS_DESC", "1102"}, {"ONE_REPLAY", "1103"}};
        for (String[] c : cases) {
            StringUtils.setAppPreferences(app, "SharedPreferences_key_Cast_Play_Mode", c[0]);
            ask("1103", 0);
            assertTrue(untilPlaying("1103"));
            assertTrue(Host.idleUntil(() -> position() > 2000, 5000));
            assertTrue(c[0], Host.idleUntil(() -> playing(c[1]) && position() < 1000, 5000));
            // A cast that played to the end has its saved position reset to 0.
            assertEquals(0, lastDb().sLastCastT("1103").getSeekToTime()); // finished: starts over next time
            pass(1000);
        }
        // ONE_END stops after the single cast and toasts its completion.
        StringUtils.setAppPreferences(app, "SharedPreferences_key_Cast_Play_Mode", "ONE_END");
        ask("1103", 0);
        assertTrue(untilPlaying("1103"));
        assertTrue(Host.idleUntil(() -> state() == PlaybackStateCompat.STATE_STOPPED, 5000));
        assertEquals("현재 캐스트 재생이 완료되었습니다.", toast());
        pass(1000);
        StringUtils.setAppPreferences(app, "SharedPreferences_key_Cast_Play_Mode", "ENDLESS");
        // Under ENDLESS the newest cast, 1105, has no next cast, so its end produces the
        // completion-with-no-next toast.
        ask("1105", 0); // its program's newest
        assertTrue(untilPlaying("1105"));
        assertTrue(Host.idleUntil(() -> "캐스트 재생이 완료되었으며, 다음 캐스트가 없습니다.".equals(toast()), 5000));
    }

    @Test
    public void audioFocusAndNoisyPause() {
        // ONE_REPLAY keeps the short cast from ending in the middle of the focus checks.
        StringUtils.setAppPreferences(RuntimeEnvironment.getApplication(), "SharedPreferences_key_Cast_Play_Mode", "ONE_REPLAY");
        ask("2103", 0);
        assertTrue(untilPlaying("2103"));
        // a call comes in and goes (Android's audio focus changes reach the service)
        service().onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
        assertEquals(PlaybackStateCompat.STATE_PAUSED, state());
        service().onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        assertTrue(untilPlaying("2103"));
        // the headphones come out: paused as the user's pause, which focus does not undo
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(PlaybackStateCompat.STATE_PAUSED, state());
        service().onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        pass(200);
        assertFalse(service().getMediaPlayer().isPlaying());
    }

    @Test
    public void errorPaths() {
        // a cast the backend does not know: four tries, then the toast
        ask("9999", 0);
        assertTrue(Host.idleUntil(() -> String.valueOf(toast()).startsWith("현재 캐스트 정보를 가져오는 중 오류가 발생했습니다."), 5000));
        // a cast whose media is missing: the file-not-found toast on the player screen
        CastObject cast = new CastObject();
        cast.setCastId("1103");
        cast.setTitle("없는 파일");
        cast.setContentType("A");
        cast.setMp3Url("http://127.0.0.1:18080/media/9999.wav");
        BroadCastObject list = new BroadCastObject();
        list.setCurrentCast(cast);
        Intent row = new Intent(RuntimeEnvironment.getApplication(), ExoBroadCastActivity.class)
                .putExtra(ExoBroadCastActivity.INTENT_EXTRA_KEY_CAST_OBJECT, cast)
                .putExtra(ExoBroadCastActivity.INTENT_EXTRA_KEY_BROADCAST_OBJECT, list);
        Robolectric.buildActivity(ExoBroadCastActivity.class, row).setup();
        assertTrue(Host.idleUntil(() -> "파일을 찾을 수 없습니다.".equals(toast()), 8000));
        pass(100);
        assertNull(service().getMediaPlayer());
    }

    @Test
    public void videoCastGetsThePlayerViewAndFullScreen() {
        // Playing 1103 first brings up the app and its backend before a bare cast id is handed to
        // the player screen.
        ask("1103", 0); // (the app has started; Backend runs)
        CastObject cast = new CastObject();
        cast.setCastId("3205");
        Intent row = new Intent(RuntimeEnvironment.getApplication(), ExoBroadCastActivity.class)
                .putExtra(ExoBroadCastActivity.INTENT_EXTRA_KEY_CAST_OBJECT, cast);
        ExoBroadCastActivity player = Robolectric.buildActivity(ExoBroadCastActivity.class, row).setup().get();
        // 3205 is a video cast: the PlayerView becomes visible and bound to the service's player,
        // the banner is hidden, and FLAG_KEEP_SCREEN_ON is set.
        assertTrue(untilPlaying("3205"));
        pass(100);
        PlayerView video = player.findViewById(R.id.video_view);
        assertEquals(View.VISIBLE, video.getVisibility());
        assertSame(service().getMediaPlayer(), video.getPlayer());
        assertEquals(View.GONE, player.findViewById(R.id.broadcast_activity_banner_imageview).getVisibility());
        assertNotEquals(0, player.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // a touch on the video: full screen; back: out of it, the screen stays
        video.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        assertEquals(View.GONE, player.findViewById(R.id.layout_top).getVisibility());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, player.getRequestedOrientation());
        player.onBackPressed();
        assertEquals(View.VISIBLE, player.findViewById(R.id.layout_top).getVisibility());
        assertFalse(player.isFinishing());
    }

    // Must match the id the service uses for its foreground notification, which job20 asserts.
    private static final int NOTIFICATION_ID = 66927120;

    private static Notification notification() {
        Context app = RuntimeEnvironment.getApplication();
        // Returns null once the service has cancelled its notification; the exit check relies on
        // that.
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(NOTIFICATION_ID);
    }

    private static View notificationView() {
        Context app = RuntimeEnvironment.getApplication();
        // The big RemoteViews are inflated into a throwaway FrameLayout so their buttons can be
        // found and clicked.
        return notification().bigContentView.apply(app, new FrameLayout(app));
    }

    /** The user presses a notification button; Android starts the service with its intent. */
    private static void notificationButton(int id) {
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        // Drains earlier recorded service starts, so the intent read after the click belongs to
        // this button. The loop body is intentionally empty.
        while (app.getNextStartedService() != null) {
            // what went before
        }
        // performClick returns true only when the view has a click listener, meaning the
        // RemoteViews button has a pending intent attached.
        assertTrue(notificationView().findViewById(id).performClick());
        Intent intent = app.getNextStartedService();
        // Robolectric records the start without running it, so the test delivers the intent itself
        // with flags 0 and startId 1.
        service().onStartCommand(intent, 0, 1);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A headset button: Android hands it to the app's MediaButtonReceiver, which starts the service with it. */
    private static void mediaButton(int keyCode) {
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        while (app.getNextStartedService() != null) {
            // what went before
        }
        // An ACTION_DOWN key event is addressed to the app's own package; the receiver's start of
        // the service must be recorded, and the recorded intent is then delivered by hand.
        Intent button = new Intent(Intent.ACTION_MEDIA_BUTTON).setPackage(RuntimeEnvironment.getApplication().getPackageName())
                .putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        RuntimeEnvironment.getApplication().sendBroadcast(button);
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent = app.getNextStartedService();
        assertNotNull(intent);
        service().onStartCommand(intent, 0, 1);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Right after a seek: the player is there (it reports a few ms on). */
    private static void assertSought(long at) {
        // The window is 200 ms because the reported position runs a little ahead of the seek:
        // assertSought(1500) accepts 1500 through 1699.
        assertTrue("at " + position(), position() >= at && position() < at + 200);
    }
}
