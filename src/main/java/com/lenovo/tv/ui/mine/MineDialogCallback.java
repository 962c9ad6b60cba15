/*
 * Positive-button callback for MineActivity's dialogs: kind 0 runs the cache clean, and any other
 * kind runs the logout. showCleanCacheDialog passes 0 and showLogoutDialog passes 1.
 */
package com.lenovo.tv.ui.mine;

import com.lenovo.tv.widget.dialog.TvDialog;
import com.lenovo.tv.widget.dialog.baseDialog.DialogAction;

public final class MineDialogCallback implements TvDialog.SingleButtonCallback {
    public final MineActivity activity;
    public final int kind;

    public MineDialogCallback(MineActivity mineActivity, int i) {
        this.kind = i;
        this.activity = mineActivity;
    }

    @Override
    public final void onClick(TvDialog tvDialog, DialogAction dialogAction) {
        if (this.kind != 0) {
            MineActivity.onLogoutConfirm(this.activity, tvDialog, dialogAction);
        } else {
            MineActivity.onCleanCacheConfirm(this.activity, tvDialog, dialogAction);
        }
    }
}
