/*
 * Activity that runs a VPN consent or runtime permission request for a caller and reports the
 * outcome through one static pending callback. The caller sets the callback with `setCallback`,
 * then starts the activity with `startForVpnRequest` or `startForPermissions`. `onCreate` and
 * `onNewIntent` both dispatch through `handleIntent` on "key_type". Each result path reads the
 * callback, clears it before invoking, so it fires at most once, and then finishes.
 */
package net.valnerel.cmapi.permission;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.VpnService;
import android.os.Bundle;
import android.view.KeyEvent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;

import java.util.ArrayList;

public class PermissionRequestActivity extends Activity {

    /**
     * A single static slot: calling `setCallback` again before a result arrives replaces the
     * earlier callback.
     */
    private static PermissionResultCallback pendingCallback;

    private void requestVpnPermission(int vpnReqCode) {
        // `VpnService.prepare` returns null when the app already holds VPN consent, so the result
        // is reported at once as `RESULT_OK` with no data.
        Intent intent = VpnService.prepare(this);
        if (intent != null) {
            // open dialog
            startActivityForResult(intent, vpnReqCode);
        } else {
            // authorized，don't display dialog
            PermissionResultCallback callback = pendingCallback;
            if (callback != null) {
                pendingCallback = null;
                callback.onPermissionResult(vpnReqCode, Activity.RESULT_OK, null);
            }
            finish();
        }
    }

    public static void startForVpnRequest(@NonNull Context context, int vpnReqCode) {
        Intent intent = new Intent(context, PermissionRequestActivity.class);
        intent.putExtra("key_type", 1);
        intent.putExtra("key_request_code", vpnReqCode);
        if (context instanceof Application) {
            // A non-Activity context such as the Application needs a new task to start an
            // activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public static void startForPermissions(@NonNull Context context, @NonNull String... permissions) {
        Intent intent = new Intent(context, PermissionRequestActivity.class);
        intent.putExtra("key_type", 2);
        intent.putExtra("key_permissions", permissions);
        if (context instanceof Application) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    private void handleIntent(Intent intent) {
        // A missing or unknown type falls through to `finish()` without invoking the callback.
        int type = intent.getIntExtra("key_type", -1);
        switch (type) {
            case 1:
                // VPN request
                int vpnReqCode = intent.getIntExtra("key_request_code", 11011);
                try {
                    requestVpnPermission(vpnReqCode);
                } catch (Exception e) {
                    e.printStackTrace();
                    PermissionResultCallback callback = pendingCallback;
                    if (callback != null) {
                        pendingCallback = null;
                        Intent data = new Intent();
                        data.putExtra("errormsg", e.getMessage());
                        // Result code 2023 marks a failure to start the VPN request; the exception
                        // message travels under "errormsg".
                        callback.onPermissionResult(vpnReqCode, 2023, data);
                    }
                    finish();
                }
                return;
            case 2:
                // Request appPermission
                String[] permissions = intent.getStringArrayExtra("key_permissions");
                // Fixed request code 2, reported back to the callback for every permission
                // outcome.
                int code = 2;
                try {
                    ArrayList<String> requests = new ArrayList<>();
                    // A null permissions array throws here and lands in the catch block, which is
                    // why that block checks for null.
                    for (String permission : permissions) {
                        // Only requestable, not-yet-granted permissions are asked for. For
                        // example, given [A granted, B denied], only B is requested, and
                        // `onRequestPermissionsResult` later reports only B.
                        if (PermissionUtils.isRequestable(permission)) {
                            if (!PermissionUtils.isGranted(this, permission))
                                requests.add(permission);
                        }
                    }
                    if (requests.size() > 0) {
                        ActivityCompat.requestPermissions(this, requests.toArray(new String[0]), code);
                    } else {
                        PermissionResultCallback callback = pendingCallback;
                        if (callback != null) {
                            pendingCallback = null;
                            Intent data = new Intent();
                            // When nothing needs requesting, every permission passed in, including
                            // non-requestable ones, is reported as `PERMISSION_GRANTED`.
                            if (permissions.length > 0)
                                for (String permission : permissions) {
                                    data.putExtra(permission, PackageManager.PERMISSION_GRANTED);
                                }
                            callback.onPermissionResult(code, Activity.RESULT_OK, data);
                        }
                        finish();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    PermissionResultCallback callback = pendingCallback;
                    if (callback != null) {
                        pendingCallback = null;
                        Intent data = new Intent();
                        //Authorized incorrectly, return -1, cancelled or otherwise 0
                        if (permissions != null && permissions.length > 0) {
                            for (String permission : permissions) {
                                data.putExtra(permission, PackageManager.PERMISSION_DENIED);
                            }
                        }
                        callback.onPermissionResult(code, Activity.RESULT_CANCELED, data);
                    }
                    finish();
                }
                return;
        }
        finish();
    }

    public static void setCallback(PermissionResultCallback callback) {
        pendingCallback = callback;
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Carries the VPN dialog's own request and result codes through unchanged.
        PermissionResultCallback callback = pendingCallback;
        if (callback != null) {
            pendingCallback = null;
            callback.onPermissionResult(requestCode, resultCode, data);
        }
        finish();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handleIntent(getIntent());
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back presses are consumed so the user cannot leave before a result is delivered.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A new request sent to a running instance is dispatched just like one in `onCreate`.
        handleIntent(intent);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        PermissionResultCallback callback = pendingCallback;
        if (callback != null) {
            pendingCallback = null;
            Intent data = new Intent();
            // Each permission maps to its grant value. The result code is always `RESULT_OK`, so
            // callers must inspect the per-permission values to detect denials.
            for (int i = 0; i < permissions.length; i++) {
                data.putExtra(permissions[i], grantResults[i]);
            }
            callback.onPermissionResult(requestCode, Activity.RESULT_OK, data);
        }
        finish();
    }
}
