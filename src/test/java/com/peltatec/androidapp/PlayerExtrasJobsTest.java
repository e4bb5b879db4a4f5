/*
 * Robolectric tests for the mini player bar, the playback speed dialog with its quick-speed
 * editor, and the sleep timer dialog, plus the bar offering a stored last cast. Each test plays or
 * opens a cast through the statically imported HostSession helpers, then acts on views and reads
 * results from the latest dialog, toasts, the playback state, and the service's player and timer
 * values. The private helpers turn a gesture into calls: sleepDialog opens the timer dialog, and
 * choose clicks a radio and then the dialog's setup button. quick finds a speed checkbox by its
 * label, toggle touches and clicks an editor row, and drag presses and lifts on the vertical bar
 * at one y.
 */
package com.peltatec.androidapp;

import static com.peltatec.androidapp.HostSession.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.media.session.PlaybackStateCompat;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.free.cast.listen.one.object.CastObject;
import com.free.cast.listen.one.object.ProgramObject;
import com.peltatec.androidapp.activity.CastActivity;
import com.peltatec.androidapp.activity.ExoBroadCastActivity;
import com.peltatec.androidapp.activity.MainActivity;
import com.peltatec.androidapp.service.ExoPlayerService;
import com.peltatec.androidapp.view.MediaPlayerService2ReservationTerminateDialog;
import com.peltatec.androidapp.view.PlaybackSpeedQuickSetupDialog;
import com.peltatec.androidapp.view.PlaybackSpeedSetupDialog;
import com.peltatec.androidapp.view.PlayerBarView;
import com.peltatec.androidapp.view.VerticalSeekBar;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** Jobs 21-23: the mini player bar, playback speed, the sleep timer. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {HostSession.class, HostSession.Session.class, HostSession.Controller.class, HostSession.Speaker.class})
public class PlayerExtrasJobsTest {

    @Before
    public void setUp() {
        freshInstall();
    }

    @After
    public void tearDown() {
        noTimerLeft();
    }

    @Test
    public void job21_miniPlayerBar() {
        MainActivity main = start();
        PlayerBarView bar = main.findViewById(R.id.view_bar_player);
        assertEquals(View.INVISIBLE, bar.getVisibility()); // nothing played yet
        ExoBroadCastActivity player = playCard(main, 0, "5103");
        tap(player.findViewById(R.id.broadcast_play_mode_imagebutton));
        tap(player.findViewById(R.id.broadcast_play_mode_imagebutton)); // ONE_REPLAY: the 2.5 s cast keeps playing

        // the bar shows the current cast
        assertEquals(View.VISIBLE, bar.getVisibility());
        assertEquals("책 읽어 주는 밤 | 3회 노인과 바다 | ", Host.texts(bar.findViewById(R.id.layout_title)));
        // play: pause and play again
        pass(1000);
        tap(bar.findViewById(R.id.imgbtn_play));
        assertEquals(PlaybackStateCompat.STATE_PAUSED, state());
        pass(300);
        tap(bar.findViewById(R.id.imgbtn_play));
        // The second tap on the same button resumes the same cast.
        assertTrue(untilPlaying("5103"));
        // title: back to the player screen, which continues the cast
        tap(bar.findViewById(R.id.layout_title));
        // Tapping the bar's title records a started intent on main. The test reads that intent
        // instead of waiting for the activity.
        Intent screen = shadowOf(main).getNextStartedActivity();
        assertEquals(ExoBroadCastActivity.class.getName(), screen.getComponent().getClassName());
        assertTrue(screen.getBooleanExtra(ExoBroadCastActivity.INTENT_EXTRA_KEY_CONTINUE, false));
        // list icon: MyCast's last-listened tab
        tap(bar.findViewById(R.id.imgbtn_last_my_move));
        pass(1000);
        assertTrue(Host.texts(main.findViewById(R.id.recyclerview_last)).contains("3회 노인과 바다"));
        // thumbnail: the program's episode list, whose bar shows the same cast
        tap(bar.findViewById(R.id.img_cast));
        CastActivity cast = Host.next(main, CastActivity.class);
        // The program id comes from the ProgramObject that the bar put into the episode list's
        // intent.
        assertEquals("51", ((ProgramObject) cast.getIntent().getSerializableExtra("INTENT_EXTRA_KEY_PROGRAM_OBJECT")).getProgramId());
        // Gives the new screen's own bar time to bind before its title is read.
        pass(500);
        assertEquals("책 읽어 주는 밤 | 3회 노인과 바다 | ", Host.texts(cast.findViewById(R.id.view_bar_player).findViewById(R.id.layout_title)));
    }

