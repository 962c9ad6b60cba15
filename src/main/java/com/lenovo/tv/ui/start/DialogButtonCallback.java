/*
 * Routes a dialog button click to a static handler chosen by the index fixed at construction.
 * Index 0 and index 1 go to LoginActivity handlers, and every other index goes to
 * TerminalManageActivity.dismissDialogAction.
 */
package com.lenovo.tv.ui.start;

import com.lenovo.tv.widget.dialog.TvDialog;
import com.lenovo.tv.widget.dialog.baseDialog.DialogAction;

public final class DialogButtonCallback implements TvDialog.SingleButtonCallback {
  public final int index;

  public DialogButtonCallback(int index) {
    this.index = index;
  }

  @Override public final void onClick(TvDialog dialog, DialogAction which) {
    switch (index) {
      case 0: {
        LoginActivity.dismissLogoutTerminalDialog(dialog,which);
        break;
      }
      case 1: {
        LoginActivity.onVersionErrorConfirm(dialog,which);
        break;
      }
      default: {
        com.lenovo.tv.ui.start.TerminalManageActivity.dismissDialogAction(dialog,which);
        break;
      }
    }
  }
}
