package com.lenovo.tv.model.glide;

/**
 * Download progress of one Glide load, called on an OkHttp thread.
 */
public interface ProgressListener {
    /**
     * progress in percent, 0 to 100; url is the full URL being read.
     */
    void onProgress(String url, int progress);
}
