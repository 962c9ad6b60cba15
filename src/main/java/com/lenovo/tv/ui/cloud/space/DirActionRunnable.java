/*
 * Runnable that dispatches on kind: 0 calls GroupDirFragment.retryGroupSpaceNickName and any other
 * value calls SpaceDirActivity.onDelayedHide. The target must have the class that kind expects, or
 * the cast throws.
 */
package com.lenovo.tv.ui.cloud.space;

public final class DirActionRunnable implements Runnable {

    public final Object target;
    public final int kind;

    public DirActionRunnable(Object obj, int i) {
        kind = i;
        target = obj;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                GroupDirFragment.retryGroupSpaceNickName((GroupDirFragment) target);
                return;
            default:
                SpaceDirActivity.onDelayedHide((SpaceDirActivity) target);
                return;
        }
    }
}
