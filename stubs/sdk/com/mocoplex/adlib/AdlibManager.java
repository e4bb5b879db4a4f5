// Stand-in for the Mocoplex Adlib ad SDK's manager (no registry serves the SDK): no ads are shown.
// Banner handlers are told nothing; a full-screen ad request answers "all failed" (what 8526), so
// the caller goes on as it does when no ad is available.
package com.mocoplex.adlib;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;

public class AdlibManager {

    /** What the full-screen ad handler receives when no ad could be had from any platform. */
    private static final int INTERSTITIAL_ALL_FAILED = 8526;

    public AdlibManager(String key) {
    }

    public void onCreate(Context context) {
    }

    public void onResume(Context context) {
    }

    public void onPause(Context context) {
    }

    public void onDestroy(Context context) {
    }

    public void setAdsHandler(Handler handler) {
    }

    public void setAdsContainer(int viewId) {
    }

    public void bindAdsContainer(AdlibAdViewContainer container) {
    }

    public void loadFullInterstitialAd(Activity activity, Handler handler) {
        if (handler != null) {
            handler.sendEmptyMessage(INTERSTITIAL_ALL_FAILED);
        }
    }
}
