// Stand-in for the TedPermission library's prompt (no registry serves the 2.x API the app uses): a
// transparent activity that asks the platform for the missing permissions, shows the denied message
// when some stay denied, and reports to the request's listener.
package com.gun0912.tedpermission;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;

import androidx.core.app.ActivityCompat;

import java.util.ArrayList;

public class TedPermissionActivity extends Activity implements ActivityCompat.OnRequestPermissionsResultCallback {

    private static final int REQUEST_CODE = 10;

    /** The request being asked. A listener cannot travel in an Intent, so it waits here. */
    private static TedPermission.Builder pending;

    static void ask(Context context, TedPermission.Builder request) {
        pending = request;
        Intent intent = new Intent(context, TedPermissionActivity.class);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (pending == null) {
            finish();
        } else if (savedInstanceState == null) {
            ArrayList<String> missing = pending.missing(this);
            ActivityCompat.requestPermissions(this, missing.toArray(new String[0]), REQUEST_CODE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        final TedPermission.Builder request = pending;
        if (requestCode != REQUEST_CODE || request == null) {
            return;
        }
        final ArrayList<String> denied = request.missing(this);
        if (denied.isEmpty() || request.deniedMessage == 0) {
            finishWith(request, denied);
            return;
        }

        AlertDialog.Builder dialog = new AlertDialog.Builder(this)
                .setMessage(request.deniedMessage)
                .setCancelable(false)
                .setPositiveButton(request.deniedCloseButtonText != 0 ? request.deniedCloseButtonText : android.R.string.ok,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface d, int which) {
                                finishWith(request, denied);
                            }
                        });
        if (request.deniedTitle != 0) {
            dialog.setTitle(request.deniedTitle);
        }
        if (request.gotoSettingButtonText != 0) {
            dialog.setNegativeButton(request.gotoSettingButtonText, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface d, int which) {
                    startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                            Uri.fromParts("package", getPackageName(), null)));
                    // Opening settings here reports the permissions as denied at once. The
                    // TedPermission library instead checks the permissions again when the user
                    // comes back from the settings screen.
                    finishWith(request, denied);
                }
            });
        }
        dialog.show();
    }

    private void finishWith(TedPermission.Builder request, ArrayList<String> denied) {
        pending = null;
        finish();
        if (request.listener == null) {
            return;
        }
        if (denied.isEmpty()) {
            request.listener.onPermissionGranted();
        } else {
            request.listener.onPermissionDenied(denied);
        }
    }
}
