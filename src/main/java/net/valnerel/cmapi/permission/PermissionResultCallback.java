package net.valnerel.cmapi.permission;

import android.content.Intent;

/**
 * PermissionRequestActivity ignores the boolean returned by onPermissionResult.
 */
public interface PermissionResultCallback {

    /**
     * Permission/VPN callback
     *
     * @param data       Returned by the permissions callback (contents in the parameters) :
     *                      key Permission name ， value PackageManager.PERMISSION_XXXX
     */
    boolean onPermissionResult(int reqCode, int resultCode, Intent data);
}
