package com.lenovo.tv.model.music;

import java.io.Serializable;

/**
 * One track of the play list of the legacy audio player: its name, formatted size and time, the
 * address it plays from and whether it is the one playing. Serializable, because the list travels
 * in a Bundle.
 */
public class MusicInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    private final String fileName;
    private final String fmtSize;
    private final String fmtTime;
    private final String url;
    private boolean isPlaying;

    public MusicInfo(String fileName, String fmtSize, String fmtTime, String url) {
        this.fileName = fileName;
        this.fmtSize = fmtSize;
        this.fmtTime = fmtTime;
        this.url = url;
    }

    public String getFileName() {
        return fileName;
    }

    public String getFmtSize() {
        return fmtSize;
    }

    public String getFmtTime() {
        return fmtTime;
    }

    public String getUrl() {
        return url;
    }

    public boolean isPlaying() {
        return isPlaying;
    }

    public void setPlaying(boolean playing) {
        this.isPlaying = playing;
    }
}
