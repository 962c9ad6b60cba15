/*
 * Runnable that calls a static AudioActivity or AudioDbActivity method with the stored activity,
 * chosen by kind: 0 goes to AudioActivity, and any other value casts the activity to
 * AudioDbActivity.
 */
package com.lenovo.tv.ui.cloud.media;

import com.lenovo.tv.ui.base.MyBaseActivity;

public final class ActivityRunnable implements Runnable {
    public final MyBaseActivity activity;
    public final int kind;

    public ActivityRunnable(MyBaseActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                AudioActivity.hideOnTimeout((AudioActivity) this.activity);
                return;
            default:
                AudioDbActivity.hideFileMenus((AudioDbActivity) this.activity);
                return;
        }
    }
}
