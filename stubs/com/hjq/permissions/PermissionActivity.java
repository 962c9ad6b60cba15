/*
 * Stand-in for XXPermissions (com.hjq.permissions, not served by any registry): the invisible
 * activity that asks the platform for the permissions (Activity.requestPermissions) and hands
 * the answer to XXPermissions. Declared in the manifest.
 */
package com.hjq.permissions;

import android.app.Activity;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

public final class PermissionActivity extends Activity {

    private static final int REQUEST_CODE = 1025;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            ActivityCompat.requestPermissions(this, getIntent().getStringArrayExtra(XXPermissions.EXTRA_PERMISSIONS), REQUEST_CODE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_CODE) {
            finish();
            // An interrupted request answers with empty arrays: then the state of each asked one counts.
            String[] asked = permissions.length > 0 ? permissions : getIntent().getStringArrayExtra(XXPermissions.EXTRA_PERMISSIONS);
            XXPermissions.deliver(this, getIntent().getIntExtra(XXPermissions.EXTRA_REQUEST_ID, 0), asked, grantResults);
        }
    }
}
