/*
 * Passes a focus change to one of two static focus handlers in PictureDbGridAdapter, chosen by a
 * kind code fixed at construction, along with the stored adapter, the stored target, the view and
 * its focus state.
 */
package com.lenovo.tv.model.adapter;

import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.lenovo.tv.model.deviceapi.bean.OneFile;

public final class PictureFocusListener implements View.OnFocusChangeListener {
    public final int kind;
    public final BaseQuickAdapter adapter;
    public final Object target;

    public PictureFocusListener(BaseQuickAdapter baseQuickAdapter, Object obj, int i) {
        this.kind = i;
        this.adapter = baseQuickAdapter;
        this.target = obj;
    }

    @Override
    public final void onFocusChange(View view, boolean z) {
        switch (this.kind) {
            case 0:
                PictureDbGridAdapter.onDateFocusChange((PictureDbGridAdapter) this.adapter, (GridLayoutManager) this.target, view, z);
                return;
            // Every kind except 0 comes here, so target must then be a OneFile and adapter an
            // ImgAdapter.
            default:
                PictureDbGridAdapter.onItemFocusChange((PictureDbGridAdapter.ImgAdapter) this.adapter, (OneFile) this.target, view, z);
                return;
        }
    }
}
