package com.lenovo.tv.model.deviceapi.bean.music;

/**
 * Contract for a track the music player can play: shown by title, artist and album, marked while
 * playing and opened by path and file id.
 */
public interface IMusic {
    String getTitle();

    String getArtist();

    String getAlbum();

    void setSelect(boolean select);

    void setFid(int fid);

    int getFid();

    String getPath();
}
