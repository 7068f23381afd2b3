// Stand-in for XXPermissions' PermissionLists (XXPermissions isn't served): the permissions the app asks for.
package com.hjq.permissions.permission;

import android.Manifest;

import com.hjq.permissions.permission.base.IPermission;

public final class PermissionLists {
    private PermissionLists() {
    }

    public static IPermission getCallPhonePermission() {
        return () -> Manifest.permission.CALL_PHONE;
    }
}
