package com.lenovo.tv.ui.start;

/**
 * Retry step of the launcher's device list request (getDevice): once the token has been
 * refreshed, the cloud device list is asked for again.
 */
class LauncherDeviceListRetry {
    final LauncherActivity activity;

    public LauncherDeviceListRetry(LauncherActivity activity) {
        this.activity = activity;
    }

    public static void runDeviceListRetry(LauncherDeviceListRetry listener) {
        listener.activity.getDevice();
    }
}
