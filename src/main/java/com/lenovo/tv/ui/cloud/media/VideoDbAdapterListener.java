/*
 * Forwards item clicks, long clicks and load-more requests from VideoDbActivity's BaseQuickAdapter
 * instances to static handlers on the activity, chosen by the mode fixed at construction. The
 * three callbacks read mode independently. For clicks, 0, 1, 2, 5 and 7 select file sort, duration
 * filter, year filter, file manage and grid, and anything else selects the list. For load-more, 3
 * selects the list and every other value the grid. For long clicks, 6 selects the list and every
 * other value the grid.
 */
package com.lenovo.tv.ui.cloud.media;

import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;

/**
 * 视频列表适配器事件监听器：按类型分发到 VideoDbActivity 对应的处理方法
 */
public final class VideoDbAdapterListener implements
        BaseQuickAdapter.OnItemClickListener,
        BaseQuickAdapter.RequestLoadMoreListener,
        BaseQuickAdapter.OnItemLongClickListener {

    public final int mode;
    public final VideoDbActivity activity;

    public VideoDbAdapterListener(VideoDbActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        switch (mode) {
            case 0:
                VideoDbActivity.fileSortItemClick(activity, adapter, view, position);
                break;
            case 1:
                VideoDbActivity.durationFilterItemClick(activity, adapter, view, position);
                break;
            case 2:
                VideoDbActivity.yearFilterItemClick(activity, adapter, view, position);
                break;
            case 5:
                VideoDbActivity.fileManageItemClick(activity, adapter, view, position);
                break;
            case 7:
                VideoDbActivity.gridItemClick(activity, adapter, view, position);
                break;
            default:
                VideoDbActivity.listItemClick(activity, adapter, view, position);
                break;
        }
    }

    @Override
    public void onLoadMoreRequested() {
        // Any mode other than 3 loads more into the grid, so the list's load-more listener must be
        // built with mode 3.
        switch (mode) {
            case 3:
                VideoDbActivity.loadMoreList(activity);
                break;
            default:
                VideoDbActivity.loadMoreGrid(activity);
                break;
        }
    }

    @Override
    public boolean onItemLongClick(BaseQuickAdapter adapter, View view, int position) {
        switch (mode) {
            case 6:
                return VideoDbActivity.listItemLongClick(activity, adapter, view, position);
            default:
                return VideoDbActivity.gridItemLongClick(activity, adapter, view, position);
        }
    }
}
