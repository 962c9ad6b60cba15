package com.lenovo.tv.model.adapter;

import android.content.Context;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.lenovo.tv.R;

import java.util.List;

/**
 * Draws title tabs whose underline reflects one selected position: the selected tab's line uses
 * one drawable when the line view has focus and another when it does not, and every other tab's
 * line is transparent.
 */
public class TitleTabAdapter extends BaseQuickAdapter<String, BaseViewHolder> {
    private int mFocusedPosition = 0;
    private int defaultDurationFilterPos = 0;

    /**
     * The context goes into the mContext field inherited from the base adapter.
     */
    public TitleTabAdapter(Context context, @Nullable List<String> list) {
        super(R.layout.item_title_tab, list);
        this.mContext = context;
    }

    @Override
    public void convert(BaseViewHolder helper, String item) {
        helper.setText(R.id.tv_filter_content, item);
        TextView tv_line = helper.getView(R.id.tv_line);
        // For example, with selected position 2, row 2 gets bg_line_selected if tv_line has focus,
        // else bg_line_focused, and rows 0, 1 and 3 get transparent.
        int bg = defaultDurationFilterPos == helper.getPosition() ? tv_line.hasFocus() ? R.drawable.bg_line_selected : R.drawable.bg_line_focused : R.color.transparent;
        helper.setBackgroundRes(R.id.tv_line, bg);
    }

    /**
     * Only stores the positions; rows pick them up the next time they are bound.
     */
    public void setSelectedPosition(int selectedPosition, int focusedPosition){
        this.mFocusedPosition = focusedPosition;
        this.defaultDurationFilterPos = selectedPosition;
    }

}
