package com.peltatec.androidapp.object.util;

import android.content.Context;

import com.elrotec.android.util.StringUtils;

import java.util.ArrayList;

public class EpisodeArrayListUtil {

    /**
     * Adds the id to the stored list only when no equal entry is already present, so the list
     * never holds duplicates through this method.
     */
    public static void episodeSave(Context context, String pId) {

        // Each method here rereads the list from preferences under the same key, so no state is
        // kept between calls.
        ArrayList<Object> pidArrayList = StringUtils.getArrayListPreferences(context, "SharedPreferences_key_Cast_Pid");
        boolean isSave = false;

        if (pidArrayList.size() > 0) {
            for (int i = 0; i < pidArrayList.size(); i++) {
                // Entries are cast to String, so a non-String value stored under this key would
                // throw ClassCastException.
                String storedPid = (String) pidArrayList.get(i);
                if (storedPid.equals(pId)) {
                    isSave = true;
                    break;
                }
            }
        }

        if (!isSave) {
            pidArrayList.add(pId);
            StringUtils.setArrayListPreferences(context, "SharedPreferences_key_Cast_Pid", pidArrayList);
        }
    }

    /**
     * Removes only the first matching entry and writes the list back whenever it was non-empty,
     * even if no id matched.
     */
    public static void episodeDel(Context context, String pId) {

        ArrayList<Object> pidArrayList = StringUtils.getArrayListPreferences(context, "SharedPreferences_key_Cast_Pid");

        if (pidArrayList.size() > 0) {
            for (int i = 0; i < pidArrayList.size(); i++) {
                String storedPid = (String) pidArrayList.get(i);
                if (storedPid.equals(pId)) {
                    pidArrayList.remove(i);
                    break;
                }
            }

            StringUtils.setArrayListPreferences(context, "SharedPreferences_key_Cast_Pid", pidArrayList);
        }
    }

    public static void episodeAllDel(Context context) {

        // Overwrites the stored list with an empty one rather than removing the key.
        StringUtils.setArrayListPreferences(context, "SharedPreferences_key_Cast_Pid", new ArrayList<>());
    }

    /**
     * Linear scan by exact, case-sensitive equality; an empty stored list yields false.
     */
    public static boolean isExistEpisodePid(Context context, String pId) {

        ArrayList<Object> pidArrayList = StringUtils.getArrayListPreferences(context, "SharedPreferences_key_Cast_Pid");
        boolean isExsit = false;

        if (pidArrayList.size() > 0) {
            for (int i = 0; i < pidArrayList.size(); i++) {
                String storedPid = (String) pidArrayList.get(i);
                if (storedPid.equals(pId)) {
                    isExsit = true;
                    break;
                }
            }
        }
        return isExsit;
    }
}
