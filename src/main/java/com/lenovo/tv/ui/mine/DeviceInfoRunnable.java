/*
 * Runnable that hands a stored DeviceInfo back to its owning DeviceAccessListener: kind 0 calls
 * retryLoginSafely, any other kind calls retryLogin.
 */
package com.lenovo.tv.ui.mine;

import com.lenovo.tv.db.bean.DeviceInfo;

public final class DeviceInfoRunnable implements Runnable {
    public final int kind;
    public final DeviceAccessListener owner;
    public final DeviceInfo info;

    public DeviceInfoRunnable(DeviceAccessListener owner, DeviceInfo deviceInfo, int kind) {
        this.kind = kind;
        this.owner = owner;
        this.info = deviceInfo;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                DeviceAccessListener.retryLoginSafely(this.owner, this.info);
                return;
            // Every nonzero kind, negative values included, takes this branch.
            default:
                DeviceAccessListener.retryLogin(this.owner, this.info);
        }
    }
}
