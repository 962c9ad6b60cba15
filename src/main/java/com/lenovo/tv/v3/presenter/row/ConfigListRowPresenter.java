/*
 * Lays out a Leanback list row whose items can draw past the row bounds, with 12dp gaps between
 * items and a 10dp top and left margin on the grid. The constructor asks for the small focus zoom
 * factor with no focus dimmer. The overrides turn off the default shadow and outline clipping, and
 * report row selection straight to the item-selected listener.
 */
package com.lenovo.tv.v3.presenter.row;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.leanback.widget.HorizontalGridView;
import androidx.leanback.widget.ListRowPresenter;
import androidx.leanback.widget.ListRowView;
import androidx.leanback.widget.RowPresenter;

import com.lenovo.tv.utils.Utils;

public class ConfigListRowPresenter extends ListRowPresenter {

    public ConfigListRowPresenter() {
        super(1, false);
    }

    @Override
    public RowPresenter.ViewHolder createRowViewHolder(ViewGroup parent) {
        ListRowView listRowView = new ListRowView(parent.getContext());
        // Clipping is turned off on both the row and its grid so that focused, zoomed items are
        // not cut at the edges.
        listRowView.setClipChildren(false);
        listRowView.setClipToPadding(false);
        HorizontalGridView gridView = listRowView.getGridView();
        gridView.setHorizontalSpacing(Utils.dip2Px(12));
        gridView.setClipToPadding(false);
        gridView.setClipChildren(false);
        ((LinearLayout.LayoutParams)gridView.getLayoutParams()).setMargins(Utils.dip2Px(10),Utils.dip2Px(10),0,0);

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
