/*
 * Tells the list adapter's load-more footer which layout to inflate and which child views in it
 * stand for the loading, failed and end states, so the adapter can switch between them by these
 * ids.
 */
package com.lenovo.tv.widget;

import com.chad.library.adapter.base.loadmore.LoadMoreView;
import com.lenovo.tv.R;

/**
 * The footer of the paged file lists: loading, failed and end.
 */
public final class CustomLoadMoreView extends LoadMoreView {

    @Override
    public int getLayoutId() {
        return R.layout.view_load_more;
    }

    @Override
    public int getLoadingViewId() {
        return R.id.load_more_loading_view;
    }

    @Override
    public int getLoadFailViewId() {
        return R.id.load_more_load_fail_view;
    }

    @Override
    public int getLoadEndViewId() {
        return R.id.load_more_load_end_view;
    }
}
