// Stand-in for the Mocoplex Adlib ad SDK's activity base (no registry serves the SDK): a plain
// Activity that shows no ads.
package com.mocoplex.adlib;

import android.app.Activity;

public class AdlibActivity extends Activity {

    /** The ad key is accepted; no ad network is contacted. */
    public void setAdlibKey(String key) {
    }

    /** The view with this id stays as the layout has it: no ad is loaded into it. */
    public void setAdsContainer(int viewId) {
    }

    /** The container stays empty. */
    public void bindAdsContainer(AdlibAdViewContainer container) {
    }
}
