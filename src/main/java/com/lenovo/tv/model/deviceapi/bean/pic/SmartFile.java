package com.lenovo.tv.model.deviceapi.bean.pic;

import com.google.gson.annotations.SerializedName;

/**
 * A picture taken at one place ("album_map" cmd "province_files"), parsed with Gson from
 * {fid, path, size, cttime}; cttime is the time it was taken, in seconds.
 */
public class SmartFile {
    private int fid;
    private String path;
    private long size;
    @SerializedName("cttime")
    private long createTime;

    public int getFid() {
        return fid;
    }

    public String getPath() {
        return path;
    }

    public long getSize() {
        return size;
    }

    public long getCreateTime() {
        return createTime;
    }
}
