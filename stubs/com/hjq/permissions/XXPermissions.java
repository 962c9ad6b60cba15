/*
 * Stand-in for XXPermissions (com.hjq.permissions, not served by any registry): requests runtime
 * permissions for an Activity. Granted ones are reported at once; the others are asked for
 * through the platform's Activity.requestPermissions in PermissionActivity, a small invisible
 * activity that hands the answer back to the callback.
 */
package com.hjq.permissions;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.util.SparseArray;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Unlike the real XXPermissions, which chooses a settings page to suit the permissions given,
 * startPermissionActivity here ignores its permissions argument and always opens the app's details
 * page in system settings.
 */
public final class XXPermissions {

    static final String EXTRA_PERMISSIONS = "permissions";
    static final String EXTRA_REQUEST_ID = "request_id";

    private static final SparseArray<OnPermissionCallback> sPending = new SparseArray<>();
    private static int sNextRequestId = 1;

    private final Activity mActivity;
    private final List<String> mPermissions = new ArrayList<>();

    private XXPermissions(Activity activity) {
        this.mActivity = activity;
    }

    public static XXPermissions with(Activity activity) {
        return new XXPermissions(activity);
    }

    public XXPermissions permission(String... permissions) {
        mPermissions.addAll(Arrays.asList(permissions));
        return this;
    }

    public void request(OnPermissionCallback callback) {
        List<String> missing = new ArrayList<>();
        for (String permission : mPermissions) {
            if (ContextCompat.checkSelfPermission(mActivity, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            callback.onGranted(new ArrayList<>(mPermissions), true);
            return;
        }
        int requestId;
        synchronized (sPending) {
            requestId = sNextRequestId++;
            sPending.put(requestId, callback);
        }
        mActivity.startActivity(new Intent(mActivity, PermissionActivity.class)
                .putExtra(EXTRA_PERMISSIONS, mPermissions.toArray(new String[0]))
                .putExtra(EXTRA_REQUEST_ID, requestId));
    }

    /** Opens the system's settings page of this app, where the user can grant what was denied. */
    public static void startPermissionActivity(Activity activity, List<String> permissions, int requestCode) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", activity.getPackageName(), null));
        activity.startActivityForResult(intent, requestCode);
    }

    /** PermissionActivity has the answer to request {@code requestId}. */
    static void deliver(Activity activity, int requestId, String[] permissions, int[] grantResults) {
        OnPermissionCallback callback;
        synchronized (sPending) {
            callback = sPending.get(requestId);
            sPending.remove(requestId);
        }
        if (callback == null) {
            return;
        }
        List<String> granted = new ArrayList<>();
        List<String> denied = new ArrayList<>();
        boolean doNotAskAgain = false;
        for (int i = 0; i < permissions.length; i++) {
            String permission = permissions[i];
            if ((i < grantResults.length && grantResults[i] == PackageManager.PERMISSION_GRANTED)
                    || ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED) {
                granted.add(permission);
            } else {
                denied.add(permission);
                doNotAskAgain |= !ActivityCompat.shouldShowRequestPermissionRationale(activity, permission);
            }
        }
        if (!granted.isEmpty()) {
            callback.onGranted(granted, denied.isEmpty());
        }
        if (!denied.isEmpty()) {
            callback.onDenied(denied, doNotAskAgain);
        }
    }
}
