/*
 * Shows a notice dialog before opening MainActivity, at most once per day plus an interval set by
 * viewCnt. showIntroAlert checks the update flag and the date and time saved in SharedPreferences.
 * showAlertDialog records the new date and time, then builds either a single-button or a
 * confirm/cancel dialog whose buttons lead to moveMainActivity or an app exit. The static
 * isShowRuntimeIntroAlert flag is set when a dialog is built and cleared in moveMainActivity, so
 * one process never stacks a second alert. Exceptions caught in the first two methods fall back to
 * moveMainActivity.
 */
package com.app.integration.app.info;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.NetworkInfo;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.R;
import androidx.appcompat.app.AlertDialog;

import com.peltatec.androidapp.activity.AppApplication;
import com.peltatec.androidapp.activity.MainActivity;
import com.peltatec.androidapp.net.log.NetClickLog;
import com.elrotec.android.util.AndroidUtil;
import com.elrotec.android.util.CommonUtil;
import com.elrotec.android.util.DateUtil;
import com.elrotec.android.util.LogUtil;

public class IntroAlertDialog {

    /**
     * Preference file and keys for the date and time of the last alert shown. showAlertDialog
     * writes both keys together.
     */
    private static final String PREFERENCE_NAME_INTRO               = "PREFERENCE_NAME_INTRO";
    private static final String PREFERENCE_KEY_INTRO_ALERT_DATE     = "PREFERENCE_KEY_INTRO_ALERT_DATE";
    private static final String PREFERENCE_KEY_INTRO_ALERT_TIME     = "PREFERENCE_KEY_INTRO_ALERT_TIME";

    /**
     * Static, so it lives for the whole process and is shared by every call. It is true from the
     * moment a dialog is built until moveMainActivity runs.
     */
    private static boolean isShowRuntimeIntroAlert = false;

    /**
     * A null updateYn, or any other exception thrown in this body, lands in the outer catch and
     * goes straight to the main screen.
     */
    public static void showIntroAlert(final Context context) {
        try {
            if(AppInfoEnum.INSTANCE.getAppInfoObject().getUpdateYn().equalsIgnoreCase("Y")) {
                int       viewCnt = 0;
                int       alertHour = 0;

                SharedPreferences sharedPreferences = context.getSharedPreferences(PREFERENCE_NAME_INTRO, 0);

                // With nothing stored, the empty default differs from any non-empty current date,
                // so the first launch shows the alert.
                String saveDate =sharedPreferences.getString(PREFERENCE_KEY_INTRO_ALERT_DATE, "");
                String saveTime =sharedPreferences.getString(PREFERENCE_KEY_INTRO_ALERT_TIME, "");
                String currentDate = DateUtil.getDate();
                String currentTime = DateUtil.getTime();
                // A new day shows the alert regardless of viewCnt. If a dialog from this process
                // is still open, the call just returns and leaves that dialog to lead on to the
                // main screen.
                if (!saveDate.equals(currentDate)) {
                    if(isShowRuntimeIntroAlert) return;
                    showAlertDialog(context, currentDate, currentTime);
                    return;
                }

                LogUtil.d("alertHour  = " + AppInfoEnum.INSTANCE.getAppInfoObject().getViewCnt());
                // Reaching here means the saved date matched, so saveTime was stored along with
                // it. A non-numeric value makes valueOf throw into the outer catch.
                LogUtil.d("(currentTime - saveTime)  = " + (Integer.valueOf(currentTime) - Integer.valueOf(saveTime)));

                try {
                    viewCnt = AppInfoEnum.INSTANCE.getAppInfoObject().getViewCnt();
                    // Uses integer division: viewCnt 4 gives 6 and viewCnt 5 gives 4. viewCnt 0
                    // throws ArithmeticException, which is logged and leaves alertHour at 0.
                    alertHour = 24 / viewCnt;
                } catch (Exception e) {
                    LogUtil.e(e);
                }

                // In the check below, the difference of the two parsed time values must reach
                // alertHour * 100. With viewCnt 4 that threshold is 600; with alertHour 0, any
                // same-day difference of 0 or more passes. If a dialog is already open, the check
                // fails and control falls through to the main screen.
                LogUtil.d("alertHour = " + alertHour + ", isShowRuntimIntroAlert = " + isShowRuntimeIntroAlert);
                // 시간이 현재 시간이 설정 된 시간보다 크거나 같은지 체크.
                if (( Integer.valueOf(currentTime)- Integer.valueOf(saveTime)) >= (alertHour * 100) && !isShowRuntimeIntroAlert) {
                    showAlertDialog(context, currentDate, currentTime);
                    return;
                }
                // Same day and the interval not yet reached, or a dialog already showing, so the
                // alert is skipped.
                moveMainActivity(context);
            } else {
                moveMainActivity(context);
            }

        } catch(Exception e) {
            LogUtil.e(e);
            moveMainActivity(context);
        }

    }

