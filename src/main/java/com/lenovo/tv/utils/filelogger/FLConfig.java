package com.lenovo.tv.utils.filelogger;

import android.content.Context;

import java.io.File;

/**
 * Settings of the file logger FL, made with its Builder and handed to FL.init.
 */
public class FLConfig {
    final String defaultTag;
    final int minLevel;
    final boolean logToFile;
    final File dir;
    final int retentionPolicy;
    final int maxFileCount;
    final long maxTotalSize;
    final boolean encode;

    private FLConfig(Builder builder) {
        defaultTag = builder.defaultTag;
        minLevel = builder.minLevel;
        logToFile = builder.logToFile;
        dir = builder.dir;
        retentionPolicy = builder.retentionPolicy;
        maxFileCount = builder.maxFileCount;
        maxTotalSize = builder.maxTotalSize;
        encode = builder.encode;
    }

    public static class Builder {
        private String defaultTag = "FL";
        private int minLevel;
        private boolean logToFile;
        private File dir;
        private int retentionPolicy;
        private int maxFileCount = 10;
        private long maxTotalSize = 16 * 1024 * 1024L;
        private boolean encode;

        /**
         * The log folder defaults to "log" in the app's files folder.
         */
        public Builder(Context context) {
            dir = new File(context.getFilesDir(), "log");
        }

        /**
         * Tag of the lines logged without one, FL.d(msg).
         */
        public Builder defaultTag(String tag) {
            defaultTag = tag;
            return this;
        }

        /**
         * Lowest android.util.Log priority that is logged (e.g. Log.DEBUG); 0 logs everything.
         */
        public Builder minLevel(int level) {
            minLevel = level;
            return this;
        }

        public Builder logToFile(boolean toFile) {
            logToFile = toFile;
            return this;
        }

        /**
         * Folder of the log files, one file a day named yyyyMMdd.log.
         */
        public Builder dir(File logDir) {
            dir = logDir;
            return this;
        }

        /**
         * 0 keeps every log file; any other value deletes the oldest files while there are more
         * than maxFileCount or they hold more than maxTotalSize bytes together.
         */
        public Builder retentionPolicy(int policy) {
            retentionPolicy = policy;
            return this;
        }

        public Builder maxFileCount(int count) {
            maxFileCount = count;
            return this;
        }

        public Builder maxTotalSize(long size) {
            maxTotalSize = size;
            return this;
        }

        /**
         * Writes each line Base64-encoded instead of as plain text.
         */
        public Builder encode(boolean encodeLines) {
            encode = encodeLines;
            return this;
        }

        public FLConfig build() {
            return new FLConfig(this);
        }
    }
}
