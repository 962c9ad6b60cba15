package com.veltato.io;

import com.veltato.APlayerAndroid;

/**
 * An HTTP stream the player reads by byte offset: open at an offset, read, seek by reopening,
 * with request headers, a timeout in seconds and the player's statistics record.
 */
interface HttpFile {

    int open(long pos);

    int read(byte[] buffer, int bufferSize);

    int read(byte[] buffer, int bufferSize, boolean readAll);

    int seek(long pos);

    boolean close();

    long getFileSize();

    long getCurHttpPos();

    int getIsFreezeResource();

    void setTimeOut(int sec);

    void setRequestProperty(String key, String value);

    void setRangeSize(long size);

    void setStatisticsInfo(APlayerAndroid.StatisticsInfo statisticsInfo);

    void setUrlType(int type);

    void setAbort(boolean isAbort);

    String getErrorMsg();

    void clearErrorMsg();
}