    @Test
    public void job22_playbackSpeed() {
        MainActivity main = start();
        ExoBroadCastActivity player = playCard(main, 0, "5103");
        TextView button = player.findViewById(R.id.btn_playback_speed);
        // The button shows 1.0X before any speed has been stored.
        assertEquals("1.0X", button.getText().toString());
        tap(button);
        PlaybackSpeedSetupDialog dialog = (PlaybackSpeedSetupDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());

        // the vertical seek bar: its bottom is 0.5
        VerticalSeekBar seek = dialog.findViewById(R.id.seekbar);
        // A y equal to the view's height is its bottom edge, which the test expects to select 0.5.
        drag(seek, seek.getHeight());
        assertEquals("0.5X", ((TextView) dialog.findViewById(R.id.text_playback_speed_value)).getText().toString());
        assertTrue(quick(dialog, "0.5X").isChecked());
        // a quick speed moves the bar
        quick(dialog, "1.5X").performClick();
        // A progress of 10 fits a scale of 0.1 per step from 0.5 at 0: (1.5 − 0.5) / 0.1 = 10.
        assertEquals(10, seek.getProgress());
        // Picking 1.5X unchecks 0.5X, so only one quick box is checked at a time.
        assertFalse(quick(dialog, "0.5X").isChecked());

        // editing the quick list: 1.2 out, 1.1 in, stored
        tap(dialog.findViewById(R.id.btn_setup));
        PlaybackSpeedQuickSetupDialog edit = (PlaybackSpeedQuickSetupDialog) ShadowDialog.getLatestDialog();
        toggle(edit, "1.2X");
        toggle(edit, "1.1X");
        // The editor's setup button saves the edited list, and the speed dialog's quick row is
        // rebuilt from it.
        tap(edit.findViewById(R.id.btn_setup));
        assertNotNull(quick(dialog, "1.1X"));
        assertNull(quick(dialog, "1.2X"));

        // OK: stored, the player plays at it, the button shows it
        quick(dialog, "1.5X").performClick();
        tap(dialog.findViewById(R.id.btn_ok));
        assertFalse(dialog.isShowing());
        // The 0.001 delta allows for float rounding in the player's speed.
        assertEquals(1.5f, service().getMediaPlayer().getPlaybackParameters().speed, 0.001f);
        assertEquals("1.5X", button.getText().toString());

        // the app's exit releases the player; the next cast's new player plays at the stored speed
        service().releaseMediaPlayer();
        pass(100);
        assertNull(service().getMediaPlayer());
        playCard(main, 0, "5103");
        // The new player starts at 1.5 without the dialog being touched, so the speed is read from
        // storage.
        assertEquals(1.5f, service().getMediaPlayer().getPlaybackParameters().speed, 0.001f);
    }

