package com.lenovo.tv.ui.mine;

public final class DeviceListRunnable implements Runnable {
    public final int kind;
    public final Object target;

    public DeviceListRunnable(Object obj,
                              int i) {
        this.kind = i;
        this.target = obj;
    }

    @Override
    public final void run() {
        // Kinds 0 and 1 need a DeviceListActivity$1 target, and any other kind needs a
        // DeviceListActivity. A mismatched target fails its cast when run.
        switch (this.kind) {
            case 0:
                DeviceListActivity$1.reLoginMnet((DeviceListActivity$1) this.target);
                return;
            case 1:
                DeviceListActivity$1.checkConnection((DeviceListActivity$1) this.target);
                return;
            default:
                DeviceListActivity.resumeLogin((DeviceListActivity) this.target);
                return;
        }
    }
}
