/*
 * Section adapter for a photo timeline. Header items show their text label. Every other item loads
 * its file's thumbnail for the stored UserInfo into a rounded image view, and the border turns the
 * primary color while the cell has focus. The base class calls convertHead or convert for each
 * item, using the two layouts passed to the constructor.
 */
package com.lenovo.tv.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.View;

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

public class ImagesAdapter extends BaseSectionQuickAdapter<TimelineSection, BaseViewHolder> {

    private UserInfo userInfo;

    /**
     * The activity argument is neither stored nor used; only userInfo is kept for thumbnail
     * requests.
     */
    public ImagesAdapter(Activity activity, UserInfo userInfo, List<TimelineSection> data) {
        super(R.layout.layout_item_image_timeline, R.layout.layout_item_timeline_header, data);
        this.userInfo = userInfo;
    }

    @SuppressLint("SetTextI18n")
    @Override
    protected void convert(BaseViewHolder helper, TimelineSection item) {
        RoundedImageView mImageView = helper.getView(R.id.image_view);
        OSFile imageItem = item.t;

        // The same placeholder is shown while loading and when loading fails, and centerCrop fills
        // the cell.
        RequestOptions options = new RequestOptions()
                .placeholder(R.drawable.pic_placeholder_grid_item)
                .error(R.drawable.pic_placeholder_grid_item)
                .centerCrop();
        Glide.with(mContext).load(imageItem.thumbnail(userInfo)).apply(options).into(mImageView);

        // A new listener is set on every bind and replaces the one from the holder's previous
        // item. That keeps the border tied to the image view being bound now.
        helper.itemView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if (b) {
                    mImageView.setBorderColor(mContext.getResources().getColor(R.color.primary));
                } else {
                    mImageView.setBorderColor(mContext.getResources().getColor(R.color.transparent));
                }
            }
        });
    }

    @Override
    protected void convertHead(BaseViewHolder helper, TimelineSection item) {
        helper.setText(R.id.tv_location_header, item.header);
    }
}
