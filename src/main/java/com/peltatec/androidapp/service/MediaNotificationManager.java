/*
 * Builds the ongoing player notification for a media service, reading the title, subtitle, artwork
 * and play state from the session controller. The constructor creates nine fixed service
 * PendingIntents that target ExoPlayerService. Each carries an ACTION_NOTIFICATION_BUTTON code
 * that the service receives when a button or action is tapped, and the builders attach them. Every
 * public getter first makes sure the channel exists on Android O and newer. The session must
 * already hold metadata and a playback state, because both are dereferenced without checks.
 */
package com.peltatec.androidapp.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.media.MediaDescriptionCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.widget.RemoteViews;

import androidx.annotation.RequiresApi;
import androidx.core.app.NotificationCompat;
import androidx.media.MediaBrowserServiceCompat;
import androidx.media.session.MediaButtonReceiver;

import com.peltatec.androidapp.R;
import com.peltatec.androidapp.activity.ExoBroadCastActivity;
import com.elrotec.android.util.LogUtil;

/**
 * Builds the player notification for a media browser service. There are two variants: custom
 * RemoteViews layouts (getNotification) and a system MediaStyle with actions
 * (getMediaStyleNotification).
 */
public class MediaNotificationManager {

    /**
     * Kept separate from the download channel, so the user can set the player's notification
     * importance on its own.
     */
    private static final String CHANNEL_ID = "com.peltatec.androidapp.musicplayer.channel";
    private static final String TAG = MediaNotificationManager.class.getSimpleName();

    private final MediaBrowserServiceCompat mediaService;
    private final NotificationManager mNotificationManager;

    /**
     * Callers pass this ID when posting, so each rebuilt notification replaces the previous one
     * instead of stacking.
     */
    public static final int NOTIFICATION_ID = 66927120;

    /**
     * The intents targeting the service differ only in their extras, which PendingIntent matching
     * ignores. Each request code is therefore set equal to its button code to keep the nine
     * PendingIntents distinct.
     */
    private final PendingIntent exitPendingIntent;
    private final PendingIntent prevCastPendingIntent;
    private final PendingIntent nextCastPendingIntent;
    private final PendingIntent seek30PrevCastPendingIntent;
    private final PendingIntent seek10PrevCastPendingIntent;
    private final PendingIntent playPauseCastPendingIntent;
    private final PendingIntent seek30FrontPendingIntent;
    private final PendingIntent seek10FrontPendingIntent;
    private final PendingIntent modePendingIntent;

    /**
     * Reassigned on every buildNotification call on JELLY_BEAN and newer, and stays null
     * otherwise. The builder checks for null before attaching it.
     */
    private RemoteViews remoteViewsBigMedia = null;


    public MediaNotificationManager(MediaBrowserServiceCompat service) {
        mediaService = service;
        // Unlike in the download manager, the null check below is the only guard; the channel code
        // calls this manager directly.
        mNotificationManager = (NotificationManager) mediaService.getSystemService(Context.NOTIFICATION_SERVICE);

        Intent serviceClose = new Intent(mediaService, ExoPlayerService.class);
        serviceClose.putExtra("ACTION_NOTIFICATION_BUTTON", 0);
        // Code 0 is tied to the close buttons and the close action.
        exitPendingIntent = PendingIntent.getService(mediaService, 0, serviceClose, 0);

        Intent nextIntentCast = new Intent(mediaService, ExoPlayerService.class);
        nextIntentCast.putExtra("ACTION_NOTIFICATION_BUTTON", 1);
        // Code 1 is wired to the previous-cast buttons and action, whatever the local variable
        // name says.
        prevCastPendingIntent = PendingIntent.getService(mediaService, 1, nextIntentCast, 0);

        Intent seek10PrevintentCast = new Intent(mediaService, ExoPlayerService.class);
        seek10PrevintentCast.putExtra("ACTION_NOTIFICATION_BUTTON", 2);
        seek10PrevCastPendingIntent = PendingIntent.getService(mediaService, 2, seek10PrevintentCast, 0);

        Intent playPauseIntentCast = new Intent(mediaService, ExoPlayerService.class);
        playPauseIntentCast.putExtra("ACTION_NOTIFICATION_BUTTON", 3);
        playPauseCastPendingIntent = PendingIntent.getService(mediaService, 3, playPauseIntentCast, 0);

        Intent seek10FrontintentCast = new Intent(mediaService, ExoPlayerService.class);
        seek10FrontintentCast.putExtra("ACTION_NOTIFICATION_BUTTON", 4);
        seek10FrontPendingIntent = PendingIntent.getService(mediaService, 4, seek10FrontintentCast, 0);

        Intent nextintentCast = new Intent(mediaService, ExoPlayerService.class);
        nextintentCast.putExtra("ACTION_NOTIFICATION_BUTTON", 5);
        nextCastPendingIntent = PendingIntent.getService(mediaService, 5, nextintentCast, 0);

        // Code 6 feeds modePendingIntent, which neither builder attaches. Code 7 is not assigned
        // here.
        Intent modeintentCast = new Intent(mediaService, ExoPlayerService.class);
        modeintentCast.putExtra("ACTION_NOTIFICATION_BUTTON", 6);
        modePendingIntent = PendingIntent.getService(mediaService, 6, modeintentCast, 0);

        Intent seek30PrevintentCast = new Intent(mediaService, ExoPlayerService.class);
        seek30PrevintentCast.putExtra("ACTION_NOTIFICATION_BUTTON", 8);
        seek30PrevCastPendingIntent = PendingIntent.getService(mediaService, 8, seek30PrevintentCast, 0);

        Intent seek30FrontintentCast = new Intent(mediaService, ExoPlayerService.class);
        seek30FrontintentCast.putExtra("ACTION_NOTIFICATION_BUTTON", 9);
        seek30FrontPendingIntent = PendingIntent.getService(mediaService, 9, seek30FrontintentCast, 0);

        // Clears every notification this app has posted, so a restarted service does not leave a
        // stale player notification behind.
        if (mNotificationManager != null) {
            mNotificationManager.cancelAll();
        }

    }

