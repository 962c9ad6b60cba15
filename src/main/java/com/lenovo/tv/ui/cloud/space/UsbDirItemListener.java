package com.lenovo.tv.ui.cloud.space;

import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;

public final class UsbDirItemListener implements BaseQuickAdapter.OnItemClickListener, BaseQuickAdapter.OnItemLongClickListener, BaseQuickAdapter.RequestLoadMoreListener {
    public final UsbDirFragment fragment;
    // Selects which fragment handler each callback is forwarded to
    public final int type;

    public UsbDirItemListener(UsbDirFragment usbDirFragment, int i) {
        this.fragment = usbDirFragment;
        this.type = i;
    }

    @Override // com.chad.library.adapter.base.BaseQuickAdapter.OnItemClickListener
    public void onItemClick(BaseQuickAdapter baseQuickAdapter, View view, int i) {
        // For clicks, 0 goes to the USB list, 2 to the file grid and 5 to the USB grid. Any other
        // value, such as 1 or 7, goes to the file list.
        switch (this.type) {
            case 0:
                UsbDirFragment.onUsbListClick(this.fragment, baseQuickAdapter, view, i);
                return;
            case 2:
                UsbDirFragment.onGridFileClick(this.fragment, baseQuickAdapter, view, i);
                return;
            case 5:
                UsbDirFragment.onUsbGridItemClick(this.fragment, baseQuickAdapter, view, i);
                return;
            default:
                UsbDirFragment.onListFileClick(this.fragment, baseQuickAdapter, view, i);
                return;
        }
    }

    @Override // com.chad.library.adapter.base.BaseQuickAdapter.OnItemLongClickListener
    public boolean onItemLongClick(BaseQuickAdapter baseQuickAdapter, View view, int i) {
        // For long clicks, 1 goes to the file list, 3 to the file grid and 4 to the USB list. Any
        // other value, including 0, goes to the USB grid.
        switch (this.type) {
            case 1:
                return UsbDirFragment.onListFileLongClick(this.fragment, baseQuickAdapter, view, i);
            case 3:
                return UsbDirFragment.onGridFileLongClick(this.fragment, baseQuickAdapter, view, i);
            case 4:
                return UsbDirFragment.onUsbListLongClick(this.fragment, baseQuickAdapter, view, i);
            default:
                return UsbDirFragment.onUsbGridLongClick(this.fragment, baseQuickAdapter, view, i);
        }
    }

    @Override // com.chad.library.adapter.base.BaseQuickAdapter.RequestLoadMoreListener
    public void onLoadMoreRequested() {
        // Only type 7 loads more list files. Every other type, including 1, which picks the list
        // long click, loads more grid files.
        switch (this.type) {
            case 7:
                UsbDirFragment.loadMoreListFiles(this.fragment);
                return;
            default:
                UsbDirFragment.loadMoreGridFiles(this.fragment);
                return;
        }
    }
}
