// Small replacement for the TedPermission library's result callback.
package com.gun0912.tedpermission;

public interface PermissionListener {
    void onPermissionGranted();

    void onPermissionDenied(java.util.List<String> deniedPermissions);
}
