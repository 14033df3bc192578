// Plain stand-in for the Huvle notification-bar SDK's launcher: there is no bar service to start.
package com.byappsoft.sap.launcher;

import android.app.Activity;

public final class Sap_act_main_launcher {
    public static void initsapStart(Activity activity, String id, boolean a, boolean b) {
    }
}
