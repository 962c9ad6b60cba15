/*
 * Routes a dialog button click to one of two static dismiss handlers, picked by the type given
 * when the callback is built.
 */
package com.lenovo.tv.ui.cloud.space;

import com.lenovo.tv.widget.dialog.TvDialog;
import com.lenovo.tv.widget.dialog.baseDialog.DialogAction;

public final class DirDialogCallback implements TvDialog.SingleButtonCallback {
    // Selects which dialog handler is called
    public final int type;

    public DirDialogCallback(int type) {
        this.type = type;
    }

    @Override // com.lenovo.tv.widget.dialog.TvDialog.SingleButtonCallback
    public final void onClick(TvDialog tvDialog, DialogAction dialogAction) {
        // Type 0 reaches the USB removal failure handler, and any other value, negatives included,
        // reaches the activity's handler, so no type value is rejected.
        switch (this.type) {
            case 0:
                RemoveUsbFailureDialogHandler.dismissFailureDialog(tvDialog, dialogAction);
                return;
            default:
                SpaceDirActivity.dismissDialog(tvDialog, dialogAction);
                return;
        }
    }
}
