/*
 * Builds list rows from DiscoverListRowView with 20dp of spacing between items. It keeps the small
 * focus zoom without dimming, drops the default shadow and outline clipping, and passes row
 * selection directly to the item-selected listener.
 */
package com.lenovo.tv.v3.presenter.row;

import android.content.Context;
import android.view.ViewGroup;

import androidx.leanback.widget.ListRowPresenter;
import androidx.leanback.widget.RowPresenter;

import com.lenovo.tv.utils.Utils;
import com.lenovo.tv.v3.ui.video.custom.DiscoverListRowView;

public class NormalListRowPresenter extends ListRowPresenter {

    public NormalListRowPresenter() {
        // 1 selects the small focus zoom factor, and false turns off the dimming of unselected
        // rows.
        super(1, false);
    }

    @Override
    public RowPresenter.ViewHolder createRowViewHolder(ViewGroup parent) {

        DiscoverListRowView listRowView = new DiscoverListRowView(parent.getContext());
        listRowView.getGridView().setHorizontalSpacing(Utils.dip2Px(20));
        return new ViewHolder(listRowView, listRowView.getGridView(), this);
    }

    @Override
    public boolean isUsingDefaultShadow() {
        return false;
    }

    @Override
    public boolean isUsingOutlineClipping(Context context) {
        return false;
    }

    @Override
    public void onRowViewSelected(RowPresenter.ViewHolder vh, boolean selected) {
        dispatchItemSelectedListener(vh, selected);
    }
}
