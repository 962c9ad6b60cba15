/*
 * Installs itself through init as the process-wide default uncaught-exception handler and
 * remembers which handler comes next. On each uncaught exception, uncaughtException logs it,
 * saveCrashInfo writes a report with app version, device, Android release and thread details plus
 * the stack trace, and then the exception is handed on to that next handler, or the process is
 * killed when none was recorded.
 */
package com.lenovo.tv.utils;

import android.content.Context;
import android.os.Build;

import com.lenovo.tv.constant.Constants;
import com.lenovo.tv.utils.filelogger.FL;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Writes each uncaught exception to a file in Constants.LOG_CRASH_DIR, then hands it on to the
 * handler that was in place before (the crash reporter, or the system's).
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
    private static final String TAG = CrashHandler.class.getSimpleName();
    private static final CrashHandler INSTANCE = new CrashHandler();
    private Thread.UncaughtExceptionHandler mNext;

    private CrashHandler() {
    }

    public static CrashHandler getInstance() {
        return INSTANCE;
    }

    /**
     * next receives every exception after it is written; null means the default handler in
     * place at this call.
     */
    public void init(Context context, Thread.UncaughtExceptionHandler next) {
        Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
        // A second init returns here, so mNext never points back at this handler, which would make
        // uncaughtException call itself endlessly.
        if (current == this) {
            return;
        }
        mNext = next != null ? next : current;
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        FL.e(TAG, "uncaught exception in thread %s: %s", thread.getName(), ex);
        saveCrashInfo(thread, ex);
        // mNext is null only when init got a null next while no default handler existed, so the
        // process is ended directly.
        if (mNext != null) {
            mNext.uncaughtException(thread, ex);
        } else {
            android.os.Process.killProcess(android.os.Process.myPid());
        }
    }

    private void saveCrashInfo(Thread thread, Throwable ex) {
        File dir = new File(Constants.LOG_CRASH_DIR);
        // When the directory cannot be created, no report is written and only the log line above
        // remains.
        if (!dir.exists() && !dir.mkdirs()) {
            return;
        }
        // One Date feeds both the file name and the Time line, so they match.
        Date now = new Date();
        // The name has one-second resolution, so two crashes in the same second share a file and
        // FileWriter overwrites the first.
        String name = "crash_" + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(now) + ".log";
        try (PrintWriter out = new PrintWriter(new FileWriter(new File(dir, name)))) {
            out.println("Time:    " + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(now));
            out.println("App:     " + AppVersionUtils.formatAppVersion(AppVersionUtils.getAppVersion()));
            out.println("Device:  " + Build.BRAND + " " + Build.MODEL + " (" + Build.PRODUCT + ")");
            out.println("Android: " + Build.VERSION.RELEASE + " (" + Build.VERSION.SDK_INT + ")");
            out.println("Thread:  " + thread.getName());
            ex.printStackTrace(out);
        } catch (IOException e) {
            FL.e(TAG, "save crash log failed: %s", e);
        }
    }
}
