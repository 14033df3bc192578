// Plain stand-in for the AdMixer ad SDK's interstitial: keeps its settings and started state;
// shows no ads, makes no network calls.
package com.admixer.ads;

import android.app.Activity;
import android.content.Context;

public class InterstitialAd {
    private AdInfo adInfo;
    private boolean started;

    public InterstitialAd(Context context) {
    }

    public void setAdInfo(AdInfo adInfo, Activity activity) {
        this.adInfo = adInfo;
    }

    public void startInterstitial() {
        started = true;
    }

    public void stopInterstitial() {
        started = false;
    }
}
