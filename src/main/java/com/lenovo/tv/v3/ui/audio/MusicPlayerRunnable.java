/*
 * Runnable that calls back into MusicPlayerActivity by code: action 0 refreshes playback progress
 * through updateProgress, and any other value runs the activity's static runScheduledTask on it.
 */
package com.lenovo.tv.v3.ui.audio;

public final class MusicPlayerRunnable implements Runnable {
    public final int action;
    public final MusicPlayerActivity activity;

    public MusicPlayerRunnable(MusicPlayerActivity musicPlayerActivity, int i) {
        this.action = i;
        this.activity = musicPlayerActivity;
    }

    @Override
    public final void run() {
        switch (this.action) {
            case 0:
                this.activity.updateProgress();
                return;
            default:
                MusicPlayerActivity.runScheduledTask(this.activity);
                return;
        }
    }
}
