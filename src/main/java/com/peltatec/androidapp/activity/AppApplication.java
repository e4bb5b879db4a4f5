/*
 * Application subclass that holds process-wide static state and shared helpers for the app's
 * activities and services. onCreate captures the application context, stores the version string
 * without dots and binds to the download service, whose instance arrives later through the service
 * connection. Most static helpers read appContext, so they rely on onCreate having run first. exit
 * tears down notifications, the player, the download service and cached objects, then ends the
 * process. Other helpers reconcile downloaded-cast records with storage, open banner links or
 * external video players, compute a signing-key hash and fetch an advertising id in the
 * background, falling back to a stored UUID.
 */
package com.peltatec.androidapp.activity;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.database.sqlite.SQLiteException;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Base64;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.multidex.MultiDexApplication;

import com.app.integration.app.info.AppInfoEnum;
import com.app.integration.app.info.IntroAlertDialog;
import com.free.cast.listen.one.object.CastObject;
import com.peltatec.androidapp.BuildConfig;
import com.peltatec.androidapp.R;
import com.peltatec.androidapp.db.AppDownloadDB;
import com.peltatec.androidapp.fcm.MyFirebaseMessagingService;
import com.peltatec.androidapp.net.log.NetClickLog;
import com.peltatec.androidapp.network.RetrofitNetworkManager;
import com.peltatec.androidapp.object.BannerObject;
import com.peltatec.androidapp.object.CloseObject;
import com.peltatec.androidapp.object.MainApiObject;
import com.peltatec.androidapp.otto.BusEvents;
import com.peltatec.androidapp.otto.BusProvider;
import com.peltatec.androidapp.service.DownloadService;
import com.peltatec.androidapp.service.ExoPlayerService;
import com.peltatec.androidapp.storage.ScopedStorageUtil;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.kakao.util.helper.Utility;
import com.elrotec.android.util.AndroidUtil;
import com.elrotec.android.util.CommonUtil;
import com.elrotec.android.util.LogUtil;
import com.elrotec.android.util.StringUtils;

