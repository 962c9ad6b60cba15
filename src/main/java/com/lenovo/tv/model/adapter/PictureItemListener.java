/*
 * One object serves three callbacks by casting its stored owner and payload to what each callback
 * needs. Dialog button clicks go to SpaceDirActivity.confirmRemoveUsb with a UsbInfo. Item clicks
 * and long clicks go to static PictureDbGridAdapter handlers with an ArrayList.
 */
package com.lenovo.tv.model.adapter;

import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.lenovo.tv.model.deviceapi.bean.UsbInfo;
import com.lenovo.tv.ui.cloud.space.SpaceDirActivity;
import com.lenovo.tv.widget.dialog.TvDialog;
import com.lenovo.tv.widget.dialog.baseDialog.DialogAction;

import java.io.Serializable;
import java.util.ArrayList;

public final class PictureItemListener implements BaseQuickAdapter.OnItemClickListener, BaseQuickAdapter.OnItemLongClickListener, TvDialog.SingleButtonCallback {
    public final Object owner;
    public final Serializable payload;

    public PictureItemListener(Object obj, Serializable serializable) {
        this.owner = obj;
        this.payload = serializable;
    }

    @Override
    public final void onClick(TvDialog tvDialog, DialogAction dialogAction) {
        // Works only when the listener was built with a SpaceDirActivity owner and a UsbInfo
        // payload; any other pairing fails the casts.
        SpaceDirActivity.confirmRemoveUsb((SpaceDirActivity) this.owner, (UsbInfo) this.payload, tvDialog, dialogAction);
    }

    @Override
    public final void onItemClick(BaseQuickAdapter baseQuickAdapter, View view, int i) {
        PictureDbGridAdapter.onItemClick((PictureDbGridAdapter) this.owner, (ArrayList) this.payload, baseQuickAdapter, view, i);
    }

    @Override
    public final boolean onItemLongClick(BaseQuickAdapter baseQuickAdapter, View view, int i) {
        // The handler's boolean is returned unchanged and tells the adapter whether the long click
        // was consumed.
        return PictureDbGridAdapter.onItemLongClick((PictureDbGridAdapter) this.owner, (ArrayList) this.payload, baseQuickAdapter, view, i);
    }
}
