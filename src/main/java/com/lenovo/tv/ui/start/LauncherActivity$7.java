package com.lenovo.tv.ui.start;

/**
 * Retry step of the launcher's LAN login (doLoginLanIp): once the token has been refreshed, the
 * LAN login runs again.
 */
class LauncherActivity$7 {
    final LauncherActivity activity;

    public LauncherActivity$7(LauncherActivity activity) {
        this.activity = activity;
    }

    public static void runLanLoginRetry(LauncherActivity$7 loc) {
        loc.activity.doLoginLanIp();
    }
}
