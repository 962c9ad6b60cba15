/*
 * Adapts one LoginActivity to three listener interfaces. Each callback forwards to a static
 * LoginActivity method with that activity as the first argument. Dialog clicks pick a handler by
 * index, while errors and yes-clicks each have a single target.
 */
package com.lenovo.tv.ui.start;

import com.lenovo.tv.widget.dialog.LoginAuthDialog;
import com.lenovo.tv.widget.dialog.TvDialog;
import com.lenovo.tv.widget.dialog.baseDialog.DialogAction;

import net.valnerel.cmapi.protocal.ResultListener;

public final class LoginCallback implements ResultListener, LoginAuthDialog.onYesOnClickListener, TvDialog.SingleButtonCallback {
  public final int index;
  public final LoginActivity activity;

  public LoginCallback(LoginActivity activity, int index) {
    this.index = index;
    this.activity = activity;
  }

  @Override public void onClick(TvDialog dialog, DialogAction which) {
    // Only index 2 reaches the not-LAN neutral handler; any other index, 0 and 1 included, goes to
    // the logout-terminal handler.
    switch (index) {
      case 2: {
        LoginActivity.onNotLanDialogNeutral(activity,dialog,which);
        break;
      }
      default: {
        LoginActivity.onLogoutTerminalDialog(activity,dialog,which);
        break;
      }
    }
  }

  @Override public void onError(int errCode) {
    LoginActivity.onMemenetLoginError(activity,errCode);
  }

  @Override public void onYesClick() {
   LoginActivity.requestAuthCode(activity);
  }
}
