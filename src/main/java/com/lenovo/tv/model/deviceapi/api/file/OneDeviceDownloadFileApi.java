/*
 * Downloads one remote device file over HTTP into a temporary file, then moves it to a free name
 * in the target directory, and can resume from a byte offset. download() creates the OkHttp client
 * and calls doOkHttpDownload, which builds a request carrying the session cookie and enqueues it.
 * The response callback hands the body stream to saveData, which writes into the temporary file
 * and then calls completeDownload. The shared DownloadElement carries the state, the resume offset
 * (its length), the speed and any error. The listener gets onStart, periodic onTransmission, and
 * onComplete for pause, completion and the failures routed through returnFailed; stopDownload only
 * raises a volatile flag that the copy loop checks before each read.
 */
package com.lenovo.tv.model.deviceapi.api.file;

import android.annotation.SuppressLint;

import androidx.annotation.NonNull;

import com.lenovo.tv.constant.OneDeviceApi;
import com.lenovo.tv.model.LoginSession;
import com.lenovo.tv.model.deviceapi.api.OneDeviceBaseApi;
import com.lenovo.tv.model.deviceapi.bean.transfer.DownloadElement;
import com.lenovo.tv.model.deviceapi.bean.transfer.OnTransferFileListener;
import com.lenovo.tv.model.deviceapi.bean.transfer.TransferException;
import com.lenovo.tv.model.deviceapi.bean.transfer.TransferState;
import com.lenovo.tv.utils.filelogger.FL;
import com.lenovo.tv.utils.filelogger.LogUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.SocketException;
import java.net.SocketTimeoutException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class OneDeviceDownloadFileApi extends OneDeviceBaseApi {
    private static final String TAG = OneDeviceDownloadFileApi.class.getSimpleName();

    /**
     * Bytes requested per read from the response stream, 16 KiB.
     */
    private static final int HTTP_BUFFER_SIZE = 16 * 1024;
    /**
     * Shared with the listener; its length serves as both the resume offset and the running byte
     * count.
     */
    private final DownloadElement downloadElement;
    private int sqlTimes = 0;
    /**
     * Created in download(); doOkHttpDownload uses it without a null check, so the transfer must
     * be started through download().
     */
    private OkHttpClient client;
    /**
     * Volatile so that a write from stopDownload on another thread is seen by the copy loop, which
     * runs on an OkHttp callback thread.
     */
    private volatile boolean isInterrupt = false;
    private final LoginSession loginSession;
    private OnTransferFileListener<DownloadElement> listener;

    public OneDeviceDownloadFileApi(LoginSession loginSession, DownloadElement element) {
        super(loginSession);
        this.loginSession = loginSession;
        this.downloadElement = element;
    }

    /**
     * Builds the request and enqueues it; the response is handled asynchronously, so this method
     * returns before any data is read.
     */
    private void doOkHttpDownload() {
        url = OneDeviceApi.genDownloadUrl(loginSession, downloadElement.getFile());
        downloadElement.setState(TransferState.START);
        // Reset here so that a stopDownload from an earlier run does not cut the new transfer
        // short.
        isInterrupt = false;
        String sessionId = loginSession.getSession();

        LogUtils.d(TAG, "doHttpDownload: download info is " + downloadElement);
        // A negative offset is clamped to 0 so that both the request and the later seek start at
        // the beginning of the file.
        if (downloadElement.getLength() < 0) {
            LogUtils.w(TAG, "error position, position must greater than or equal zero");
            downloadElement.setLength(0);
        }

        Request.Builder builder = new Request.Builder();
        builder.url(url);
        builder.addHeader("Cookie", "session=" + sessionId);
        // Example: a length of 5000 sends "Range: bytes=5000-"; at 0 no Range header is sent and
        // the whole file is requested.
        if (downloadElement.getLength() > 0) {
            builder.addHeader("Range", "bytes=" + downloadElement.getLength() + "-");
        }
        Request request = builder.build();

        try {
            client.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(@NonNull Call call, @NonNull IOException e) {
                    String message = e.toString();
                    LogUtils.e(TAG, "download file request failed: " + message);

                    downloadElement.setState(TransferState.FAILED);
                    downloadElement.setException(TransferException.UNKNOWN_EXCEPTION);
                    returnFailed();
                }

                @Override
                public void onResponse(@NonNull Call call, @NonNull Response response) {
                    if (response.isSuccessful()) {
                        // A 200 means the server ignored the Range and sent the whole file, so the
                        // offset is reset and saveData writes from byte 0 instead of appending
                        // after the old partial data.
                        if (response.code() == 200) {
                            downloadElement.setLength(0);
                        }
                        // saveData closes this stream in its finally block, which also releases
                        // the response body.
                        saveData(response.body().byteStream());
                    } else {
                        int statusCode = response.code();
                        response.close();
                        // 206 represents the client supports breakpoint resume
                        // 200 represents a new request
                        if (statusCode != 200 && statusCode != 206) {
                            LogUtils.e(TAG, "ERROR: status code=" + statusCode);
                            downloadElement.setState(TransferState.FAILED);
                            // A 404 is reported as its own error, so a missing remote file can be
                            // told apart from other HTTP failures.
                            if (statusCode == 404) {
                                downloadElement.setException(TransferException.SERVER_FILE_NOT_FOUND);
                            } else {
                                downloadElement.setException(TransferException.FAILED_REQUEST_SERVER);
                            }
                            returnFailed();
                        }
                    }
                }
            });
        } catch (Exception e) {
            downloadElement.setState(TransferState.FAILED);
            downloadElement.setException(TransferException.UNKNOWN_EXCEPTION);
            e.printStackTrace();
        }
    }

    /**
     * Decides the final state once the copy loop ends. An interrupt becomes PAUSE and keeps the
     * temporary file for a resume. A byte count that disagrees with a known size becomes FAILED.
     * Otherwise the temporary file is renamed and the element is marked COMPLETE.
     */
    @SuppressLint("DefaultLocale")
    private void completeDownload(String filePath, long readLen) {
        LogUtils.d(TAG, "completeDownload: download len is " + readLen);
        if (isInterrupt) {
            downloadElement.setState(TransferState.PAUSE);
            LogUtils.d(TAG, "Download interrupt");
            if (listener != null) {
                listener.onComplete(url, downloadElement);
            }
        } else {
            // A size of 0 or less skips the check. readLen includes the resumed offset, so
            // resuming at 4000 and reading 6000 more matches a size of 10000.
            if (downloadElement.getSize() > 0 && readLen != downloadElement.getSize()) {
                LogUtils.e(TAG, String.format("Download file length[%d] is not equals file real length[%d]",
                        readLen, downloadElement.getSize()));
                downloadElement.setState(TransferState.FAILED);
                downloadElement.setException(TransferException.UNKNOWN_EXCEPTION);
            } else {
                File toFile = new File(downloadElement.getToPath() + File.separator
                        + downloadElement.getSrcName());
                String newName = downloadElement.getSrcName();
                int cnt = 1;
                // Example: if "a.tar.gz" exists, the name is split at its first dot into "a" and
                // ".tar.gz", so "a_1.tar.gz" is tried next. Each pass starts from the current
                // candidate, so a further clash tries "a_1_2.tar.gz".
                while (toFile.exists()) {
                    String name = toFile.getName();
                    int index = name.indexOf(".");
                    if (index >= 0) {
                        String subName = name.substring(0, index);
                        String ext = name.substring(index);
                        newName = subName + "_" + cnt + ext;
                    } else {
                        newName = name + "_" + cnt;
                    }
                    toFile = new File(downloadElement.getToPath() + File.separator + newName);
                    cnt++;
                }

                // Records the name actually used, so the listener can find where the file ended
                // up.
                downloadElement.setToName(newName);
                File fromFile = new File(filePath);
                LogUtils.d(TAG, "toFile path is " + toFile.getAbsolutePath());
                fromFile.renameTo(toFile);

                downloadElement.setState(TransferState.COMPLETE);
                if (listener != null) {
                    LogUtils.d(TAG, "download over");
                    listener.onComplete(url, downloadElement);
                }
            }
        }
    }

    /**
     * Writes the stream into the temporary file starting at the element's current length, so a
     * resumed download appends and a fresh one writes from 0.
     */
    private void saveData(InputStream responseInputStream) {
        RandomAccessFile output = null;
        // Starts at the offset so that readLen ends as the total file length, not just the bytes
        // received in this session.
        long readLen = downloadElement.getLength();
        try {
            try {
                File dir = new File(downloadElement.getToPath());
                if (!dir.exists()) {
                    dir.mkdirs();
                }

                String filePath = downloadElement.getToPath() + File.separator + downloadElement.getTmpName();
                LogUtils.d(TAG, "saveData: tmp path is " + filePath);
                output = new RandomAccessFile(filePath, "rw");

                output.seek(downloadElement.getLength());

                int len;
                int times = 0;
                long len2 = 0;
                byte[] buffer = new byte[HTTP_BUFFER_SIZE];
                long t1 = System.currentTimeMillis();
                // The flag is checked before each read, so after stopDownload at most the read
                // already in progress finishes; end of stream (-1) ends the loop normally.
                while ((!isInterrupt) && (len = responseInputStream.read(buffer, 0, buffer.length)) >= 0) {
                    output.write(buffer, 0, len);
                    readLen += len;
                    // Updated after every chunk so that a pause or socket error leaves the exact
                    // offset to resume from.
                    downloadElement.setLength(readLen);
                    times++;
                    // Reports progress every 32 reads; a read can return fewer than 16 KiB, so at
                    // most 512 KiB pass between callbacks.
                    if (listener != null && times == 32) {
                        listener.onTransmission(url, downloadElement);
                        times = 0;
                    }
                    len2 += len;
                    long t2 = System.currentTimeMillis();
                    // Speed is sampled once at least a second has passed: for example, 3,000,000
                    // bytes in 1.5 s gives 2,000,000 bytes per second, and then the window
                    // restarts.
                    if ((double) (t2 - t1) / 1000.0 >= 1.0) {
                        downloadElement.setSpeed((long) (len2 / ((double) (t2 - t1) / 1000.0)));
                        t1 = System.currentTimeMillis();

                        if (sqlTimes >= 4) {
                            sqlTimes = 0;
                        } else {
                            sqlTimes++;
                        }

                        len2 = 0;
                    }
                }

                downloadElement.setLength(downloadElement.getLength());
                // Reached both at end of stream and after an interrupt; completeDownload tells
                // them apart through isInterrupt.
                completeDownload(filePath, readLen);

            } catch (SocketTimeoutException | SocketException se) {
                downloadElement.setState(TransferState.FAILED);
                downloadElement.setException(TransferException.SOCKET_TIMEOUT);
                se.printStackTrace();
                returnFailed();
            } catch (FileNotFoundException fe) {
                downloadElement.setState(TransferState.FAILED);
                downloadElement.setException(TransferException.FILE_NOT_FOUND);
                fe.printStackTrace();
                returnFailed();
            } catch (IOException ie) {
                downloadElement.setState(TransferState.FAILED);
                downloadElement.setException(TransferException.IO_EXCEPTION);
                ie.printStackTrace();
                returnFailed();
            } catch (Exception e) {
                FL.e(TAG, downloadElement.getSrcPath() + "  Download failed,  error is " + e);
                downloadElement.setLength(0);
                downloadElement.setState(TransferState.FAILED);
                downloadElement.setException(TransferException.UNKNOWN_EXCEPTION);
                e.printStackTrace();
                returnFailed();
            }
        } finally {
            try {
                if (responseInputStream != null) responseInputStream.close();

                if (output != null) {
                    output.close();
                }
            } catch (IOException ioe) {
                LogUtils.e(TAG, "Input/Output Stream closed error");
                ioe.printStackTrace();
            }
        }
    }

    /**
     * Failure is reported through onComplete, so the listener has to read the element's state and
     * exception to tell the outcome.
     */
    private void returnFailed() {
        if (listener != null) {
            LogUtils.d(TAG, "download failed");
            listener.onComplete(url, downloadElement);
        }
    }

    /**
     * Fires onStart, creates a fresh client and enqueues the request. The boolean is read from the
     * element right after enqueueing; the transfer's outcome arrives later through onComplete.
     */
    public boolean download() {
        if (listener != null) {
            listener.onStart(url, downloadElement);
        }
        client = new OkHttpClient();

        doOkHttpDownload();
        return downloadElement.getState() == TransferState.COMPLETE;
    }

    public void setOnDownloadFileListener(OnTransferFileListener<DownloadElement> listener) {
        this.listener = listener;
    }

    /**
     * Only raises the flag. The copy loop stops at its next check, and completeDownload then marks
     * the element PAUSE.
     */
    public void stopDownload() {
        isInterrupt = true;
        LogUtils.d(TAG, "Upload Stopped");
    }

}
