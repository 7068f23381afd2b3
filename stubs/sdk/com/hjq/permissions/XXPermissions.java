// Stand-in for XXPermissions (com.hjq.permissions isn't served): checks the runtime permissions,
// asks the user for the missing ones through PermissionActivity, and reports granted and denied.
package com.hjq.permissions;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

import com.hjq.permissions.permission.base.IPermission;

import java.util.ArrayList;
import java.util.List;

public final class XXPermissions {
    private final Context context;
    private final List<IPermission> permissions = new ArrayList<>();

    private XXPermissions(Context context) {
        this.context = context;
    }

    public static XXPermissions with(Context context) {
        return new XXPermissions(context);
    }

    public XXPermissions permission(IPermission permission) {
        permissions.add(permission);
        return this;
    }

    /**
     * When no permission was added, both counts are 0 and the callback gets two empty lists at
     * once. XXPermissions itself never calls back for an empty request; in its check mode it
     * throws instead.
     */
    public void request(OnPermissionCallback callback) {
        if (granted(context, permissions).size() == permissions.size()) {
            callback.onResult(new ArrayList<>(permissions), new ArrayList<>());
            return;
        }
        Intent intent = PermissionActivity.intent(context, permissions, callback);
        if (!(context instanceof Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /** True when one of the permissions is denied and the system will no longer show its dialog. */
    public static boolean isDoNotAskAgainPermissions(Activity activity, List<IPermission> permissions) {
        for (IPermission p : permissions) {
            if (!isGranted(activity, p) && !activity.shouldShowRequestPermissionRationale(p.getPermissionName())) {
                return true;
            }
        }
        return false;
    }

    static boolean isGranted(Context context, IPermission permission) {
        return ContextCompat.checkSelfPermission(context, permission.getPermissionName())
                == PackageManager.PERMISSION_GRANTED;
    }

    static List<IPermission> granted(Context context, List<IPermission> permissions) {
        List<IPermission> result = new ArrayList<>();
        for (IPermission p : permissions) if (isGranted(context, p)) result.add(p);
        return result;
    }
}
