package com.elrotec.android.util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.peltatec.androidapp.BuildConfig;

import java.util.List;

/**
 * 로그 유틸.
 * Every line is prefixed with the calling class, method and line. Debug and info output is written
 * only while BuildConfig.LOGING is on; errors are always written, so callers that want errors
 * only in logging builds check LOGING themselves.
 */
public class LogUtil {
    private static final String TAG = "FreeCastListen";

    /**
     * Index of the caller's frame in a stack trace made in where(): where, the LogUtil method,
     * then the caller.
     */
    private static final int CALLER_DEPTH = 2;

    private static String where() {
        StackTraceElement[] trace = new Throwable().getStackTrace();
        if (trace.length <= CALLER_DEPTH) {
            return "";
        }
        StackTraceElement e = trace[CALLER_DEPTH];
        String className = e.getClassName();
        className = className.substring(className.lastIndexOf('.') + 1);
        return className + "." + e.getMethodName() + "(" + e.getLineNumber() + ")";
    }

    /**
     * 호출 위치만 남긴다.
     */
    public static void d() {
        if (BuildConfig.LOGING) Log.d(TAG, where());
    }

    public static void d(String msg) {
        if (BuildConfig.LOGING) Log.d(TAG, where() + " " + msg);
    }

    public static void d(boolean value) {
        if (BuildConfig.LOGING) Log.d(TAG, where() + " " + value);
    }

    /**
     * 구분선.
     */
    public static void dLine() {
        if (BuildConfig.LOGING) Log.d(TAG, where() + " ------------------------------------------------------------");
    }

    public static void i(String msg) {
        if (BuildConfig.LOGING) Log.i(TAG, where() + " " + msg);
    }

    public static void e(String msg) {
        Log.e(TAG, where() + " " + msg);
    }

    public static void e(Throwable t) {
        Log.e(TAG, where() + " " + t, t);
    }

    /**
     * Intent 의 action, data, flags 와 extras 를 남긴다.
     */
    public static void intent(Intent intent) {
        if (!BuildConfig.LOGING) return;
        String at = where();
        if (intent == null) {
            Log.d(TAG, at + " intent = null");
            return;
        }
        Log.d(TAG, at + " intent action = " + intent.getAction() + ", data = " + intent.getData()
                + ", flags = 0x" + Integer.toHexString(intent.getFlags()));
        Bundle extras = intent.getExtras();
        if (extras != null) {
            for (String key : extras.keySet()) {
                Log.d(TAG, at + " extra " + key + " = " + extras.get(key));
            }
        }
    }

    /**
     * 앱의 태스크 스택 (태스크별 base, top 액티비티와 액티비티 수) 을 남긴다.
     */
    @SuppressWarnings("deprecation")
    public static void taskStack(Context context) {
        if (!BuildConfig.LOGING) return;
        String at = where();
        try {
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(10);
            for (ActivityManager.RunningTaskInfo task : tasks) {
                Log.d(TAG, at + " task " + task.id + " base = " + task.baseActivity + ", top = " + task.topActivity
                        + ", activities = " + task.numActivities);
            }
        } catch (Exception e) {
            Log.e(TAG, at + " " + e, e);
        }
    }
}
