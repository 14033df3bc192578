// Plain stand-in for the Huvle notification-bar SDK's Sap_Func: shows no bar; keeps its on/off
// state (and lock-screen flag) in the SharedPreferences "sap_noti_bar", so isNotiBarState answers
// what notiUpdate (on) or notiCancel (off) last set.
package com.byappsoft.sap.utils;

import android.content.Context;
import android.content.SharedPreferences;

public final class Sap_Func {
    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences("sap_noti_bar", Context.MODE_PRIVATE);
    }

    public static void notiUpdate(Context context) {
        prefs(context).edit().putBoolean("on", true).apply();
    }

    public static void notiCancel(Context context) {
        prefs(context).edit().putBoolean("on", false).apply();
    }

    public static boolean isNotiBarState(Context context) {
        return prefs(context).getBoolean("on", false);
    }

    public static void setNotiBarLockScreen(Context context, boolean enabled) {
        prefs(context).edit().putBoolean("lock_screen", enabled).apply();
    }
}
