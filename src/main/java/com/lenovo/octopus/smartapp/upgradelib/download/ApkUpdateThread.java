/*
 * Downloads an APK on a background thread under a temporary name, checks its MD5 against the
 * caller's value, renames it to the final name and then opens the install screen. The static
 * instance and url fields track the single active download: startDownload cancels it when a
 * different url arrives and keeps a live thread for the same url. Worker threads never touch the
 * listener or notification directly. A Timer posts what=100 every 500 ms to refresh progress, and
 * run() posts 101 on success or 102 with an error code in arg1. The handler turns these into
 * notification updates and listener callbacks.
 */
package com.lenovo.octopus.smartapp.upgradelib.download;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.lenovo.octopus.smartapp.upgradelib.UpdateUtil;
import com.lenovo.octopus.smartapp.upgradelib.crypto.DeviceUtils;
import com.lenovo.octopus.smartapp.upgradelib.listeners.DownloadListener;
import com.orhanobut.logger.Logger;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

public class ApkUpdateThread extends Thread {
    private File saveDir;
    private String fileName;
    private String tempFileName;

    private FileDownloader downloader;
    private NotificationManager notificationManager;
    private Notification.Builder builder;
    public static String url = "";
    private Timer timer;

    private final String channelName = "下载通知";
    private static String channelId = "";
    private TimerTask timerTask;
    private Context context;
    private String md5;

    /**
     * Built by the no-argument Handler constructor while startDownload runs the private
     * constructor, so it uses the looper of the thread that called startDownload. Every listener
     * callback and notification update therefore runs on that thread.
     */
    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 100: // progress
                    handleProgress(ApkUpdateThread.this);
                    break;
                case 101: // success
                    handleSuccess(ApkUpdateThread.this);
                    break;
                case 102: // error, arg1 holds the error code
                    handleError(ApkUpdateThread.this, msg.arg1);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Taking the message from handler.obtainMessage sets its target to this handler. arg1 carries
     * the error code for type 102 and is 0 otherwise.
     */
    private Message createMessage(int type, int code) {
        Message msg = handler.obtainMessage();
        msg.what = type;
        msg.arg1 = code;
        return msg;
    }

    /**
     * Reads the volatile counters written by the download thread. Nothing is shown until the first
     * bytes arrive. The percentage uses a long multiply so large files do not overflow int: 2048
     * of 8192 bytes gives 2048*100/8192 = 25. An unknown length (-1) or a zero length reports 0.
     */
    private void updateProgress() {
        int contentLen = downloader.getContentLength(), downloadedLen = downloader.getDownloadedBytes();
        Logger.t("UpdateApkThread").d("updateProgress:" + downloadedLen + "/" + contentLen + " url:"
                + downloader.url + " isMain: " + (Looper.myLooper() == Looper.getMainLooper()));
        if (downloadedLen > 0) {
            builder.setProgress(contentLen, downloadedLen, false);
            if (UpdateUtil.getInstance().getConfig().isShowNotification()) {
                notificationManager.notify(-1, builder.build());
            }

            if (listener != null) {
                listener.onDownloadProgress(contentLen, downloadedLen,
                        contentLen > 0 ? (int) (downloadedLen * 100L / contentLen) : 0);
            }
        }
    }

    public static Message buildMessage(ApkUpdateThread parent, int type, int code) {
        return parent.createMessage(type, code);
    }

    public static void handleSuccess(ApkUpdateThread parent) {
        parent.notifySuccess();
    }

