/*
 * Wraps a target object, position, path and refresh flag in a Runnable so a file-list fetch can be
 * queued and run later. The id picks the call: 0 goes to NewFileActivity.invokeGetOneFileList, any
 * other value to SpaceFragment.retryGetOneFileList.
 */
package com.lenovo.tv.v3.ui.file;

import com.lenovo.tv.v3.ui.file.space.SpaceFragment;

public final class DispatchRunnable implements java.lang.Runnable {

    public final int id;
    public final Object target;
    public final int position;
    public final String path;
    public final boolean refresh;

    public DispatchRunnable(Object object, int position, String path, boolean refresh, int id) {
        this.id = id;
        this.target = object;
        this.position = position;
        this.path = path;
        this.refresh = refresh;
    }

    @Override
    public final void run() {
        switch (this.id) {
            case 0:
                NewFileActivity.invokeGetOneFileList((NewFileActivity) this.target, this.position, this.path, this.refresh);
                return;
            // Any id other than 0 lands here, so the target must then be a SpaceFragment or the
            // cast throws ClassCastException.
            default:
                SpaceFragment.retryGetOneFileList((SpaceFragment) this.target, this.position, this.path, this.refresh);
                return;
        }
    }
}
