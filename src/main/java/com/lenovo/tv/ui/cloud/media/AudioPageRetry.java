package com.lenovo.tv.ui.cloud.media;

/**
 * Retry step of an audio page request (DispatchRunnable kind 1): after the token refresh the same
 * page is asked for again.
 */
class AudioPageRetry {
    final AudioFragment fragment;

    public static void retryPageLoad(AudioPageRetry listener, int page) {
        listener.fragment.getOneFileList(page);
    }

    public AudioPageRetry(AudioFragment fragment) {
        this.fragment = fragment;
    }
}
