/*
 * Stand-in for BaseRecyclerViewAdapterHelper 2.x (com.chad.library.adapter.base.loadmore
 * .LoadMoreView): describes the footer BaseQuickAdapter shows while paging. A subclass names the
 * footer layout and the three child views inside it (loading, failed, no more); the adapter shows
 * the one that fits the load-more state.
 */
package com.chad.library.adapter.base.loadmore;

import android.view.View;

import androidx.annotation.IdRes;
import androidx.annotation.LayoutRes;

import com.chad.library.adapter.base.BaseViewHolder;

public abstract class LoadMoreView {

    /** Waiting for the footer to come into view. */
    public static final int STATUS_DEFAULT = 1;
    /** The next page has been asked for. */
    public static final int STATUS_LOADING = 2;
    /** The last request failed; a click on the footer asks again. */
    public static final int STATUS_FAIL = 3;
    /** There are no more pages. */
    public static final int STATUS_END = 4;

    @LayoutRes
    public abstract int getLayoutId();

    @IdRes
    protected abstract int getLoadingViewId();

    @IdRes
    protected abstract int getLoadFailViewId();

    @IdRes
    protected abstract int getLoadEndViewId();

    /** Shows the child for {@code status} and hides the other two. */
    public void convert(BaseViewHolder holder, int status) {
        show(holder, getLoadingViewId(), status == STATUS_LOADING);
        show(holder, getLoadFailViewId(), status == STATUS_FAIL);
        show(holder, getLoadEndViewId(), status == STATUS_END);
    }

    private static void show(BaseViewHolder holder, int id, boolean visible) {
        View view = holder.getView(id);
        if (view != null) {
            view.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }
}
