package com.peltatec.androidapp;

import android.app.Activity;
import android.app.Dialog;

import com.peltatec.androidapp.activity.IntroActivity;
import com.peltatec.androidapp.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * The app's start with Robolectric as its host (README: mvn test -Dtest=AppStart): the launcher tap, the intro's
 * own steps answered as a user would, and Home on MainActivity, printing each screen it reaches.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() {
        IntroActivity intro = Host.launch().get();
        print(intro);
        Dialog privacy = ShadowDialog.getLatestDialog();
        System.out.println("  dialog: " + Host.texts(privacy.getWindow().getDecorView()));
        Host.agreePrivacy();
        System.out.println("  permission request: answered yes");
        Host.answerPermissions(intro, true);
        MainActivity main = Host.waitFor(intro, MainActivity.class, 20000);
        Host.idleUntil(() -> false, 1000);
        print(main);
    }

    private static void print(Activity activity) {
        System.out.println("screen " + activity.getClass().getSimpleName() + ": "
                + Host.texts(activity.getWindow().getDecorView()));
    }
}
