package com.lenovo.tv.ui.cloud.space;

public final class DirTaskRunnable implements Runnable {
    // Selects which target's task is run
    public final int type;
    public final Object target;
    public final int code;
    public final String message;
    public final boolean flag;

    /**
     * Type is the last argument, not the first. Code, message and flag are passed through
     * unchanged.
     */
    public DirTaskRunnable(Object obj, int i, String str, boolean flag, int i2) {
        this.type = i2;
        this.target = obj;
        this.code = i;
        this.message = str;
        this.flag = flag;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.type) {
            // Cases 0 to 2 cast the target to a listener class and cases 3 to 5 to a fragment
            // class, so a mismatched target throws.
            case 0:
                GroupDirFragment$3.retryOnFailure((GroupDirFragment$3) this.target, this.code, this.message, this.flag);
                return;
            case 1:
                SpaceDirFragment$3.retryListRequest((SpaceDirFragment$3) this.target, this.code, this.message, this.flag);
                return;
            case 2:
                UsbFileListListener.retryOneFileList((UsbFileListListener) this.target, this.code, this.message, this.flag);
                return;
            case 3:
                // Fragment handlers take the flag before code and message.
                GroupDirFragment.retryOneFileList((GroupDirFragment) this.target, this.flag, this.code, this.message);
                return;
            case 4:
                SpaceDirFragment.retryFileList((SpaceDirFragment) this.target, this.flag, this.code, this.message);
                return;
            default:
                UsbDirFragment.reloadOneFileList((UsbDirFragment) this.target, this.flag, this.code, this.message);
                return;
        }
    }
}
