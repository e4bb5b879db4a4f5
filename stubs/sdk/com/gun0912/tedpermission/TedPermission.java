// Stand-in for the TedPermission library (no registry serves the 2.x API the app uses): checks the
// permissions, asks the platform for the missing ones through TedPermissionActivity and reports the
// outcome to the listener.
package com.gun0912.tedpermission;

import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;

/**
 * Builder collects a listener and the permissions; check() reports a grant at once when none is
 * missing, otherwise hands the builder to TedPermissionActivity.ask.
 */
public class TedPermission {

    public static Builder with(Context context) {
        return new Builder(context);
    }

    public static class Builder {
        final Context context;
        PermissionListener listener;
        String[] permissions = new String[0];
        int deniedTitle;
        int deniedMessage;
        int deniedCloseButtonText;
        int gotoSettingButtonText;

        Builder(Context context) {
            this.context = context;
        }

        public Builder setPermissionListener(PermissionListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder setDeniedTitle(int stringRes) {
            this.deniedTitle = stringRes;
            return this;
        }

        public Builder setDeniedCloseButtonText(int stringRes) {
            this.deniedCloseButtonText = stringRes;
            return this;
        }

        public Builder setGotoSettingButtonText(int stringRes) {
            this.gotoSettingButtonText = stringRes;
            return this;
        }

        public Builder setDeniedMessage(int stringRes) {
            this.deniedMessage = stringRes;
            return this;
        }

        public Builder setPermissions(String... permissions) {
            this.permissions = permissions;
            return this;
        }

        /** Grants at once when nothing is missing; otherwise the platform is asked. */
        public void check() {
            if (missing(context).isEmpty()) {
                if (listener != null) {
                    listener.onPermissionGranted();
                }
            } else {
                TedPermissionActivity.ask(context, this);
            }
        }

        ArrayList<String> missing(Context context) {
            ArrayList<String> result = new ArrayList<>();
            for (String permission : permissions) {
                if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    result.add(permission);
                }
            }
            return result;
        }
    }
}
