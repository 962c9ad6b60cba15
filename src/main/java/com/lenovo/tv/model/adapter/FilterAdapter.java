/*
 * Binds video filter options to rows, drawing an underline that marks the selected option and,
 * separately, the focused one.
 */
package com.lenovo.tv.model.adapter;

import android.content.Context;

import androidx.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.lenovo.tv.R;
import com.lenovo.tv.model.bean.VideoFilter;

import java.util.List;

public class FilterAdapter extends BaseQuickAdapter<VideoFilter, BaseViewHolder> {
    private final Context mContext;
    /**
     * Position of the selected option, which defaults to the first row.
     */
    private int defaultDurationFilterPos = 0;

    public FilterAdapter(Context context, @Nullable List<VideoFilter> data) {
        super(R.layout.item_video_filter, data);
        mContext = context;
    }

    public void setSelectedPosition(int position) {
        defaultDurationFilterPos = position;
    }

    /**
     * Position of the focused option; it is changed only through the two-argument setter.
     */
    private int mFocusedPosition = 0;

    public void setSelectedPosition(int position, int focusedPosition) {
        mFocusedPosition = focusedPosition;
        defaultDurationFilterPos = position;
    }

    @Override
    public void convert(BaseViewHolder helper, VideoFilter item) {
        String text = item.getContent();
        // A content of "1970" is shown as the unknown-year string instead of the raw text.
        if ("1970".equalsIgnoreCase(text))
            text = mContext.getString(R.string.unknown_photo_year);

        // Selected takes priority over focused, so a row that is both gets the selected line, and
        // all other rows are transparent. Positions are compared at bind time, so rows must be
        // redrawn after a setter call.
        helper.setText(R.id.tv_filter_content, text).setBackgroundRes(R.id.tv_line, defaultDurationFilterPos == helper.getPosition() ? R.drawable.bg_line_selected :
                mFocusedPosition == helper.getPosition() ? R.drawable.bg_line_focused : R.color.transparent);
    }
}
