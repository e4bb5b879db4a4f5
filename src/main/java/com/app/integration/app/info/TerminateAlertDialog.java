/*
 * Runs the back-key exit flow. showTerminateAlert checks the app info in AppInfoEnum.INSTANCE and
 * a value kept in a private SharedPreferences file, then either shows an end-of-service dialog or
 * applies a press-twice-to-exit rule. The static isFinishKey flag carries state between calls: the
 * first press sets it and shows a toast, the next press exits, and initFinishKey clears it.
 * showAlertDialog stores the DateUtil.getDate() value before building its dialog, which is what
 * limits repeats when getEndViewCnt() is "Y". finishExit asks the ad manager for a full
 * interstitial and exits once its handler reports failure or closing, or exits at once when there
 * is no ad manager.
 */
package com.app.integration.app.info;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.R;
import androidx.appcompat.app.AlertDialog;

import com.peltatec.androidapp.activity.AppApplication;
import com.peltatec.androidapp.activity.IntroActivity;
import com.peltatec.androidapp.net.log.NetClickLog;
import com.mocoplex.adlib.AdlibManager;
import com.elrotec.android.util.AndroidUtil;
import com.elrotec.android.util.CommonUtil;
import com.elrotec.android.util.DateUtil;
import com.elrotec.android.util.LogUtil;

/**
 * 종료되는 앱 팝업
 *
 */
public class TerminateAlertDialog {

    /**
     * 종료 팝업 날짜 저장 SharedPreferences
     */
    private static final String PREFERENCE_NAME_TERMINATE = "PREFERENCE_NAME_TERMINATE";
    /**
     * Key under which showAlertDialog stores the DateUtil.getDate() value; showTerminateAlert
     * reads it back with an empty-string default when nothing has been stored yet.
     */
    private static final String PREFERENCE_KEY_TERMINATE_ALERT_DATE = "PREFERENCE_KEY_TERMINATE_ALERT_DATE";

    /**
     * Back Key 처리
     */
    private static boolean isFinishKey = false;

    private static Activity activity;

    /**
     * Becomes true once the user confirms the dialog that has no end URL; later showAlertDialog
     * calls then skip that dialog and use the two-press rule. Being static, it lasts for the
     * process, and initFinishKey does not reset it.
     */
    private static boolean endUrlPopup = false;

    /**
     * Resets the two-press state, so the next back press only shows the toast again instead of
     * exiting.
     */
    public static void initFinishKey() {
        isFinishKey = false;
    }

    /**
     * Returns true only when the toast was shown and the caller should consume the back press. It
     * returns false after an exit has started, after showAlertDialog ran, and after an exception.
     */
    public static boolean showTerminateAlert(final Activity activity, final AdlibManager adlibManager) {
        try {
            LogUtil.d("AppInfoEnum.INSTANCE.getAppInfoObject() = " + AppInfoEnum.INSTANCE.getAppInfoObject());
            if (AppInfoEnum.INSTANCE.getAppInfoObject() != null){
                LogUtil.d("IntegrationAppInfo.getEndUpdateYn() = " + AppInfoEnum.INSTANCE.getAppInfoObject().getEndUpdateYn());
            }
            // The end-of-service branch runs only when the app info exists and getEndUpdateYn() is
            // "Y" in any letter case; otherwise the plain two-press rule in the else branch
            // applies.
            if (AppInfoEnum.INSTANCE.getAppInfoObject() != null && AppInfoEnum.INSTANCE.getAppInfoObject().getEndUpdateYn() != null && AppInfoEnum.INSTANCE.getAppInfoObject().getEndUpdateYn().equalsIgnoreCase("Y")){
                SharedPreferences mSharePreferences = activity.getSharedPreferences(PREFERENCE_NAME_TERMINATE, Context.MODE_PRIVATE);
                String saveDate = mSharePreferences.getString(PREFERENCE_KEY_TERMINATE_ALERT_DATE, "");
                String currentDate = DateUtil.getDate();

                LogUtil.d("saveDate = " + saveDate + ", currentDate = " + currentDate);

                LogUtil.d("IntegrationAppInfo..getEndViewCnt() = " + AppInfoEnum.INSTANCE.getAppInfoObject().getEndViewCnt());

                // When getEndViewCnt() is exactly "Y", the dialog shows only if the stored value
                // differs from getDate(). For example, stored "A" with current "B" shows it, while
                // equal values fall through to the two-press rule. Any other value shows the
                // dialog on every call.
                if (AppInfoEnum.INSTANCE.getAppInfoObject().getEndViewCnt().equals("Y")) {
                    if (!saveDate.equals(currentDate)) {
                        showAlertDialog(activity, currentDate, adlibManager);
                    } else {
                        // Second press: exit directly when the reported network state is UNKNOWN,
                        // otherwise go through finishExit so an interstitial can run first.
                        if (isFinishKey) {
                            // 네트워크 에러로 인한 종료인 경우
                            if (AndroidUtil.getNetworkState(activity) == NetworkInfo.State.UNKNOWN) {
                                AppApplication.exit();
                            } else {
                                finishExit(activity, adlibManager);
                            }
                            return false;
                        } else {
                            // First press: arm the flag and return true so the caller keeps the
                            // activity open.
                            isFinishKey = true;
                            Toast.makeText(activity, "Back 키를 한번 더 누르면 종료됩니다.", Toast.LENGTH_SHORT).show();
                            return true;
                        }
                    }
                } else {
                    showAlertDialog(activity, currentDate, adlibManager);
                }
            } else {
                LogUtil.d("isFinishKey = " + isFinishKey);
                // Same two-press rule as in the limited branch, used when no end-of-service notice
                // applies.
                if (isFinishKey) {
                    // 네트워크 에러로 인한 종료인 경우
                    if (AndroidUtil.getNetworkState(activity) == NetworkInfo.State.UNKNOWN) {
                        AppApplication.exit();
                    } else {
                        finishExit(activity, adlibManager);
                    }
                    return false;
                } else {
                    isFinishKey = true;
                    Toast.makeText(activity, "Back 키를 한번 더 누르면 종료됩니다.", Toast.LENGTH_SHORT).show();
                    return true;
                }
            }
        } catch (Exception e) {
            // Any exception in the checks above is logged, the activity is finished, and execution
            // falls through to return false.
            LogUtil.e(e);
            activity.finish();
        }

        return false;
    }

