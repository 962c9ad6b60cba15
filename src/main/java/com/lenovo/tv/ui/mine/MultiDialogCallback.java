/*
 * Shared dialog button callback for several screens, chosen by kind. Kinds 0 and 1 go to
 * DeviceAccessListener, 2 to 4 go to DeviceListActivity, and 5, 6 and any other value go to
 * MineActivity's cancel handlers. MineActivity passes 5 for auto-login, 6 for clean-cache and 7
 * for logout cancel buttons.
 */
package com.lenovo.tv.ui.mine;

import com.lenovo.tv.widget.dialog.TvDialog;
import com.lenovo.tv.widget.dialog.baseDialog.DialogAction;

public final class MultiDialogCallback implements TvDialog.SingleButtonCallback {
    public final int kind;

    public MultiDialogCallback(int kind) {
        this.kind = kind;
    }

    @Override
    public final void onClick(TvDialog tvDialog, DialogAction dialogAction) {
        switch (this.kind) {
            case 0:
                DeviceAccessListener.dismissErrorDialog(tvDialog, dialogAction);
                return;
            case 1:
                DeviceAccessListener.dismissNoticeDialog(tvDialog, dialogAction);
                return;
            case 2:
                DeviceListActivity.logoutOnConfirm(tvDialog, dialogAction);
                return;
            case 3:
                DeviceListActivity.dismissLoginDialog(tvDialog, dialogAction);
                return;
            case 4:
                DeviceListActivity.dismissDialog(tvDialog, dialogAction);
                return;
            case 5:
                MineActivity.onAutoLoginCancel(tvDialog, dialogAction);
                return;
            case 6:
                MineActivity.onCleanCacheCancel(tvDialog, dialogAction);
                return;
            // Any value outside 0 to 6, not only 7, dismisses through the logout cancel handler.
            default:
                MineActivity.onLogoutCancel(tvDialog, dialogAction);
        }
    }
}
