/*
 * Static wrappers over android.util.Log that forward debug, info, warning and error messages, with
 * or without a Throwable, only while the shared isLogged flag is true. setIsLogged changes that
 * flag for every caller in the process at once. The verbose overloads discard their arguments
 * whatever the flag holds.
 */
package com.lenovo.tv.utils.filelogger;

import android.util.Log;

public class LogUtils {
    private static final int LOG_PRINT = 4;
    /**
     * Starts true, so messages reach Log until setIsLogged(false) is called.
     */
    private static boolean isLogged = true;

    public static void v(String tag, String msg) {
    }

    public static void d(String tag, String msg) {
        if (isLogged) {
            Log.d(tag, msg);
        }
    }

    public static void i(String tag, String msg) {
        if (isLogged) {
            Log.i(tag, msg);
        }
    }

    public static void w(String tag, String msg) {
        if (isLogged) {
            Log.w(tag, msg);
        }
    }

    public static void e(String tag, String msg) {
        if (isLogged) {
            Log.e(tag, msg);
        }
    }

    /**
     * Like the two-argument v, this ignores both the message and the throwable.
     */
    public static void v(String tag, String msg, Throwable tr) {
    }

    public static void d(String tag, String msg, Throwable tr) {
        if (isLogged) {
            Log.d(tag, msg, tr);
        }
    }

    public static void i(String tag, String msg, Throwable tr) {
        if (isLogged) {
            Log.i(tag, msg, tr);
        }
    }

    public static void w(String tag, String msg, Throwable tr) {
        if (isLogged) {
            Log.w(tag, msg, tr);
        }
    }

    public static void e(String tag, String msg, Throwable tr) {
        if (isLogged) {
            Log.e(tag, msg, tr);
        }
    }

    /**
     * The parameter shadows the static field, hence the class-qualified assignment.
     */
    public static void setIsLogged(boolean isLogged) {
        LogUtils.isLogged = isLogged;
    }
}