    /**
     * Writes currentDate to preferences before building anything, so the once-per-value limit in
     * showTerminateAlert holds even when the dialog is then skipped or fails to show. It builds
     * one of two dialogs, depending on whether getEndUrl() is empty.
     */
    private static void showAlertDialog(final Activity activity, final String currentDate, final AdlibManager adlibManager) {
        try {
            SharedPreferences mSharePreferences = activity.getSharedPreferences(PREFERENCE_NAME_TERMINATE, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = mSharePreferences.edit();
            editor.putString(PREFERENCE_KEY_TERMINATE_ALERT_DATE, currentDate);
            // apply() updates the in-memory preferences at once and writes to disk in the
            // background, so the next read already sees the new value.
            editor.apply();

            // Empty end URL: an information-only dialog with a single confirm button.
            if(AppInfoEnum.INSTANCE.getAppInfoObject().getEndUrl().isEmpty()){
                // Once that dialog has been confirmed, further calls skip it and apply the
                // two-press rule here. Nothing is returned, so showTerminateAlert still gives its
                // caller false even after showing the toast.
                if(endUrlPopup){
                    if (isFinishKey) {
                        // 네트워크 에러로 인한 종료인 경우
                        if (AndroidUtil.getNetworkState(activity) == NetworkInfo.State.UNKNOWN) {
                            AppApplication.exit();
                        } else {
                            finishExit(activity, adlibManager);
                        }
                    } else {
                        isFinishKey = true;
                        Toast.makeText(activity, "Back 키를 한번 더 누르면 종료됩니다.", Toast.LENGTH_SHORT).show();
                    }
                    return;
                }

                // Light AppCompat min-width dialog theme; the title is a custom TextView, which
                // gives it a colored band with its own padding.
                final AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.Theme_AppCompat_Light_Dialog_MinWidth);

                // title
                int PADDING_BIG = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24, activity.getResources().getDisplayMetrics());
                // PADDING_BIG (24dp) and PADDING_NORMAL (16dp) are converted to pixels with the
                // display density; for example, 24dp becomes 72px at density 3.0. The larger value
                // pads left and right, the smaller top and bottom.
                int PADDING_NORMAL = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, activity.getResources().getDisplayMetrics());
                final TextView tvTitle = new TextView(activity);
                tvTitle.setBackgroundColor(Color.parseColor("#7D7BC9"));
                tvTitle.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                tvTitle.setPadding(PADDING_BIG, PADDING_NORMAL, PADDING_BIG, PADDING_NORMAL);
                tvTitle.setText("알림");
                tvTitle.setTextColor(Color.rgb(255, 255, 255));
                // Size in sp, so the title scales with the user's font-size setting.
                tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);

                builder.setCustomTitle(tvTitle);

