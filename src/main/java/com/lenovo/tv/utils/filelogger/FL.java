package com.lenovo.tv.utils.filelogger;

import android.util.Base64;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * File logger: each line goes to logcat and, once FL.init has a config that logs to file, to the
 * day's file yyyyMMdd.log in the config's folder. Unlike LogUtils, which prints to logcat only
 * in debug builds, FL keeps a record on the device. Files are written on one background thread,
 * in call order.
 */
public class FL {
    private static final String TAG = "FL";
    private static final char[] LEVELS = {'?', '?', 'V', 'D', 'I', 'W', 'E', 'A'};
    private static final ExecutorService WRITER = Executors.newSingleThreadExecutor();
    private static volatile FLConfig sConfig;
    private static volatile boolean sEnabled = true;
    private static String sFileName;

    public static void init(FLConfig config) {
        sConfig = config;
        synchronized (FL.class) {
            sFileName = null;
        }
    }

    /**
     * While false, FL logs nothing at all.
     */
    public static void setEnabled(boolean enabled) {
        sEnabled = enabled;
    }

    public static void d(String msg) {
        FLConfig config = sConfig;
        log(Log.DEBUG, config == null ? TAG : config.defaultTag, msg);
    }

    /**
     * With args, fmt is a String.format pattern; without, it is logged as it is.
     */
    public static void d(String tag, String fmt, Object... args) {
        log(Log.DEBUG, tag, fmt, args);
    }

    public static void e(String tag, String fmt, Object... args) {
        log(Log.ERROR, tag, fmt, args);
    }

    private static void log(int level, String tag, String fmt, Object... args) {
        if (!sEnabled) {
            return;
        }
        String msg = args == null || args.length == 0 ? fmt : String.format(Locale.US, fmt, args);
        Log.println(level, tag, String.valueOf(msg));
        FLConfig config = sConfig;
        if (config == null || !config.logToFile || config.dir == null || level < config.minLevel) {
            return;
        }
        Date now = new Date();
        String line = new SimpleDateFormat("MM-dd HH:mm:ss.SSS", Locale.US).format(now)
                + " " + LEVELS[level] + "/" + tag + ": " + msg;
        String fileName = new SimpleDateFormat("yyyyMMdd", Locale.US).format(now) + ".log";
        WRITER.execute(() -> write(config, fileName, line));
    }

    private static synchronized void write(FLConfig config, String fileName, String line) {
        if (!config.dir.exists() && !config.dir.mkdirs()) {
            return;
        }
        if (!fileName.equals(sFileName)) {
            sFileName = fileName;
            cleanUp(config, fileName);
        }
        if (config.encode) {
            line = Base64.encodeToString(line.getBytes(Charset.forName("UTF-8")), Base64.NO_WRAP);
        }
        try (Writer out = new FileWriter(new File(config.dir, fileName), true)) {
            out.write(line);
            out.write('\n');
        } catch (IOException e) {
            Log.e(TAG, "write log failed: " + e);
        }
    }

    /**
     * Applies the retention policy, oldest files (by name, i.e. by day) first; the day's file
     * stays.
     */
    private static void cleanUp(FLConfig config, String current) {
        File[] files = config.dir.listFiles((dir, name) -> name.endsWith(".log") && !name.equals(current));
        if (config.retentionPolicy == 0 || files == null) {
            return;
        }
        List<File> list = new ArrayList<>(Arrays.asList(files));
        Collections.sort(list, (a, b) -> a.getName().compareTo(b.getName()));
        File today = new File(config.dir, current);
        long total = today.length();
        for (File file : list) {
            total += file.length();
        }
        while (!list.isEmpty() && (list.size() + 1 > config.maxFileCount || total > config.maxTotalSize)) {
            File oldest = list.remove(0);
            total -= oldest.length();
            oldest.delete();
        }
    }
}
