/*
 * One listener class serves as item-click, long-click and load-more listener, and its kind picks
 * which GroupDirFragment static handler runs. Each callback switches on its own set of kinds:
 * clicks use 0, 2 and 4, long clicks use 1, 3 and 5, and load-more uses 8. Every other value goes
 * to that callback's default branch. So a kind meant for one callback, if registered for another,
 * reaches the other callback's default handler.
 */
package com.lenovo.tv.ui.cloud.space;

import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;

public final class DirClickListener implements BaseQuickAdapter.OnItemClickListener, BaseQuickAdapter.OnItemLongClickListener, BaseQuickAdapter.RequestLoadMoreListener {

    public final GroupDirFragment fragment;
    public final int kind;

    public DirClickListener(GroupDirFragment g, int i) {
        kind = i;
        fragment = g;
    }

    @Override
    public void onItemClick(BaseQuickAdapter baseQuickAdapter, View view, int i) {
        switch (kind) {
            case 0:
                GroupDirFragment.onListItemClick(fragment, baseQuickAdapter, view, i);
                return;
            case 2:
                GroupDirFragment.onGridItemClick(fragment, baseQuickAdapter, view, i);
                return;
            case 4:
                GroupDirFragment.onGroupListItemClick(fragment, baseQuickAdapter, view, i);
                return;
            default:
                GroupDirFragment.onGroupGridItemClick(fragment, baseQuickAdapter, view, i);
                return;
        }
    }

    @Override
    public boolean onItemLongClick(BaseQuickAdapter baseQuickAdapter, View view, int i) {
        // The handler's boolean is passed straight back to the adapter as this long click's
        // result.
        switch (kind) {
            case 1:
                return GroupDirFragment.onListItemLongClick(fragment, baseQuickAdapter, view, i);
            case 3:
                return GroupDirFragment.onGridItemLongClick(fragment, baseQuickAdapter, view, i);
            case 5:
                return GroupDirFragment.onGroupListItemLongClick(fragment, baseQuickAdapter, view, i);
            default:
                return GroupDirFragment.onGroupGridItemLongClick(fragment, baseQuickAdapter, view, i);
        }
    }

    @Override
    public void onLoadMoreRequested() {
        switch (kind) {
            case 8:
                GroupDirFragment.loadMoreList(fragment);
                return;
            default:
                GroupDirFragment.loadMoreGrid(fragment);
                return;
        }
    }
}
