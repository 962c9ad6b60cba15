package com.lenovo.tv.utils;

import com.lenovo.tv.constant.Constants;

import java.io.File;

/**
 * Download folders on external storage. Each call creates its folder when missing and returns its
 * path with a trailing separator, so a file name can be appended directly.
 */
public class SdCardUtils {

    public static String createDefaultDownloadPath() {
        return createDir(Constants.DEFAULT_DOWNLOAD_DIR);
    }

    public static String createDownloadLrcPath() {
        return createDir(Constants.LRC_DOWNLOAD_DIR);
    }

    public static String createDownloadSubtitlePath() {
        return createDir(Constants.SUBTITLE_DOWNLOAD_DIR);
    }

    private static String createDir(String path) {
        File dir = new File(path);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return path.endsWith(File.separator) ? path : path + File.separator;
    }
}
