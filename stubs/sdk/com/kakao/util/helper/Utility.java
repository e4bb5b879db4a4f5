// Stand-in for the Kakao SDK's helper (no registry serves the SDK): this app's package info.
package com.kakao.util.helper;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.kakao.util.helper.log.Logger;

public class Utility {

    /** Null when the package manager does not know this app. */
    public static PackageInfo getPackageInfo(Context context, int flags) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), flags);
        } catch (PackageManager.NameNotFoundException e) {
            Logger.e("Unable to get PackageInfo: " + e.getMessage());
            return null;
        }
    }
}
