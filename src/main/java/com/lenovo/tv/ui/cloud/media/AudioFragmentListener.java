/*
 * Forwards AudioFragment adapter callbacks (click, long click, load more) to static AudioFragment
 * handlers. Each method switches on kind independently, so a given kind lands on a fixed branch in
 * each. For example, kind 1 sends clicks to the grid handler and long clicks to the list handler.
 */
package com.lenovo.tv.ui.cloud.media;

import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;

public final class AudioFragmentListener implements BaseQuickAdapter.OnItemClickListener, BaseQuickAdapter.OnItemLongClickListener, BaseQuickAdapter.RequestLoadMoreListener {
    public final AudioFragment fragment;
    public final int kind;

    public AudioFragmentListener(AudioFragment audioFragment, int i) {
        this.kind = i;
        this.fragment = audioFragment;
    }

    @Override
    public void onItemClick(BaseQuickAdapter baseQuickAdapter, View view, int i) {
        // Only kind 0 reaches the list handler.
        switch (this.kind) {
            case 0:
                AudioFragment.handleListItemClick(this.fragment, baseQuickAdapter, view, i);
                return;
            default:
                AudioFragment.handleGridItemClick(this.fragment, baseQuickAdapter, view, i);
                return;
        }
    }

    @Override
    public boolean onItemLongClick(BaseQuickAdapter baseQuickAdapter, View view, int i) {
        // The handler's boolean is returned unchanged; true marks the long click as consumed.
        switch (this.kind) {
            case 1:
                return AudioFragment.handleListItemLongClick(this.fragment, baseQuickAdapter, view, i);
            default:
                return AudioFragment.handleGridItemLongClick(this.fragment, baseQuickAdapter, view, i);
        }
    }

    @Override
    public void onLoadMoreRequested() {
        // Kind 4 loads more list items; any other kind loads more grid items.
        switch (this.kind) {
            case 4:
                AudioFragment.loadMoreList(this.fragment);
                return;
            default:
                AudioFragment.loadMoreGrid(this.fragment);
                return;
        }
    }
}
