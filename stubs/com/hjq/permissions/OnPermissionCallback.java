/*
 * Stand-in for XXPermissions (com.hjq.permissions, not served by any registry): the outcome of a
 * permission request.
 */
package com.hjq.permissions;

import java.util.List;

public interface OnPermissionCallback {

    /** {@code permissions} are granted; {@code allGranted}: every requested one is. */
    void onGranted(List<String> permissions, boolean allGranted);

    /** {@code permissions} are denied; {@code doNotAskAgain}: the system will not ask again. */
    void onDenied(List<String> permissions, boolean doNotAskAgain);
}
