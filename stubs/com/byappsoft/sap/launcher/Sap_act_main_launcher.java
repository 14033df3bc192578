// Plain stand-in for the Huvle notification-bar SDK's launcher: initsapStart does nothing;
// makes no network calls.
package com.byappsoft.sap.launcher;

import android.app.Activity;

public final class Sap_act_main_launcher {
    private Sap_act_main_launcher() {
    }

    public static void initsapStart(Activity activity, String id, boolean a, boolean b) {
        // Nothing to start: there is no notification-bar service here.
    }
}
