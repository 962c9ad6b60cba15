package com.lenovo.tv.ui.mine;

import com.lenovo.tv.db.bean.DeviceInfo;

public final class DeviceInfoRunnable implements Runnable {
    public final int kind;
    public final DeviceListActivity$6 owner;
    public final DeviceInfo info;

    public DeviceInfoRunnable(DeviceListActivity$6 deviceListActivity$6, DeviceInfo deviceInfo, int i) {
        this.kind = i;
        this.owner = deviceListActivity$6;
        this.info = deviceInfo;
    }

    @Override
    public final void run() {
        // Kind 0 calls retryLoginSafely and any other value calls retryLogin, both with the same
        // DeviceInfo.
        switch (this.kind) {
            case 0:
                DeviceListActivity$6.retryLoginSafely(this.owner, this.info);
                return;
            default:
                DeviceListActivity$6.retryLogin(this.owner, this.info);
        }
    }
}
