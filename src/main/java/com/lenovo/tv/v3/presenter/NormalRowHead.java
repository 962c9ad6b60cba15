/*
 * Styles the header of each leanback row: a row without a HeaderItem has its header view hidden.
 * Any other row shows its header name in 20sp white80 text, with the description line hidden and
 * margins of 3dp on the left and 16dp at the bottom.
 */
package com.lenovo.tv.v3.presenter;

import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.leanback.widget.HeaderItem;
import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.Row;
import androidx.leanback.widget.RowHeaderPresenter;

import com.lenovo.tv.R;
import com.lenovo.tv.utils.Utils;

/**
 * 通用Row HEAD 不需要处理焦点
 */
public class NormalRowHead extends RowHeaderPresenter {
    @Override
    public void onBindViewHolder(Presenter.ViewHolder viewHolder, Object item) {
        // The item must be a Row; any other object makes this cast throw ClassCastException.
        HeaderItem headerItem = ((Row)item).getHeaderItem();
        if (headerItem == null) {
            viewHolder.view.setVisibility(View.GONE);
        } else {
            // Made visible again because a recycled header view may have been hidden by an earlier
            // row that had no header.
            viewHolder.view.setVisibility(View.VISIBLE);
            // 隐藏header 二级描述
            ((RowHeaderPresenter.ViewHolder)viewHolder).view.findViewById(R.id.row_header_description).setVisibility(View.GONE);
            // 设置显示样式
            TextView header = ((RowHeaderPresenter.ViewHolder)viewHolder).view.findViewById(R.id.row_header);
            header.setText(headerItem.getName());
            header.setTextSize(TypedValue.COMPLEX_UNIT_SP,20);
            header.setTextColor(header.getContext().getResources().getColor(R.color.white80));
            LinearLayout.LayoutParams p = (LinearLayout.LayoutParams)header.getLayoutParams();
            p.setMargins(Utils.dip2Px(3),0,0,Utils.dip2Px(16));
        }
    }
}
