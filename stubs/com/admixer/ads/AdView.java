// Plain stand-in for the AdMixer ad SDK's banner view: an empty FrameLayout for layouts (id
// adView); shows no ads, makes no network calls.
package com.admixer.ads;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {
    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdInfo(AdInfo adInfo, Activity activity) {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void destroy() {
    }
}
