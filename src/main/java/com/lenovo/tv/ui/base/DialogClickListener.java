/*
 * Bridges a dialog's neutral button to MyBaseActivity's private confirm handlers through its
 * static click methods. It carries the activity and a kind that selects which confirm runs.
 */
package com.lenovo.tv.ui.base;

import com.lenovo.tv.widget.dialog.TvDialog;
import com.lenovo.tv.widget.dialog.baseDialog.DialogAction;

public final class DialogClickListener implements TvDialog.SingleButtonCallback {
    public final int kind;
    public final MyBaseActivity activity;

    public DialogClickListener(MyBaseActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void onClick(TvDialog dialog, DialogAction which) {
        // Kind 0 is the user-status dialog, 1 device-close and 2 reboot-check. Any other value,
        // such as the 3 used by the admin dialog, goes to modify-admin.
        switch (kind) {
            case 0:
                MyBaseActivity.onUserStatusClick(activity, dialog, which);
                break;
            case 1:
                MyBaseActivity.onDeviceCloseClick(activity, dialog, which);
                break;
            case 2:
                MyBaseActivity.onRebootCheckClick(activity, dialog, which);
                break;
            default:
                MyBaseActivity.onModifyAdminClick(activity, dialog, which);
                break;
        }
    }
}