    @Test
    public void job23_sleepTimer() throws Exception {
        MainActivity main = start();
        ExoBroadCastActivity player = playCard(main, 0, "5103");
        tap(player.findViewById(R.id.broadcast_play_mode_imagebutton));
        tap(player.findViewById(R.id.broadcast_play_mode_imagebutton)); // ONE_REPLAY: the 2.5 s cast keeps playing
        View alarm = player.findViewById(R.id.broadcast_terminate_reservation_imagebutton);

        // 10 minutes: the countdown runs
        MediaPlayerService2ReservationTerminateDialog dialog = sleepDialog(alarm);
        choose(dialog, R.id.radio_10_min);
        assertEquals("10분 후 재생이 종료됩니다.", toast());
        assertEquals(ExoPlayerService.TERMINATE_RESERVATION_10_MINUTE, ExoPlayerService.getReservationSelectTime());
        // The dialog is opened again, so its countdown text shows the running timer.
        dialog = sleepDialog(alarm);
        // A real sleep of 1.5 s is used, followed by a pass so the dialog redraws. The text should
        // then be 9 min 5x s, which startsWith "00:09:5" accepts.
        Thread.sleep(1500);
        pass(100);
        String left = ((TextView) dialog.findViewById(R.id.reservation_terminate_time_textview)).getText().toString();
        assertTrue(left, left.startsWith("00:09:5"));

        // a time of the user's: two hours on from now
        java.util.Calendar now = java.util.Calendar.getInstance();
        choose(dialog, R.id.radio_user_time);
        android.app.TimePickerDialog picker = (android.app.TimePickerDialog) ShadowDialog.getLatestDialog();
        // Adds two hours and wraps past midnight with % 24. For example, 23 becomes 1.
        picker.updateTime((now.get(java.util.Calendar.HOUR_OF_DAY) + 2) % 24, now.get(java.util.Calendar.MINUTE));
        tap(picker.getButton(android.app.TimePickerDialog.BUTTON_POSITIVE));
        // The picker sets whole minutes only. The seconds already past in the current minute bring
        // the wait below two hours, to 1 h 59 min and some seconds. It is exactly 2 h 0 min 0 s
        // only when those seconds are 0.
        assertTrue(toast(), toast().matches("1시간 59분 \\d+초 후 재생이 종료됩니다.|2시간 0분 0초 후 재생이 종료됩니다."));
        assertEquals(ExoPlayerService.TERMINATE_RESERVATION_USER, ExoPlayerService.getReservationSelectTime());
        // 7000 × 1000 = 7,000,000. As milliseconds that is 1 h 56 min 40 s, a floor just below the
        // roughly two hours chosen.
        assertTrue(service().getTerminateReservationUserTime() > 7000 * 1000);

        // the end of this cast: the app exits when it ends
        dialog = sleepDialog(alarm);
        choose(dialog, R.id.radio_now_cast);
        assertEquals("현재 캐스트가 끝나면 재생이 종료됩니다.", toast());
        // Up to 8000 is allowed, so the 2.5 s cast can reach its end and the player screen can
        // finish.
        assertTrue(Host.idleUntil(player::isFinishing, 8000));
        assertNull(service().getMediaPlayer());
        // (AppApplication.exit ends the process 500 ms later; the test stops before)
    }

    @Test
    public void barOffersTheLastCastWhenNothingPlays() {
        CastObject last = new CastObject(); // listened to in an earlier run of the app
        last.setCastId("5102");
        last.setTitle("2회 데미안");
        last.setProgramTitle("책 읽어 주는 밤");
        last.setProgramId("51");
        last.setContentType("A");
        last.setSeekToTime(1200);
        // The row is stored before start, so the bar must find it in the database and not from a
        // running player.
        lastDb().iLastCastT("I", last);
        MainActivity main = start();
        PlayerBarView bar = main.findViewById(R.id.view_bar_player);
        assertEquals(View.VISIBLE, bar.getVisibility());
        assertEquals("책 읽어 주는 밤 | 2회 데미안 | ", Host.texts(bar.findViewById(R.id.layout_title)));
        tap(bar.findViewById(R.id.imgbtn_play));
        // The bar's play button asks the question for a stored cast. The positive answer resumes
        // it.
        answer("이어듣기 하시겠습니까?", DialogInterface.BUTTON_POSITIVE);
        assertTrue(untilPlaying("5102"));
        // The position at or after 1200 shows that the stored seek time was used.
        assertTrue(position() >= 1200);
    }

