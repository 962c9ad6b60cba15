/*
 * Wraps a native stream handle behind the HttpFile interface. The constructor calls _setup after
 * storing the URL. open sets a fixed receive buffer size and then opens the URL at a byte offset.
 * read, seek and getFileSize open lazily when nothing is open yet. mIsOpen is the only Java-side
 * record of connection state: open sets it from the native result and close clears it. Timeouts,
 * headers and abort requests pass straight to native setters, while statistics info and URL type
 * are only stored.
 */
package com.veltato.io;

import com.veltato.APlayerAndroid;
import com.veltato.Log;

class HttpFileFFmpeg implements HttpFile {
    /**
     * Receive buffer size in bytes (64 KiB), handed to the native layer before every open.
     */
    private static final int RECV_BUFFER_SIZE = 65536;
    private static final String TAG = "AHttp";
    private String mErrorMsg;
    private boolean mIsOpen;
    private long mNativeContext;
    private long mPos;
    private APlayerAndroid.StatisticsInfo mStatisticsInfo;
    private String mUrl;
    private int mUrlType;

    private native void _release();

    private native void _setup();

    private native int native_avio_close();

    private native long native_avio_get_file_size();

    private native int native_avio_open(String str, long j);

    private native int native_avio_read(byte[] bArr, int i, boolean z);

    private native long native_avio_seek(long j);

    private native long native_avio_tell();

    private native int native_get_is_freeze_resource();

    private native int native_set_abort(boolean z);

    private native int native_set_recv_buffer_size(long j);

    private native int native_set_request_property(String str, String str2);

    private native int native_set_time_out(int i);
    static {
        try {
            System.loadLibrary("aplayer_android_1.5.0.534");
        } catch (UnsatisfiedLinkError u) {
        }
        _init();
    }

    private static native void _init();

    public HttpFileFFmpeg(String url) {
        // Fields are reset here, before the URL is logged and stored and before _setup runs as the
        // constructor's final step.
        this.mNativeContext = 0L;
        this.mStatisticsInfo = null;
        this.mUrlType = -1;
        this.mIsOpen = false;
        this.mPos = 0L;
        this.mErrorMsg = "";
        this.mUrl = null;
        Log.i(TAG, "HttpFileFFmpeg Init url " + url);
        this.mUrl = url;
        _setup();
    }

    @Override // com.veltato.io.HttpFile
    public int open(long pos) {
        Log.i(TAG, "HttpFileFFmpeg open pos = " + pos);
        // A null or empty URL returns -1 without touching native state, so mIsOpen keeps whatever
        // value it had.
        if (this.mUrl == null || this.mUrl.length() <= 0) {
            return -1;
        }
        native_set_recv_buffer_size(RECV_BUFFER_SIZE);
        int ret = native_avio_open(this.mUrl, pos);
        // Only a positive native result counts as open; zero or a negative code leaves mIsOpen
        // false, so the next read or seek tries to open again.
        this.mIsOpen = ret > 0;
        return ret;
    }

    @Override // com.veltato.io.HttpFile
    public int read(byte[] buffer, int bufferSize) {
        return read(buffer, bufferSize, false);
    }


    @Override // com.veltato.io.HttpFile
    public long getFileSize() {
        if (!this.mIsOpen) {
            // Opens at offset 0 only when nothing is open; open's result is ignored and the native
            // size is asked for either way.
            open(0L);
        }
        return native_avio_get_file_size();
    }


    @Override // com.veltato.io.HttpFile
    public int getIsFreezeResource() {
        return native_get_is_freeze_resource();
    }

    @Override // com.veltato.io.HttpFile
    public long getCurHttpPos() {
        // Reports 0 while nothing is open instead of asking the native layer.
        if (!this.mIsOpen) {
            return 0L;
        }
        return native_avio_tell();
    }

    @Override // com.veltato.io.HttpFile
    public boolean close() {
        Log.i(TAG, "HttpFileFFmpeg close");
        int ret = native_avio_close();
        // mIsOpen is cleared even when the native close reports failure; any non-negative code
        // counts as success.
        this.mIsOpen = false;
        return ret >= 0;
    }

    @Override // com.veltato.io.HttpFile
    public int seek(long pos) {
        Log.i(TAG, "HttpFileFFmpeg seek pos = " + pos);
        // When closed, a seek becomes an open at the target offset, so the caller gets open's code
        // (positive on success) rather than a native position.
        if (!this.mIsOpen) {
            return open(pos);
        }
        return (int) native_avio_seek(pos);
    }

    @Override // com.veltato.io.HttpFile
    public void setTimeOut(int sec) {
        native_set_time_out(sec);
    }

    @Override // com.veltato.io.HttpFile
    public void setRequestProperty(String key, String value) {
        native_set_request_property(key, value);
    }

    @Override // com.veltato.io.HttpFile
    public void setStatisticsInfo(APlayerAndroid.StatisticsInfo statisticsInfo) {
        this.mStatisticsInfo = statisticsInfo;
    }

    @Override // com.veltato.io.HttpFile
    public void setUrlType(int type) {
        this.mUrlType = type;
    }

    @Override // com.veltato.io.HttpFile
    public void setRangeSize(long size) {
    }

    @Override // com.veltato.io.HttpFile
    public void setAbort(boolean isAbort) {
        Log.i(TAG, "setAbort abort = " + isAbort);
        native_set_abort(isAbort);
    }

    @Override // com.veltato.io.HttpFile
    public String getErrorMsg() {
        return this.mErrorMsg;
    }

    @Override // com.veltato.io.HttpFile
    public void clearErrorMsg() {
        this.mErrorMsg = "";
    }

    @Override // com.veltato.io.HttpFile
    public int read(byte[] buffer, int bufferSize, boolean readAll) {
        Log.i(TAG, "HttpFileFFmpeg read");
        // mPos is only ever assigned 0, in the constructor, so this lazy open always starts at
        // offset 0.
        if (!this.mIsOpen) {
            open(this.mPos);
        }
        // Checked again because the lazy open above can fail and leave mIsOpen false.
        if (!this.mIsOpen) {
            Log.e(TAG, "do not open link");
            return -1;
        }
        int ret = native_avio_read(buffer, bufferSize, readAll);
        return ret;
    }

    @Override
    public void finalize() throws Throwable {
        super.finalize();
        // Native state is released after the superclass finalizer has run.
        _release();
    }
}
