/*
 * Builds the two notifications that a DownloadService shows for a cast download: an ongoing
 * progress notification with a custom layout and an exit button, and a dismissible completion
 * notification that opens ExoBroadCastActivity. Each public getter hands off to a private builder.
 * That builder first makes sure the shared channel exists on Android O and newer, then fills a
 * RemoteViews layout and a NotificationCompat.Builder. The constructor clears every notification
 * the app has already posted. The two public ID constants let the caller post, update or cancel
 * each notification separately.
 */
package com.peltatec.androidapp.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.widget.RemoteViews;

import androidx.annotation.RequiresApi;
import androidx.core.app.NotificationCompat;

import com.free.cast.listen.one.object.CastObject;
import com.peltatec.androidapp.R;
import com.peltatec.androidapp.activity.ExoBroadCastActivity;
import com.elrotec.android.util.DateUtil;
import com.elrotec.android.util.LogUtil;

public class DownloadNotificationManager {

    private static final String TAG = DownloadNotificationManager.class.getSimpleName();

    /**
     * Serves as the Context for intents, resources, the package name and the system
     * NotificationManager.
     */
    private final DownloadService downloadService;
    /**
     * Looked up once in the constructor. Only the constructor checks it for null before using it.
     */
    private final NotificationManager mNotificationManager;

    /**
     * The two IDs differ, so the progress and completion notifications can be shown at the same
     * time without one replacing the other.
     */
    public static final int NOTIFICATION_DOWNLOADING_ID = 66431005;
    public static final int NOTIFICATION_COMPLETION_ID = 66923406;
    /**
     * Both notifications post to this one channel, which createChannel registers the first time it
     * is needed.
     */
    private static final String CHANNEL_ID = "com.peltatec.androidapp.downloadservice.channel";

    public DownloadNotificationManager(DownloadService service) {
        downloadService = service;
        mNotificationManager = (NotificationManager) downloadService.getSystemService(Context.NOTIFICATION_SERVICE);
        // cancelAll removes every notification this app has posted, including the player's. A new
        // instance therefore starts with none left over.
        if (mNotificationManager != null) {
            mNotificationManager.cancelAll();
        }
    }

    /**
     * Only logs, since this class holds nothing that needs releasing.
     */
    public void onDestroy() {
        LogUtil.d(TAG + " onDestroy: ");
    }

    public NotificationManager getNotificationManager() {
        return mNotificationManager;
    }

    /**
     * downloadingRate is treated as a percentage: the bar's maximum is 100 and the text appends
     * "%".
     */
    public Notification getDownloadingNotification(CastObject castObject, int downloadingRate) {
        return buildDownloadingNotification(castObject, downloadingRate).build();
    }