import java.io.File;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.UUID;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AppApplication extends MultiDexApplication {
    public static final String FILE_DB_FOLDER = "/freecast_one";
    public static final String APP_TITLE = "FreeCastListen";
    public static final String FILE_SAVE_FOLDER = "/라디오팟 다운로드";
    public static final String FILE_SAVE_FOLDER_ROOT = "RadioPod/download";
    public static final String PREFERENCE_NAME = "freecastlisten_preference";
    public static final String CURRENT_MARKET = "GOOGLE";

    //앱의 context 가져오기
    private static Context appContext;

    //버전 이름 (점 제거)
    private static String versionName;

    /**
     * Starts true; only read and written through the static accessors below.
     */
    private static boolean isAutoScroll = true;

    private static String kukminTvScheduleUrl;

    /**
     * Shared across screens through the static getter and setter, and cleared by exit().
     */
    private static MainApiObject mainApiObject;

    /**
     * Set only by serviceConnection once the bind completes, so it stays null until then and again
     * after a disconnect.
     */
    private static DownloadService downloadService;

    // 실행중인 Activity의 닫기 요청 받기
    private static CloseObject closeObject;

    /**
     * Request code passed to the Play services error dialog, so the dialog's result comes back to
     * the activity under this code.
     */
    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;

    /**
     * An empty value means no id has been fetched yet; getGoogleAID uses that to decide whether to
     * start a background lookup.
     */
    public static String googleAID = "";


    @Override
    public void onCreate() {
        // Must be set before startDownloadService below, which reads appContext to build and bind
        // the intent.
        appContext = getApplicationContext();

        LogUtil.d("appContext = " + appContext);

        LogUtil.d("=================================================");
        LogUtil.d("=================================================");
        LogUtil.d(" 무료 캐스트 듣기 " + CURRENT_MARKET);
        LogUtil.d("=================================================");
        LogUtil.d("=================================================");

        // Dots are stripped from the package version, e.g. "1.2.3" becomes "123".
        versionName = AndroidUtil.getPackageVersion(this).replaceAll("[.]", "");
        LogUtil.d("versionName = " + versionName);

        // The bind is asynchronous; downloadService is filled in later by
        // serviceConnection.onServiceConnected.
        startDownloadService();
        super.onCreate();
    }

    @Override
    public void onTerminate() {
        LogUtil.d();
        super.onTerminate();
    }

    @Override
    public void onLowMemory() {
        LogUtil.d();
        super.onLowMemory();
    }
    public static String getVersionName() {
        return versionName;
    }

    public static Context getAppContext() {
        return appContext;
    }

    public static CloseObject getCloseObject() {
        return closeObject;
    }

    public static void setCloseObject(CloseObject closeObject) {
        AppApplication.closeObject = closeObject;
    }

    /**
     * Tracks the bound download service; both callbacks check the component class name, so only
     * DownloadService updates or clears the static reference.
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {
            LogUtil.d("name = "+name);
            if (name.getClassName().equals(DownloadService.class.getName())){
                downloadService = null;
            }
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            LogUtil.d("name = "+name+", service = "+service);
            LogUtil.d("getClassName = "+name.getClassName());
            LogUtil.d("DownloadService.class.getName() = "+DownloadService.class.getName());
            LogUtil.d(name.getClassName().equals(DownloadService.class.getName()));

            // The binder is cast to DownloadServiceBinder only when it is non-null and the class
            // name matches, which keeps the cast from failing for other components.
            if (service != null && name.getClassName().equals(DownloadService.class.getName())) { //서비스 이름 확인
                downloadService = ((DownloadService.DownloadServiceBinder) service).getDownloadService();
            }

            LogUtil.d("downloadService = "+downloadService);
        }
    };

    private void startDownloadService() {
        LogUtil.d("serviceConnection = "+serviceConnection);

        // 서비스 Intent 생성
        Intent intent = new Intent().setAction("com.peltatec.androidapp.downloadservice");
        intent.setPackage(AndroidUtil.getPackagePkgName(appContext));
        // Flag value 1 is Context.BIND_AUTO_CREATE, so the service is created if it is not already
        // running. The intent is made explicit by setting this app's package.
        boolean result = appContext.bindService(intent, serviceConnection, 1);
        LogUtil.d("service result = "+ result); // true 성공
    }

    /**
     * Uses the same action and package as startDownloadService, so it targets the same service
     * that was bound.
     */
    private static void stopDownloadService(Context context) {
        Intent intent = new Intent().setAction("com.peltatec.androidapp.downloadservice");
        intent.setPackage(AndroidUtil.getPackagePkgName(appContext));
        context.getApplicationContext().stopService(intent);
    }
    /**
     * Shuts the app down. Three notifications are cancelled by id and then all remaining ones,
     * each in its own try so that one failure does not skip the rest. Then the player is released,
     * the download service is stopped, a finish event goes out on the bus, and the cached API and
     * app-info objects are cleared.
     */
    public static void exit() {
        LogUtil.dLine();
        LogUtil.d("exit() 무료캐스트듣기");
        LogUtil.dLine();
        try {
            ((NotificationManager) appContext.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(66927120);
        } catch (Exception e) {
            LogUtil.e("notification cancel exception = " + e);
        }

        try {
            ((NotificationManager) appContext.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(66431005);
        } catch (Exception e) {
            LogUtil.e("notification cancel exception = " + e);
        }

        try {
            ((NotificationManager) appContext.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(66923406);
        } catch (Exception e) {
            LogUtil.e("notification cancel exception = " + e);
        }
        try {
            ((NotificationManager) getAppContext().getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
        } catch (Exception e) {
            LogUtil.e("notification cancel exception = " + e);
        }
        //ExoPlayerService finish
        if (ExoPlayerService.getInstance() != null) {
            ExoPlayerService.getInstance().releaseMediaPlayer();
        }
        stopDownloadService(appContext);
        BusProvider.getInstance().post(new BusEvents.CommonFinishBusEvent());

        mainApiObject = null;

        AppInfoEnum.INSTANCE.setAppInfoObject(null);

        LogUtil.d("프로세스 아이디로 앱 종료.");
        // The exit runs on the main looper after 500 ms, so main-thread work already queued, such
        // as the bus finish event, gets a chance to run first. The taskStack log below runs before
        // the process ends.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    System.runFinalizersOnExit(true);
                    System.exit(0);
                } catch (Exception e) {
                    LogUtil.e("kill Process exception = " + e);
                }
            }
        }, 500);

        LogUtil.taskStack(appContext);
    }

    public static String getKukminTvScheduleUrl() {
        return kukminTvScheduleUrl;
    }

    public static void setKukminTvScheduleUrl(String kukminTvScheduleUrl) {
        AppApplication.kukminTvScheduleUrl = kukminTvScheduleUrl;
    }

    public static MainApiObject getMainApiObject() {
        return mainApiObject;
    }

    public static void setMainApiObject(MainApiObject mainApiObject) {
        AppApplication.mainApiObject = mainApiObject;
    }

    public static boolean isIsAutoScroll() {
        return isAutoScroll;
    }

    public static void setIsAutoScroll(boolean isAutoScroll) {
        AppApplication.isAutoScroll = isAutoScroll;
    }

    public static DownloadService getDownloadService() {
        return downloadService;
    }

    /**
     * Looks up a package under the fixed name used here. If it is installed, a dialog offers to
     * uninstall it; otherwise the intro alert is shown at once. Either way the intro alert ends up
     * shown.
     */
    public static void checkPrevPackageVersion(Context context) {
        LogUtil.d("getPackageName() = " + context.getPackageName());
        PackageManager pm = context.getPackageManager();
        boolean app_installed;
        try {
            pm.getPackageInfo("com.peltatec.androidapp.activity", PackageManager.GET_ACTIVITIES);
            app_installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            app_installed = false;
        }

        if (app_installed) {
            AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.Theme_AppCompat_Light_Dialog_MinWidth);
            builder.setTitle("확인");
            builder.setMessage("이전 버전의 어플이 설치되어 있습니다.\n메모리 최적화를 위해 이전 버전의 어플을 삭제 후 이용하세요.\n어플 삭제 페이지로 이동합니다.");
            builder.setPositiveButton("지금삭제", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    try {
                        Intent intent = new Intent(Intent.ACTION_DELETE, Uri.fromParts("package", "com.peltatec.androidapp.activity", null));
                        context.startActivity(intent);
                    } catch (Exception e) {
                        LogUtil.e(e);
                    }
                }
            });
            builder.setNegativeButton("나중에", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    // The intro alert is shown by the dismiss listener.
                }
            });
            // Create the AlertDialog object
            AlertDialog alert = builder.create();
            // Both buttons, and any other way the dialog closes, dismiss it, so this listener is
            // where the intro alert is shown after the uninstall prompt.
            alert.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    try {
                        LogUtil.i("dialog = " + dialog);
                        IntroAlertDialog.showIntroAlert(context);
                    } catch (Exception e) {
                        LogUtil.e(e);
                    }
                }
            });
            // Touches outside the dialog do not close it, so the user has to pick a button or use
            // back to reach the dismiss listener.
            alert.setCanceledOnTouchOutside(false);
            alert.show();
        } else {
            IntroAlertDialog.showIntroAlert(context);
        }
    }

    /**
     * Fire-and-forget like request for a cast. Only the success flag of the response is logged;
     * network failures are ignored, and exceptions while building the call are caught and logged.
     */
    public static void netCastGoodHIT(Context context, String contentId, String contentType) {
        try {
            RetrofitNetworkManager retrofitNetworkManager = RetrofitNetworkManager.getInstance(context.getString(R.string.api_app_base));
            Call<ResponseBody> call = retrofitNetworkManager.requestGetCastLike(contentId, contentType);

            call.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    LogUtil.d("netCastGoodHIT response.isSuccessful() = "+response.isSuccessful());
                }
                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {

                }
            });

        } catch (Exception e) {
            LogUtil.e(e.toString());
        }
    }

    /**
     * Reconciles download records marked completed with what actually exists in storage. Below
     * Android Q it checks file paths, and only when read-storage permission is granted. On Q and
     * later it looks the file up in MediaStore. Errors are logged and never thrown to the caller.
     */
    public static void downloadFileMatching() {
        LogUtil.d(" downloadFileMatching()");
        try {
            boolean downloadDBDel = false;

            if (!isScopedStorageMode()) {
                ArrayList<CastObject> castTArrayList = null;

                if (ContextCompat.checkSelfPermission(getAppContext(), Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                    castTArrayList = DownloadService.getAllDownloadCastArrayList(false);
                }

                if (castTArrayList != null) {
                    // Walks the list from last to first. Each completed record whose file is
                    // missing is marked uncompleted in the database, and downloadDBDel notes that
                    // at least one record changed.
                    for (int i = castTArrayList.size()-1; i>=0; i--) {
                        CastObject castObject = castTArrayList.get(i);
                        if (castObject.isDownloaCompleted()) {
                            File file = DownloadService.getCastFile(castObject);
                            if (!file.exists()) { // 파일 존재 하지 않는다.
                                LogUtil.d("downloadFileMatching 파일 존재 하지 않는다. 리스트에서 다운완료를 해제시킴 ");
                                try {
                                    AppDownloadDB.getInstance(getAppContext()).uUnCompletedDownCastT(castObject);
                                    downloadDBDel = true;
                                } catch (SQLiteException e) {
                                    LogUtil.e(e);
                                } catch (Exception ne) {
                                    LogUtil.e(ne);
                                }
                            }
                        }
                    }
                    // The list is fetched again with true only when a record was changed, so an
                    // unchanged database causes no second fetch.
                    if (downloadDBDel) {
                        DownloadService.getAllDownloadCastArrayList(true);
                    }
                }
            } else {
                ArrayList<CastObject> castTArrayList = DownloadService.getAllDownloadCastArrayList(false);
                if (castTArrayList != null) {
                    for (int i = castTArrayList.size()-1; i>=0; i--) {
                        CastObject castObject = castTArrayList.get(i);
                        LogUtil.d(" c.isDownloaCompleted() = " + castObject.isDownloaCompleted());
                        if (castObject.isDownloaCompleted()) {
                            String filePathName = DownloadService.getCastFileName(castObject);
                            Uri mediaStoreUri = null;
                            // Content type "V", compared case-insensitively, is looked up as
                            // video; every other type is looked up as audio.
                            if (castObject.getContentType().equalsIgnoreCase("V")) {
                                // 비디오
                                mediaStoreUri = ScopedStorageUtil.getInstance(getAppContext()).getMediaStoreFileUri(ScopedStorageUtil.MEDIASTOREFILETYPE_VIDEO, filePathName);
                            } else {
                                // 오디오
                                mediaStoreUri = ScopedStorageUtil.getInstance(getAppContext()).getMediaStoreFileUri(ScopedStorageUtil.MEDIASTOREFILETYPE_AUDIO, filePathName);
                            }
                            if (mediaStoreUri == null) {   //  file 이 존재 하지 않는다.
                                // Without a MediaStore entry, a record whose file still exists at
                                // its path under legacy external storage is marked uncompleted.
                                // Any other missing entry is written back through iDownCastT with
                                // "D".
                                if (isExternalStorageLegacy() && DownloadService.getCastFile(castObject).exists()) { // 다운로드를 내부저장소에 다운받았을때 처리
                                    try {
                                        AppDownloadDB.getInstance(getAppContext(), isScopedStorageMode(),false).uUnCompletedDownCastT(castObject);
                                        downloadDBDel = true;
                                    } catch (SQLiteException e) {
                                        LogUtil.e(e);
                                    } catch (Exception ne) {
                                        LogUtil.e(ne);
                                    }
                                } else {

                                    try {
                                        AppDownloadDB.getInstance(getAppContext(), isScopedStorageMode(),false).iDownCastT("D", castObject);
                                        downloadDBDel = true;
                                    } catch (SQLiteException e) {
                                        LogUtil.e(e);
                                    } catch (Exception ne) {
                                        LogUtil.e(ne);
                                    }
                                }
                            }
                        }
                    }
                    if (downloadDBDel) {
                        DownloadService.getAllDownloadCastArrayList(true);
                    }
                }
            }

        } catch (SQLiteException e) {
            LogUtil.e(e);
        } catch (Exception ne) {
            LogUtil.e(ne);
        }

    }

    /**
     * 배너 클릭 클립로그
     * @param context
     * @param bannerObject
     */
    public static void bannerClickAction(Context context, BannerObject bannerObject) {
        try {
            NetClickLog.netBannerClickLog(bannerObject.getBannerId());

            NetworkInfo.State netState = AndroidUtil.getNetworkState(context);
            if (netState != NetworkInfo.State.UNKNOWN) {
                if (bannerObject.getBannerLinkUrl() != null) {
                    String packageName = null;
                    String bannerLinkUrl = bannerObject.getBannerLinkUrl();
                    int indexNum = bannerLinkUrl.indexOf("id=");

                    packageName = bannerLinkUrl.substring(indexNum+3);

                    PackageManager packageManager = context.getPackageManager();
                    Intent launchIntent = packageManager.getLaunchIntentForPackage(packageName);

                    // If no launchable app has that package name, the full trimmed link opens in a
                    // browser; otherwise the installed app is launched directly.
                    if (launchIntent == null) {
                        String urlLink = bannerObject.getBannerLinkUrl().trim();
                        CommonUtil.callBrowser(context, urlLink);
                    } else {
                        context.startActivity(launchIntent);
                    }
                }
            } else {
                Toast toast = Toast.makeText(context, context.getString(R.string.network_unknown), Toast.LENGTH_SHORT);
                toast.show();
            }
        } catch (Exception e) {
            LogUtil.e(e);
        }
    }

    public static void callPlayerIntent(Context context, String url) {
        try{
            Intent intent = new Intent(Intent.ACTION_VIEW);

            intent.setDataAndType(Uri.parse(url), "video/*");

            if (isInstallApp(context, "com.mxtech.videoplayer.ad")) {
                intent.setPackage("com.mxtech.videoplayer.ad");   /*맥스 플레이어만 사용하도록 강제 할때*/
                context.startActivity(intent);
            } else if (isInstallApp(context, "org.videolan.vlc")) {
                intent.setPackage("org.videolan.vlc");
                context.startActivity(intent);
            } else if (isInstallApp(context, "com.appgament.audio.videoplayer")) {
                intent.setPackage("com.appgament.audio.videoplayer");
                context.startActivity(intent);
            } else {
                intent = Intent.createChooser(intent, "플레이어 선택");
                context.startActivity(intent);
            }
        }catch (Exception e){
            if (BuildConfig.LOGING) {
                LogUtil.e(e);
            }
        }
    }

    /**
     * 패키지명으로 설치된 앱 찾기
     * @param context
     * @param packageName
     * @return
     */
    private static boolean isInstallApp(Context context, String packageName) {
        // Presence is judged by a launch intent, so an installed package without a launcher
        // activity counts as not installed.
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        if (intent == null) {
            //설치안됨
            return false;
        } else {
            return true;
        }
    }

    /**
     * 키 해시 가져오기
     * @param context
     * @return
     */
    public static String getKeyHash(final Context context) {
        // Returns the Base64 (no line wrap) SHA digest of the first signature for which a SHA
        // digest can be created. Returns null when package info cannot be read or no signature can
        // be hashed.
        PackageInfo packageInfo = Utility.getPackageInfo(context, PackageManager.GET_SIGNATURES);
        if (packageInfo == null)
            return null;

        for (Signature signature : packageInfo.signatures) {
            try {
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                return Base64.encodeToString(md.digest(), Base64.NO_WRAP);
            } catch (NoSuchAlgorithmException e) {
                LogUtil.d("Unable to get MessageDigest. signature=" + signature);
            }
        }
        return null;
    }

    /**
     * 스코프드 스트리지 모드 확인
     */
    public static boolean isScopedStorageMode() {
        // True on API 29 (Android Q) and above.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;

    }

    /**
     * 레거시 else 스코프드 스트리지 모드
     */
    @TargetApi(Build.VERSION_CODES.Q)
    public static boolean isExternalStorageLegacy() {
        // Below Q this is always false. The guard also ensures
        // Environment.isExternalStorageLegacy, which needs Q as @TargetApi notes, is only called
        // where it exists.
        if (isScopedStorageMode()) {
            return Environment.isExternalStorageLegacy();
        } else return false;
    }

    /**
     * 구글 광고 ID 입력 받기.
     * @param context
     * @return
     */
    public static String getGoogleAID(Context context) {
        // When no id is cached, a background lookup starts and the current value, still empty, is
        // returned at once. Later calls return the id once onPostExecute has stored it.
        if (TextUtils.isEmpty(googleAID)) {
            googleADIDBackground(context);
        }

        return googleAID;
    }

    /**
     * 구글 광고 아이디 값 가져오기
     */
    private static void googleADIDBackground(Context context) {
        // Runs on the thread pool. If ad tracking is limited, a stored or newly created UUID is
        // returned. Otherwise the advertising id is returned when it is non-empty. Any other case
        // falls through to the stored or new UUID at the end.
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                AdvertisingIdClient.Info adInfo = null;
                String advertId = null;
                try {
                    try {
                        adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);

                        if (adInfo.isLimitAdTrackingEnabled()) { // 수집 거부  UUID 로 대체
                            String uuid = StringUtils.getAppPreferences(context, "UUID");

                            // A UUID is generated only once and kept in preferences, so later runs
                            // with tracking limited return the same value.
                            if(TextUtils.isEmpty(uuid)) {
                                uuid = UUID.randomUUID().toString();

                                StringUtils.setAppPreferences(context,"UUID",uuid);

                            }
                            return uuid;
                        }
                    } catch (GooglePlayServicesNotAvailableException e) {
                        e.printStackTrace();
                    } catch (GooglePlayServicesRepairableException e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // If getAdvertisingIdInfo threw above, adInfo is still null here. The
                    // exception from getId() is caught in this block, and with no id the stored
                    // UUID after the outer try is used.
                    try{
                        advertId = adInfo.getId();
                        String oldAdvertId = StringUtils.getAppPreferences(context, "SP_GOOGLEAID");
                        if(TextUtils.isEmpty(oldAdvertId)) {
                            oldAdvertId = "";
                        }
                        LogUtil.d("oldAdvertId = " + oldAdvertId);
                        // oldAdvertId 이 다르면 서버통신
                        if(!oldAdvertId.equalsIgnoreCase(advertId)) {
                            // oldAdvertId 기존 광고 ID가 다를 때만 통신한다. ID 변경된 경우
                            final String newAdvertId = advertId;
                            FirebaseInstanceId.getInstance().getInstanceId()
                                    .addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
                                        @Override
                                        public void onComplete(@NonNull Task<InstanceIdResult> task) {
                                            if (!task.isSuccessful()) {
                                                LogUtil.d("getInstanceId failed" + task.getException());
                                                return;
                                            }

                                            // Get new Instance ID token
                                            String token = task.getResult().getToken();
                                            // The current instance token is sent to the server
                                            // through the messaging service helper.
                                            MyFirebaseMessagingService.sendRegistrationToServer(context, token);
                                            // The new ID is stored only after the instance ID task
                                            // succeeds, so a failed task is retried on a later run.
                                            StringUtils.setAppPreferences(context, "SP_GOOGLEAID", newAdvertId);
                                        }
                                    });
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }

                    if (!TextUtils.isEmpty(advertId)) return advertId;
                } catch (Exception e) {
                    // 예외 처리 중 오류가 나면 UUID 로 대체
                }

                // Fallback when tracking is limited was not the case and no id was obtained. It
                // reuses the UUID stored under the same key as the limited-tracking branch, so
                // both paths return one stable id.
                advertId = StringUtils.getAppPreferences(context, "UUID");
                if(TextUtils.isEmpty(advertId)) {
                    advertId = UUID.randomUUID().toString();
                    StringUtils.setAppPreferences(context,"UUID",advertId);
                }
                return advertId;
            }

            @Override
            protected void onPostExecute(String advertId) {
                LogUtil.d("advertId = " + advertId);

                // Runs on the main thread, so googleAID is written there and read by later
                // getGoogleAID calls.
                googleAID = advertId;
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, null, null, null);
    }

    /**
     * Returns true only when Play services report SUCCESS. Otherwise a resolution dialog is shown
     * for a user-resolvable error, or the activity is finished for an unsupported device, and
     * false is returned in both cases.
     */
    public boolean checkPlayServices(Activity activity) {
        GoogleApiAvailability googleAPI = GoogleApiAvailability.getInstance();
        int result = googleAPI.isGooglePlayServicesAvailable(this);
        if (result != ConnectionResult.SUCCESS) {
            if(googleAPI.isUserResolvableError(result)) {
                googleAPI.getErrorDialog(activity, result, PLAY_SERVICES_RESOLUTION_REQUEST).show();
            } else {
                LogUtil.i("This device is not supported.");
                activity.finish();
            }
            return false;
        }
        return true;
    }
}
