/*
 * One object that serves DeviceListActivity as the adapter's item-click listener, a result
 * listener and a dialog button callback. It forwards each event, together with the held activity,
 * to the matching static method on DeviceListActivity, and keeps no state beyond that activity
 * reference.
 */
package com.lenovo.tv.ui.mine;

import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.lenovo.tv.widget.dialog.TvDialog;
import com.lenovo.tv.widget.dialog.baseDialog.DialogAction;

import net.valnerel.cmapi.protocal.ResultListener;

public final class DeviceListCallbacks implements BaseQuickAdapter.OnItemClickListener, ResultListener, TvDialog.SingleButtonCallback {
    public final DeviceListActivity activity;

    public DeviceListCallbacks(DeviceListActivity deviceListActivity) {
        this.activity = deviceListActivity;
    }

    @Override
    public final void onItemClick(BaseQuickAdapter baseQuickAdapter, View view, int i) {
        DeviceListActivity.onItemClick(this.activity, baseQuickAdapter, view, i);
    }

    @Override
    public final void onError(int i) {
        // The error code is passed on unchanged to onResultCode.
        DeviceListActivity.onResultCode(this.activity, i);
    }

    @Override
    public final void onClick(TvDialog tvDialog, DialogAction dialogAction) {
        DeviceListActivity.confirmTerminalDelete(this.activity, tvDialog, dialogAction);
    }
}
