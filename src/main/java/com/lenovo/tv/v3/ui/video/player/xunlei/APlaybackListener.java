package com.lenovo.tv.v3.ui.video.player.xunlei;

/**
 * Listener for playback events. APlayerHelper forwards each player callback here unchanged, and
 * only while a listener is set.
 */
public interface APlaybackListener {
    /**
     * called on open completed
     */
    void onOpenComplete(boolean error);
    
    /**
     * called while open process
     *
     * @param percent percent
     */
    void onOpenProgress(int percent);
    
    /**
     * called on playback completely
     */
    void onPlayComplete(String error);
    
    /**
     * called while buffering process
     *
     * @param percent percent
     */
    void onBuffer(int percent);
    
    /**
     * called on seek completed
     */
    void onSeekComplete();
    
    /**
     * callback on state change
     */
    void onPlayStateChange(int start, int stop);
}
