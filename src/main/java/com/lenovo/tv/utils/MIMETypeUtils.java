package com.lenovo.tv.utils;

import android.webkit.MimeTypeMap;

import java.util.Locale;

/**
 * MIME type of a file name, for handing a file to another app.
 */
public class MIMETypeUtils {

    /**
     * Looked up by extension; the wildcard type when the name has none or the system does not
     * know it.
     */
    public static String getMIMEType(String fileName) {
        String type = null;
        int dot = fileName == null ? -1 : fileName.lastIndexOf('.');
        if (dot >= 0) {
            String ext = fileName.substring(dot + 1).toLowerCase(Locale.ROOT);
            type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
        }
        return type == null ? "*/*" : type;
    }
}
