/*
 * Receives Firebase Cloud Messaging tokens and data messages, reports them to the app's API, and
 * turns data payloads into system notifications with custom layouts. onNewToken passes a refreshed
 * token to sendRegistrationToServer, which posts it and stores it in app preferences once any HTTP
 * response arrives. onMessageReceived needs a pushId and an empty "message" field, URL-decodes the
 * body and title, and then routes the payload. "NEW_EPISODE" payloads go to
 * sendNotificationEpisode; every other payload gets a receipt call plus sendNotification. Both
 * builders pick the vibrate or mute channel from a quiet-hours window in preferences, create the
 * Android O channels on demand, and post under an id parsed from the payload, so a later message
 * with the same id replaces the earlier notification.
 */
package com.peltatec.androidapp.fcm;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.widget.RemoteViews;

import androidx.annotation.RequiresApi;
import androidx.core.app.NotificationCompat;

import com.peltatec.androidapp.R;
import com.peltatec.androidapp.activity.AppApplication;
import com.peltatec.androidapp.network.RetrofitNetworkManager;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.elrotec.android.util.DateUtil;
import com.elrotec.android.util.ImageUtils;
import com.elrotec.android.util.LogUtil;
import com.elrotec.android.util.StringUtils;

import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Runs as a FirebaseMessagingService; instance methods use the service itself as the Context for
 * system services, string resources and preferences.
 */
