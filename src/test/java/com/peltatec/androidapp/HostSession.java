package com.peltatec.androidapp;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.media.AudioTrack;
import android.media.MediaMetadata;
import android.media.session.MediaController;
import android.media.session.MediaSession;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcel;
import android.os.SystemClock;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.exoplayer2.SimpleExoPlayer;
import com.free.cast.listen.one.object.CastObject;
import com.peltatec.androidapp.activity.AppApplication;
import com.peltatec.androidapp.activity.ExoBroadCastActivity;
import com.peltatec.androidapp.activity.MainActivity;
import com.peltatec.androidapp.db.AppBookmarkDB;
import com.peltatec.androidapp.db.AppLastDB;
import com.peltatec.androidapp.object.BroadCastObject;
import com.peltatec.androidapp.service.ExoPlayerService;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaController;
import org.robolectric.shadows.ShadowMediaSession;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.function.Consumer;

import backend.Backend;

/**
 * Android's part of playback that Robolectric lacks, as test shadows: a screen's transport controls and the media
 * buttons a session's controller forwards reach the session's callback (the player service's) on the main thread, the
 * extras copied as across a process; the session's metadata reaches its controllers; the speaker plays in time.
 * Also the steps and looks the playback job tests share.
 */
@Implements(MediaController.TransportControls.class)
public class HostSession {
    private static MediaMetadata metadata;

