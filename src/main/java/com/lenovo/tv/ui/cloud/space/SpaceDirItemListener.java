package com.lenovo.tv.ui.cloud.space;

import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;

public final class SpaceDirItemListener implements BaseQuickAdapter.OnItemClickListener, BaseQuickAdapter.OnItemLongClickListener, BaseQuickAdapter.RequestLoadMoreListener {
    public final SpaceDirFragment fragment;
    // Selects which fragment handler each callback is forwarded to
    public final int type;

    public SpaceDirItemListener(SpaceDirFragment fragment, int i) {
        this.fragment = fragment;
        this.type = i;
    }

    @Override // com.chad.library.adapter.base.BaseQuickAdapter.OnItemClickListener
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        switch (this.type) {
            case 0:
                SpaceDirFragment.onListItemClick(this.fragment, adapter, view, position);
                return;
            default:
                SpaceDirFragment.onGridItemClick(this.fragment, adapter, view, position);
                return;
        }
    }

    @Override // com.chad.library.adapter.base.BaseQuickAdapter.OnItemLongClickListener
    public boolean onItemLongClick(BaseQuickAdapter adapter, View view, int position) {
        // The test here is type 1, not 0, so an instance built with type 0 sends clicks to the
        // list handler but long clicks to the grid handler.
        switch (this.type) {
            case 1:
                return SpaceDirFragment.onListItemLongClick(this.fragment, adapter, view, position);
            default:
                return SpaceDirFragment.onGridItemLongClick(this.fragment, adapter, view, position);
        }
    }

    @Override // com.chad.library.adapter.base.BaseQuickAdapter.RequestLoadMoreListener
    public void onLoadMoreRequested() {
        // Example: with type 4, clicks and long clicks both reach the grid handlers while load
        // more reaches the list handler.
        switch (this.type) {
            case 4:
                SpaceDirFragment.onListLoadMore(this.fragment);
                return;
            default:
                SpaceDirFragment.onGridLoadMore(this.fragment);
                return;
        }
    }
}
