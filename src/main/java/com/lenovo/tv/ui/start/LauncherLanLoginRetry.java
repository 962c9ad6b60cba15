package com.lenovo.tv.ui.start;

/**
 * Retry step of the launcher's LAN login (doLoginLanIp): once the token has been refreshed, the
 * LAN login runs again.
 */
class LauncherLanLoginRetry {
    final LauncherActivity activity;

    public LauncherLanLoginRetry(LauncherActivity activity) {
        this.activity = activity;
    }

    public static void runLanLoginRetry(LauncherLanLoginRetry listener) {
        listener.activity.doLoginLanIp();
    }
}
