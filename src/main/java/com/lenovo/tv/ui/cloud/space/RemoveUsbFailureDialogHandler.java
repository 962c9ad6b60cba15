package com.lenovo.tv.ui.cloud.space;

import com.lenovo.tv.widget.dialog.TvDialog;
import com.lenovo.tv.widget.dialog.baseDialog.DialogAction;

/**
 * Button of the dialog shown when ejecting a USB drive failed (DirDialogCallback type 0): it only
 * closes the dialog.
 */
class RemoveUsbFailureDialogHandler {

    public static void dismissFailureDialog(TvDialog tvDialog, DialogAction which) {
        tvDialog.dismiss();
    }
}
