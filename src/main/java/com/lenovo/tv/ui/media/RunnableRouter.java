/*
 * Runs one of two progress updates on the given video player activity: mode 0 calls updateProgress
 * directly, and any other mode goes through relayUpdateProgress.
 */
package com.lenovo.tv.ui.media;

public final class RunnableRouter implements Runnable{
	public final int mode;
	public final VideoPlayerActivity activity;

	public RunnableRouter(VideoPlayerActivity activity, int mode) {
		this.mode = mode;
		this.activity = activity;
	}

	@Override
	public final void run() {
		switch (this.mode) {
			default:
				VideoPlayerActivity.relayUpdateProgress(this.activity);
				return;
			case 0:
				this.activity.updateProgress();
				return;
		}
	}
}
