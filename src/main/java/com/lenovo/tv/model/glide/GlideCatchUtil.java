package com.lenovo.tv.model.glide;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.cache.DiskCache;
import com.lenovo.tv.ui.base.MyApplication;
import com.lenovo.tv.utils.filelogger.LogUtils;

import java.io.File;
import java.math.BigDecimal;

/**
 * Size and clearing of Glide's image caches, for the "clear cache" setting.
 */
public class GlideCatchUtil {
    private static final String TAG = GlideCatchUtil.class.getSimpleName();
    private static final GlideCatchUtil INSTANCE = new GlideCatchUtil();

    private GlideCatchUtil() {
    }

    public static GlideCatchUtil getInstance() {
        return INSTANCE;
    }

    /**
     * Size of the disk cache, e.g. "1.25 MB"; an empty cache gives "0.0 Byte".
     */
    public String getCacheSize() {
        return formatSize(getFolderSize(getCacheDir()));
    }

    /**
     * Empties the disk cache. Glide forbids this on the main thread, so there it runs on a worker
     * that this call waits for: the size read next is the new one.
     */
    public void clearCacheDiskSelf() {
        Context context = MyApplication.getContext();
        if (Looper.myLooper() != Looper.getMainLooper()) {
            Glide.get(context).clearDiskCache();
            return;
        }
        Thread worker = new Thread(() -> Glide.get(context).clearDiskCache(), "GlideClearDisk");
        worker.start();
        try {
            worker.join();
        } catch (InterruptedException e) {
            LogUtils.e(TAG, "clear disk cache interrupted");
            Thread.currentThread().interrupt();
        }
    }

    /**
     * Empties the memory cache, on the main thread as Glide requires.
     */
    public void clearCacheMemory() {
        Context context = MyApplication.getContext();
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Glide.get(context).clearMemory();
        } else {
            new Handler(Looper.getMainLooper()).post(() -> Glide.get(context).clearMemory());
        }
    }

    private static File getCacheDir() {
        return new File(MyApplication.getContext().getCacheDir(), DiskCache.Factory.DEFAULT_DISK_CACHE_DIR);
    }

    private static long getFolderSize(File file) {
        File[] files = file.listFiles();
        if (files == null) {
            return file.isFile() ? file.length() : 0;
        }
        long size = 0;
        for (File f : files) {
            size += getFolderSize(f);
        }
        return size;
    }

    private static String formatSize(double size) {
        String[] units = {"KB", "MB", "GB", "TB"};
        if (size < 1024) {
            return size + " Byte";
        }
        int i = -1;
        while (size >= 1024 && i < units.length - 1) {
            size /= 1024;
            i++;
        }
        return new BigDecimal(size).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + " " + units[i];
    }
}
