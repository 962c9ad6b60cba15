/*
 * Reads the ro.miui.ui.version.name system property through reflection on
 * android.os.SystemProperties, and reports true only for a non-empty value; any reflection error
 * gives false.
 */
package net.valnerel.cmapi.util;

import android.text.TextUtils;

/**
 * Tells the vendor ROM from its system properties.
 */
public class RomUtils {

    public static boolean isMIUI() {
        try {
            Class<?> properties = Class.forName("android.os.SystemProperties");
            String version = (String) properties.getMethod("get", String.class).invoke(null, "ro.miui.ui.version.name");
            return !TextUtils.isEmpty(version);
        } catch (Exception e) {
            return false;
        }
    }
}
