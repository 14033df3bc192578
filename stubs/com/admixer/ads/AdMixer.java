// Plain stand-in for the AdMixer ad SDK's entry point: remembers what it is told;
// shows no ads, makes no network calls.
package com.admixer.ads;

import android.content.Context;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class AdMixer {
    private static final Map<String, String> adapters = new HashMap<>();
    private static final List<String> adunits = new ArrayList<>();
    private static String appKey;
    private static int tagForChildDirectedTreatment = -1;

    private AdMixer() {
    }

    public static void registerAdapter(String name, String className) {
        adapters.put(name, className);
    }

    public static void init(Context context, String key, List<String> units) {
        appKey = key;
        adunits.clear();
        if (units != null) {
            adunits.addAll(units);
        }
    }

    public static void init(Context context, String key, String[] units) {
        init(context, key, units == null ? null : Arrays.asList(units));
    }

    public static void setTagForChildDirectedTreatment(int value) {
        tagForChildDirectedTreatment = value;
    }
}
