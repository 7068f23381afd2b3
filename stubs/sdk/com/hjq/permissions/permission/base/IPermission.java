// Stand-in for XXPermissions' IPermission (XXPermissions isn't served): one runtime permission.
package com.hjq.permissions.permission.base;

public interface IPermission {
    /** The Android permission name, e.g. android.permission.CALL_PHONE. */
    String getPermissionName();
}
