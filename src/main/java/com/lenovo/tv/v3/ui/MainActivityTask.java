/*
 * Runnable that calls a static NewMainActivity method on the held activity: action 0 runs
 * refreshSessionAndCheckExt, and any other value runs startUpgradeCheck.
 */
package com.lenovo.tv.v3.ui;

public final class MainActivityTask implements Runnable {
    public final int action;

    public final NewMainActivity activity;

    public MainActivityTask(NewMainActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public final void run() {
        switch (action) {
            case 0:
                NewMainActivity.refreshSessionAndCheckExt(activity);
                break;
            default:
                NewMainActivity.startUpgradeCheck(activity);
                break;
        }
    }
}
