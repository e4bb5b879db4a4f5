package com.elrotec.android.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Window;
import android.view.WindowManager;

/**
 * 단말, 네트워크, 패키지 정보 유틸.
 */
public class AndroidUtil {

    /**
     * 현재 네트워크 상태.
     * @return CONNECTED when the active network is connected, otherwise UNKNOWN, which every caller
     * treats as offline.
     */
    @SuppressWarnings("deprecation")
    public static NetworkInfo.State getNetworkState(Context context) {
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm.getActiveNetworkInfo();
            if (info != null && info.isConnected()) {
                return NetworkInfo.State.CONNECTED;
            }
        } catch (Exception e) {
            LogUtil.e(e);
        }
        return NetworkInfo.State.UNKNOWN;
    }

    /**
     * dp 를 pixel 로 변환.
     */
    public static int getDpToPix(Context context, int dp) {
        return getDpToPix(context, (double) dp);
    }

    public static int getDpToPix(Context context, double dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, (float) dp, context.getResources().getDisplayMetrics());
    }

    /**
     * 화면 가로 pixel.
     */
    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * 단말 ID. The telephony id needs READ_PHONE_STATE and is refused from Android 10 on; then the
     * ANDROID_ID is used.
     */
    @SuppressLint({"MissingPermission", "HardwareIds"})
    @SuppressWarnings("deprecation")
    public static String getDeviceId(Context context) {
        String deviceId = null;
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            deviceId = tm.getDeviceId();
        } catch (Exception e) {
            LogUtil.e(e);
        }
        if (TextUtils.isEmpty(deviceId)) {
            deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        }
        return deviceId;
    }

    /**
     * 패키지명.
     */
    public static String getPackagePkgName(Context context) {
        return context.getPackageName();
    }

    /**
     * 버전명 (예: "1.2.3"). Empty when the package info cannot be read.
     */
    public static String getPackageVersion(Context context) {
        PackageInfo info = getPackageInfo(context);
        if (info == null || info.versionName == null) {
            return "";
        }
        return info.versionName;
    }

    /**
     * 버전코드 (문자열). "0" when the package info cannot be read.
     */
    @SuppressWarnings("deprecation")
    public static String getPackageVersionCode(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info == null ? "0" : String.valueOf(info.versionCode);
    }

    private static PackageInfo getPackageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            LogUtil.e(e);
            return null;
        }
    }

    /**
     * 상태바 색상 변경 (Lollipop 이상).
     */
    public static void setStatusBarColor(Activity activity, int color) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = activity.getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(color);
        }
    }
}
