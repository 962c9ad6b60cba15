/*
 * Binds OneFile videos into grid cells. Each cell loads, through Glide, a thumbnail URL built from
 * the login session and the file, or shows a fixed placeholder when no URL comes back. It then
 * fills in the name and the formatted time.
 */
package com.lenovo.tv.model.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.lenovo.tv.R;
import com.lenovo.tv.constant.OneDeviceApi;
import com.lenovo.tv.model.LoginSession;
import com.lenovo.tv.model.deviceapi.bean.OneFile;

import java.util.ArrayList;

import me.jessyan.autosize.utils.AutoSizeUtils;

public class VideoGridAdapter extends BaseQuickAdapter<OneFile, BaseViewHolder> {

    private final LoginSession mLoginSession;
    private final Context mContext;

    public VideoGridAdapter(Context context, LoginSession loginSession, @Nullable ArrayList<OneFile> dataList) {
        super(R.layout.item_video_gridview, dataList);
        this.mLoginSession = loginSession;
        this.mContext = context;
    }

    @Override
    public void convert(BaseViewHolder helper, OneFile item) {

        ImageView imageView = helper.getView(R.id.image_view);

        String thumbnailUrl = OneDeviceApi.genThumbnailUrl(mLoginSession, item);

        // A null or empty URL skips the Glide request and takes the placeholder branch.
        if (!TextUtils.isEmpty(thumbnailUrl)) {
            // CenterCrop runs before RoundedCorners, so the 3dp corners, converted to pixels for
            // the screen, are cut on the cropped image; a failed load shows the same placeholder.
            RequestOptions options = new RequestOptions()
                    .placeholder(R.drawable.video_grid_placeholder)
                    .error(R.drawable.video_grid_placeholder)
                    .transform(new CenterCrop(), new RoundedCorners(AutoSizeUtils.dp2px(mContext, 3)));
            Glide.with(mContext).load(thumbnailUrl).apply(options).into(imageView);
        } else {
            // Cells are recycled, so any pending Glide request on this view is cancelled first;
            // otherwise an earlier item's thumbnail could land over the placeholder.
            Glide.with(mContext).clear(imageView);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imageView.setImageResource(R.drawable.video_grid_placeholder);
        }

        helper.setText(R.id.txt_name, item.getName());
        helper.setText(R.id.txt_time, item.getFmtTime());
    }

}
