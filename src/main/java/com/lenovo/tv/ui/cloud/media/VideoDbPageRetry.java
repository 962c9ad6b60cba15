package com.lenovo.tv.ui.cloud.media;

/**
 * Retry step of a video page request (DispatchRunnable kind 2): after the token refresh the same
 * page is asked for again.
 */
class VideoDbPageRetry {
    final VideoDbActivity activity;

    public static void retryFileList(VideoDbPageRetry listener, int page) {
        listener.activity.getOneFileList(page);
    }

    public VideoDbPageRetry(VideoDbActivity activity) {
        this.activity = activity;
    }
}