    /**
     * Called again for each progress update, so the channel check, the intent and the layout are
     * all rebuilt every time.
     */
    private NotificationCompat.Builder buildDownloadingNotification(CastObject castObject, int downloadingRate) {
        if (isAndroidOOrHigher()) {
            createChannel();
        }
        // Tapping the exit button starts DownloadService with ACTION_NOTIFICATION_CLICK set to 0
        // and the cast object attached. The service reads these extras when the command arrives.
        Intent exitButtonIntent = new Intent(downloadService, DownloadService.class);
        exitButtonIntent.putExtra("ACTION_NOTIFICATION_CLICK", 0);

        exitButtonIntent.putExtra("INTENT_EXTRA_DOWNLOAD_NOTIFICATION_CAST", castObject);

        // The request code is the current time truncated to int, so each rebuild normally gets its
        // own PendingIntent instead of reusing an earlier one. If codes ever collide,
        // FLAG_UPDATE_CURRENT overwrites the older extras.
        PendingIntent exitButtonPendingIntent = PendingIntent.getService(downloadService, (int) System.currentTimeMillis(), exitButtonIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        RemoteViews remoteViews = new RemoteViews(downloadService.getPackageName(), R.layout.notification_download_progress);
        // With a maximum of 100, a rate of 45 fills 45% of the bar and the rate text reads "45%".
        remoteViews.setProgressBar(R.id.notification_downloading_progressbar, 100, downloadingRate, false);
        // castObject and its title must be non-null, because trim is called on the title directly.
        remoteViews.setTextViewText(R.id.notification_downloading_title_textview, castObject.getTitle().trim());
        remoteViews.setTextViewText(R.id.notification_downloading_rate_textview, downloadingRate + "%");
        remoteViews.setOnClickPendingIntent(R.id.notification_exit_image_button, exitButtonPendingIntent);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(downloadService, CHANNEL_ID);
        // Ongoing and not auto-cancelled, so the user cannot swipe it away mid-download. The only
        // way out is the exit button. VISIBILITY_PRIVATE hides the content on a secure lock
        // screen.
        builder.setSmallIcon(R.drawable.icon_noti)
                .setContentText("\uce90\uc2a4\ud2b8 \ub2e4\uc6b4\ub85c\ub4dc\ub97c \uc2dc\uc791\ud569\ub2c8\ub2e4.")
                .setAutoCancel(false)
                .setOngoing(true)
                .setContent(remoteViews)
                .setVisibility(NotificationCompat.VISIBILITY_PRIVATE);
        return builder;
    }

    public Notification getDownloadCompletionNotification(CastObject castObject) {
        return buildDownloadCompletionNotification(castObject).build();
    }

    /**
     * Unlike the progress builder, the exit intent is replaced by a content intent that opens the
     * player activity on the downloaded cast.
     */
    private NotificationCompat.Builder buildDownloadCompletionNotification(CastObject castObject) {
        if (isAndroidOOrHigher()) {
            createChannel();
        }
        RemoteViews remoteViews = new RemoteViews(downloadService.getPackageName(), R.layout.notification_download_completion);
        remoteViews.setTextViewText(R.id.notification_completion_title_textview, castObject.getTitle().trim());
        // The time text comes from DateUtil.getATime at the moment the notification is built.
        remoteViews.setTextViewText(R.id.notification_completion_time_textview, DateUtil.getATime());

        Intent notificationClickIntent = new Intent(downloadService, ExoBroadCastActivity.class);
        // With SINGLE_TOP, an ExoBroadCastActivity already at the top receives this intent through
        // onNewIntent instead of a new instance being created.
        notificationClickIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        notificationClickIntent.putExtra("INTENT_EXTRA_KEY_COME_MYDOWNLOAD", true);
        notificationClickIntent.putExtra("INTENT_EXTRA_DOWNLOAD_NOTIFICATION", true);
        notificationClickIntent.putExtra("INTENT_EXTRA_DOWNLOAD_NOTIFICATION_CAST", castObject);

        // The request code is fixed at 0 and FLAG_UPDATE_CURRENT is used. Each new completion
        // notification therefore rewrites the extras of the same PendingIntent, and any earlier
        // completion notification still showing also opens the latest cast.
        PendingIntent notificationClickPendingIntent = PendingIntent.getActivity(downloadService, 0, notificationClickIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(downloadService, CHANNEL_ID);
        // Auto-cancel removes the notification once it is tapped, and not being ongoing lets the
        // user dismiss it.
        builder.setSmallIcon(R.drawable.icon_noti)
                .setContentText("\ub2e4\uc6b4\ub85c\ub4dc\uac00 \uc644\ub8cc\ub418\uc5c8\uc2b5\ub2c8\ub2e4.")
                .setAutoCancel(true)
                .setOngoing(false)
                .setContent(remoteViews)
                .setContentIntent(notificationClickPendingIntent)
                .setVisibility(NotificationCompat.VISIBILITY_PRIVATE);
        return builder;
    }

    /**
     * Channels exist only from API 26, so callers guard this with isAndroidOOrHigher. When the
     * channel already exists it is reused unchanged, so edits to the name or importance here do
     * not reach existing installs.
     */
    @RequiresApi(Build.VERSION_CODES.O)
    private void createChannel() {
        if (mNotificationManager.getNotificationChannel(CHANNEL_ID) == null) {
            String userVisibleName = downloadService.getString(R.string.app_name) + "  Download Service";
            String userVisibleDescription = downloadService.getString(R.string.app_name) + " Download Service Notification";

            // IMPORTANCE_LOW shows the notification without sound, which suits progress updates
            // that are reposted often.
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, userVisibleName, NotificationManager.IMPORTANCE_LOW);
            channel.setDescription(userVisibleDescription);

            mNotificationManager.createNotificationChannel(channel);
            LogUtil.d("createChannel: New channel created");
        } else {
            LogUtil.d("createChannel: Existing channel reused");
        }

    }

    private boolean isAndroidOOrHigher() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
    }


}
