/*
 * Single listener class for an AudioDbActivity adapter that can act as click, long-click or
 * load-more listener, forwarding each callback to a static AudioDbActivity method. Each callback
 * switches on kind on its own, so one kind value picks a branch in every method. For example, with
 * kind 3 a click goes to handleFileManageClick, a long click to onListItemLongClick, and load more
 * to loadMoreGridItems.
 */
package com.lenovo.tv.ui.cloud.media;

import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;

public final class AudioDbActivityListener implements BaseQuickAdapter.OnItemClickListener, BaseQuickAdapter.OnItemLongClickListener, BaseQuickAdapter.RequestLoadMoreListener {
    public final AudioDbActivity activity;
    public final int kind;

    public AudioDbActivityListener(AudioDbActivity audioDbActivity, int i) {
        this.kind = i;
        this.activity = audioDbActivity;
    }

    @Override
    public void onItemClick(BaseQuickAdapter baseQuickAdapter, View view, int i) {
        // Kinds 0, 2 and 4 have their own handlers; every other value, including negatives, falls
        // to the manage handler.
        switch (this.kind) {
            case 0:
                AudioDbActivity.onGridItemClick(this.activity, baseQuickAdapter, view, i);
                return;
            case 2:
                AudioDbActivity.onListItemClick(this.activity, baseQuickAdapter, view, i);
                return;
            case 4:
                AudioDbActivity.handleFileSortClick(this.activity, baseQuickAdapter, view, i);
                return;
            default:
                AudioDbActivity.handleFileManageClick(this.activity, baseQuickAdapter, view, i);
                return;
        }
    }

    @Override
    public boolean onItemLongClick(BaseQuickAdapter baseQuickAdapter, View view, int i) {
        // Only kind 1 reaches the grid handler, and its boolean result is returned so the adapter
        // knows whether the long click was consumed.
        switch (this.kind) {
            case 1:
                return AudioDbActivity.onGridItemLongClick(this.activity, baseQuickAdapter, view, i);
            default:
                return AudioDbActivity.onListItemLongClick(this.activity, baseQuickAdapter, view, i);
        }
    }

    @Override
    public void onLoadMoreRequested() {
        // Kind 5 loads more list items; every other kind loads more grid items.
        switch (this.kind) {
            case 5:
                AudioDbActivity.loadMoreListItems(this.activity);
                return;
            default:
                AudioDbActivity.loadMoreGridItems(this.activity);
                return;
        }
    }
}