    public void onDestroy() {
        LogUtil.d(TAG + " onDestroy: ");
    }

    public NotificationManager getNotificationManager() {
        return mNotificationManager;
    }


    /**
     * musicProgress is read against a maximum of 100. For example, 30 fills 30% of both the
     * collapsed and the expanded progress bars.
     */
    public Notification getNotification(MediaSessionCompat mediaSession, int musicProgress) {
        return buildNotification(mediaSession, musicProgress).build();
    }

    private NotificationCompat.Builder buildNotification(MediaSessionCompat mediaSession, int musicProgress) {
        // Throws NullPointerException if the session has no metadata or no playback state yet, so
        // the caller must set both before building.
        MediaControllerCompat mediaController = mediaSession.getController();
        MediaDescriptionCompat description = mediaController.getMetadata().getDescription();
        PlaybackStateCompat playbackState = mediaController.getPlaybackState();
        if (isAndroidOOrHigher()) {
            createChannel();
        }
        Intent notificationClickIntent = new Intent(mediaService, ExoBroadCastActivity.class);
        // SINGLE_TOP with CLEAR_TOP brings an existing ExoBroadCastActivity to the front, finishes
        // the activities above it and delivers this intent to it.
        notificationClickIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP |
                Intent.FLAG_ACTIVITY_CLEAR_TOP);
        notificationClickIntent.putExtra("INTENT_EXTRA_NOTIFICATION", true);
        // The flag is added only while a service instance exists, and is true when
        // getComeMyDownload equals "Y" in any case: "y" gives true and "N" gives false. Without an
        // instance the extra is absent, and the activity falls back on its own default.
        if(ExoPlayerService.getInstance() != null){
            notificationClickIntent.putExtra("INTENT_EXTRA_KEY_COME_MYDOWNLOAD", ExoPlayerService.getInstance().getComeMyDownload().equalsIgnoreCase("Y"));
        }
        // A time-based request code with FLAG_CANCEL_CURRENT gives each rebuild a fresh
        // PendingIntent carrying the current extras.
        PendingIntent notificationClickPendingIntent = PendingIntent.getActivity(mediaService, (int) System.currentTimeMillis(), notificationClickIntent, PendingIntent.FLAG_CANCEL_CURRENT);
        RemoteViews remoteViews = new RemoteViews(mediaService.getPackageName(), R.layout.notification_mediaplayer);
        // The collapsed layout shows only the subtitle as its title line, while the expanded
        // layout shows both title and subtitle.
        remoteViews.setTextViewText(R.id.text_notification_title, description.getSubtitle());
        remoteViews.setOnClickPendingIntent(R.id.btn_notification_close, exitPendingIntent);
        remoteViews.setProgressBar(R.id.progress_notification_mediaplayer, 100, musicProgress, false);
        remoteViews.setOnClickPendingIntent(R.id.btn_notification_prev_cast, prevCastPendingIntent);
        remoteViews.setOnClickPendingIntent(R.id.btn_notification_seek30_prev, seek30PrevCastPendingIntent);
        remoteViews.setOnClickPendingIntent(R.id.btn_notification_seek10_prev, seek10PrevCastPendingIntent);
        remoteViews.setOnClickPendingIntent(R.id.btn_notification_playpause, playPauseCastPendingIntent);
        remoteViews.setOnClickPendingIntent(R.id.btn_notification_seek10_front, seek10FrontPendingIntent);
        remoteViews.setOnClickPendingIntent(R.id.btn_notification_seek30_front, seek30FrontPendingIntent);
        remoteViews.setOnClickPendingIntent(R.id.btn_notification_next_cast, nextCastPendingIntent);

