/*
 * Stand-in for the com.tv.leanback TV grid library (not served by any registry): told when focus
 * leaves an item of a grid (pre-selected) and when an item gains it (selected).
 */
package com.tv.leanback;

import android.view.View;

public interface OnItemListener<T> {

    /** Focus is leaving this item. */
    void onItemPreSelected(T parent, View itemView, int position);

    /** This item has gained focus. */
    void onItemSelected(T parent, View itemView, int position);
}
