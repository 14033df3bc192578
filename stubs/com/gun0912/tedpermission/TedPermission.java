// Small working replacement for the TedPermission library. with(context)...check() reports
// onPermissionGranted() at once when all permissions are granted; else, from a FragmentActivity, a
// headless RequestFragment asks the platform for the missing ones (an activity overriding
// onRequestPermissionsResult must call super) and reports granted or onPermissionDenied(denied),
// with, when a denied message is set, an AlertDialog (title, message, close and, if asked for, a
// button to the app's system settings). Other contexts cannot ask: the missing ones are denied.
package com.gun0912.tedpermission;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;
import java.util.List;

import static android.content.pm.PackageManager.PERMISSION_GRANTED;

public final class TedPermission {
    public static Builder with(Context context) {
        return new Builder(context);
    }

    public static class Builder {
        private final Context context;
        private PermissionListener listener;
        private String[] permissions = {};
        private CharSequence deniedTitle, deniedMessage, closeText = "Close", settingsText = "Settings";
        private boolean settingsButton;

        Builder(Context context) {
            this.context = context;
        }

        public Builder setPermissionListener(PermissionListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder setPermissions(String... permissions) {
            this.permissions = permissions;
            return this;
        }

        public Builder setDeniedTitle(CharSequence title) {
            deniedTitle = title;
            return this;
        }

        public Builder setDeniedMessage(CharSequence message) {
            deniedMessage = message;
            return this;
        }

        public Builder setGotoSettingButton(boolean show) {
            settingsButton = show;
            return this;
        }

        /** No rationale is shown here. */
        public Builder setRationaleConfirmText(CharSequence text) {
            return this;
        }

        public Builder setDeniedCloseButtonText(CharSequence text) {
            closeText = text;
            return this;
        }

        public Builder setGotoSettingButtonText(CharSequence text) {
            settingsText = text;
            return this;
        }

        public void check() {
            List<String> missing = new ArrayList<>();
            for (String p : permissions) if (ContextCompat.checkSelfPermission(context, p) != PERMISSION_GRANTED) missing.add(p);
            if (missing.isEmpty() || !(context instanceof FragmentActivity)) {
                report(missing);
                return;
            }
            RequestFragment f = new RequestFragment();
            f.permissions = missing.toArray(new String[0]);
            f.builder = this;
            ((FragmentActivity) context).getSupportFragmentManager().beginTransaction().add(f, "TedPermission" + f.hashCode()).commitAllowingStateLoss();
        }

        void report(List<String> denied) {
            if (denied.isEmpty()) {
                if (listener != null) listener.onPermissionGranted();
                return;
            }
            if (deniedMessage != null && context instanceof Activity && !((Activity) context).isFinishing()) {
                AlertDialog.Builder b = new AlertDialog.Builder(context).setTitle(deniedTitle).setMessage(deniedMessage)
                        .setCancelable(false).setNegativeButton(closeText, null);
                if (settingsButton) b.setPositiveButton(settingsText, (d, w) -> context.startActivity(
                        new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + context.getPackageName()))));
                b.show();
            }
            if (listener != null) listener.onPermissionDenied(denied);
        }
    }

    /** Asks for the permissions, reports the denied ones (a missing answer counts as denied), removes itself. */
    public static class RequestFragment extends Fragment {
        String[] permissions;
        Builder builder;

        @Override
        public void onCreate(Bundle state) {
            super.onCreate(state);
            if (builder == null) remove(); // re-created without its request
            else requestPermissions(permissions, 0x7ED);
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] perms, int[] results) {
            if (builder == null) return;
            List<String> denied = new ArrayList<>();
            for (int i = 0; i < permissions.length; i++) if (i >= results.length || results[i] != PERMISSION_GRANTED) denied.add(permissions[i]);
            remove();
            builder.report(denied);
            builder = null;
        }

        private void remove() {
            getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
        }
    }
}
