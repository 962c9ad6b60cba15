package com.lenovo.tv.v3.ui.video;

/**
 * Both codes reach progress handling: 0 goes through the static invokeUpdateProgress, and any
 * other value goes through the instance updateProgress.
 */
public final class VideoInfoPlayerActionRunnable implements Runnable {

    /**
     * Selects which action {@link #run()} performs.
     */
    public final int action;
    /**
     * Activity the action is performed on.
     */
    public final VideoInfoPlayerActivity player;

    public VideoInfoPlayerActionRunnable(final VideoInfoPlayerActivity player, final int action) {
        this.action = action;
        this.player = player;
    }

    /**
     * Action 0 runs the activity's static handler; any other value updates the progress.
     */
    @Override
    public void run() {
        switch (action) {
            case 0:
                VideoInfoPlayerActivity.invokeUpdateProgress(player);
                break;
            default:
                player.updateProgress();
                break;
        }
    }
}
