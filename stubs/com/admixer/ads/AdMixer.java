// Plain stand-in for the AdMixer ad SDK's entry point: shows no ads, makes no network calls.
package com.admixer.ads;

import android.content.Context;

import java.util.List;

public final class AdMixer {
    public static void registerAdapter(String name, String className) {
    }

    public static void init(Context context, String key, List<String> units) {
    }

    public static void setTagForChildDirectedTreatment(int value) {
    }
}
