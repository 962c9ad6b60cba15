/*
 * Checks whether the device identifier API can be called. Returns true straight away when the
 * device has no telephony feature. Otherwise it calls the API matching the platform level and
 * discards the value. Any exception from that call reaches the caller instead of producing false.
 */
package net.valnerel.cmapi.permission;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.telephony.TelephonyManager;

import androidx.annotation.NonNull;

/**
 * Device ID check
 */
public final class DeviceIdHelper {

    private Context context;

    public DeviceIdHelper(@NonNull Context context) {
        this.context = context;
    }

    /**
     * Device ID check
     *
     * @return true: success
     */
    @SuppressLint("MissingPermission")
    public boolean checkDeviceId() {
        PackageManager pm = context.getPackageManager();
        if (!pm.hasSystemFeature(PackageManager.FEATURE_TELEPHONY)) {
            // No support for TelephonyManager APIs.
            return true;
        }
        TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // Below API 29 `getDeviceId` is used; from 29 on, `getDeviceSoftwareVersion` is probed
        // instead.
        if (Build.VERSION.SDK_INT < 29) {
            manager.getDeviceId();
        } else {
            manager.getDeviceSoftwareVersion();

        }
        return true;
    }


}