    @Test
    public void quickSpeedsAreAtMostSixAndSleepTimerTurnsOff() {
        ask("1103", 0);
        CastObject cast = new CastObject();
        cast.setCastId("1103");
        // The player screen is built directly, with a cast that holds only an id, instead of going
        // through a card.
        ExoBroadCastActivity player = Robolectric.buildActivity(ExoBroadCastActivity.class,
                new Intent(main(), ExoBroadCastActivity.class).putExtra(ExoBroadCastActivity.INTENT_EXTRA_KEY_CAST_OBJECT, cast)).setup().get();
        assertTrue(untilPlaying("1103"));
        tap(player.findViewById(R.id.btn_playback_speed));
        Dialog speed = ShadowDialog.getLatestDialog();
        tap(speed.findViewById(R.id.btn_setup));
        Dialog edit = ShadowDialog.getLatestDialog();
        toggle(edit, "1.1X"); // a seventh
        assertEquals("빠른 재생 속도는 최대 6개까지 선택할 수 있습니다.", toast());
        // Saving after the refused toggle leaves the quick list as it was.
        tap(edit.findViewById(R.id.btn_setup));
        assertNull(quick(speed, "1.1X"));
        // The speed dialog is dismissed, so the next getLatestDialog returns the sleep dialog.
        speed.dismiss();

        View alarm = player.findViewById(R.id.broadcast_terminate_reservation_imagebutton);
        choose(sleepDialog(alarm), R.id.radio_30_min);
        assertEquals(ExoPlayerService.TERMINATE_RESERVATION_30_MINUTE, ExoPlayerService.getReservationSelectTime());
        choose(sleepDialog(alarm), R.id.radio_not_use);
        assertEquals("예약 종료를 사용하지 않습니다.", toast());
        // After the not-use choice, the stored selection is 0.
        assertEquals(0, ExoPlayerService.getReservationSelectTime());
    }

    // The application context is used only to build the player's intent.
    private static android.content.Context main() {
        return org.robolectric.RuntimeEnvironment.getApplication();
    }

    // The cast throws ClassCastException if the latest dialog is of another type, which fails the
    // test.
    private static MediaPlayerService2ReservationTerminateDialog sleepDialog(View alarm) {
        tap(alarm);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return (MediaPlayerService2ReservationTerminateDialog) dialog;
    }

    // A radio click alone stores nothing in these tests. The setup button applies the choice.
    private static void choose(Dialog dialog, int radio) {
        dialog.findViewById(radio).performClick();
        tap(dialog.findViewById(R.id.btn_setup));
    }

    /** The quick speed box showing text, or null. */
    private static CheckBox quick(Dialog dialog, String text) {
        ViewGroup boxes = dialog.findViewById(R.id.layout_quick_playback_speed);
        for (int i = 0; i < boxes.getChildCount(); i++) {
            CheckBox box = (CheckBox) boxes.getChildAt(i);
            // The label is trimmed before comparing. A missing label returns null, which the
            // assertNull checks rely on.
            if (box.getText().toString().trim().equals(text)) {
                return box;
            }
        }
        return null;
    }

    /** The user touches a row's box in the quick list editor. */
    private static void toggle(Dialog edit, String text) {
        RecyclerView list = edit.findViewById(R.id.recycler_view);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (((TextView) row.findViewById(R.id.text_playback_speed)).getText().toString().equals(text)) {
                CheckBox box = row.findViewById(R.id.checkbox_playback_speed);
                long t = SystemClock.uptimeMillis();
                // An ACTION_DOWN at (1, 1) is sent before performClick, so the box gets a touch
                // before the click, as a finger would give it.
                MotionEvent down = MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0);
                box.dispatchTouchEvent(down);
                box.performClick();
                return;
            }
        }
        fail("no row " + text);
    }

    /** A finger on the vertical bar at y, lifted there. */
    private static void drag(View bar, float y) {
        long t = SystemClock.uptimeMillis();
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, y, 0));
        // The up event is 50 later at the same y. No move events are sent, so only the down and up
        // positions reach the bar.
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 1, y, 0));
    }
}
