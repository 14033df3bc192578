// Part of the small working replacement for the TedPermission library: the headless androidx
// Fragment that TedPermission.Builder.check() adds to ask the platform for permissions; it
// reports the denied ones (none when all were granted) and removes itself.
package com.gun0912.tedpermission;

import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

public class TedPermissionRequestFragment extends Fragment {
    /** The request code the fragment asks with (the activity adds its own fragment index on top). */
    public static final int REQUEST_CODE = 0x7ED;

    interface Callback {
        void onResult(List<String> denied);
    }

    private String[] permissions;
    private Callback callback;

    public TedPermissionRequestFragment() {
    }

    void setRequest(String[] permissions, Callback callback) {
        this.permissions = permissions;
        this.callback = callback;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (permissions == null || callback == null) {
            // Re-created by the system without its request: nothing to report to.
            remove();
            return;
        }
        requestPermissions(permissions, REQUEST_CODE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] perms, int[] grantResults) {
        if (requestCode != REQUEST_CODE) {
            super.onRequestPermissionsResult(requestCode, perms, grantResults);
            return;
        }
        List<String> denied = new ArrayList<>();
        for (int i = 0; i < perms.length; i++) {
            if (i >= grantResults.length || grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                denied.add(perms[i]);
            }
        }
        if (perms.length == 0 && permissions != null) {
            // An interrupted request comes back empty: count every asked permission as denied.
            for (String p : permissions) {
                denied.add(p);
            }
        }
        Callback c = callback;
        callback = null;
        remove();
        if (c != null) {
            c.onResult(denied);
        }
    }

    private void remove() {
        if (getFragmentManager() != null) {
            getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
        }
    }
}
