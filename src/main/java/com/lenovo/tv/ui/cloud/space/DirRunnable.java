package com.lenovo.tv.ui.cloud.space;

import com.lenovo.tv.ui.base.BaseSpaceFragment;

public final class DirRunnable implements Runnable {
    public final BaseSpaceFragment fragment;
    public final boolean flag;
    // Selects which fragment's task is run
    public final int type;

    public DirRunnable(BaseSpaceFragment fragment, boolean flag, int i) {
        this.fragment = fragment;
        this.flag = flag;
        this.type = i;
    }

    @Override // java.lang.Runnable
    public final void run() {
        // The fragment is cast only when the task runs, so a type that does not match its class
        // fails at that point.
        switch (this.type) {
            case 0:
                GroupDirFragment.retryGetGroupSpace((GroupDirFragment) this.fragment, this.flag);
                return;
            default:
                UsbDirFragment.refreshUsbInfoList((UsbDirFragment) this.fragment, this.flag);
                return;
        }
    }
}
