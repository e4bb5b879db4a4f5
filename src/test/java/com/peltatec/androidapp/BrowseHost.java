package com.peltatec.androidapp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;


import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;


/** Steps shared by StartJobsTest and BrowseJobsTest: the backend's answers and records, the network, screens. */
final class BrowseHost {
    private BrowseHost() {
    }

    /** The device's network: connected (Wi-Fi) or none at all. */
    static void network(boolean connected) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(connected ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
    }

    static void idle(long ms) {
        Host.idleUntil(() -> false, ms);
    }

    /** The dialog shown last, once one other than `not` is up. */
    static Dialog dialogOtherThan(Dialog not, long ms) {
        Host.idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog() != not
                && ShadowDialog.getLatestDialog().isShowing(), ms);
        Dialog d = ShadowDialog.getLatestDialog();
        return d != not && d != null && d.isShowing() ? d : null;
    }

    /** A tap on a dialog's button (its listener runs from the main looper). */
    static void press(Dialog d, int which) {
        (d instanceof androidx.appcompat.app.AlertDialog ? ((androidx.appcompat.app.AlertDialog) d).getButton(which)
                : ((android.app.AlertDialog) d).getButton(which)).performClick();
        idle(100);
    }

    /** All activities that from started since last asked, in start order. */
    static java.util.List<Intent> drain(Activity from) {
        java.util.List<Intent> all = new java.util.ArrayList<>();
        for (Intent i; (i = shadowOf(from).getNextStartedActivity()) != null; ) {
            all.add(0, i); // Robolectric hands out the latest first
        }
        return all;
    }

    /** The activity of type that from started (others dropped), or null. */
    static Intent started(Activity from, Class<?> type) {
        return of(drain(from), type);
    }

    static Intent of(java.util.List<Intent> all, Class<?> type) {
        for (Intent i : all) {
            if (i.getComponent() != null && i.getComponent().getClassName().equals(type.getName())) {
                return i;
            }
        }
        return null;
    }

    /** The browser (ACTION_VIEW) among all, or null. */
    static Intent browser(java.util.List<Intent> all) {
        for (Intent i : all) {
            if (Intent.ACTION_VIEW.equals(i.getAction())) {
                return i;
            }
        }
        return null;
    }
}
