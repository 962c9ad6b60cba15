/*
 * Streams an HTTP URL into a file in 4 KB chunks, keeping byte counts in volatile fields so
 * another thread can poll progress while download() blocks. A volatile cancel flag set from
 * another thread is checked after each read. Failures are returned inside DownloadResult rather
 * than thrown; only closing the streams can throw.
 */
package com.lenovo.octopus.smartapp.upgradelib.download;

import android.util.Log;

import com.orhanobut.logger.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class FileDownloader {
    private HttpURLConnection connection;
    private volatile int downloadedBytes = 0;
    /**
     * Holds -1 when the server sends no length, which HttpURLConnection reports as -1.
     */
    private volatile int contentLength = 0;

    public String url;
    volatile boolean cancelled = false;

    public int getDownloadedBytes() {
        return downloadedBytes;
    }

    public DownloadResult download(String url, File saveDir, String fileName) throws IOException {
        this.url = url;
        connection = null;
        DownloadResult result = new DownloadResult();
        InputStream in = null;
        FileOutputStream out = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(20000);
            // Only 404 is handled here, with errorCode 0. For other error statuses getInputStream
            // throws, and the catch returns errorCode -1.
            if (connection.getResponseCode() == HttpURLConnection.HTTP_NOT_FOUND) {
                connection.disconnect();
                result.responseCode = HttpURLConnection.HTTP_NOT_FOUND;
                result.size = 0;
                result.error = new Throwable("File NOT FOUND");
                result.errorCode = 0;
                return result;
            }
            contentLength = connection.getContentLength();

            in = connection.getInputStream();
            File file = new File(saveDir, fileName);
            if (!file.getParentFile().exists()) {
                file.getParentFile().mkdirs();
            }
            // Opening with append false truncates any partial file left by an earlier attempt.
            out = new FileOutputStream(file, false);

            byte b[] = new byte[1024 * 4];
            int len = 0;
            while ((len = in.read(b)) > 0) {
                // Because the check comes after read, at most one extra chunk is read after
                // cancel() before the exception stops the loop.
                if (cancelled) {
                    Logger.t("DownLoadUtil").e("抛出异常");
                    throw new Exception("连接被关闭");
                }
                out.write(b, 0, len);
                downloadedBytes += len;
            }
            result.responseCode = connection.getResponseCode();
            result.error = null;
            // size equals the total bytes written. The caller compares it with contentLength to
            // detect a truncated transfer.
            result.size = downloadedBytes;
            return result;
        } catch (Exception e) {
            Logger.t("DownLoadUtil").e(Log.getStackTraceString(e));
            Logger.t("DownLoadUtil").e("下载失败");
            result.errorCode = -1;
            result.size = 0;
            result.error = e;
            return result;
        } finally {
            if (connection != null) {
                connection.disconnect();
                connection = null;
            }
            if (in != null)
                in.close();
            if (out != null)
                out.close();
        }

    }

    public int getContentLength() {
        return contentLength;
    }

    /**
     * Takes effect only on the next loop pass in download(). A blocked read waits until data
     * arrives or the 20 s read timeout expires.
     */
    public void cancel() {
        cancelled = true;
    }
}
