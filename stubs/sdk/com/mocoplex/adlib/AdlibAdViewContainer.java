// Stand-in for the Mocoplex Adlib ad SDK's ad view (no registry serves the SDK): an empty frame
// that layouts can inflate.
package com.mocoplex.adlib;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class AdlibAdViewContainer extends FrameLayout {

    public AdlibAdViewContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
