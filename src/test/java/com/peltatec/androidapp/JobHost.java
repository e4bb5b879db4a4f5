/*
 * Shadows that answer the app's Play services ad id lookup and Firebase instance id request from
 * two static values the tests set, plus HTTP helpers that read the backend at the app's own
 * configured address. The ad id comes back at once. The instance id task completes only after the
 * main looper's clock moves 100 ms past the request, so a test must idle the looper before the
 * token reaches the app. get() does not start the backend; reset() starts it when needed and then
 * requests debug/reset.
 */
package com.peltatec.androidapp;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * The device's Google parts that Robolectric lacks, for the job tests (@Config(shadows = ...)): Play services' ad id
 * and Firebase's instance id (a token that arrives a moment later, like a network round trip), plus reading what the
 * stand-in backend recorded.
 */
public final class JobHost {
    /**
     * Volatile so that a write by the test thread is seen by whichever thread next reads the value
     * inside a shadow.
     */
    public static volatile String adId = "adid-test-device";
    public static volatile String token = "fcm-token-1";

    private JobHost() {
    }

    @Implements(AdvertisingIdClient.class)
    public static class PlayServicesAdId {
        @Implementation
        public static AdvertisingIdClient.Info getAdvertisingIdInfo(android.content.Context context) {
            // The false reports ad tracking as not limited.
            return new AdvertisingIdClient.Info(adId, false);
        }
    }

    @Implements(FirebaseInstanceId.class)
    public static class FirebaseIid {
        @Implementation
        public static FirebaseInstanceId getInstance() {
            // Each call builds a fresh instance, and its getInstanceId calls are routed to this
            // shadow.
            return Shadow.newInstanceOf(FirebaseInstanceId.class);
        }

        @Implementation
        public Task<InstanceIdResult> getInstanceId() {
            TaskCompletionSource<InstanceIdResult> source = new TaskCompletionSource<>();
            // The token is read now, so changing it after this call does not alter the result
            // already pending.
            String current = token;
            // The result is set only once the main looper's clock has advanced 100 ms; until a
            // test idles the looper, the task stays incomplete.
            new Handler(Looper.getMainLooper()).postDelayed(() -> source.setResult(new InstanceIdResult() {
                @Override
                public String getId() {
                    return "iid";
                }

                @Override
                public String getToken() {
                    return current;
                }
            }), 100);
            return source.getTask();
        }
    }

    /** The backend's address, as the app has it. */
    public static String base() {
        return RuntimeEnvironment.getApplication().getString(R.string.api_app_base);
    }

    /** GET on the stand-in backend, the answer's text. */
    public static String get(String pathAndQuery) {
        try {
            // pathAndQuery is appended to the base as it stands, with no separator added.
            HttpURLConnection c = (HttpURLConnection) new URL(base() + pathAndQuery).openConnection();
            // An HTTP error status makes getInputStream throw, which surfaces as
            // IllegalStateException; disconnect runs either way.
            try (InputStream in = c.getInputStream()) {
                return new String(in.readAllBytes(), StandardCharsets.UTF_8);
            } finally {
                c.disconnect();
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public static void reset() {
        try {
            backend.Backend.ensureRunning();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        get("debug/reset");
    }
}
