/*
 * Runnable that passes a stored int argument to one of six static methods, chosen by kind, with
 * target cast to that method's class. A target of any other type fails the cast when run()
 * executes.
 */
package com.lenovo.tv.ui.cloud.media;

public final class DispatchRunnable implements Runnable {
    public final Object target;
    public final int arg;
    public final int kind;

    public DispatchRunnable(Object target, int arg, int kind) {
        this.kind = kind;
        this.target = target;
        this.arg = arg;
    }

    @Override
    public final void run() {
        // Kinds 0 to 4 each have a branch; kind 5 and every other value call
        // VideoDbActivity.callGetOneFileList.
        switch (kind) {
            case 0:
                AudioDbFileListListener.retryFileList((AudioDbFileListListener) target, arg);
                return;
            case 1:
                AudioPageRetry.retryPageLoad((AudioPageRetry) target, arg);
                return;
            case 2:
                VideoDbPageRetry.retryFileList((VideoDbPageRetry) target, arg);
                return;
            case 3:
                AudioDbActivity.fetchOneFileList((AudioDbActivity) target, arg);
                return;
            case 4:
                AudioFragment.fetchPage((AudioFragment) target, arg);
                return;
            default:
                VideoDbActivity.callGetOneFileList((VideoDbActivity) target, arg);
                return;
        }
    }
}
