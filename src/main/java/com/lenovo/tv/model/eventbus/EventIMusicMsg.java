package com.lenovo.tv.model.eventbus;

import com.lenovo.tv.model.deviceapi.bean.music.IMusic;

import java.util.ArrayList;
import java.util.List;

/**
 * Sticky EventBus message that hands the tracks and the index to start at to
 * MusicPlayerActivity. Posted by FileUtils just before it starts the player.
 */
public class EventIMusicMsg {
    private final ArrayList<IMusic> iMusics;
    private final int startIndex;

    /**
     * The list is copied, so later changes to the caller's list do not reach the player.
     */
    public EventIMusicMsg(List<? extends IMusic> iMusics, int startIndex) {
        this.iMusics = new ArrayList<>(iMusics);
        this.startIndex = startIndex;
    }

    public ArrayList<IMusic> getiMusics() {
        return iMusics;
    }

    public int getStartIndex() {
        return startIndex;
    }
}