                builder.setMessage(AppInfoEnum.INSTANCE.getAppInfoObject().getEndMsg());

                // Not cancelable: the back key or an outside touch cannot dismiss it, only the
                // button can.
                builder.setCancelable(false);
                builder.setPositiveButton("확인", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Marks the notice as seen for the rest of the process, so the next
                        // showAlertDialog call takes the two-press path.
                        endUrlPopup = true;
                        dialog.dismiss();
                    }
                }).show();
            }else{
                // Non-empty end URL: the same styled dialog with two buttons, one opening the URL
                // and one exiting through finishExit.
                final AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.Theme_AppCompat_Light_Dialog_MinWidth);

                // title
                int PADDING_BIG = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24, activity.getResources().getDisplayMetrics());
                int PADDING_NORMAL = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, activity.getResources().getDisplayMetrics());
                final TextView tvTitle = new TextView(activity);
                tvTitle.setBackgroundColor(Color.parseColor("#7D7BC9"));
                tvTitle.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                tvTitle.setPadding(PADDING_BIG, PADDING_NORMAL, PADDING_BIG, PADDING_NORMAL);
                tvTitle.setText("알림");
                tvTitle.setTextColor(Color.rgb(255, 255, 255));
                tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);

                builder.setCustomTitle(tvTitle);

                builder.setMessage(AppInfoEnum.INSTANCE.getAppInfoObject().getEndMsg());

                builder.setCancelable(false);
                builder.setPositiveButton("확인", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            LogUtil.d("IntegrationAppInfo.getEndUrl() = " + AppInfoEnum.INSTANCE.getAppInfoObject().getEndUrl());
                            CommonUtil.callBrowser(activity, AppInfoEnum.INSTANCE.getAppInfoObject().getEndUrl());

                            // A click is logged only when getEndBidx() parses to a positive
                            // integer. A non-numeric value throws NumberFormatException, which the
                            // catch below logs, after the browser call has already been made.
                            if (Integer.valueOf(AppInfoEnum.INSTANCE.getAppInfoObject().getEndBidx()) > 0) {
                                NetClickLog.netBannerClickLog(AppInfoEnum.INSTANCE.getAppInfoObject().getEndBidx());
                            }
                        } catch (Exception e) {
                            LogUtil.e(e);
                        }
                    }
                });
                // The exit button goes through finishExit so an interstitial can show before the
                // process ends.
                builder.setNegativeButton("종료", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finishExit(activity, adlibManager);
                    }
                });
                builder.show();
            }
        } catch (Exception e) {
            // Errors while building or showing either dialog are only logged; the value already
            // written to preferences stays.
            LogUtil.e(e);
        }
    }

    /**
     * Without an ad manager it exits at once. With one, it requests a full interstitial and leaves
     * the exit to the Handler callback, so the activity stays until the ad reports a result.
     */
    private static void finishExit(final Activity activity, final AdlibManager adlibManager) {
        try {
            if (adlibManager != null) {

                // new Handler() with no Looper argument binds to the calling thread's Looper, so
                // this must run on a thread that has one, such as the main thread.
                adlibManager.loadFullInterstitialAd(activity, new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        try {
                            // Codes -1 and 8526 (failures) and 8527 (ad closed) each finish the
                            // activity and exit. Code 1 (ad received) only logs, leaving the exit
                            // to the later close message. Any other code does nothing.
                            switch (msg.what) {
                                case -1:    // onFailedToReceiveAd
                                    LogUtil.d("ADLIBr, [Interstitial] onFailedToReceiveAd " + (String) msg.obj);
                                    activity.finish();
                                    AppApplication.exit();
                                    break;

                                case 8526:  // All Failed
                                    LogUtil.d("ADLIBr, [Interstitial] All Failed.");
                                    activity.finish();
                                    AppApplication.exit();
                                    break;

                                case 1:     // onReceiveAd
                                    if (activity instanceof IntroActivity) {

                                    }
                                    LogUtil.d("ADLIBr  [Interstitial] onReceiveAd " + (String) msg.obj);
                                    break;

                                case 8527:  // onClosedAd
                                    LogUtil.d("ADLIBr, [Interstitial] onClosedAd " + (String) msg.obj);
                                    activity.finish();
                                    AppApplication.exit();
                                    break;
                            }

                        } catch (Exception e) {
                            // Any error while handling a message still exits, without finishing
                            // the activity first.
                            AppApplication.exit();
                        }
                    }
                });
            } else {
                AppApplication.exit();
            }
        } catch (Exception e) {
            LogUtil.e(e);
        }
    }
}
