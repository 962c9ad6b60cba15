package com.lenovo.tv.model.deviceapi.bean.music;

/**
 * A track of the box's music library ("music" cmd "list"), parsed with Gson: the JSON keys are the
 * field names. A Music with fid 0 is the header row of a track list.
 */
public class Music implements IMusic {
    private int fid;
    private String path;
    private String title;
    private String artist;
    private String album;
    private boolean isSelect; // 自定义字段

    public Music() {
    }

    @Override
    public int getFid() {
        return fid;
    }

    @Override
    public void setFid(int fid) {
        this.fid = fid;
    }

    @Override
    public String getPath() {
        return path;
    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public String getArtist() {
        return artist;
    }

    @Override
    public String getAlbum() {
        return album;
    }

    public boolean isSelect() {
        return isSelect;
    }

    @Override
    public void setSelect(boolean select) {
        this.isSelect = select;
    }
}
