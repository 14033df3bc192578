// Plain stand-in for the Huvle notification-bar SDK's Sap_Func: shows no notification bar and
// makes no network calls; it only keeps the bar's on/off state (and the lock-screen flag) in the
// app's SharedPreferences (file "sap_noti_bar"), so isNotiBarState answers what notiUpdate (on)
// and notiCancel (off) last set.
package com.byappsoft.sap.utils;

import android.content.Context;
import android.content.SharedPreferences;

public final class Sap_Func {
    static final String PREFS = "sap_noti_bar";
    static final String KEY_STATE = "noti_bar_on";
    static final String KEY_LOCK_SCREEN = "noti_bar_lock_screen";

    private Sap_Func() {
    }

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /** Turns the (absent) notification bar on. */
    public static void notiUpdate(Context context) {
        prefs(context).edit().putBoolean(KEY_STATE, true).apply();
    }

    /** Turns the (absent) notification bar off. */
    public static void notiCancel(Context context) {
        prefs(context).edit().putBoolean(KEY_STATE, false).apply();
    }

    public static boolean isNotiBarState(Context context) {
        return prefs(context).getBoolean(KEY_STATE, false);
    }

    public static void setNotiBarLockScreen(Context context, boolean enabled) {
        prefs(context).edit().putBoolean(KEY_LOCK_SCREEN, enabled).apply();
    }
}
