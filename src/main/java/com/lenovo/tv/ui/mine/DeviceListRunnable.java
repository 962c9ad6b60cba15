package com.lenovo.tv.ui.mine;

public final class DeviceListRunnable implements Runnable {
    public final int kind;
    public final Object target;

    public DeviceListRunnable(Object target,
                              int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void run() {
        // Kinds 0 and 1 need a DeviceListNetworkStateListener target, and any other kind needs a
        // DeviceListActivity. A mismatched target fails its cast when run.
        switch (this.kind) {
            case 0:
                DeviceListNetworkStateListener.reLoginMnet((DeviceListNetworkStateListener) this.target);
                return;
            case 1:
                DeviceListNetworkStateListener.checkConnection((DeviceListNetworkStateListener) this.target);
                return;
            default:
                DeviceListActivity.resumeLogin((DeviceListActivity) this.target);
                return;
        }
    }
}
