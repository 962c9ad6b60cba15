package com.lenovo.tv.utils;

/**
 * The app's version name, as reported to the cloud and written to the log.
 */
public class AppVersionUtils {

    /**
     * The versionName of this package, or null when the lookup fails.
     */
    public static String getAppVersion() {
        return Utils.getAppVersion();
    }

    /**
     * "v" plus the version name, the form the splash screen shows; "unknown" for an empty name.
     */
    public static String formatAppVersion(String version) {
        return EmptyUtils.isEmpty(version) ? "unknown" : "v" + version;
    }
}
