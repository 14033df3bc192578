// Plain stand-in for the AdMixer ad SDK's AdInfo: it only keeps the settings the app gives it;
// shows no ads, makes no network calls.
package com.admixer.ads;

import java.util.HashMap;
import java.util.Map;

public class AdInfo {
    private final String adunitId;
    private int maxRetryCountInSlot;
    private int interstitialTimeout;
    private final Map<String, Map<String, String>> adapterAdInfo = new HashMap<>();

    public AdInfo(String adunitId) {
        this.adunitId = adunitId;
    }

    public void setMaxRetryCountInSlot(int count) {
        this.maxRetryCountInSlot = count;
    }

    public int getMaxRetryCountInSlot() {
        return maxRetryCountInSlot;
    }

    public void setInterstitialTimeout(int seconds) {
        this.interstitialTimeout = seconds;
    }

    public void setAdapterAdInfo(String adapterName, String key, String value) {
        Map<String, String> m = adapterAdInfo.get(adapterName);
        if (m == null) {
            m = new HashMap<>();
            adapterAdInfo.put(adapterName, m);
        }
        m.put(key, value);
    }
}