        // Only STATE_PLAYING shows the pause icon; paused, buffering, stopped and every other
        // state show play.
        if (playbackState.getState() == PlaybackStateCompat.STATE_PLAYING) {
            remoteViews.setImageViewResource(R.id.btn_notification_playpause, R.drawable.selector_notification15_pause);
        } else {
            remoteViews.setImageViewResource(R.id.btn_notification_playpause, R.drawable.selector_notification15_play);
        }

        // The expanded layout mirrors every button of the collapsed one and adds artwork, title
        // and subtitle. Both layouts must stay wired to the same PendingIntents.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            remoteViewsBigMedia = new RemoteViews(mediaService.getPackageName(), R.layout.notification_big_mediaplayer);
            // Falls back to the app's notification icon when the metadata has no bitmap.
            if (description.getIconBitmap() == null) {
                remoteViewsBigMedia.setImageViewResource(R.id.notification_image, R.drawable.icon_noti);
            }else{
                remoteViewsBigMedia.setImageViewBitmap(R.id.notification_image, description.getIconBitmap());
            }
            remoteViewsBigMedia.setTextViewText(R.id.text_big_notification_title, description.getTitle());
            remoteViewsBigMedia.setTextViewText(R.id.text_big_notification_subtitle, description.getSubtitle());
            remoteViewsBigMedia.setOnClickPendingIntent(R.id.btn_big_notification_close, exitPendingIntent);
            remoteViewsBigMedia.setProgressBar(R.id.progress_big_notification_mediaplayer, 100, musicProgress, false);
            remoteViewsBigMedia.setOnClickPendingIntent(R.id.btn_big_notification_prev_cast, prevCastPendingIntent);
            remoteViewsBigMedia.setOnClickPendingIntent(R.id.btn_big_notification_seek30_prev, seek30PrevCastPendingIntent);
            remoteViewsBigMedia.setOnClickPendingIntent(R.id.btn_big_notification_seek10_prev, seek10PrevCastPendingIntent);
            remoteViewsBigMedia.setOnClickPendingIntent(R.id.btn_big_notification_playpause, playPauseCastPendingIntent);
            remoteViewsBigMedia.setOnClickPendingIntent(R.id.btn_big_notification_seek10_front, seek10FrontPendingIntent);
            remoteViewsBigMedia.setOnClickPendingIntent(R.id.btn_big_notification_seek30_front, seek30FrontPendingIntent);
            remoteViewsBigMedia.setOnClickPendingIntent(R.id.btn_big_notification_next_cast, nextCastPendingIntent);
            if (playbackState.getState() == PlaybackStateCompat.STATE_PLAYING) {
                remoteViewsBigMedia.setImageViewResource(R.id.btn_big_notification_playpause, R.drawable.selector_notification15_pause);
            } else {
                remoteViewsBigMedia.setImageViewResource(R.id.btn_big_notification_playpause, R.drawable.selector_notification15_play);
            }
        }

        NotificationCompat.Builder builder = new NotificationCompat.Builder(mediaService, CHANNEL_ID);
        // Swiping the notification away fires a media-button ACTION_STOP through
        // MediaButtonReceiver. PRIORITY_HIGH affects only versions before O, where the channel's
        // importance does not yet apply. VISIBILITY_PUBLIC shows the full content on the lock
        // screen.
        builder.setSmallIcon(R.drawable.icon_noti)
                .setContentTitle(description.getTitle())
                .setContentText(description.getSubtitle())
                .setSubText(description.getDescription())
                .setLargeIcon(description.getIconBitmap())
                .setContentIntent(notificationClickPendingIntent)
                .setAutoCancel(false)
                .setOngoing(true)
                .setCustomContentView(remoteViews)
                .setDeleteIntent(MediaButtonReceiver.buildMediaButtonPendingIntent(mediaService, PlaybackStateCompat.ACTION_STOP))
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setWhen(System.currentTimeMillis())
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC);
        // Setting the big content view is skipped whenever the expanded layout was not built on
        // this call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            if (remoteViewsBigMedia!=null) {
                builder.setCustomBigContentView(remoteViewsBigMedia);
            }
        }
        return builder;
    }


    /**
     * Uses the system MediaStyle with actions instead of custom layouts, so only title, subtitle,
     * artwork and four actions appear.
     */
    public Notification getMediaStyleNotification(MediaSessionCompat mediaSession) {
        return buildNotification2(mediaSession).build();
    }


    private NotificationCompat.Builder buildNotification2(MediaSessionCompat mediaSession) {
        MediaControllerCompat mediaController = mediaSession.getController();
        MediaDescriptionCompat description = mediaController.getMetadata().getDescription();
        PlaybackStateCompat playbackState = mediaController.getPlaybackState();
        if (isAndroidOOrHigher()) {
            createChannel();
        }
        Intent notificationClickIntent = new Intent(mediaService, ExoBroadCastActivity.class);
        notificationClickIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP |
                Intent.FLAG_ACTIVITY_CLEAR_TOP);
        notificationClickIntent.putExtra("INTENT_EXTRA_NOTIFICATION", true);
        if(ExoPlayerService.getInstance() != null){
            notificationClickIntent.putExtra("INTENT_EXTRA_KEY_COME_MYDOWNLOAD", ExoPlayerService.getInstance().getComeMyDownload().equalsIgnoreCase("Y"));
        }

        PendingIntent notificationClickPendingIntent = PendingIntent.getActivity(mediaService, (int) System.currentTimeMillis(), notificationClickIntent, PendingIntent.FLAG_CANCEL_CURRENT);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(mediaService, CHANNEL_ID);
        // Actions are indexed in the order they are added: 0 previous, 1 play/pause, 2 next, 3
        // close. The compact-view indexes below depend on this order.
        builder.setSmallIcon(R.drawable.icon_noti)
                .setContentTitle(description.getTitle())
                .setContentText(description.getSubtitle())
                .setSubText(description.getDescription())
                .setLargeIcon(description.getIconBitmap())
                .setContentIntent(notificationClickPendingIntent)
                .setAutoCancel(false)
                .setOngoing(true)
                .setDeleteIntent(MediaButtonReceiver.buildMediaButtonPendingIntent(mediaService, PlaybackStateCompat.ACTION_STOP))
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setWhen(System.currentTimeMillis())
                .addAction(new NotificationCompat.Action(R.drawable.selector_notification15_before, "", prevCastPendingIntent));

        // The play/pause action always goes to the same PendingIntent; only its icon follows the
        // playback state.
        if (playbackState.getState() == PlaybackStateCompat.STATE_PLAYING) {
            builder.addAction(new NotificationCompat.Action(R.drawable.selector_notification15_pause, "", playPauseCastPendingIntent));
        } else {
            builder.addAction(new NotificationCompat.Action(R.drawable.selector_notification15_play, "", playPauseCastPendingIntent));
        }

        // setShowActionsInCompactView(0, 1, 2) keeps previous, play/pause and next in the
        // collapsed view, so close appears only when the notification is expanded. Linking the
        // session token lets the system read the session's metadata and controls.
        builder.addAction(new NotificationCompat.Action(R.drawable.selector_notification15_next, "", nextCastPendingIntent))
                .addAction(new NotificationCompat.Action(R.drawable.n10_icon_close, "", exitPendingIntent))
                .setStyle(new androidx.media.app.NotificationCompat.MediaStyle()
                        .setMediaSession(mediaSession.getSessionToken())
                        .setShowActionsInCompactView(0, 1, 2))
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC);

        return builder;
    }

    /**
     * Creates the channel only if it is missing, so later changes to its name or visibility here
     * do not affect a channel that already exists.
     */
    @RequiresApi(Build.VERSION_CODES.O)
    private void createChannel() {

        if (mNotificationManager.getNotificationChannel(CHANNEL_ID) == null) {

            String userVisibleName = mediaService.getString(R.string.app_name) + " MusicPlayer";
            String userVisibleDescription = mediaService.getString(R.string.app_name) + " MediaPlayer Notification";

            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, userVisibleName, NotificationManager.IMPORTANCE_LOW);
            channel.setDescription(userVisibleDescription);
            // Public lock-screen visibility lets the player controls show on a secure lock screen.
            channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);

            mNotificationManager.createNotificationChannel(channel);
        }

    }


    private boolean isAndroidOOrHigher() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
    }


}