    /** The callback that ExoPlayerService gave its session. */
    public static MediaSessionCompat.Callback callback() {
        try {
            Field field = ExoPlayerService.class.getDeclaredField("mediaSessionCallback");
            field.setAccessible(true);
            return (MediaSessionCompat.Callback) field.get(HostApplication.playerService);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    static void deliver(Consumer<MediaSessionCompat.Callback> call) {
        new Handler(Looper.getMainLooper()).post(() -> call.accept(callback()));
    }

    // ---- what the playback tests look at and do, as a user and the host would

    public static ExoPlayerService service() {
        return HostApplication.playerService;
    }

    /** The session's state as a controller sees it. */
    public static int state() {
        try {
            return new MediaControllerCompat(RuntimeEnvironment.getApplication(), service().getSessionToken()).getPlaybackState().getState();
        } catch (android.os.RemoteException e) {
            throw new IllegalStateException(e);
        }
    }

    public static long position() {
        SimpleExoPlayer player = service().getMediaPlayer();
        return player == null ? -1 : player.getCurrentPosition();
    }

    public static String current() {
        BroadCastObject cast = service().getBroadCastObject();
        return cast == null || cast.getCurrentCast() == null ? null : cast.getCurrentCast().getCastId();
    }

    /** The player service plays castId (its ExoPlayer is playing it). */
    public static boolean playing(String castId) {
        SimpleExoPlayer player = service().getMediaPlayer();
        return player != null && player.isPlaying() && castId.equals(current());
    }

    public static boolean untilPlaying(String castId) {
        return Host.idleUntil(() -> playing(castId), 10000);
    }

    /** Main looper time passes (e.g. the player's 1 s lock against repeated presses). */
    public static void pass(long millis) {
        Host.idleUntil(() -> false, millis);
    }

    /** A tap whose posted work (the session's callback) runs, with no time passing. */
    public static void tap(View view) {
        assertTrue(view.performClick());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The app's start to Home, the storage group granted as Android grants READ along with the WRITE the intro asks for. */
    public static MainActivity start() {
        MainActivity main = Host.startToMain();
        assertNotNull(main);
        return main;
    }

    /** Home's NEW episode card at index: the player screen it opens, once the cast plays. */
    public static ExoBroadCastActivity playCard(MainActivity main, int index, String castId) {
        ViewGroup cards = main.findViewById(R.id.view_episode).findViewById(R.id.layout_cast_list);
        cards.getChildAt(index).performClick();
        ExoBroadCastActivity player = Host.waitFor(main, ExoBroadCastActivity.class, 5000);
        assertNotNull(player);
        assertTrue(untilPlaying(castId));
        return player;
    }

    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    public static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    public static AppLastDB lastDb() {
        return AppLastDB.getInstance(RuntimeEnvironment.getApplication(), AppApplication.isScopedStorageMode());
    }

    public static AppBookmarkDB bookmarkDb() {
        return AppBookmarkDB.getInstance(RuntimeEnvironment.getApplication(), AppApplication.isScopedStorageMode(), false);
    }

    /** What a screen asks of the service for a cast (MEDIASESSIONCOMPAT_ACTION_GET_CASEOBJECT), the app started. */
    public static void ask(String castId, int seekTo) {
        try {
            Backend.ensureRunning();
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        CastObject cast = new CastObject();
        cast.setCastId(castId);
        cast.setSeekToTime(seekTo);
        Bundle extras = new Bundle();
        extras.putSerializable(ExoPlayerService.MEDIAPLAYERSERVICE_DATA_CASEOBJECT, cast);
        callback().onCustomAction(ExoPlayerService.MEDIASESSIONCOMPAT_ACTION_GET_CASEOBJECT, extras);
    }

    /** The user answers the AlertDialog showing message with button. */
    public static void answer(String message, int button) {
        Host.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing(), 3000);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(Host.texts(dialog.getWindow().getDecorView()).contains(message));
        dialog.getButton(button).performClick();
    }

    /** Each test is a fresh install: the DB singletons a former test opened let go, no sleep timer is left running. */
    public static void freshInstall() {
        lastDb().dbClose();
        bookmarkDb().dbClose();
    }

    public static void noTimerLeft() {
        service().startReservationTerminateTimer(0);
    }

    private static Bundle copy(Bundle extras) {
        if (extras == null) {
            return null;
        }
        Parcel parcel = Parcel.obtain();
        try {
            extras.writeToParcel(parcel, 0);
            parcel.setDataPosition(0);
            Bundle out = parcel.readBundle(HostSession.class.getClassLoader());
            out.size();
            return out;
        } finally {
            parcel.recycle();
        }
    }

    @Implementation
    protected void play() {
        deliver(MediaSessionCompat.Callback::onPlay);
    }

    @Implementation
    protected void pause() {
        deliver(MediaSessionCompat.Callback::onPause);
    }

    @Implementation
    protected void stop() {
        deliver(MediaSessionCompat.Callback::onStop);
    }

    @Implementation
    protected void skipToNext() {
        deliver(MediaSessionCompat.Callback::onSkipToNext);
    }

    @Implementation
    protected void skipToPrevious() {
        deliver(MediaSessionCompat.Callback::onSkipToPrevious);
    }

    @Implementation
    protected void seekTo(long pos) {
        deliver(c -> c.onSeekTo(pos));
    }

    @Implementation
    protected void sendCustomAction(String action, Bundle args) {
        Bundle extras = copy(args);
        deliver(c -> c.onCustomAction(action, extras));
    }

    /** The device's speaker: it plays what the player wrote at the track's sample rate as time passes, not at once. */
    @Implements(AudioTrack.class)
    public static class Speaker extends ShadowAudioTrack {
        @RealObject
        private AudioTrack track;
        private long playedFrames;
        private long startedAt = -1;

        private long frames() {
            long since = startedAt < 0 ? 0 : SystemClock.uptimeMillis() - startedAt;
            return playedFrames + since * track.getSampleRate() / 1000;
        }

        @Implementation
        protected void native_start() {
            if (startedAt < 0) {
                startedAt = SystemClock.uptimeMillis();
            }
        }

        @Implementation
        protected void native_pause() {
            playedFrames = frames();
            startedAt = -1;
        }

        @Implementation
        @Override
        protected void flush() {
            super.flush();
            playedFrames = 0;
            startedAt = startedAt < 0 ? -1 : SystemClock.uptimeMillis();
        }

        @Implementation
        @Override
        protected int getPlaybackHeadPosition() {
            return (int) Math.min(super.getPlaybackHeadPosition(), frames());
        }
    }

    /** What the session publishes (its metadata) reaches the controllers. */
    @Implements(MediaSession.class)
    public static class Session extends ShadowMediaSession {
        @Implementation
        protected void setMetadata(MediaMetadata metadata) {
            HostSession.metadata = metadata;
        }
    }

    /** A controller reads the session's metadata, and forwards media buttons (MediaButtonReceiver.handleIntent) to it. */
    @Implements(MediaController.class)
    public static class Controller extends ShadowMediaController {
        @Implementation
        @Override
        protected MediaMetadata getMetadata() {
            return HostSession.metadata;
        }

        @Implementation
        protected boolean dispatchMediaButtonEvent(KeyEvent event) {
            deliver(c -> c.onMediaButtonEvent(new Intent(Intent.ACTION_MEDIA_BUTTON).putExtra(Intent.EXTRA_KEY_EVENT, event)));
            return true;
        }
    }
}
