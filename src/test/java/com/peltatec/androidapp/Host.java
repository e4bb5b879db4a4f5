package com.peltatec.androidapp;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.gun0912.tedpermission.TedPermissionActivity;
import com.peltatec.androidapp.activity.IntroActivity;
import com.peltatec.androidapp.activity.MainActivity;

import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import backend.Backend;

/** What Android and the user do around the app under Robolectric: start it, answer prompts, move between screens. */
public final class Host {
    private Host() {
    }

    /** Runs the main looper while the app's background threads (network, player, downloads) work, until done. */
    public static boolean idleUntil(BooleanSupplier done, long timeoutMillis) {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (done.getAsBoolean()) {
                return true;
            }
            if (System.currentTimeMillis() > end) {
                return false;
            }
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
        }
    }

    /** The activity that from started last, created and resumed as Android would; null when it started none. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null || intent.getComponent() == null || !intent.getComponent().getClassName().equals(type.getName())) {
            return null;
        }
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Waits for from to start an activity of type and opens it. */
    public static <T extends Activity> T waitFor(Activity from, Class<T> type, long timeoutMillis) {
        ShadowActivity shadow = shadowOf(from);
        final Intent[] seen = new Intent[1];
        idleUntil(() -> {
            Intent i = shadow.peekNextStartedActivity();
            if (i != null && i.getComponent() != null && i.getComponent().getClassName().equals(type.getName())) {
                seen[0] = i;
                return true;
            }
            if (i != null) {
                shadow.getNextStartedActivity(); // another screen (e.g. the permission prompt) went before it
            }
            return false;
        }, timeoutMillis);
        return seen[0] == null ? null : next(from, type);
    }

    /** The permission prompt of the TedPermission stand-in, answered by the user: all yes or all no. */
    public static void answerPermissions(Activity from, boolean grant) {
        TedPermissionActivity prompt = next(from, TedPermissionActivity.class);
        if (prompt == null) {
            return; // everything was granted already
        }
        ShadowActivity.PermissionsRequest request = shadowOf(prompt).getLastRequestedPermission();
        int[] results = new int[request.requestedPermissions.length];
        for (int i = 0; i < results.length; i++) {
            results[i] = grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED;
        }
        if (grant) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
            // Android grants READ with WRITE_EXTERNAL_STORAGE: one storage group
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        }
        prompt.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
    }

    /** The launcher tap: IntroActivity as Android starts it, the stand-in backend running. */
    public static ActivityController<IntroActivity> launch() {
        try {
            Backend.ensureRunning();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        return Robolectric.buildActivity(IntroActivity.class, new Intent(Intent.ACTION_MAIN)).setup();
    }

    /** The user agrees to the privacy terms in the intro's dialog (checked box, then OK). */
    public static void agreePrivacy() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((CheckBox) dialog.findViewById(R.id.checkbox_privacy)).setChecked(true);
        dialog.findViewById(R.id.btn_privacy_ok).performClick();
    }

    /** From the launcher tap to MainActivity: consent, permissions granted, app info and main data. */
    public static MainActivity startToMain() {
        IntroActivity intro = launch().get();
        agreePrivacy();
        answerPermissions(intro, true);
        MainActivity main = waitFor(intro, MainActivity.class, 60000); // a cold sandbox on a busy machine
        idleUntil(() -> false, 300);
        return main;
    }

    /** A GET on the stand-in backend (the app's API or a debug hook), its JSON answer. */
    public static JSONObject backend(String path) {
        try {
            Backend.ensureRunning();
            HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:18080/" + path).openConnection();
            try (InputStream in = c.getInputStream()) {
                return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            throw new IllegalStateException(path, e);
        }
    }

    /** A count the backend keeps (debug/state?key=K). */
    public static int counter(String key) {
        return backend("debug/state?key=" + key).optInt("value");
    }

    /** The row at position of a list, scrolled into view and laid out. */
    public static View row(RecyclerView list, int position) {
        list.scrollToPosition(position);
        idleUntil(() -> false, 100);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        return holder == null ? null : holder.itemView;
    }

    /** The texts a screen shows, in view order. */
    public static String texts(View view) {
        StringBuilder out = new StringBuilder();
        collect(view, out);
        return out.toString();
    }

    private static void collect(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(((TextView) view).getText()).append(" | ");
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), out);
            }
        }
    }
}
