/*
 * Runs the startup sequence before the main screen. It asks for privacy consent, requests storage
 * and phone permissions with an optional file-to-DB sync, makes a one-time
 * device-ID-to-advertising-ID report, then calls the app info API and the main API, and ends by
 * showing the intro alert or opening MainActivity, online or offline. Each step writes its number
 * into currentProcessOrder and sets isAutoMainMove, and a one-second Timer watches that number to
 * force the move to the main screen when progress stalls. Network callbacks chain the steps
 * together, and onDestroy disposes pending requests, cancels the timer and dismisses the sync
 * dialog. Below Lollipop it also updates the security provider, and retries after the Play
 * services error dialog.
 */
package com.peltatec.androidapp.activity;

import android.Manifest;
import android.accounts.NetworkErrorException;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import com.app.integration.app.info.AppInfoEnum;
import com.app.integration.app.info.AppInfoObject;
import com.app.integration.app.info.IntroAlertDialog;
import com.free.cast.listen.one.object.CastObject;
import com.peltatec.androidapp.BuildConfig;
import com.peltatec.androidapp.R;
import com.peltatec.androidapp.net.log.NetClickLog;
import com.peltatec.androidapp.network.RetrofitNetworkManager;
import com.peltatec.androidapp.object.MainApiObject;
import com.peltatec.androidapp.service.DownloadService;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.security.ProviderInstaller;
import com.gun0912.tedpermission.PermissionListener;
import com.gun0912.tedpermission.TedPermission;
import com.mocoplex.adlib.AdlibActivity;
import com.mocoplex.adlib.AdlibConfig;
import com.elrotec.android.util.AndroidUtil;
import com.elrotec.android.util.DialogUtils;
import com.elrotec.android.util.LogUtil;
import com.elrotec.android.util.StringUtils;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.subscribers.ResourceSubscriber;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class IntroActivity extends AdlibActivity implements ProviderInstaller.ProviderInstallListener {

    public static final String PREFERENCE_KEY_VERSION_SYNCHRONIZATION_DB = "PREFERENCE_KEY_VERSION_SYNCHRONIZATION_DB";
    public static final String PREFERENCE_KEY_VERSION_SYNCHRONIZATION_SCOPEDSTORAGE = "PREFERENCE_KEY_VERSION_SYNCHRONIZATION_SCOPEDSTORAGE";
    public static final String PREFERENCE_KEY_VERSION_UPGRADE_MP3_FILE_RENAME = "PREFERENCE_KEY_VERSION_UPGRADE_MP3_FILE_RENAME";

    /**
     * Holds the app info and main API subscriptions so onDestroy can cancel them together.
     * Disposing it stops their callbacks from driving a finished activity.
     */
    private CompositeDisposable compositeDisposable = new CompositeDisposable();

    /**
     * Created at most once, in onPermissionGranted, and only when more than 50 downloaded files
     * exist. onDestroy reads its pdialog field.
     */
    private SynchronizationFileToDBTask syncTask;

    /**
     * Request code used for the Google Play services error dialog
     */
    private static final int ERROR_DIALOG_REQUEST_CODE = 1;

    /**
     * Whether an automatic retry should be attempted.
     */
    private boolean retryProviderInstall;

    /**
     * Startup step number: 1 permissions, 2 advertising ID report, 3 app info, 4 main API, 5 intro
     * alert. The watchdog timer treats a value that does not change as a stall.
     */
    private int currentProcessOrder = 0;
    /**
     * The step number seen on the timer's previous tick. Only the timer task reads and writes it.
     */
    private int oldProcessOrder = 0;
    /**
     * Counts consecutive one-second ticks without a step change. It reaches 29 after about 30
     * seconds.
     */
    private int autoTimeCount = 0;
    /**
     * Set to false whenever the screen waits on the user: the privacy dialog, the permission
     * prompt, the offline dialog, the main API error dialog and the intro alert. This pauses the
     * watchdog so it cannot jump past the user.
     */
    private boolean isAutoMainMove = true;

    private Timer autoMainMoveTimer;

    /**
     * Binds two ad network names to their view class paths, then sets the ad key from resources.
     */
    protected void initAds() {

        AdlibConfig.getInstance().bindPlatform("ADAM",  // 애드람에서 제공된, 사용하시는 플랫폼의 네트워크 이름 (대소문자 구분 입력)
                "test.adlib.project.ads.SubAdlibAdViewAdam");   // 전달받은 파일 패키지 경로와 일치하도록 입력
        AdlibConfig.getInstance().bindPlatform("TAD",  // 애드람에서 제공된, 사용하시는 플랫폼의 네트워크 이름 (대소문자 구분 입력)
                "test.adlib.project.ads.SubAdlibAdViewTAD");   // 전달받은 파일 패키지 경로와 일치하도록 입력

        setAdlibKey(getString(R.string.adlib_key));
    }

    @Override
    protected void onStart() {
        // Requested before the startup flow needs it. netReqDeviceIDToAdID polls
        // AppApplication.googleAID until it is non-empty.
        AppApplication.getGoogleAID(this);
        super.onStart();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        LogUtil.d("IntroActivity onCreate()");
        try {
            // The provider update runs asynchronously, and its result arrives in
            // onProviderInstalled or onProviderInstallFailed.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                // Update the security provider when the activity is created.
                ProviderInstaller.installIfNeededAsync(this, this);
            }

            setContentView(R.layout.activity_intro);

            initAds();

            // Runs every second on the Timer's own thread, not the main thread. A changed step
            // resets the count. Each unchanged tick adds one, and on the 29th unchanged tick
            // (about 30 s) onClickFreeListen is posted to the main thread, where its dialog can be
            // shown. That call repeats every tick until the timer is cancelled. While
            // isAutoMainMove is false the count is neither advanced nor reset.
            TimerTask adTask = new TimerTask() {
                @Override
                public void run() {
                    if (isAutoMainMove) {
                        if (oldProcessOrder == currentProcessOrder) {
                            autoTimeCount++;
                            if (autoTimeCount >= 29) { // 30초 중지되면 이동.
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        onClickFreeListen();
                                    }
                                });
                            }
                        } else {
                            autoTimeCount = 0;
                        }
                        oldProcessOrder = currentProcessOrder;
                    }
                }
            };

            // Cancels any earlier timer so that at most one watchdog ticks at a time.
            if (autoMainMoveTimer != null) {
                autoMainMoveTimer.cancel();
                autoMainMoveTimer = null;
            }
            autoMainMoveTimer = new Timer();
            // The first tick fires after one second, and later ticks fire every second.
            autoMainMoveTimer.schedule(adTask, 1000, 1000);

            // Only a stored "Y", in any case, skips the consent dialog. A missing or other value
            // shows it.
            String chk = StringUtils.getAppPreferences(this, "SharedPreferences_key_Privacy_YN");
            if (!TextUtils.isEmpty(chk) && chk.equalsIgnoreCase("Y")) {
                // 권한 체크 및 재생목록 동기화 처리.
                startAction();
            } else {
                // 개인정보 처리방침 동의 다이얼로그 표시.
                privacy();
            }
        } catch (Exception e) {
            // Any failure while setting up the screen closes the intro instead of leaving a
            // half-built screen.
            LogUtil.e(e);
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (!compositeDisposable.isDisposed()) {
            compositeDisposable.dispose();
        }

        // Stops the watchdog so it cannot post onClickFreeListen to a destroyed activity.
        if (autoMainMoveTimer != null) {
            autoMainMoveTimer.cancel();
            autoMainMoveTimer = null;
        }

        // The file sync task may still run; its dialog must not outlive this screen.
        if (syncTask != null && syncTask.pdialog.isShowing()) {
            syncTask.pdialog.dismiss();
        }
    }

    @Override
    public void onBackPressed() {
        // Back does not simply close this screen; it hands off to AppApplication.exit.
        AppApplication.exit();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LogUtil.d("requestCode = " + requestCode + ", resultCode = " + resultCode + ", intent = " + data);
        LogUtil.intent(data);

        // The Play services error dialog returns here. Only a flag is set, and onPostResume
        // performs the retry once the activity has resumed.
        if (requestCode == ERROR_DIALOG_REQUEST_CODE) {
            retryProviderInstall = true;
        }
    }

    /**
     * Moves to the main screen. It is reached from the watchdog, from netReqMain's fallbacks, and
     * from its own retry button.
     */
    private void onClickFreeListen() {
        // 인터넷 상태 체크
        NetworkInfo.State state = AndroidUtil.getNetworkState(IntroActivity.this);
        // 모바일 상태가 unknown 상태일 경우 인터넷연결 다이얼로그 띄움.
        if (state != NetworkInfo.State.UNKNOWN) {
            NetClickLog.netMainClickLog();
            Intent intent = new Intent(IntroActivity.this, MainActivity.class);
            // CLEAR_TOP with SINGLE_TOP reuses a MainActivity that is already in the task instead
            // of stacking a second one.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);
            finish();
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(IntroActivity.this, R.style.Theme_AppCompat_Light_Dialog_MinWidth);
            builder.setMessage("네트워크가 연결되지 않았습니다.\n연결 상태를 확인해 주세요.");
            builder.setPositiveButton("새로고침", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    onClickFreeListen();
                }
            });
            builder.setNegativeButton("닫기", null);
            builder.setCancelable(false);
            builder.show();
        }
    }

    // 기기 아이디를 구글 id로 변경 1회 실행.
    private void netReqDeviceIDToAdID() {
        isAutoMainMove = true;
        // Step 2. It also turns the watchdog back on after startAction turned it off.
        currentProcessOrder = 2;

        try {
            // On API 29 and above the exception is thrown on purpose, so the catch below skips
            // this step and goes to netReqAppInfo.
            if (Build.VERSION.SDK_INT >= 29) { // AndroidQ 이상일 경우 빠져나감.
                throw new NetworkErrorException("Android Version Check");
            }

            // Polls every 200 ms until the advertising ID is available. Each poll sets the same
            // step number 2, so the watchdog keeps counting and moves on after about 30 seconds if
            // the ID never arrives.
            if (TextUtils.isEmpty(AppApplication.googleAID)) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        netReqDeviceIDToAdID();
                    }
                }, 200);
            } else {
                String deviceidToAdidYN = StringUtils.getAppPreferences(this, "SP_DEVICEID_TO_GOOGLEAID_YN");
                LogUtil.d("netReqDeviceIDToAdID = " + deviceidToAdidYN);
                // A stored "Y" means the report was already sent on an earlier run, so the request
                // is skipped.
                if (!TextUtils.isEmpty(deviceidToAdidYN) && deviceidToAdidYN.equalsIgnoreCase("Y")) {
                    netReqAppInfo();
                } else {
                    // 인터넷 상태 체크
                    NetworkInfo.State state = AndroidUtil.getNetworkState(IntroActivity.this);
                    // 모바일 상태가 unknown 상태일 경우 예외 처리.
                    if (state == NetworkInfo.State.UNKNOWN) {
                        // When offline, this throw leads through the catch to netReqAppInfo, which
                        // then shows the offline dialog.
                        throw new NetworkErrorException("네트워크 연결 안됨");
                    } else {
                        Call<ResponseBody> call = RetrofitNetworkManager.getInstance(getString(R.string.api_app_base))
                                .requestGetDeviceidToAdid(AndroidUtil.getDeviceId(this), AppApplication.getGoogleAID(this));
                        call.enqueue(new Callback<ResponseBody>() {
                            @Override
                            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                                LogUtil.d("requestGetDeviceidToAdid response.isSuccessful() = " + response.isSuccessful());
                                try {
                                    // Any HTTP response, successful or not, marks the report as
                                    // done, so it is not sent again on later launches.
                                    StringUtils.setAppPreferences(IntroActivity.this, "SP_DEVICEID_TO_GOOGLEAID_YN", "Y");
                                    // UV 로그 전송.
                                    NetClickLog.netUVLog(IntroActivity.this);
                                } catch (Exception e) {
                                    LogUtil.e(e);
                                } finally {
                                    // The finally block keeps the startup flow moving even when
                                    // saving the flag or sending the log throws.
                                    netReqAppInfo();
                                }
                            }

                            @Override
                            public void onFailure(Call<ResponseBody> call, Throwable t) {
                                // After a network failure the flag stays unset, so the report is
                                // tried again on the next launch, while this run continues.
                                netReqAppInfo();
                            }
                        });
                    }
                }
            }
        } catch (Exception e) {
            LogUtil.e(e);
            // 예외 발생 시 앱 정보 조회로 진행
            netReqAppInfo();
        }
    }

    // 서버에서 앱 정보 조회
    private void netReqAppInfo() {
        isAutoMainMove = true;
        // Step 3.
        currentProcessOrder = 3;
        NetworkInfo.State state = AndroidUtil.getNetworkState(IntroActivity.this);
        if (state != NetworkInfo.State.UNKNOWN) {
            // Sends the version code, the package name and the store name "GOOGLE".
            compositeDisposable.add(RetrofitNetworkManager.getInstance(getString(R.string.api_app_base))
                    .requestGetAppInfo(AndroidUtil.getPackageVersionCode(this), getPackageName(), "GOOGLE")
                    .subscribeWith(new ResourceSubscriber<AppInfoObject>() {
                        @Override
                        public void onNext(@NonNull AppInfoObject obj) {
                            LogUtil.d("onNext obj = " + obj.toString());
                            // A result of 0 stores the app info globally for later steps. Any
                            // other result is passed to onError, which still continues to
                            // netReqMain, so a bad app info response never blocks startup.
                            if (obj.getResult() == 0) {
                                AppInfoEnum.INSTANCE.setAppInfoObject(obj);
                                LogUtil.d("appInfo.toString = " + AppInfoEnum.INSTANCE.toString());
                                // When inspectYn is "Y", netReqMain and the intro alert are both
                                // skipped and MainActivity opens directly.
                                if (!TextUtils.isEmpty(obj.getInspectYn()) && obj.getInspectYn().equalsIgnoreCase("Y")) {
                                    // 심사중이면 인트로에서 바로 메인엑티비티로 이동
                                    Intent retIntent = new Intent(IntroActivity.this, MainActivity.class);
                                    retIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                    startActivity(retIntent);
                                    finish();
                                } else {
                                    netReqMain();
                                }
                            } else {
                                onError(new Throwable("NullPointException"));
                            }
                        }

                        @Override
                        public void onError(@NonNull Throwable e) {
                            if (BuildConfig.LOGING) {
                                LogUtil.e(e.toString());
                            }
                            netReqMain();
                        }

                        @Override
                        public void onComplete() {

                        }
                    }));
        } else {
            // With no connection, the watchdog is paused and the user's confirmation opens
            // MainActivity in offline mode instead of making more requests.
            isAutoMainMove = false;
            DialogUtils.showDialog(this, "알림", getString(R.string.network_error_gomain), "확인", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    IntroActivity.this.goOffOlineMyCastActivity();
                }
            });
        }
    }

    // 메인 api 요청 처리
    public void netReqMain() {
        isAutoMainMove = true;
        // Step 4.
        currentProcessOrder = 4;
        try {
            compositeDisposable.add(RetrofitNetworkManager.getInstance(getString(R.string.api_app_base))
                    .requestGetMain()
                    .subscribeWith(new ResourceSubscriber<MainApiObject>() {
                        @Override
                        public void onNext(@NonNull MainApiObject obj) {
                            try {
                                LogUtil.d("object = " + obj.toString());
                                // The main API result is stored on the application before either
                                // path below, so MainActivity can read it.
                                AppApplication.setMainApiObject(obj);
                                // When step 3 stored app info, the intro alert is shown as step 5
                                // with the watchdog off, and moving on from there belongs to
                                // IntroAlertDialog. Without app info, MainActivity opens directly.
                                if (AppInfoEnum.INSTANCE.getAppInfoObject() != null) {
                                    isAutoMainMove = false;
                                    currentProcessOrder = 5;
                                    IntroAlertDialog.showIntroAlert(IntroActivity.this);
                                } else {
                                    onClickFreeListen();
                                }
                            } catch (Exception e) {
                                LogUtil.e(e);
                                onClickFreeListen();
                            }
                        }

                        @Override
                        public void onError(@NonNull Throwable e) {
                            if (BuildConfig.LOGING) {
                                LogUtil.e(e.toString());
                            }
                            // When the main API fails, nothing falls back to the main screen: the
                            // watchdog is paused and confirming the dialog closes the intro.
                            isAutoMainMove = false;
                            DialogUtils.showDialog(IntroActivity.this, "알림", getString(R.string.network_error_system), "확인", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    finish();
                                }
                            });
                        }

                        @Override
                        public void onComplete() {

                        }
                    })
            );
        } catch (Exception e) {
            // Covers failures while building the request itself, which opens the main screen
            // directly.
            LogUtil.e(e);
            onClickFreeListen();
        }
    }

    // 오프라인 모드로 실행
    private void goOffOlineMyCastActivity() {
        LogUtil.d("오프라인 모드로 실행...");
        Intent retIntent = new Intent(IntroActivity.this, MainActivity.class);
        retIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // Tells MainActivity to run in offline mode.
        retIntent.putExtra("INTENT_EXTRA_KEY_OFF_LINE_MODE", true);
        startActivity(retIntent);
        finish();
    }

    private void startAction() {
        // Step 1. The watchdog stays paused while the system permission prompt may be on screen.
        isAutoMainMove = false;
        currentProcessOrder = 1;
        PermissionListener permissionlistener = new PermissionListener() {
            @Override
            public void onPermissionGranted() {
                try {
                    isAutoMainMove = true;
                    ArrayList<CastObject> arrayList = null;
                    // Downloaded files are listed only when read access to storage is granted;
                    // otherwise arrayList stays null and the inline matching branch runs.
                    if (ContextCompat.checkSelfPermission(AppApplication.getAppContext(), Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                        arrayList = DownloadService.getAllDownloadCastArrayList(true);
                    }

                    // 다운로드 파일이 50 개 초과인 경우 동기화.
                    if (arrayList != null && arrayList.size() > 50) {
                        // The null check keeps a second grant callback from starting another sync
                        // task.
                        if (syncTask == null) {
                            syncTask = new SynchronizationFileToDBTask(IntroActivity.this);
                            // Runs on the shared thread pool. The three null arguments are ignored
                            // by doInBackground.
                            syncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, null, null, null);
                        }
                    } else {
                        AppApplication.downloadFileMatching();
                    }
                } catch (Exception e) {
                    LogUtil.e(e);
                } finally {
                    // Step 2 starts whatever happened above, and it does not wait for the sync
                    // task to finish.
                    netReqDeviceIDToAdID(); // 기기 아이디를 구글 id로 변경 1회 실행.
                }
            }

            @Override
            public void onPermissionDenied(ArrayList<String> deniedPermissions) {
                // Denial skips the advertising ID report and goes straight to step 3, which turns
                // the watchdog back on.
                netReqAppInfo(); // 앱 정보 조회.
            }
        };

        TedPermission.with(this)
                .setPermissionListener(permissionlistener)
                .setDeniedTitle(R.string.app_name)
                .setDeniedCloseButtonText(R.string.label_permission_cancel)
                .setGotoSettingButtonText(R.string.label_permission_confirm)
                .setDeniedMessage(R.string.string_permissions_storage_phone_text)
                .setPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE)
                .check();
    }

    /**
     * 개인정보 처리방침 & 약관 다이얼로그 open
     */
    private void privacy() {
        // Pauses the watchdog while consent is pending. startAction keeps it paused after consent.
        isAutoMainMove = false;

        final Dialog myDialog = new Dialog(this);
        myDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        myDialog.setContentView(R.layout.dialog_privacy);

        myDialog.setCancelable(false); // 뒤로가기 버튼 클릭 방지

        LinearLayout checkboxLayout = (LinearLayout) myDialog.findViewById(R.id.layout_checkbox);
        final CheckBox checkboxPrivacy = (CheckBox) myDialog.findViewById(R.id.checkbox_privacy);
        Button btnWebMove = (Button) myDialog.findViewById(R.id.btn_privacy_web_go);
        Button btnOK = (Button) myDialog.findViewById(R.id.btn_privacy_ok);

        // Tapping anywhere in the row toggles the checkbox, not only the box itself.
        checkboxLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkboxPrivacy.isChecked()) {
                    checkboxPrivacy.setChecked(false);
                } else {
                    checkboxPrivacy.setChecked(true);
                }
            }
        });

        btnWebMove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(IntroActivity.this, PrivacyPolicyWebActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);
            }
        });

        btnOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Consent is saved before startAction runs, so later launches skip this dialog.
                // Without the check only a toast appears and the dialog stays open.
                if (checkboxPrivacy.isChecked()) {
                    StringUtils.setAppPreferences(IntroActivity.this, "SharedPreferences_key_Privacy_YN", "Y");
                    startAction();
                    myDialog.dismiss();
                } else {
                    Toast.makeText(IntroActivity.this, getString(R.string.string_privacy_toast), Toast.LENGTH_SHORT).show();
                }
            }
        });


        myDialog.show();

        // The dialog cannot be cancelled, so back presses reach this listener instead, which
        // closes the intro as well as the dialog.
        myDialog.setOnKeyListener(new Dialog.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                switch (keyCode) {
                    case KeyEvent.KEYCODE_BACK: {
                        finish();
                        dialog.cancel();
                        return true;
                    }
                }
                return false;
            }
        });
    }

    /**
     * This method is only called if the provider is successfully updated (or is already up-to-date).
     */
    @Override
    public void onProviderInstalled() {
        LogUtil.e("onProviderInstalled!!!");
    }

    /**
     * This method is only called if the provider could not be updated after attempting to install
     * it.
     */
    @Override
    public void onProviderInstallFailed(int errorCode, Intent intent) {
        // A user-resolvable error shows the Play services dialog with ERROR_DIALOG_REQUEST_CODE,
        // and its result leads to a retry through onActivityResult and onPostResume. Cancelling
        // that dialog, or an error the user cannot resolve, only logs the failure.
        GoogleApiAvailability availability = GoogleApiAvailability.getInstance();
        if (availability.isUserResolvableError(errorCode)) {
            // Recoverable error. Show a dialog prompting the user to
            // install/update/enable Google Play services.
            availability.showErrorDialogFragment(this, errorCode, ERROR_DIALOG_REQUEST_CODE, new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    // The user chose not to take the recovery action
                    onProviderInstallerNotAvailable();
                }
            });
        } else {
            onProviderInstallerNotAvailable();
        }
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        // The flag is cleared after a single use, so one error dialog leads to one retry.
        if (retryProviderInstall) {
            // Retry provider installation.
            ProviderInstaller.installIfNeededAsync(this, this);
        }
        retryProviderInstall = false;
    }

    private void onProviderInstallerNotAvailable() {
        // This is reached if the provider cannot be updated for some reason. App should consider
        // all HTTP communication to be vulnerable, and take appropriate action.
        LogUtil.e("onProviderInstallerNotAvailable!!!");
    }

    /**
     * 파일동기화 task
     */
    static class SynchronizationFileToDBTask extends AsyncTask<String, Integer, Boolean> {
        /**
         * A weak reference lets the task run on without keeping a destroyed intro screen in
         * memory.
         */
        private WeakReference<IntroActivity> weakReferenceActivity;
        /**
         * Package-private so the enclosing activity's onDestroy can dismiss it.
         */
        ProgressDialog pdialog;

        private SynchronizationFileToDBTask(IntroActivity context) {
            weakReferenceActivity = new WeakReference<>(context);
        }

        @Override
        protected void onPreExecute() {
            IntroActivity activity = weakReferenceActivity.get();
            // Built and shown on the main thread before the background work starts. It cannot be
            // cancelled, so it stays up until onPostExecute or onDestroy.
            pdialog = new ProgressDialog(activity);
            pdialog.setCancelable(false);
            pdialog.setMessage("파일 정리 중입니다.\n잠시만 기다려주세요.");
            pdialog.show();
        }

        @Override
        protected Boolean doInBackground(String... strings) {
            try {
                IntroActivity activity = weakReferenceActivity.get();
                LogUtil.d("파일동기화 태스크 백그라운드 시작.. activity = " + activity);
                // When the activity has already been collected, matching is skipped. The task
                // returns true in every case, and the result is not used.
                if (activity != null) {
                    AppApplication.downloadFileMatching();
                }
            } catch (Throwable e) {
                LogUtil.e(e);
            }
            return true;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            // Only the dialog is closed, unless the intro's onDestroy closed it already. The
            // startup flow has already moved on without waiting for this task.
            pdialog.dismiss();
        }
    }
}
