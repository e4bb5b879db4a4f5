package com.peltatec.androidapp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Environment;

import com.peltatec.androidapp.activity.AppApplication;
import com.peltatec.androidapp.hoststubs.HostProviders;
import com.peltatec.androidapp.service.DownloadService;
import com.peltatec.androidapp.service.ExoPlayerService;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.media.MediaBrowserServiceCompat;

import org.robolectric.Robolectric;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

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

        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            public void onActivityCreated(Activity activity, android.os.Bundle state) {
                screens.add(activity);
            }
            public void onActivityStarted(Activity activity) {}
            public void onActivityResumed(Activity activity) {}
            public void onActivityPaused(Activity activity) {}
            public void onActivityStopped(Activity activity) {}
            public void onActivitySaveInstanceState(Activity activity, android.os.Bundle state) {}
            public void onActivityDestroyed(Activity activity) {}
        });
    }

    private final List<Object> screens = new ArrayList<>();

    /**
     * Robolectric calls this at a test's end, which is the process's end; but it destroys no screen, so the screens'
     * timers (the intro's watchdog, the banner rolling) would tick on into the next tests. They stop here, as a
     * process's threads do.
     */
    @Override
    public void onTerminate() {
        for (int i = 0; i < screens.size(); i++) {
            Object screen = screens.get(i);
            if (screen instanceof FragmentActivity) {
                screens.addAll(((FragmentActivity) screen).getSupportFragmentManager().getFragments());
            } else if (screen instanceof Fragment && ((Fragment) screen).getHost() != null) {
                screens.addAll(((Fragment) screen).getChildFragmentManager().getFragments());
            }
            for (Field f : screen.getClass().getDeclaredFields()) {
                try {
                    if (f.getType() == Timer.class) {
                        f.setAccessible(true);
                        if (f.get(screen) != null) {
                            ((Timer) f.get(screen)).cancel();
                        }
                    }
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        super.onTerminate();
    }
}
