package com.lenovo.lsf.lenovoid.utility;

import android.util.Log;

/**
 * The library's log. d, debug and log write at debug level, i and info at info level, error at
 * error level. debugEnabled tells callers whether debug lines are wanted at all
 * ({@code setprop log.tag.lenovoID DEBUG}).
 */
public class Logger {
    public static boolean debugEnabled = Log.isLoggable("lenovoID", Log.DEBUG);

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void debug(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void log(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void info(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void error(String tag, String msg) {
        Log.e(tag, msg);
    }
}