    /**
     * Saves the date and time before building anything, so the next interval counts from this
     * attempt even if no dialog appears. saveDate is the current date passed in by showIntroAlert.
     */
    private static void showAlertDialog(final Context context, String saveDate, String currentTime) {
        try {
            isShowRuntimeIntroAlert = true;
            SharedPreferences sharedPreferences2 = context.getSharedPreferences(PREFERENCE_NAME_INTRO, 0);
            SharedPreferences.Editor editor = sharedPreferences2.edit();
            editor.putString(PREFERENCE_KEY_INTRO_ALERT_DATE, saveDate);
            editor.putString(PREFERENCE_KEY_INTRO_ALERT_TIME, currentTime);
            editor.apply();
            // An empty url selects a single confirm button that only opens the main screen. A null
            // url throws into the catch below, which also opens the main screen.
            if(AppInfoEnum.INSTANCE.getAppInfoObject().getUrl().isEmpty()) {
                AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.Theme_AppCompat_Light_Dialog_MinWidth);
                // Converts 24 dp and 16 dp to pixels for the current display density; the int cast
                // truncates the result.
                int paddingNormal   = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24, context.getResources().getDisplayMetrics());
                int paddingSmall    = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, context.getResources().getDisplayMetrics());
                TextView textView = new TextView(context);
                textView.setBackgroundColor(Color.parseColor("#7D7BC9"));
                textView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                textView.setPadding(paddingNormal, paddingSmall, paddingNormal, paddingSmall);
                textView.setText("알림");
                textView.setTextColor(Color.WHITE);
                textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
                builder.setCustomTitle(textView);
                // Not cancelable, so back or an outside tap cannot dismiss the dialog, and a
                // button is the only way onward.
                builder.setCancelable(false);
                builder.setMessage(AppInfoEnum.INSTANCE.getAppInfoObject().getVersionMsg());
                builder.setPositiveButton("확인", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        moveMainActivity(context);
                    }
                });

                builder.show();
            } else if(AppInfoEnum.INSTANCE.getAppInfoObject().getVersionMsg() != null) {
                // Reached with a non-empty url and a message, and adds confirm and cancel buttons.
                // With no message, the main screen opens at once, though the date and time were
                // already saved.
                AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.Theme_AppCompat_Light_Dialog_MinWidth);
                int paddingNormal   = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24, context.getResources().getDisplayMetrics());
                int paddingSmall    = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, context.getResources().getDisplayMetrics());
                TextView textView = new TextView(context);
                textView.setBackgroundColor(Color.parseColor("#7D7BC9"));
                textView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                textView.setPadding(paddingNormal, paddingSmall, paddingNormal, paddingSmall);
                textView.setText("알림");
                textView.setTextColor(Color.WHITE);
                textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
                builder.setCustomTitle(textView);
                builder.setCancelable(false);
                builder.setMessage(AppInfoEnum.INSTANCE.getAppInfoObject().getVersionMsg());
                builder.setPositiveButton("확인", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            // A null or non-numeric introBidx throws here. Only the click log is
                            // skipped; closeYn and url are still handled below.
                            try {
                                if(Integer.valueOf(AppInfoEnum.INSTANCE.getAppInfoObject().getIntroBidx()) > 0 ) {
                                    NetClickLog.netBannerClickLog(AppInfoEnum.INSTANCE.getAppInfoObject().getIntroBidx());
                                }
                            } catch (Exception e) {
                                LogUtil.e(e);
                            }

                            LogUtil.d("IntegrationAppInfo.getCloseYn() = " + AppInfoEnum.INSTANCE.getAppInfoObject().getCloseYn());
                            // closeYn "Y" ends the app through AppApplication.exit and opens no
                            // URL. A null closeYn throws into the catch, which opens the main
                            // screen.
                            if(AppInfoEnum.INSTANCE.getAppInfoObject().getCloseYn().equalsIgnoreCase("Y")) { // 앱 종료.
                                AppApplication.exit();
                            } else {
                                // MainActivity is started first and the browser launched after it.
                                // A url one character long is not opened.
                                moveMainActivity(context);
                                // 웹페이지 연결.
                                if(AppInfoEnum.INSTANCE.getAppInfoObject().getUrl() != null && AppInfoEnum.INSTANCE.getAppInfoObject().getUrl().length() > 1) {
                                    CommonUtil.callBrowser(context, AppInfoEnum.INSTANCE.getAppInfoObject().getUrl());
                                }
                            }

                        } catch (Exception e) {
                            LogUtil.e(e);
                            moveMainActivity(context);
                        }
                    }
                });

                // Cancel follows the same closeYn rule as confirm, but logs no click and opens no
                // URL.
                builder.setNegativeButton("취소", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            LogUtil.d("IntegrationAppInfo.getCloseYn() = " + AppInfoEnum.INSTANCE.getAppInfoObject().getCloseYn());
                            if(AppInfoEnum.INSTANCE.getAppInfoObject().getCloseYn().equalsIgnoreCase("Y")) { // 앱 종료.
                                AppApplication.exit();
                            } else {
                                moveMainActivity(context);
                            }

                        } catch (Exception e) {
                            LogUtil.e(e);
                            moveMainActivity(context);
                        }
                    }
                });

                builder.show();
            } else {
                moveMainActivity(context);
            }

        } catch(Exception e) {
            LogUtil.e(e);
            moveMainActivity(context);
        }
    }

    /**
     * 기존 메인 화면 이동 이벤트
     */
    private static void moveMainActivity(final Context context) {
        // Clears the flag on every path, the offline dialog included, so a later showIntroAlert
        // may show the alert again.
        isShowRuntimeIntroAlert = false;
        NetworkInfo.State state = AndroidUtil.getNetworkState(context);
        // Only UNKNOWN counts as offline here; any other state from AndroidUtil.getNetworkState
        // goes ahead.
        if (state != NetworkInfo.State.UNKNOWN) {
            // 네트워크 클릭 로그
            NetClickLog.netMainClickLog();

            Intent intent = new Intent(context, MainActivity.class);
            // CLEAR_TOP with SINGLE_TOP reuses an existing MainActivity in the task and removes
            // the activities above it, instead of creating another.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            context.startActivity(intent);
            if (context instanceof Activity) {
                ((Activity) context).finish();
            }
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.Theme_AppCompat_Light_Dialog_MinWidth);
            builder.setMessage("네트워크가 연결되지 않았습니다.\n연결 상태를 확인해 주세요.");
            // Refresh re-runs this method, so the network is checked again and this dialog
            // reappears while still offline.
            builder.setPositiveButton("새로고침", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    moveMainActivity(context);
                }
            });
            // A null listener only dismisses the dialog, so the user stays on the current screen.
            builder.setNegativeButton("닫기", null);
            builder.setCancelable(false);
            builder.show();
        }
    }
}
