package net.valnerel.cmapi.permission;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.content.ContextCompat;

/**
 * Runtime permission checks for PermissionRequestActivity.
 */
public class PermissionUtils {

    /**
     * Runtime permissions can be asked for from Android 6 on.
     */
    public static boolean isRequestable(String permission) {
        return permission != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    public static boolean isGranted(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }
}