public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = "MyFirebaseMsgService";

    private static final String FCM_TOKEN_REGISTER_URL = "http://app.sample-api.example/gcm/fcm_auto.asp";
    private static final String FCM_TOKEN_UNREGISTER_URL = "http://app.sample-api.example/gcm/fcm_auto_unregister.asp";

    /**
     * Data-payload keys, also reused as Intent extra names for GCMMsgActivity, so the sender's
     * keys and the activity's extras must stay in step; "message" is the exception, since in a
     * payload its presence makes the message be skipped, while as an extra it carries the decoded
     * body.
     */
    public static final String EXTRA_MESSAGE     = "message";
    public static final String EXTRA_PUSH_ID    = "pushId";
    public static final String EXTRA_BODY        = "body";
    public static final String EXTRA_IMAGE_URL   = "imgUrl";
    public static final String EXTRA_LINK_TYPE   = "linkType";
    public static final String EXTRA_LINK_URL    = "linkUrl";
    public static final String EXTRA_BIG_IMG_URL = "bigImgUrl";
    public static final String EXTRA_TITLE       = "title";

    /**
     * Read only from the payload: gcm_type selects the episode path, castId becomes that
     * notification's id, and statId goes into the episode deep link.
     */
    public static final String EXTRA_GCM_TYPE   = "gcm_type";
    public static final String EXTRA_CAST_ID    = "castId";
    public static final String EXTRA_STAT_ID = "statId";

    /**
     * Both notification paths share these two channel ids; createChannel registers them, and the
     * quiet-hours check picks which one each notification is posted to.
     */
    private static final String GCM_NOTIFICAION_CHANNAL_ID_VIBRATE = "com.peltatec.androidapp.gcm.channal.vibrate";
    private static final String GCM_NOTIFICAION_CHANNAL_ID_MUTE = "com.peltatec.androidapp.gcm.channal.mute";

    /**
     * Firebase calls this when the device token is issued or rotated; the token is forwarded at
     * once.
     */
    @Override
    public void onNewToken(String token) {
        LogUtil.d("Refreshed token: " + token);
        // Send the new token to the app server.
        sendRegistrationToServer(this, token);
    }

    /**
     * Static and taking an explicit Context, so it does not depend on a service instance; the POST
     * is enqueued, so this returns before any response and reports nothing to the caller.
     */
    public static void sendRegistrationToServer(final Context context, final String token) {
        try{

            // encphone is always empty and market and app_path are fixed; only reg_id and
            // device_id vary per install.
            Map<String, String> param = new HashMap<>();
            param.put("encphone", "");
            param.put("reg_id", token);
            param.put("device_id", AppApplication.getGoogleAID(context));
            param.put("market", "A");
            param.put("app_path", "RADIOPOT2");

            LogUtil.d("reg_id = " + token);
            LogUtil.d("device_id = " + AppApplication.getGoogleAID(context));

            // The base URL comes from R.string.api_app_base through the application context;
            // enqueue runs the request off the calling thread and delivers the callbacks later.
            RetrofitNetworkManager.getInstance(AppApplication.getAppContext().getString(R.string.api_app_base)).requestPostFCMRegister(param).enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, retrofit2.Response<ResponseBody> response) {
                    LogUtil.d("requestPostFCMRegister response.isSuccessful() = " + response.isSuccessful());

                    // Only isSuccessful is logged and not checked, so any HTTP response, including
                    // an error status, stores the token under "registration_id"; a network failure
                    // goes to the empty onFailure and stores nothing.
                    StringUtils.setAppPreferences(context, "registration_id", token);
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {

                }
            });
        }catch(Throwable e){
            LogUtil.e(e.toString());
        }
    }

    /**
     * Called when message is received.
     *
     * @param remoteMessage Object representing the message received from Firebase Cloud Messaging.
     */
    // [START receive_message]
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // Only data payloads produce notifications here; a notification payload is just logged at
        // the end.
        LogUtil.d("From: " + remoteMessage.getFrom());

        // Check if message contains a data payload.
        if (remoteMessage.getData().size() > 0) {
            LogUtil.d("Message data payload: " + remoteMessage.getData());

            String pushID;
            // A data message without pushId is dropped outright: no receipt call, no notification,
            // and the notification-payload log below is skipped by the return.
            if(remoteMessage.getData().get(EXTRA_PUSH_ID) != null) {
                pushID = remoteMessage.getData().get(EXTRA_PUSH_ID);
            } else {
                LogUtil.d("MyFirebaseMessagingService()::pushID is Empty!!!");
                return;
            }

            try{
                // encoding 된 메세지 이므로 이걸 클라이언트로 받으면 디코딩 해야 해
                String msg;
                String linkType;
                String linkUrl;
                String imageUrl;
                String bigImageUrl;
                String title;
                String gcmType;
                String castId;
                String statId;
                String body;

                // "message" 값이 있는 메세지는 skip함.
                if(!TextUtils.isEmpty(remoteMessage.getData().get(EXTRA_MESSAGE))) {
                    return;
                }

                pushID = remoteMessage.getData().get(EXTRA_PUSH_ID);
                // The body is URL-decoded as UTF-8, so "Hi%20there+all" becomes "Hi there all"; a
                // missing body makes decode throw, the outer catch logs it, and no notification is
                // shown.
                body = URLDecoder.decode(remoteMessage.getData().get(EXTRA_BODY), "utf-8");
                linkType = remoteMessage.getData().get(EXTRA_LINK_TYPE);
                linkUrl = remoteMessage.getData().get(EXTRA_LINK_URL);
                imageUrl = remoteMessage.getData().get(EXTRA_IMAGE_URL);
                bigImageUrl = remoteMessage.getData().get(EXTRA_BIG_IMG_URL);
                title = remoteMessage.getData().get(EXTRA_TITLE);
                gcmType = remoteMessage.getData().get(EXTRA_GCM_TYPE);
                castId = remoteMessage.getData().get(EXTRA_CAST_ID);
                statId = remoteMessage.getData().get(EXTRA_STAT_ID);

                // Only the title is decoded besides the body; link, image, cast and stat values
                // are used exactly as sent.
                if(!TextUtils.isEmpty(title))
                    title = URLDecoder.decode(title, "utf-8");

                LogUtil.d("push_id = " + pushID);
                LogUtil.d("message = " + body);
                LogUtil.d("linkType = " + linkType);
                LogUtil.d("linkUrl = " + linkUrl);
                LogUtil.d("imageUrl = " + imageUrl);
                LogUtil.d("bigImageUrl = " + bigImageUrl);
                LogUtil.d("title = " + title);
                LogUtil.d("gcmType = " + gcmType);
                LogUtil.d("castId = " + castId);
                LogUtil.d("statId = " + statId);

                // The match ignores case, so "new_episode" also qualifies; the episode path sends
                // no receipt call to the server.
                if(gcmType != null && gcmType.equalsIgnoreCase("NEW_EPISODE")) { // 신규 에피소드 등록 일 경우
                    sendNotificationEpisode(castId, body, linkUrl, imageUrl, title, statId);
                } else {
                    // 메시지 수신 했음을 서버에 알려 줌.
                    try {
                        // The receipt call is fire-and-forget: the response is only logged, and
                        // any exception while building the call is swallowed so the notification
                        // below is still shown.
                        Call<ResponseBody> call = RetrofitNetworkManager.getInstance(getString(R.string.api_app_base)).requestGetFcmReceive(pushID);
                        call.enqueue(new Callback<ResponseBody>() {
                            @Override
                            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                                LogUtil.d("requestGetFcmConnect response.isSuccessful() = " + response.isSuccessful());
                            }

                            @Override
                            public void onFailure(Call<ResponseBody> call, Throwable t) {

                            }
                        });
                    } catch (Exception e) {
                    }

                    // This runs inside the outer try, so a throw while building or posting the
                    // notification, such as a non-numeric pushId, is logged and the message yields
                    // nothing.
                    sendNotification(pushID, body, linkType, linkUrl, imageUrl, bigImageUrl, title);
                }

            }catch(Throwable e){
                LogUtil.e(e);
            }
        }

        // Check if message contains a notification payload.
        if (remoteMessage.getNotification() != null) {
            LogUtil.d("Message Notification Body: " + remoteMessage.getNotification().getBody());
        }
    }
    // [END receive_message]

    /**
     * Create and show a simple notification containing the received FCM message.
     *
     * @param message FCM message body received.
     */
    private void sendNotification(String pushId, String message, String linkType, String linkUrl, String imgUrl, String bigImgUrl, String title) {

        // A single RemoteViews from notification_gcm serves as the collapsed view and, when a big
        // image URL is present, as the expanded view too.
        NotificationManager manager = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
        RemoteViews views = new RemoteViews(getApplicationContext().getPackageName(),
                R.layout.notification_gcm);


        // The icon bitmap is set only when the fetch returns one; otherwise the layout's own icon
        // stays.
        if (!TextUtils.isEmpty(imgUrl)) {
            Bitmap bitmapIcon = ImageUtils.getRemoteResource(imgUrl);
            if (bitmapIcon != null) {
                views.setImageViewBitmap(R.id.notification_icon, bitmapIcon);
            }
        }

        // An empty title hides the title row rather than leaving a blank line.
        if (TextUtils.isEmpty(title)) {
            views.setViewVisibility(R.id.notification_title, View.GONE);
        } else {
            views.setTextViewText(R.id.notification_title, title);
            views.setViewVisibility(R.id.notification_title, View.VISIBLE);
        }

        // Only a null bigImgUrl hides the big-picture area; an empty string still takes the else
        // branch and shows it.
        if(bigImgUrl == null)
            views.setViewVisibility(R.id.notification_bigpicture_layout,View.GONE);
        else {
            Bitmap bitmapIcon = ImageUtils.getRemoteResource(bigImgUrl);
            views.setImageViewBitmap(R.id.notification_bigpicture_imageview, bitmapIcon);
            views.setViewVisibility(R.id.notification_bigpicture_layout, View.VISIBLE);
        }

        views.setTextViewText(R.id.notification_message, message);



        // 노티 사운드 켜져 있고, 현재 시간이 방해금지 시간이면, MUTE 로 설정
        String whichGcmChannel = GCM_NOTIFICAION_CHANNAL_ID_VIBRATE;
        try {
            // A blank preference or "Y" turns the quiet-hours check on; any other value, such as
            // "N", keeps the vibrate channel.
            String noSoundYN = StringUtils.getAppPreferences(this, "SharedPreferences_key_GCM_No_Sound_YN");

            if (TextUtils.isEmpty(noSoundYN) || noSoundYN.equalsIgnoreCase("Y")) {
                // The current time and both bounds are parsed with the same HH:mm:ss pattern, so
                // they share one base date and compare only by time of day; DateUtil.getNowTime
                // must return that shape, or parse throws and the catch keeps the vibrate channel.
                SimpleDateFormat fmt = new SimpleDateFormat("HH:mm:ss", Locale.KOREA);

                Date nowTime = fmt.parse(DateUtil.getNowTime());

                // 방해금지 시작 시간
                String noSoundStartHour = StringUtils.getAppPreferences(this, "SharedPreferences_key_GCM_No_Sound_Start_Hour_Time");
                // With no stored hours the window defaults to 00:00 through 06:00; bounds are
                // whole hours, and minutes are always zero.
                if (TextUtils.isEmpty(noSoundStartHour)) {
                    noSoundStartHour = "00";
                }

                // 방해금지 종료 시간
                String noSoundEndHour = StringUtils.getAppPreferences(this, "SharedPreferences_key_GCM_No_Sound_End_Hour_Time");
                if (TextUtils.isEmpty(noSoundEndHour)) {
                    noSoundEndHour = "06";
                }

                Date noSoundStartTime = fmt.parse(noSoundStartHour + ":00:00");
                Date noSoundEndTime = fmt.parse(noSoundEndHour + ":00:00");


                // Overnight windows shift to the next day: for start 22 and end 06, the end
                // becomes 06:00 next day, and now 02:30 (before 22:00) moves to 02:30 next day,
                // inside the window, so it is muted; now 15:00 also moves and lands after 06:00
                // next day, so it vibrates; with start equal to end the window spans the full day.
                // A non-numeric hour makes Integer.valueOf throw, and the catch keeps vibrate.
                if (Integer.valueOf(noSoundStartHour) >= Integer.valueOf(noSoundEndHour)) {
                    // 시작 시간 >= 종료시간인 경우 다음날 새벽 이므로 one day 를 더해야...
                    Calendar c = Calendar.getInstance();
                    c.setTime(noSoundEndTime);
                    c.add(Calendar.DATE, 1);
                    noSoundEndTime = new Date(c.getTimeInMillis());

                    // 자정 이후의 현재 시간도 다음날로 맞춘다
                    if (nowTime.before(noSoundStartTime)) {
                        c.setTime(nowTime);
                        c.add(Calendar.DATE, 1);
                        nowTime = new Date(c.getTimeInMillis());
                    }
                }

                LogUtil.d("noSoundStartTime.toString() = " + noSoundStartTime.toString());
                LogUtil.d("noSoundEndTime.toString() = " + noSoundEndTime.toString());
                LogUtil.d("nowTime.toString() = " + nowTime.toString());

                long currentTime = nowTime.getTime();
                long startTime = noSoundStartTime.getTime();
                long endTime = noSoundEndTime.getTime();

                // Both bounds are inclusive, so with the defaults a message at exactly 06:00:00 is
                // still muted.
                if (startTime <= currentTime && currentTime <= endTime) {
                    whichGcmChannel = GCM_NOTIFICAION_CHANNAL_ID_MUTE;
                }
            }
        } catch(Exception e) {
            LogUtil.e(e);
        }



        // Android 8.0 (OREO) 이상부터는 Vibration 이나 Sound를 붙이려면 Notification Channal 방식을 사용해야 한다.
        if(isAndroidOOrHigher()) {
            createChannel(manager);
        }

        // Tapping opens GCMMsgActivity; CLEAR_TOP with SINGLE_TOP reuses a running instance at the
        // top of the task instead of stacking a new one.
        Intent intent = new Intent(this, GCMMsgActivity.class);

        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                Intent.FLAG_ACTIVITY_SINGLE_TOP);

        intent.putExtra(EXTRA_PUSH_ID, pushId);
        intent.putExtra(EXTRA_MESSAGE, message);
        intent.putExtra(EXTRA_LINK_TYPE, linkType);
        intent.putExtra(EXTRA_LINK_URL, linkUrl);
        intent.putExtra(EXTRA_IMAGE_URL, imgUrl);
        intent.putExtra(EXTRA_BIG_IMG_URL, bigImgUrl);
        intent.putExtra(EXTRA_TITLE, title);

        // PendingIntents that differ only in extras count as the same, so the request code is
        // taken from the clock truncated to int to keep one notification's extras from overwriting
        // another's.
        int contentIntent = (int) System.currentTimeMillis();
        int FLAG = 0;

        PendingIntent pendingIntent = PendingIntent.getActivity(this, contentIntent,
                intent, FLAG);

        // On Android O and later the chosen channel decides sound and vibration; the builder
        // settings below matter on older versions.
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, whichGcmChannel)
                .setSmallIcon(R.drawable.gcm_icon)
                .setContentTitle(title)
                .setContentText(message)

                .setAutoCancel(true)
                .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                .setContentIntent(pendingIntent);


        // setContent installs the custom collapsed view, and the ticker reuses the title.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            notificationBuilder.setTicker(title);
            notificationBuilder.setContent(views);
        }



        // The mute path plays the bundled silent sound and a zero-length vibration pattern, so
        // older devices stay quiet without using the system defaults.
        if ((whichGcmChannel.equalsIgnoreCase(GCM_NOTIFICAION_CHANNAL_ID_MUTE))) {
            notificationBuilder.setSound(Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.silent));
            notificationBuilder.setVibrate(new long[] { 0, 0 });

        } else {
            // Only the default vibration is requested, not the default sound.
            notificationBuilder.setDefaults(Notification.DEFAULT_VIBRATE); // 기본 설정
        }



        // The expanded view is the same RemoteViews and is attached only when a big image URL was
        // given.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            if(bigImgUrl != null)
                notificationBuilder.setCustomBigContentView(views);
        }

        // The id is parsed from pushId, so a repeated pushId replaces its notification, and a
        // pushId that is not a plain int throws NumberFormatException, which the caller's catch
        // logs.
        manager.notify(Integer.parseInt(pushId) /* ID of notification */, notificationBuilder.build());
    }

    /**
     * linkUrl arrives here as episodeId; castId becomes the notification id, so a new episode for
     * the same cast replaces that cast's previous notification.
     */
    private void sendNotificationEpisode(String castId, String message, String episodeId, String imgUrl, String title, String statId) {
        NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        RemoteViews views = new RemoteViews(getApplicationContext().getPackageName(),
                R.layout.notification_episode);

        if (!TextUtils.isEmpty(imgUrl)) {
            Bitmap bitmapIcon = ImageUtils.getRemoteResource(imgUrl);

            if (bitmapIcon != null) {
                views.setImageViewBitmap(R.id.notification_icon, bitmapIcon);
            }
        }

        // Visibility is decided here, while the title text is set further down whatever its value.
        if (TextUtils.isEmpty(title)) {
            views.setViewVisibility(R.id.notification_title, View.GONE);
        } else {
            views.setViewVisibility(R.id.notification_title, View.VISIBLE);
        }

        // DateUtil.getATime fills the time slot, and the counter view in this layout is always
        // hidden.
        String currentTime = DateUtil.getATime();
        views.setTextViewText(R.id.notification_time, currentTime);
        views.setTextViewText(R.id.notification_title, title);
        views.setViewVisibility(R.id.notification_cnt, View.GONE);
        views.setTextViewText(R.id.notification_message, message);

        // The deep link joins the app_scheme and episode_host strings with pid and statId as
        // given, without encoding; a null value appears as the text "null".
        Uri uri = Uri.parse(getString(R.string.app_scheme)+"://"+getString(R.string.episode_host)+"?pid="+episodeId+"&statId="+statId);
        LogUtil.d("uri = " + uri.toString());
        // ACTION_VIEW makes this an implicit intent, resolved by whichever activity declares that
        // scheme and host.
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);



        // 노티 사운드 켜져 있고, 현재 시간이 방해금지 시간이면, MUTE 로 설정
        String whichGcmChannel = GCM_NOTIFICAION_CHANNAL_ID_VIBRATE;
        // Same quiet-hours rule as in sendNotification, including the overnight shift; a change to
        // one copy must be made in the other.
        try {
            String noSoundYN = StringUtils.getAppPreferences(this, "SharedPreferences_key_GCM_No_Sound_YN");

            if (TextUtils.isEmpty(noSoundYN) || noSoundYN.equalsIgnoreCase("Y")) {
                SimpleDateFormat fmt = new SimpleDateFormat("HH:mm:ss", Locale.KOREA);

                Date nowTime = fmt.parse(DateUtil.getNowTime());

                // 방해금지 시작 시간
                String noSoundStartHour = StringUtils.getAppPreferences(this, "SharedPreferences_key_GCM_No_Sound_Start_Hour_Time");
                if (TextUtils.isEmpty(noSoundStartHour)) {
                    noSoundStartHour = "00";
                }

                // 방해금지 종료 시간
                String noSoundEndHour = StringUtils.getAppPreferences(this, "SharedPreferences_key_GCM_No_Sound_End_Hour_Time");
                if (TextUtils.isEmpty(noSoundEndHour)) {
                    noSoundEndHour = "06";
                }

                Date noSoundStartTime = fmt.parse(noSoundStartHour + ":00:00");
                Date noSoundEndTime = fmt.parse(noSoundEndHour + ":00:00");


                if (Integer.valueOf(noSoundStartHour) >= Integer.valueOf(noSoundEndHour)) {
                    // 시작 시간 >= 종료시간인 경우 다음날 새벽 이므로 one day 를 더해야...
                    Calendar c = Calendar.getInstance();
                    c.setTime(noSoundEndTime);
                    c.add(Calendar.DATE, 1);
                    noSoundEndTime = new Date(c.getTimeInMillis());

                    // 자정 이후의 현재 시간도 다음날로 맞춘다
                    if (nowTime.before(noSoundStartTime)) {
                        c.setTime(nowTime);
                        c.add(Calendar.DATE, 1);
                        nowTime = new Date(c.getTimeInMillis());
                    }
                }

                LogUtil.d("noSoundStartTime.toString() = " + noSoundStartTime.toString());
                LogUtil.d("noSoundEndTime.toString() = " + noSoundEndTime.toString());
                LogUtil.d("nowTime.toString() = " + nowTime.toString());

                long currentTime2 = nowTime.getTime();
                long startTime = noSoundStartTime.getTime();
                long endTime = noSoundEndTime.getTime();

                if (startTime <= currentTime2 && currentTime2 <= endTime) {
                    whichGcmChannel = GCM_NOTIFICAION_CHANNAL_ID_MUTE;
                }
            }
        } catch(Exception e) {
            LogUtil.e(e);
        }



        // Android 8.0 (OREO) 이상부터는 Vibration 이나 Sound를 붙이려면 Notification Channal 방식을 사용해야 한다.
        if(isAndroidOOrHigher()) {
            // Channels must exist before notify on Android O and later, or the notification is not
            // shown.
            createChannel(manager);
        }



        // Set the pending intent and add to the notification
        PendingIntent pendingIntent = PendingIntent.getActivity(
                this, (int)System.currentTimeMillis(), intent, 0);

        // Build notification and issues it with notification manager.
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, whichGcmChannel)
                .setSmallIcon(R.drawable.icon_noti)
                .setContentTitle(title)
                .setContentText(message)
                .setAutoCancel(true)
                .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                .setContentIntent(pendingIntent);



        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            notificationBuilder.setTicker(title);
            notificationBuilder.setContent(views);
        }



        // Silent sound and zero vibration apply to older devices; on Android O and later the mute
        // channel governs.
        if ((whichGcmChannel.equalsIgnoreCase(GCM_NOTIFICAION_CHANNAL_ID_MUTE))) {
            notificationBuilder.setSound(Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.silent));
            notificationBuilder.setVibrate(new long[] { 0, 0 });
        } else {
            notificationBuilder.setDefaults(Notification.DEFAULT_VIBRATE); // 기본 설정
        }



        // A missing or non-numeric castId makes parseInt throw; the catch in onMessageReceived
        // logs it and nothing is posted.
        manager.notify(Integer.parseInt(castId) /* ID of notification */, notificationBuilder.build());
    }



    /**
     * Idempotent: each channel is created only when getNotificationChannel returns null, so
     * repeated calls cost only lookups, and settings the user later changes are kept.
     */
    @RequiresApi(api = Build.VERSION_CODES.O)
    private void createChannel(NotificationManager manager) {
        /** Creates notification channels for Android API >= 26 ***/

        String chnnelIdVibrate = GCM_NOTIFICAION_CHANNAL_ID_VIBRATE;

        if(manager.getNotificationChannel(chnnelIdVibrate) == null) {
            String name = getString(R.string.app_name);
            String description = getString(R.string.app_name) + " 업데이트 알림";

            NotificationChannel channel = new NotificationChannel(GCM_NOTIFICAION_CHANNAL_ID_VIBRATE, name,
                    NotificationManager.IMPORTANCE_DEFAULT);
            channel.setDescription(description);
            // The vibrate channel has its sound cleared and vibration enabled at default
            // importance, so these notifications buzz but play no tone.
            channel.setSound(null, null);
            channel.enableVibration(true);
            // Register the channel with the system; you can't change the importance or other notification behaviors after this
            manager.createNotificationChannel(channel);
            LogUtil.d("createChannel: New channel created GCM_NOTIFICAION_CHANNAL_ID_VIBRATE");
        }else {
            LogUtil.d("createChannel: Existing channel reused GCM_NOTIFICAION_CHANNAL_ID_VIBRATE");
        }

        String chnnelIdMute = GCM_NOTIFICAION_CHANNAL_ID_MUTE;

        if(manager.getNotificationChannel(chnnelIdMute) == null) {
            String name = getString(R.string.app_name);
            String description = getString(R.string.app_name) + " 업데이트 알림(MUTE)";

            // Low importance makes the mute channel post without sound, and vibration is not
            // enabled on it.
            NotificationChannel channel2 = new NotificationChannel(chnnelIdMute, name,
                    NotificationManager.IMPORTANCE_LOW);
            channel2.setDescription(description);

            // Register the channel with the system; you can't change the importance or other notification behaviors after this
            manager.createNotificationChannel(channel2);
            LogUtil.d("createChannel: New channel created GCM_NOTIFICAION_CHANNAL_ID_MUTE");
        } else {
            LogUtil.d("createChannel: Existing channel reused GCM_NOTIFICAION_CHANNAL_ID_MUTE");
        }
    }

    private boolean isAndroidOOrHigher() {
        // Greater than N_MR1 (API 25) is the same as API 26 or higher, which guards the
        // @RequiresApi createChannel call.
        return Build.VERSION.SDK_INT > Build.VERSION_CODES.N_MR1;
    }
}
