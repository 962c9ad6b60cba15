/*
 * Describes one gallery directory: identity and metadata fields, a nested OneFile entry for the
 * directory itself, and the list of files shown in it. Gson fills cTime from create_at and dirInfo
 * from file through the annotations; the other fields bind under their own field names. getPath
 * reads from dirInfo rather than from the path field, so the directory entry must be present
 * before that getter is called.
 */
package com.lenovo.tv.model.deviceapi.bean;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class GalleryDir {
    private int id;
    private int uid;
    private String type;
    private String title;
    private String path;
    private String source;
    private String client;
    private String desc;
    @SerializedName("create_at")
    private long cTime;
    @SerializedName("file")
    private OneFile dirInfo;
    /**
     * Starts as an empty list, so getFileList returns a non-null list until setFileList stores
     * another one. The getter returns this same list object, so changes a caller makes to it
     * change this instance.
     */
    private ArrayList<OneFile> fileList = new ArrayList<>();
    /**
     * Starts at 0 and changes only through setGalleryNo.
     */
    private int galleryNo = 0;

    @Override
    public String toString() {
        return "GalleryDir{" +
                "id=" + id +
                ", uid=" + uid +
                ", type='" + type + '\'' +
                ", title='" + title + '\'' +
                ", path='" + path + '\'' +
                ", source='" + source + '\'' +
                ", client='" + client + '\'' +
                ", desc='" + desc + '\'' +
                ", cTime=" + cTime +
                ", dirInfo=" + dirInfo +
                ", fileList=" + fileList +
                ", galleryNo=" + galleryNo +
                '}';
    }

    public String getClient() {
        return client;
    }

    public String getDesc() {
        return desc;
    }

    public OneFile getDirInfo() {
        return dirInfo;
    }

    public ArrayList<OneFile> getFileList() {
        return fileList;
    }

    public int getGalleryNo() {
        return galleryNo;
    }

    public int getId() {
        return id;
    }

    /**
     * Returns dirInfo's path, not the path field, and throws NullPointerException when dirInfo is
     * null.
     */
    public String getPath() {
        return dirInfo.getPath();
    }

    public String getSource() {
        return source;
    }

    public String getTitle() {
        return title;
    }

    public String getType() {
        return type;
    }

    public int getUid() {
        return uid;
    }

    public long getcTime() {
        return cTime;
    }

    public void setClient(String client) {
        this.client = client;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public void setDirInfo(OneFile dirInfo) {
        this.dirInfo = dirInfo;
    }

    public void setFileList(ArrayList<OneFile> fileList) {
        this.fileList = fileList;
    }

    public void setGalleryNo(int galleryNo) {
        this.galleryNo = galleryNo;
    }

    public void setId(int id) {
        this.id = id;
    }

    /**
     * Writes the path field, which toString prints but getPath does not read.
     */
    public void setPath(String path) {
        this.path = path;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public void setcTime(long cTime) {
        this.cTime = cTime;
    }
}
