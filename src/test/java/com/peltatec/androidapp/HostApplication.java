package com.peltatec.androidapp;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Environment;

import com.peltatec.androidapp.activity.AppApplication;
import com.peltatec.androidapp.hoststubs.HostProviders;
import com.peltatec.androidapp.service.DownloadService;
import com.peltatec.androidapp.service.ExoPlayerService;

import androidx.media.MediaBrowserServiceCompat;

import org.robolectric.Robolectric;

/**
 * The host's part of the app's start (robolectric.properties names this class): Android has the MediaStore and
 * documents providers before the app runs, binds DownloadService when AppApplication asks for it by its action, and
 * ExoPlayerService when a screen's MediaBrowserCompat connects. Robolectric does none of these by itself, so this does it with Robolectric's own means, then runs the app's own onCreate.
 */
public class HostApplication extends AppApplication {
    public static DownloadService downloadService;
    public static ExoPlayerService playerService;

    @Override
    public void onCreate() {
        HostProviders.install(Environment.getExternalStorageDirectory());
        Intent intent = new Intent().setAction("com.peltatec.androidapp.downloadservice").setPackage(getPackageName());
        ResolveInfo info = getPackageManager().resolveService(intent, 0);
        downloadService = Robolectric.buildService(DownloadService.class, intent).create().get();
        shadowOf(this).setComponentNameAndServiceForBindServiceForIntent(intent,
                new ComponentName(info.serviceInfo.packageName, info.serviceInfo.name), downloadService.onBind(intent));
        super.onCreate();

        // the screens connect to the player service through MediaBrowserCompat, which binds it by its component
        Intent browse = new Intent(MediaBrowserServiceCompat.SERVICE_INTERFACE).setComponent(new ComponentName(this, ExoPlayerService.class));
        playerService = Robolectric.buildService(ExoPlayerService.class, browse).create().get();
        shadowOf(this).setComponentNameAndServiceForBindServiceForIntent(browse, browse.getComponent(), playerService.onBind(browse));
    }
}
