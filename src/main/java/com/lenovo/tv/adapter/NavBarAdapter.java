/*
 * Shows the navigation bar entries. Each NavBarSection row gets its normal icon, its title from a
 * string resource, and white text. Only the row at position 0 shows tv_pre_item; every other row
 * hides it.
 */
package com.lenovo.tv.adapter;

import android.content.Context;
import android.view.View;

import com.lenovo.tv.R;
import com.lenovo.tv.model.NavBarSection;
import com.owen.adapter.CommonRecyclerViewAdapter;
import com.owen.adapter.CommonRecyclerViewHolder;

import java.util.List;

public class NavBarAdapter extends CommonRecyclerViewAdapter<NavBarSection> {
    public NavBarAdapter(Context context, List<NavBarSection> data) {
        super(context);
        setDatas(data);
    }

    @Override
    public void onBindItemHolder(CommonRecyclerViewHolder holder, NavBarSection item, int position) {
        // Visibility is set in both branches because holders are recycled; a holder reused from
        // position 0 would otherwise keep tv_pre_item shown. INVISIBLE hides the view but keeps
        // its space, so every row keeps the same width.
        if (position == 0) {
            holder.getHolder().setVisibility(R.id.tv_pre_item, View.VISIBLE);
            holder.getHolder().setImageResource(R.id.iv_nav_bar, item.getIconNormal());
            // getTitle gives a string resource id, which is turned into text here.
            holder.getHolder().setText(R.id.tv_nav_bar, mContext.getResources().getString(item.getTitle()));
            holder.getHolder().setTextColor(R.id.tv_nav_bar, mContext.getResources().getColor(R.color.white));
        } else {
            holder.getHolder().setVisibility(R.id.tv_pre_item, View.INVISIBLE);
            holder.getHolder().setImageResource(R.id.iv_nav_bar, item.getIconNormal());
            holder.getHolder().setText(R.id.tv_nav_bar, mContext.getResources().getString(item.getTitle()));
            holder.getHolder().setTextColor(R.id.tv_nav_bar, mContext.getResources().getColor(R.color.white));
        }
    }

    @Override
    public int getItemLayoutId(int viewType) {
        return R.layout.layout_item_nav_bar;
    }
}
