// Plain stand-in for the AdMixer ad SDK's interstitial: shows no ads, makes no network calls.
package com.admixer.ads;

import android.app.Activity;
import android.content.Context;

public class InterstitialAd {
    public InterstitialAd(Context context) {
    }

    public void setAdInfo(AdInfo adInfo, Activity activity) {
    }

    public void startInterstitial() {
    }

    public void stopInterstitial() {
    }
}
