package com.lenovo.tv.ui.cloud.media;

/**
 * Retry step of an audio page request (DispatchRunnable kind 1): after the token refresh the same
 * page is asked for again.
 */
class AudioFragment$3 {
    final AudioFragment fragment;

    public static void retryPageLoad(AudioFragment$3 listener, int page) {
        listener.fragment.getOneFileList(page);
    }

    public AudioFragment$3(AudioFragment fragment) {
        this.fragment = fragment;
    }
}
