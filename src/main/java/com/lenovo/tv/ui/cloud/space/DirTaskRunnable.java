package com.lenovo.tv.ui.cloud.space;

public final class DirTaskRunnable implements Runnable {
    // Selects which target's task is run
    public final int type;
    public final Object target;
    public final int page;
    public final String path;
    public final boolean scroll2Last;

    /**
     * Type is the last argument, not the first. Page, path and scroll2Last are passed through
     * unchanged.
     */
    public DirTaskRunnable(Object target, int page, String path, boolean scroll2Last, int type) {
        this.type = type;
        this.target = target;
        this.page = page;
        this.path = path;
        this.scroll2Last = scroll2Last;
    }

    @Override // java.lang.Runnable
    public final void run() {
        // Example: new DirTaskRunnable(spaceFragment, 2, path, true, 4) calls
        // SpaceDirFragment.retryFileList(spaceFragment, true, 2, path). Any type below 0 or above
        // 4 goes to the USB fragment reload.
        switch (this.type) {
            case 0:
                GroupDirListRetry.retryOnFailure((GroupDirListRetry) this.target, this.page, this.path, this.scroll2Last);
                return;
            case 1:
                SpaceDirFileListListener.retryListRequest((SpaceDirFileListListener) this.target, this.page, this.path, this.scroll2Last);
                return;
            case 2:
                UsbFileListListener.retryOneFileList((UsbFileListListener) this.target, this.page, this.path, this.scroll2Last);
                return;
            case 3:
                // Fragment handlers take scroll2Last before page and path.
                GroupDirFragment.retryOneFileList((GroupDirFragment) this.target, this.scroll2Last, this.page, this.path);
                return;
            case 4:
                SpaceDirFragment.retryFileList((SpaceDirFragment) this.target, this.scroll2Last, this.page, this.path);
                return;
            default:
                UsbDirFragment.reloadOneFileList((UsbDirFragment) this.target, this.scroll2Last, this.page, this.path);
                return;
        }
    }
}
