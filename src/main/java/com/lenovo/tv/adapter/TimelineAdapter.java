/*
 * Section adapter for an image timeline. Header entries show their header text, and other entries
 * load the file's thumbnail for the stored user into a rounded image view. A focus listener
 * switches that view's border between the primary color and transparent. It matches ImagesAdapter
 * step for step, except that the focus listener is a lambda.
 */
package com.lenovo.tv.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseSectionQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.lenovo.tv.R;
import com.lenovo.tv.model.OSFile;
import com.lenovo.tv.model.TimelineSection;
import com.lenovo.tv.model.UserInfo;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.List;

public class TimelineAdapter extends BaseSectionQuickAdapter<TimelineSection, BaseViewHolder> {

    private UserInfo userInfo;

    /**
     * The activity argument is not kept; only userInfo is stored, for building thumbnail requests.
     */
    public TimelineAdapter(Activity activity, UserInfo userInfo, List<TimelineSection> data) {
        super(R.layout.layout_item_image_timeline, R.layout.layout_item_timeline_header, data);
        this.userInfo = userInfo;
    }

    @SuppressLint("SetTextI18n")
    @Override
    protected void convert(BaseViewHolder helper, TimelineSection item) {
        RoundedImageView mImageView = helper.getView(R.id.image_view);
        OSFile imageItem = item.t;

        // One placeholder covers both loading and failure, and centerCrop fills the cell.
        RequestOptions options = new RequestOptions()
                .placeholder(R.drawable.pic_placeholder_grid_item)
                .error(R.drawable.pic_placeholder_grid_item)
                .centerCrop();
        Glide.with(mContext).load(imageItem.thumbnail(userInfo)).apply(options).into(mImageView);
        // The listener is re-registered on each bind, replacing the previous one. b is true when
        // the cell gains focus.
        helper.itemView.setOnFocusChangeListener((view, b) -> {
            if (b) {
                mImageView.setBorderColor(mContext.getResources().getColor(R.color.primary));
            } else {
                mImageView.setBorderColor(mContext.getResources().getColor(R.color.transparent));
            }
        });
    }

    @Override
    protected void convertHead(BaseViewHolder helper, TimelineSection item) {
        // Header entries only set the label text; they load no image.
        helper.setText(R.id.tv_location_header, item.header);
    }
}
