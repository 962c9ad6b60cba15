/*
 * Forwards three callback types to static handlers, casting the held activity to the class each
 * handler needs. Dialog clicks and item clicks expect a TerminalManageActivity, while errors
 * expect a LauncherActivity. If the activity is of the wrong class, the cast throws
 * ClassCastException.
 */
package com.lenovo.tv.ui.start;

import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.lenovo.tv.ui.base.MyBaseActivity;
import com.lenovo.tv.widget.dialog.TvDialog;
import com.lenovo.tv.widget.dialog.baseDialog.DialogAction;

import net.valnerel.cmapi.protocal.ResultListener;

public final class TerminalCallback implements BaseQuickAdapter.OnItemClickListener, TvDialog.SingleButtonCallback, ResultListener {
  public final MyBaseActivity activity;

  public TerminalCallback(MyBaseActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onClick(TvDialog dialog, DialogAction which) {
    TerminalManageActivity.onConfirmDelete((TerminalManageActivity)activity,dialog,which);
  }

  @Override
  public void onError(int errCode) {
    LauncherActivity.handleMemenetLoginError((LauncherActivity)activity,errCode);
  }

  @Override public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
    TerminalManageActivity.onItemClicked((TerminalManageActivity)activity,adapter,view,position);
  }
}
