/*
 * Reads an HTTP resource in byte ranges through HttpURLConnection. open sends a ranged GET from a
 * given position and retries after socket timeouts until mTimeOut seconds pass or an abort is
 * raised. It records response code, connect times, X-Cache and a freeze flag into an optional
 * statistics object. read pulls from the open input stream, reopens lazily, reconnects at the
 * current offset after socket errors, and advances mCurHttpPos by the bytes it returns. seek is
 * close followed by open. setAbort may be called from another thread to end waits in open and
 * read, and close, and therefore open and seek, clear that flag again.
 */
package com.veltato.io;

import com.veltato.APlayerAndroid;
import com.veltato.Log;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class HttpFileHUC implements HttpFile {
    private static final String TAG = "AHttp";
    /**
     * Value read returns when the abort flag is set; read writes the same number as a literal.
     */
    private final int AHTTP_AVERROR_EXIT = -1414092869;
    private InputStream mInputStream = null;
    private HttpURLConnection mHttpConnection = null;
    /**
     * Offset in the resource of the next byte to be returned; open sets it and read advances it.
     */
    private long mCurHttpPos = 0;
    /**
     * Stays 0 until getFileSize reads Content-Length; while it is 0, read's end-of-file test never
     * ends a read.
     */
    private long mFileSize = 0;
    /**
     * volatile because setAbort may write it while open or read loops on another thread; each loop
     * pass reads it again.
     */
    private volatile boolean mAbort = false;
    private String mUrl = null;
    private long mSize = 0;
    /**
     * End offset of a bounded range, or -1 for open-ended; read returns 0 once mCurHttpPos reaches
     * it.
     */
    private long mEndPos = -1;
    /**
     * Extra headers applied to every connection after Accept and Range, so an entry with either
     * key replaces that value.
     */
    private Map<String, String> mHttpRequestPropertyMap = new HashMap();
    /**
     * Seconds: open may spend mTimeOut*1000 ms across all attempts, and read a third of that.
     */
    private int mTimeOut = 10;
    private int mMaxConnectTime = 0;
    private int mUrlType = -1;
    /**
     * Counts every open, including those made by seek and by read's reconnects; it picks the
     * statistics slots below.
     */
    private int mOpenCnt = 0;
    private APlayerAndroid.StatisticsInfo mStatisticsInfo = null;
    /**
     * -1 until an open gets a response, then 0, or 1 when the X-Xos-Err-Desc header's first value
     * is "5".
     */
    private int mIsFreezeResource = -1;

    @Override // com.veltato.io.HttpFile
    public void clearErrorMsg() {
    }

    @Override // com.veltato.io.HttpFile
    public String getErrorMsg() {
        return "";
    }

    @Override // com.veltato.io.HttpFile
    public int read(byte[] buffer, int bufferSize) {
        return read(buffer, bufferSize, false);
    }

    public HttpFileHUC(String url) {
        this.mUrl = url;
    }

    @Override // com.veltato.io.HttpFile
    public int open(long pos) {
        boolean isHttps;
        Log.i(TAG, "openHttpFile open http file start pos = " + pos);
        this.mIsFreezeResource = -1;
        this.mOpenCnt++;
        // A stale abort is cleared so it does not end this open at once; an abort raised during
        // the loop still ends it.
        this.mAbort = false;
        if (this.mUrl == null || this.mUrl.length() <= 0) {
            Log.e(TAG, "url is null");
            return -1;
        }
        // Drops any previous stream and connection; close also clears mAbort again.
        close();
        boolean connFlag = false;
        this.mCurHttpPos = pos;
        long stamp = System.currentTimeMillis();
        Log.i(TAG, "openHttpFile timeOut = " + this.mTimeOut + " mAbort = " + this.mAbort);
        // For example, mTimeOut 10 gives a 10000 ms budget shared by all attempts.
        int timeout = this.mTimeOut * 1000;
        // Only a SocketTimeoutException leads to another pass; every other outcome breaks out of
        // the loop.
        while (true) {
            if (this.mAbort) {
                // an aborted open is reported as opened; reads then see the abort flag
                connFlag = true;
                break;
            }
            if (System.currentTimeMillis() - stamp > timeout) {
                Log.e(TAG, "Ahttp openHttpFile while,timeout = " + (System.currentTimeMillis() - stamp));
                break;
            }
            URL url;
            try {
                url = new URL(this.mUrl);
            } catch (Exception e) {
                break;
            }
            // The scheme test runs on the raw string, so only a URL starting with lowercase
            // "https" counts.
            if (this.mUrl.indexOf("https") == 0) {
                isHttps = true;
            } else {
                isHttps = false;
            }
            if (this.mHttpConnection != null) {
                try {
                    this.mHttpConnection.disconnect();
                    this.mHttpConnection = null;
                } catch (Exception e) {
                    Log.e(TAG, "mHttpConnection.disconnect " + e.toString());
                }
            }
            try {
                this.mHttpConnection = (HttpURLConnection) url.openConnection();
            } catch (Exception e) {
                Log.e(TAG, "url.openConnection " + e.toString());
                setConnectErrorStat(e.toString());
                break;
            }
            this.mHttpConnection.setDoInput(true);
            this.mHttpConnection.setRequestProperty("Accept", "*/*");
            // Each attempt has its own 10 s connect and 5 s read timeout, separate from the
            // mTimeOut budget.
            this.mHttpConnection.setConnectTimeout(10000);
            this.mHttpConnection.setReadTimeout(5000);
            String rangeStr = null;
            if (this.mSize > 0) {
                // For example, mSize 1000 and pos 500 give "bytes=500-1500" and mEndPos 1500.
                rangeStr = "bytes=" + pos + "-" + (this.mSize + pos);
                this.mEndPos = this.mSize + pos;
            } else {
                // Open-ended range from pos; mEndPos keeps its previous value.
                rangeStr = "bytes=" + pos + "-";
            }
            Log.i(TAG, "range = " + rangeStr);
            this.mHttpConnection.setRequestProperty("Range", rangeStr);
            for (String key : this.mHttpRequestPropertyMap.keySet()) {
                this.mHttpConnection.setRequestProperty(key, this.mHttpRequestPropertyMap.get(key));
            }
            try {
                this.mHttpConnection.setRequestMethod("GET");
            } catch (ProtocolException e) {
                e.printStackTrace();
                Log.e(TAG, "mHttpConnection setRequestMethod " + e.toString());
                setConnectErrorStat(e.toString());
                break;
            }
            // Redirects are turned off only for https; http keeps the connection's default.
            if (isHttps) {
                this.mHttpConnection.setInstanceFollowRedirects(false);
            }
            Log.i(TAG, "mHttpConnection.getInputStream before");
            try {
                if (this.mStatisticsInfo != null) {
                    // getResponseCode sends the request, so a timeout here is caught below and
                    // leads to another attempt.
                    this.mStatisticsInfo.mHttpResponseCode = this.mHttpConnection.getResponseCode();
                }
                this.mIsFreezeResource = 0;
                for (Map.Entry<String, List<String>> entry : this.mHttpConnection.getHeaderFields().entrySet()) {
                    if (entry.getKey() != null && entry.getKey().equals("X-Xos-Err-Desc") && entry.getValue().size() > 0) {
                        List<String> values = entry.getValue();
                        if (values.get(0).equals("5")) {
                            this.mIsFreezeResource = 1;
                        }
                    }
                }
                int responseCode = this.mHttpConnection.getResponseCode();
                // 206 is always accepted, 200 only for pos 0, where a full body matches the
                // requested range; a 200 for pos 4096 is rejected.
                if (responseCode != HttpURLConnection.HTTP_PARTIAL && !(responseCode == HttpURLConnection.HTTP_OK && pos == 0)) {
                    Log.e(TAG, "openHttpFile,unexpected response code " + responseCode);
                    setConnectErrorStat("response code " + responseCode);
                    break;
                }
                this.mInputStream = this.mHttpConnection.getInputStream();
                connFlag = true;
                break;
            } catch (SocketTimeoutException e3) {
                Log.w(TAG, "openHttpFile,SocketTimeoutException" + e3.toString());
                setConnectErrorStat(e3.toString());
            } catch (Exception e4) {
                Log.e(TAG, "openHttpFile,other Exception " + e4.toString());
                setConnectErrorStat(e4.toString());
                break;
            }
        }
        // Elapsed time covers every attempt made by this open.
        int connectTimeMis = (int) (System.currentTimeMillis() - stamp);
        if (this.mStatisticsInfo != null) {
            // Timing slots are filled only for URL type 0, for the first and second open of this
            // instance.
            if (this.mOpenCnt == 1 && this.mUrlType == 0) {
                this.mStatisticsInfo.mFirstConnectTime = connectTimeMis;
            }
            if (this.mOpenCnt == 2 && this.mUrlType == 0) {
                this.mStatisticsInfo.mSecondConnectTime = connectTimeMis;
            }
            // mOpenCnt is at least 1 here, so only mXCache slots 1 to 3 are written.
            if (this.mOpenCnt < 4 && this.mHttpConnection != null && this.mUrlType == 0) {
                String xcache = this.mHttpConnection.getHeaderField("X-Cache");
                if (xcache == null || xcache.length() == 0) {
                    this.mStatisticsInfo.mXCache[this.mOpenCnt] = "no";
                } else {
                    this.mStatisticsInfo.mXCache[this.mOpenCnt] = xcache;
                }
            }
        }
        if (connectTimeMis > this.mMaxConnectTime) {
            this.mMaxConnectTime = connectTimeMis;
            if (this.mStatisticsInfo != null) {
                this.mStatisticsInfo.mMaxConnectTime = connectTimeMis;
            }
        }
        if (connFlag) {
            Log.i(TAG, "open http file success");
            // A success clears the error text that failed attempts may have left.
            setConnectErrorStat("");
        }
        // Returns 1 on success, including an aborted open, and -1 otherwise.
        return connFlag ? 1 : -1;
    }

    @Override // com.veltato.io.HttpFile
    public int read(byte[] buffer, int bufferSize, boolean readAll) {
        // With no stream, an abort returns the exit code; otherwise the stream is reopened at
        // mCurHttpPos.
        if (this.mInputStream == null) {
            Log.e(TAG, "read,mInputStream == null");
            if (this.mAbort) {
                Log.e(TAG, "Ahttp read abort=" + this.mAbort);
                return -1414092869;
            } else if (open(this.mCurHttpPos) < 0) {
                Log.e(TAG, "read,openHttpFile fail");
                return -1;
            }
        }
        // A bounded range already consumed gives 0 without reading.
        if (this.mEndPos > 0 && this.mCurHttpPos >= this.mEndPos) {
            return 0;
        }
        try {
            if (this.mAbort) {
                Log.e(TAG, "read,mAbort=" + this.mAbort);
                return -1414092869;
            }
            // Probe only: its value is discarded, and an exception means the stream is dead and
            // triggers a reopen at the current offset.
            this.mInputStream.available();
        } catch (Exception e) {
            e.printStackTrace();
            setConnectErrorStat(e.toString());
            Log.e(TAG, "read,mInputStream.available,error=" + e.toString());
            if (this.mAbort) {
                Log.e(TAG, "Ahttp read abort=" + this.mAbort);
                return -1414092869;
            } else if (open(this.mCurHttpPos) < 0) {
                Log.e(TAG, "read,openHttpFile fail");
                return -1;
            }
        }
        int totalReadSize = 0;
        int readByte = -1;
        try {
            long stamp = System.currentTimeMillis();
            // Integer division: mTimeOut 10 gives 3000 ms, while any value below 3 gives 0, so the
            // first failed read ends the wait.
            int timeOut = (this.mTimeOut / 3) * 1000;
            while (!this.mAbort) {
                try {
                    // Writes at offset totalReadSize and asks for the remaining bufferSize bytes,
                    // so with readAll the chunks land one after another.
                    readByte = this.mInputStream.read(buffer, totalReadSize, bufferSize);
                } catch (SocketTimeoutException e1) {
                    setConnectErrorStat(e1.toString());
                    Log.w(TAG, "read,while,SocketTimeoutException " + e1.toString());
                    readByte = -1;
                } catch (SocketException e2) {
                    setConnectErrorStat(e2.toString());
                    Log.w(TAG, "read,while,SocketException" + e2.toString());
                    // Reconnects after the bytes already gathered in this call, repeating until a
                    // seek succeeds, an abort is raised or this read's timeout has passed, 10 ms
                    // apart. Each attempt is bounded by open's timeout.
                    long startPos = this.mCurHttpPos;
                    while (!this.mAbort && System.currentTimeMillis() - stamp <= timeOut && seek(startPos + totalReadSize) < 0) {
                        Log.e(TAG, "read,seekHttpFile fail!");
                        try {
                            Thread.sleep(10L);
                        } catch (Exception e3) {
                        }
                    }
                    // seek moved mCurHttpPos to startPos+totalReadSize; restoring it lets the
                    // final update add totalReadSize once, e.g. start 1000, 200 bytes read, back
                    // to 1000, then 1200.
                    this.mCurHttpPos = startPos;
                    readByte = -1;
                }
                // Negative after end of stream, a read timeout or a reconnect.
                if (readByte < 0) {
                    if (this.mAbort) {
                        Log.i(TAG, "abort");
                        return -1414092869;
                    } else if (this.mCurHttpPos >= this.mEndPos && this.mEndPos > 0) {
                        Log.i(TAG, "mCurHttpPos >= mEndPos");
                        break;
                    } else if (this.mFileSize <= 0 || this.mCurHttpPos + totalReadSize < this.mFileSize) {
                        if (System.currentTimeMillis() - stamp > timeOut) {
                            Log.e(TAG, "Ahttp read while, readByte = " + readByte + " timeout = " + (System.currentTimeMillis() - stamp));
                            break;
                        }
                        try {
                            Thread.sleep(10L);
                        } catch (Exception e3) {
                        }
                        Log.w(TAG, "Ahttp read while, readByte = " + readByte + " mAbort = " + this.mAbort);
                    } else {
                        Log.i(TAG, "Ahttp, readByteTotal(" + totalReadSize + ") >= mFileSize(" + this.mFileSize + "), read end of file, break");
                        break;
                    }
                } else {
                    // bufferSize holds the bytes still to be read
                    bufferSize -= readByte;
                    totalReadSize += readByte;
                    // Without readAll, the first non-empty chunk is returned at once.
                    if (!readAll) {
                        break;
                    } else if (bufferSize == 0) {
                        break;
                    } else {
                        setConnectErrorStat("");
                    }
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            Log.w(TAG, "Ahttp read mInputStream.read IOException 1." + e.toString());
            if (this.mInputStream != null) {
                try {
                    this.mInputStream.close();
                } catch (Exception e1) {
                    setConnectErrorStat(e1.toString());
                    e1.printStackTrace();
                    Log.e(TAG, "Ahttp read,mInputStream,error=" + e1.toString());
                }
            }
            if (this.mHttpConnection != null) {
                try {
                    this.mHttpConnection.disconnect();
                } catch (Exception e1) {
                    e1.printStackTrace();
                    setConnectErrorStat(e1.toString());
                    Log.e(TAG, "Ahttp read,mHttpConnection,error=" + e1.toString());
                }
            }
            this.mInputStream = null;
            this.mHttpConnection = null;
            Log.w(TAG, "Ahttp read mInputStream.read IOException 2." + e.toString());
            return -1;
        } catch (Exception e4) {
            Log.w(TAG, "Ahttp read mInputStream.read Exception " + e4.toString());
            return -1;
        }
        // The position moves only by bytes actually returned to the caller.
        if (totalReadSize > 0) {
            this.mCurHttpPos += totalReadSize;
        }
        // Returns the byte count, or else the last readByte, which is -1 after a timeout, end of
        // stream or a reconnect.
        return totalReadSize > 0 ? totalReadSize : readByte;
    }

    @Override // com.veltato.io.HttpFile
    public void setAbort(boolean isAbort) {
        this.mAbort = isAbort;
    }

    @Override // com.veltato.io.HttpFile
    public boolean close() {
        Log.i(TAG, "closeHttpFile enter");
        try {
            if (this.mInputStream != null) {
                Log.i(TAG, "closeHttpFile mInputStream close");
                try {
                    this.mInputStream.close();
                } catch (Exception e1) {
                    e1.printStackTrace();
                    Log.e(TAG, "closeHttpFile,mInputStream,error=" + e1.toString());
                }
                this.mInputStream = null;
            }
            try {
                if (this.mHttpConnection != null) {
                    Log.i(TAG, "closeHttpFile mHttpConnection disconnect");
                    this.mHttpConnection.disconnect();
                    this.mHttpConnection = null;
                }
                // Clearing mAbort here means an abort lasts only until the next close, open or
                // seek.
                this.mAbort = false;
                return true;
            } catch (Exception e) {
                e.printStackTrace();
                Log.e(TAG, "closeHttpFile,mHttpConnection,error=" + e.toString());
                return false;
            }
        } catch (Exception e2) {
            e2.printStackTrace();
            Log.e(TAG, "closeHttpFile,mInputStream,error=" + e2.toString());
            return false;
        }
    }

    @Override
    public void finalize() {
        Log.i(TAG, "finalize");
    }

    @Override // com.veltato.io.HttpFile
    public int seek(long pos) {
        Log.i(TAG, "seekHttpFile,enter pos = " + pos);
        // Returns open's 1 or -1, not a position.
        if (!close()) {
            Log.e(TAG, "seekHttpFile,closeHttpFile fail");
            return -1;
        }
        return open(pos);
    }

    @Override // com.veltato.io.HttpFile
    public long getFileSize() {
        // Content-Length is read from the current connection once and cached; for a 206 response
        // it is the length of the returned range, and a non-numeric value makes parseLong throw.
        if (this.mFileSize == 0 && this.mHttpConnection != null) {
            String length = this.mHttpConnection.getHeaderField("Content-Length");
            if (length != null) {
                this.mFileSize = Long.parseLong(length);
                Log.i(TAG, "getFileLength FileSize = from http " + this.mFileSize);
            }
        }
        return this.mFileSize;
    }

    @Override // com.veltato.io.HttpFile
    public int getIsFreezeResource() {
        return this.mIsFreezeResource;
    }

    @Override // com.veltato.io.HttpFile
    public long getCurHttpPos() {
        return this.mCurHttpPos;
    }

    @Override // com.veltato.io.HttpFile
    public void setTimeOut(int sec) {
        this.mTimeOut = sec;
    }

    @Override // com.veltato.io.HttpFile
    public void setRequestProperty(String key, String value) {
        this.mHttpRequestPropertyMap.put(key, value);
    }

    @Override // com.veltato.io.HttpFile
    public void setRangeSize(long size) {
    }

    @Override // com.veltato.io.HttpFile
    public void setStatisticsInfo(APlayerAndroid.StatisticsInfo statisticsInfo) {
        this.mStatisticsInfo = statisticsInfo;
    }

    /**
     * Stores the error text in the statistics object when one is set; an empty string marks a
     * success.
     */
    private void setConnectErrorStat(String error) {
        if (this.mStatisticsInfo != null) {
            this.mStatisticsInfo.mUrlConnectionError = error;
        }
    }

    @Override // com.veltato.io.HttpFile
    public void setUrlType(int type) {
        this.mUrlType = type;
    }
}
