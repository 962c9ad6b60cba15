package com.veltato.io;

import android.util.Log;

/**
 * Shared helpers: a string joined onto a builder, and an error log line ending in the exception's
 * text.
 */
public class IoUtils {

    /** The builder's text followed by s1 and s2. */
    public static String concat(StringBuilder sb, String s1, String s2) {
        return sb.append(s1).append(s2).toString();
    }

    /** Appends e's text to the message and logs it as an error under tag. */
    public static void logError(Throwable e, StringBuilder msg, String tag) {
        msg.append(e.toString());
        Log.e(tag, msg.toString());
    }
}
