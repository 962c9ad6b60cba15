package com.lenovo.tv.ui.cloud.space;

import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;

/**
 * Type 0 sends item clicks to the activity's manage handler. Any other value sends them to its
 * sort handler, with the activity as the first argument.
 */
public final class SpaceDirActivityItemListener implements BaseQuickAdapter.OnItemClickListener {
    public final SpaceDirActivity activity;
    // Selects which item click handler is called
    public final int type;

    public SpaceDirActivityItemListener(SpaceDirActivity spaceDirActivity, int i) {
        this.activity = spaceDirActivity;
        this.type = i;
    }

    @Override // com.chad.library.adapter.base.BaseQuickAdapter.OnItemClickListener
    public final void onItemClick(BaseQuickAdapter baseQuickAdapter, View view, int i) {
        switch (this.type) {
            case 0:
                SpaceDirActivity.onFileManageItemClick(this.activity, baseQuickAdapter, view, i);
                return;
            default:
                SpaceDirActivity.onFileSortItemClick(this.activity, baseQuickAdapter, view, i);
                return;
        }
    }
}