    /**
     * Nulls both fields so repeated calls do nothing. Once this runs, no further what=100 progress
     * messages are queued.
     */
    public void cancelTimers() {
        Logger.t("UpdateApkThread").d("task: closeTimeTask: task:" + (timerTask == null ? "null" : timerTask.toString())
                + " timer:" + (timer == null ? "null" : timer.toString()));
        if (timerTask != null) {
            timerTask.cancel();
            timerTask = null;
        }
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    /**
     * The downloader checks the cancelled flag after each 4 KB read, so the transfer stops at the
     * next chunk and download() returns an error result.
     */
    public void cancelDownload() {
        if (downloader != null) {
            downloader.cancel();
        }
        interrupt();
        Logger.t("UpdateApkThread").d("closeThread:");
    }

    /**
     * Removes the progress notification (id -1) so a stale progress bar is not left showing after
     * a failure.
     */
    private void notifyDownloadError(int errorCode) {
        Logger.t("UpdateApkThread").d("下载失败： " + downloader.url + " isMain: "
                + (Looper.myLooper() == Looper.getMainLooper()));
        cancelTimers();

        notificationManager.cancel(-1);
        if (listener != null) {
            listener.onDownloadError(errorCode);
        }
    }

    public static void handleProgress(ApkUpdateThread parent) {
        parent.updateProgress();
    }

    public static void handleError(ApkUpdateThread parent, int errorCode) {
        parent.notifyDownloadError(errorCode);
    }

    public static ApkUpdateThread instance;
    private DownloadListener listener;

    /**
     * Error codes that reach listener.onDownloadError: 6 empty url, 3 MD5 mismatch or missing MD5,
     * 4 incomplete file, 5 rename failed, -1 exception inside FileDownloader, 0 HTTP 404.
     */
    public static void startDownload(String targetUrl, String saveDir, String fileName, String md5, DownloadListener listener,
            Context context) {
        if (TextUtils.isEmpty(targetUrl)) {
            if (listener != null) {
                // empty download url
                listener.onDownloadError(6);
            }
            return;
        }
        // channelId is static and derived from the package name, so each app that uses this code
        // gets its own notification channel.
        channelId = context.getApplicationInfo().packageName + "upgradelib.chanelid";

        if (url == null) {
            url = "";
        }
        // A call with the same url, compared ignoring case, while the thread is alive keeps that
        // thread and only replaces md5, listener and context.
        if (instance != null && !url.equalsIgnoreCase(targetUrl)) {
            instance.cancelDownload();
            instance = null;
        }
        boolean created = false;
        // A finished or cancelled thread cannot be restarted, so a new one is built; its
        // constructor also overwrites the static url.
        if (instance == null || !instance.isAlive()) {
            instance = new ApkUpdateThread(targetUrl, saveDir, fileName);
            created = true;
        }
        instance.md5 = md5;
        instance.listener = listener;
        instance.context = context;
        // start only after the fields used by run() are set
        if (created) {
            instance.start();
        }
    }

    /**
     * True only when targetUrl matches the current url ignoring case and the instance thread has
     * not finished.
     */
    public static boolean isDownloading(String targetUrl) {
        Logger.t("UpdateApkThread").d("targetUrl:" + targetUrl + " desUrl:" + url);
        boolean res = true;
        if (TextUtils.isEmpty(targetUrl) || TextUtils.isEmpty(url) || !url.equalsIgnoreCase(targetUrl)
                || instance == null || !instance.isAlive()) {
            res = false;
        }
        return res;
    }

    private ApkUpdateThread(String url, String saveDir, String fileName) {
        ApkUpdateThread.url = url;
        this.saveDir = new File(saveDir);
        this.fileName = fileName;
        // Bytes are written to "temp" + fileName and renamed only after the MD5 check, so the
        // final name exists only for a verified file.
        this.tempFileName = "temp" + fileName;
    }

    private void initNotification() {
        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The channel is deleted and recreated on each run so the low-importance, silent
            // settings below replace any earlier settings for the same id.
            notificationManager.deleteNotificationChannel(channelId);
            NotificationChannel notificationChannel = new NotificationChannel(channelId, channelName,
                    NotificationManager.IMPORTANCE_LOW);
            notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
            notificationChannel.enableVibration(false);
            notificationChannel.enableLights(false);
            notificationChannel.setVibrationPattern(new long[]{0});
            notificationManager.createNotificationChannel(notificationChannel);
        }
        if (builder == null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                builder = new Notification.Builder(context, channelId);
            } else {
                builder = new Notification.Builder(context);
                builder.setVibrate(new long[]{0});
                builder.setSound(null);
            }
            builder.setTicker("下载中...")
                    .setPriority(Notification.PRIORITY_LOW)
                    .setContentTitle(UpdateUtil.getInstance().getConfig().getNotificationTitle())
                    .setSmallIcon(UpdateUtil.getInstance().getConfig().getNotificationIcon());
        }
    }

    /**
     * The first tick comes after 500 ms and then every 500 ms on the Timer's own thread. Each tick
     * only posts a message, so the work runs on the handler's thread.
     */
    private void startTimer() {
        // 下载线程一启动就启动计时器，检测下载进度
        timer = new Timer();
        timerTask = new TimerTask() {
            @Override
            public void run() {
                handler.sendMessage(buildMessage(ApkUpdateThread.this, 100, 0));
            }
        };
        timer.schedule(timerTask, 500, 500);
        Logger.t("UpdateApkThread").d("task: handlerTask: task:" + timerTask.toString()
                + " timer:" + timer.toString());
    }

    private void notifySuccess() {
        if (listener != null) {
            listener.onDownloadSuccess();
        }
        Logger.t("UpdateApkThread").d("下载完成： " + downloader.url + " isMain: "
                + (Looper.myLooper() == Looper.getMainLooper()));
        // The notification is updated twice: first as complete, then with an auto-cancel content
        // intent so that tapping it opens the installer.
        builder.setProgress(100, 100, false);
        builder.setTicker("下载完成");
        if (UpdateUtil.getInstance().getConfig().isShowNotification()) {
            notificationManager.notify(-1, builder.build());
        }
        cancelTimers();

        Intent intent = DeviceUtils.buildInstallIntent(saveDir + File.separator + fileName, context);
        PendingIntent mPendingIntent = PendingIntent.getActivity(context, 0, intent,
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : 0);
        builder.setAutoCancel(true);
        builder.setContentIntent(mPendingIntent);
        builder.setProgress(100, 100, false);
        builder.setTicker("下载完成，点击安装");
        if (UpdateUtil.getInstance().getConfig().isShowNotification()) {
            notificationManager.notify(-1, builder.build());
        }
        // Opens the installer at once as well as through the notification.
        context.startActivity(intent);
        // Drops progress messages that were queued before cancelTimers ran, so they do not redraw
        // the progress after completion.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void run() {
        super.run();
        try {
            initNotification();
            startTimer();
            downloader = new FileDownloader();
            DownloadResult res = downloader.download(url, saveDir, tempFileName);
            if (res.error != null) {
                handler.sendMessage(createMessage(102, res.errorCode));
                UpdateUtil.updateLog("download apk:" + res.error.getMessage(), "failed");
                return;
            }
            long resSize = res.size;
            int contentLen = downloader.getContentLength();
            // 如果文件下载完毕
            if ((contentLen < 0 || resSize == contentLen) && resSize != 0) {
                File file = new File(saveDir, tempFileName);
                String fileMD5 = DeviceUtils.getFileMd5(file);
                Logger.t("UpdateApkThread").d("local md5 : " + fileMD5 + "; server md5 : " + md5);
                // An empty expected MD5 also fails with code 3. The comparison is case-sensitive.
                if (TextUtils.isEmpty(md5) || TextUtils.isEmpty(fileMD5) || !md5.equals(fileMD5)) {
                    // md5 check failed
                    handler.sendMessage(createMessage(102, 3));
                    return;
                }

                boolean isLocalSucc = file.renameTo(new File(saveDir, fileName));
                if(isLocalSucc) {
                    handler.sendMessage(createMessage(101, 0));
                } else {
                    // renaming the temp file failed
                    handler.sendMessage(createMessage(102, 5));
                }
            } else {
                // incomplete download
                handler.sendMessage(createMessage(102, 4));
            }
        } catch (Exception e) {
            // Exceptions here, such as from notification setup, are only printed. No message is
            // sent, so the listener receives no callback.
            e.printStackTrace();
        }
    }
}
