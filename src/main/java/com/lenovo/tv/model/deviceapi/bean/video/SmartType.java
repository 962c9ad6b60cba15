/*
 * Holds one entry that Gson fills from JSON. Snake_case keys such as create_at, update_at and
 * config are mapped onto camelCase fields. The nested VideoConfig is reached through
 * getVideoConfig, which never returns null. The isExpand flag sits beside the parsed data for
 * callers to toggle. The other members are plain getters and setters over single fields.
 */
package com.lenovo.tv.model.deviceapi.bean.video;

import com.google.gson.annotations.SerializedName;

public class SmartType {

    private int id;
    private String username;
    private String name;
    private String type;
    private String desc;
    private int idx;
    private String cover;
    private String client;
    /**
     * Timestamps arrive as JSON numbers and are kept as longs without conversion.
     */
    @SerializedName("create_at")
    private long createAt;
    @SerializedName("update_at")
    private long updateAt;
    /**
     * Read from the JSON key config. It stays null when the payload omits that key, and
     * getVideoConfig covers that case.
     */
    @SerializedName("config")
    private VideoConfig videoConfig;
    private boolean isExpand;

    public String getClient() {
        return client;
    }

    public String getCover() {
        return cover;
    }

    public long getCreateAt() {
        return createAt;
    }

    public String getDesc() {
        return desc;
    }

    public int getId() {
        return id;
    }

    public int getIdx() {
        return idx;
    }

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }

    public long getUpdateAt() {
        return updateAt;
    }

    public String getUsername() {
        return username;
    }

    /**
     * When nothing was parsed, each call returns a fresh empty VideoConfig without storing it, so
     * setters called on that default do not change this object. Use setVideoConfig to attach one.
     */
    public VideoConfig getVideoConfig() {
        return videoConfig == null ? new VideoConfig() : videoConfig;
    }

    public boolean isExpand() {
        return isExpand;
    }

    public void setClient(String client) {
        this.client = client;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public void setCreateAt(long createAt) {
        this.createAt = createAt;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public void setExpand(boolean expand) {
        isExpand = expand;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setIdx(int idx) {
        this.idx = idx;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setUpdateAt(long updateAt) {
        this.updateAt = updateAt;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public void setVideoConfig(VideoConfig videoConfig) {
        this.videoConfig = videoConfig;
    }

    @Override
    public String toString() {
        // The label reads VideoType rather than the class name, so searches in logs should use
        // that prefix.
        return "VideoType{" +
                "id=" + id +
                ", username='" + username + '\'' +
                ", name='" + name + '\'' +
                ", type='" + type + '\'' +
                ", desc='" + desc + '\'' +
                ", idx=" + idx +
                ", cover='" + cover + '\'' +
                ", client='" + client + '\'' +
                ", createAt=" + createAt +
                ", updateAt=" + updateAt +
                ", videoConfig=" + videoConfig +
                ", isExpand=" + isExpand +
                '}';
    }
}
