// Part of the XXPermissions stand-in: a window-less activity (declared in the manifest with a
// translucent theme) that shows the system permission dialog and hands the outcome to the callback.
package com.hjq.permissions;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.SparseArray;

import com.hjq.permissions.permission.base.IPermission;

import java.util.ArrayList;
import java.util.List;

/**
 * Each request is parked in a static map under an id carried by the starting intent; the result
 * handler removes it, finishes without animation, then reports the asked permissions split into
 * granted and denied.
 */
public class PermissionActivity extends Activity {
    private static final String EXTRA_ID = "xxpermissions.request";
    private static final SparseArray<Request> REQUESTS = new SparseArray<>();
    private static int nextId;

    private static final class Request {
        final List<IPermission> permissions;
        final OnPermissionCallback callback;

        Request(List<IPermission> permissions, OnPermissionCallback callback) {
            this.permissions = new ArrayList<>(permissions);
            this.callback = callback;
        }
    }

    static Intent intent(Context context, List<IPermission> permissions, OnPermissionCallback callback) {
        int id = ++nextId;
        REQUESTS.put(id, new Request(permissions, callback));
        return new Intent(context, PermissionActivity.class).putExtra(EXTRA_ID, id);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Request request = REQUESTS.get(getIntent().getIntExtra(EXTRA_ID, 0));
        if (request == null) {
            finish();
            return;
        }
        if (savedInstanceState != null) return; // the dialog asked before a recreation still answers
        String[] names = new String[request.permissions.size()];
        for (int i = 0; i < names.length; i++) names[i] = request.permissions.get(i).getPermissionName();
        requestPermissions(names, 1);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        int id = getIntent().getIntExtra(EXTRA_ID, 0);
        Request request = REQUESTS.get(id);
        REQUESTS.remove(id);
        finish();
        overridePendingTransition(0, 0);
        if (request == null) return;
        List<IPermission> granted = XXPermissions.granted(this, request.permissions);
        List<IPermission> denied = new ArrayList<>(request.permissions);
        denied.removeAll(granted);
        request.callback.onResult(granted, denied);
    }
}
