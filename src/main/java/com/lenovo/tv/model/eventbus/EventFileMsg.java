package com.lenovo.tv.model.eventbus;

import com.lenovo.tv.model.deviceapi.bean.OneFile;

import java.util.ArrayList;

/**
 * Sticky EventBus message that hands a file list and the index to start at to a player or
 * viewer (VideoPlayerActivity, PicViewActivity, PicViewerActivity, ...). Posted by FileUtils
 * just before it starts the screen.
 */
public class EventFileMsg {
    private final ArrayList<OneFile> oneFileList;
    private final int startIndex;

    /**
     * The list is copied, so later changes to the caller's list do not reach the player.
     */
    public EventFileMsg(ArrayList<OneFile> oneFileList, int startIndex) {
        this.oneFileList = new ArrayList<>(oneFileList);
        this.startIndex = startIndex;
    }

    public ArrayList<OneFile> getOneFileList() {
        return oneFileList;
    }

    public int getStartIndex() {
        return startIndex;
    }
}
