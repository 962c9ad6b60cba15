package com.lenovo.tv.ui.start;

/**
 * Retry step of the launcher's device list request (getDevice): once the token has been
 * refreshed, the cloud device list is asked for again.
 */
class LauncherActivity$8 {
    final LauncherActivity activity;

    public LauncherActivity$8(LauncherActivity activity) {
        this.activity = activity;
    }

    public static void runDeviceListRetry(LauncherActivity$8 loc) {
        loc.activity.getDevice();
    }
}
