// Small working replacement for the TedPermission library. TedPermission.with(context) gives a
// builder with the setters the app calls; check() calls PermissionListener.onPermissionGranted()
// at once when every permission is already granted (ContextCompat.checkSelfPermission). Otherwise,
// when the context is an androidx FragmentActivity (e.g. AppCompatActivity), it adds a headless
// TedPermissionRequestFragment that asks the platform for the missing ones
// (Fragment.requestPermissions, request code TedPermissionRequestFragment.REQUEST_CODE; the
// activity hands the result on to the fragment from its onRequestPermissionsResult, so an activity
// overriding that must call super) and then reports onPermissionGranted() or
// onPermissionDenied(deniedList). On a denial with a denied message set it
// also shows an AlertDialog (denied title and message, a close button and, if asked for, a button
// that opens the app's system settings). With a context that is no such activity it cannot ask, and
// reports the missing permissions as denied.
package com.gun0912.tedpermission;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public final class TedPermission {
    private static final AtomicInteger NEXT_KEY = new AtomicInteger();

    private TedPermission() {
    }

    public static Builder with(Context context) {
        return new Builder(context);
    }

    public static class Builder {
        private final Context context;
        private PermissionListener listener;
        private String[] permissions = new String[0];
        private CharSequence deniedTitle;
        private CharSequence deniedMessage;
        private boolean gotoSettingButton;
        private CharSequence rationaleConfirmText = "OK";
        private CharSequence deniedCloseButtonText = "Close";
        private CharSequence gotoSettingButtonText = "Settings";

        Builder(Context context) {
            this.context = context;
        }

        public Builder setPermissionListener(PermissionListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder setPermissions(String... permissions) {
            this.permissions = permissions == null ? new String[0] : permissions;
            return this;
        }

        public Builder setDeniedTitle(CharSequence title) {
            this.deniedTitle = title;
            return this;
        }

        public Builder setDeniedMessage(CharSequence message) {
            this.deniedMessage = message;
            return this;
        }

        public Builder setGotoSettingButton(boolean show) {
            this.gotoSettingButton = show;
            return this;
        }

        public Builder setRationaleConfirmText(CharSequence text) {
            this.rationaleConfirmText = text;
            return this;
        }

        public Builder setDeniedCloseButtonText(CharSequence text) {
            this.deniedCloseButtonText = text;
            return this;
        }

        public Builder setGotoSettingButtonText(CharSequence text) {
            this.gotoSettingButtonText = text;
            return this;
        }

        public void check() {
            List<String> missing = new ArrayList<>();
            for (String p : permissions) {
                if (ContextCompat.checkSelfPermission(context, p) != PackageManager.PERMISSION_GRANTED) {
                    missing.add(p);
                }
            }
            if (missing.isEmpty()) {
                if (listener != null) {
                    listener.onPermissionGranted();
                }
                return;
            }
            if (!(context instanceof FragmentActivity)) {
                reportDenied(missing);
                return;
            }
            FragmentActivity activity = (FragmentActivity) context;
            TedPermissionRequestFragment fragment = new TedPermissionRequestFragment();
            fragment.setRequest(missing.toArray(new String[0]), new TedPermissionRequestFragment.Callback() {
                @Override
                public void onResult(List<String> denied) {
                    if (denied.isEmpty()) {
                        if (listener != null) {
                            listener.onPermissionGranted();
                        }
                    } else {
                        reportDenied(denied);
                    }
                }
            });
            activity.getSupportFragmentManager().beginTransaction()
                    .add(fragment, "TedPermission#" + NEXT_KEY.incrementAndGet())
                    .commitAllowingStateLoss();
        }

        private void reportDenied(List<String> denied) {
            if (deniedMessage != null && context instanceof android.app.Activity
                    && !((android.app.Activity) context).isFinishing()) {
                AlertDialog.Builder b = new AlertDialog.Builder(context)
                        .setMessage(deniedMessage)
                        .setCancelable(false)
                        .setNegativeButton(deniedCloseButtonText, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                if (deniedTitle != null) {
                    b.setTitle(deniedTitle);
                }
                if (gotoSettingButton) {
                    b.setPositiveButton(gotoSettingButtonText, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                    Uri.parse("package:" + context.getPackageName()));
                            context.startActivity(intent);
                        }
                    });
                }
                b.show();
            }
            if (listener != null) {
                listener.onPermissionDenied(denied);
            }
        }
    }
}
