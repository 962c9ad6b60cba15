/*
 * Stand-in for the com.tv.leanback TV grid library (not served by any registry): told when a
 * grid's selected position changes (by focus, by setSelectedPosition, or once laid out).
 */
package com.tv.leanback;

import androidx.recyclerview.widget.RecyclerView;

public abstract class OnChildViewHolderSelectedListener {

    public void onChildViewHolderSelected(RecyclerView parent, RecyclerView.ViewHolder child, int position, int subposition) {
    }
}
