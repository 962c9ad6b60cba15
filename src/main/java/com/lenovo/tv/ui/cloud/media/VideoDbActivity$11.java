package com.lenovo.tv.ui.cloud.media;

/**
 * Retry step of a video page request (DispatchRunnable kind 2): after the token refresh the same
 * page is asked for again.
 */
class VideoDbActivity$11 {
    final VideoDbActivity activity;

    public static void retryFileList(VideoDbActivity$11 listener, int page) {
        listener.activity.getOneFileList(page);
    }

    public VideoDbActivity$11(VideoDbActivity activity) {
        this.activity = activity;
    }
}
