/*
 * Forwards BaseQuickAdapter item clicks, long clicks and load-more requests to static methods of
 * AudioListFragment, using the mode to pick the grid or list variant. Each callback reads mode on
 * its own, so a mode matters only to the callback whose switch names it. Mode 2 selects the grid
 * click, 3 the grid long click and 1 the grid load-more end, and every other value falls through
 * to the list handlers.
 */
package com.lenovo.tv.ui.cloud.media;

import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;

/**
 * 列表适配器事件监听器：按类型分发到 AudioListFragment 对应的处理方法
 */
public final class AudioListAdapterListener implements
        BaseQuickAdapter.RequestLoadMoreListener,
        BaseQuickAdapter.OnItemClickListener,
        BaseQuickAdapter.OnItemLongClickListener {

    public final int mode;
    public final AudioListFragment fragment;

    public AudioListAdapterListener(AudioListFragment fragment, int mode) {
        this.mode = mode;
        this.fragment = fragment;
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        // Only mode 2 reaches the grid click handler; a listener built with any other mode, 3
        // included, treats clicks as list clicks.
        switch (mode) {
            case 2:
                AudioListFragment.onGridItemClick(fragment, adapter, view, position);
                break;
            default:
                AudioListFragment.onListItemClick(fragment, adapter, view, position);
                break;
        }
    }

    @Override
    public boolean onItemLongClick(BaseQuickAdapter adapter, View view, int position) {
        // The handler's boolean is passed back unchanged and tells the adapter whether the long
        // click was consumed.
        switch (mode) {
            case 3:
                return AudioListFragment.onGridItemLongClick(fragment, adapter, view, position);
            default:
                return AudioListFragment.onListItemLongClick(fragment, adapter, view, position);
        }
    }

    @Override
    public void onLoadMoreRequested() {
        // Mode 1 (the grid adapter's listener) ends the grid load-more. Every other mode ends the
        // list load-more.
        switch (mode) {
            case 1:
                AudioListFragment.endGridLoadMore(fragment);
                break;
            default:
                AudioListFragment.endListLoadMore(fragment);
                break;
        }
    }
}
