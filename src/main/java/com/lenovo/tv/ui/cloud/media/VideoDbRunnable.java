/*
 * Deferred task for VideoDbActivity: mode 0 runs the timeline request and any other mode runs the
 * delayed hiding of the manage panels, each through a static method that takes the activity.
 */
package com.lenovo.tv.ui.cloud.media;

/**
 * VideoDbActivity 的延迟任务：按类型执行对应操作
 */
public final class VideoDbRunnable implements Runnable {

    public final int mode;
    public final VideoDbActivity activity;

    public VideoDbRunnable(VideoDbActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0:
                VideoDbActivity.callGetTimeLine(activity);
                break;
            default:
                VideoDbActivity.hideManagePanelsDelayed(activity);
                break;
        }
    }
}
