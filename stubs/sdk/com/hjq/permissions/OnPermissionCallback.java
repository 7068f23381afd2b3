// Stand-in for XXPermissions' OnPermissionCallback (XXPermissions isn't served).
package com.hjq.permissions;

import com.hjq.permissions.permission.base.IPermission;

import java.util.List;

public interface OnPermissionCallback {
    /** Called once per request, on the main thread, with the asked permissions split by their outcome. */
    void onResult(List<IPermission> grantedList, List<IPermission> deniedList);
}
