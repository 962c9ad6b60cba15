/*
 * Adapter item-click listener that forwards each click to one of two static AudioActivity
 * handlers. Kind 0 selects the manage handler; any other value selects the sort handler.
 */
package com.lenovo.tv.ui.cloud.media;

import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;

public final class AudioActivityItemClickListener implements BaseQuickAdapter.OnItemClickListener {
    public final AudioActivity activity;
    public final int kind;

    public AudioActivityItemClickListener(AudioActivity audioActivity, int i) {
        this.kind = i;
        this.activity = audioActivity;
    }

    @Override
    public final void onItemClick(BaseQuickAdapter baseQuickAdapter, View view, int i) {
        switch (this.kind) {
            case 0:
                // The adapter, view and position are passed on unchanged, so the handler receives
                // the raw adapter position.
                AudioActivity.handleManageItemClick(this.activity, baseQuickAdapter, view, i);
                return;
            default:
                AudioActivity.handleSortItemClick(this.activity, baseQuickAdapter, view, i);
                return;
        }
    }
}
