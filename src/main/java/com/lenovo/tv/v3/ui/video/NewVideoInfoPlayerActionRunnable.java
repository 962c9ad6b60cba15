package com.lenovo.tv.v3.ui.video;

/**
 * Lets one Runnable type carry either player action by number: 0 starts playback, and any other
 * value falls through to a progress update.
 */
public final class NewVideoInfoPlayerActionRunnable implements Runnable {

    /**
     * Selects which action {@link #run()} performs.
     */
    public final int action;
    /**
     * Activity the action is performed on.
     */
    public final NewVideoInfoPlayerActivity player;

    public NewVideoInfoPlayerActionRunnable(final NewVideoInfoPlayerActivity player, final int action) {
        this.action = action;
        this.player = player;
    }

    /**
     * Action 0 starts playback; any other value updates the progress.
     */
    @Override
    public void run() {
        switch (action) {
            case 0:
                NewVideoInfoPlayerActivity.invokeStartPlayback(player);
                break;
            default:
                player.updateProgress();
                break;
        }
    }
}
