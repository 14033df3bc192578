// Plain stand-in for the AdMixer ad SDK's ad settings: keeps the retry count, ignores the rest.
package com.admixer.ads;

public class AdInfo {
    private int maxRetryCountInSlot;

    public AdInfo(String adunitId) {
    }

    public void setMaxRetryCountInSlot(int count) {
        maxRetryCountInSlot = count;
    }

    public int getMaxRetryCountInSlot() {
        return maxRetryCountInSlot;
    }

    public void setInterstitialTimeout(int seconds) {
    }

    public void setAdapterAdInfo(String adapterName, String key, String value) {
    }
}
