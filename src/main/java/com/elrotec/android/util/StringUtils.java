package com.elrotec.android.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Base64;

import com.peltatec.androidapp.activity.AppApplication;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;

/**
 * 앱 환경설정(AppApplication.PREFERENCE_NAME) 과 문자열 정리 유틸.
 */
public class StringUtils {

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(AppApplication.PREFERENCE_NAME, Context.MODE_PRIVATE);
    }

    /**
     * 문자열 설정 읽기.
     * @return the stored value, or "" when the key has none.
     */
    public static String getAppPreferences(Context context, String key) {
        return getPreferences(context).getString(key, "");
    }

    /**
     * 문자열 설정 저장.
     */
    public static void setAppPreferences(Context context, String key, String value) {
        getPreferences(context).edit().putString(key, value).apply();
    }

    /**
     * 목록 설정 읽기. The list is stored serialized, so its elements come back with their own types
     * (String, PlaybackSpeedData...). A missing or unreadable value gives an empty list.
     */
    @SuppressWarnings("unchecked")
    public static ArrayList<Object> getArrayListPreferences(Context context, String key) {
        String stored = getAppPreferences(context, key);
        if (!TextUtils.isEmpty(stored)) {
            try {
                ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(Base64.decode(stored, Base64.DEFAULT)));
                try {
                    return (ArrayList<Object>) in.readObject();
                } finally {
                    in.close();
                }
            } catch (Exception e) {
                LogUtil.e(e);
            }
        }
        return new ArrayList<>();
    }

    /**
     * 목록 설정 저장. Every element must be Serializable.
     */
    public static void setArrayListPreferences(Context context, String key, ArrayList<Object> list) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            ObjectOutputStream out = new ObjectOutputStream(bytes);
            out.writeObject(list);
            out.close();
            setAppPreferences(context, key, Base64.encodeToString(bytes.toByteArray(), Base64.NO_WRAP));
        } catch (Exception e) {
            LogUtil.e(e);
        }
    }

    /**
     * 파일명에 쓸 수 없는 특수문자 제거. Letters (Hangul included), digits and spaces are kept.
     */
    public static String getClearSpecialCharacter(String str) {
        return str.replaceAll("[^\\p{L}\\p{N} ]", "");
    }

    /**
     * 연속된 공백을 하나로 줄인다.
     */
    public static String getClearDoubleSpace(String str) {
        return str.replaceAll(" {2,}", " ");
    }
}
