package com.lenovo.tv.utils;

import android.content.Context;

/**
 * Play positions of videos played from a URL, kept on this TV in their own preferences file.
 */
public class VideoUtil {
    private static final String SP_NAME = "video_play_position";

    /**
     * Stores position (ms) under the URL; 0 marks a video that was played to its end.
     */
    public static void savePlayPosition(Context context, String url, int position) {
        if (url == null) {
            return;
        }
        context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).edit().putInt(url, position).apply();
    }
}
