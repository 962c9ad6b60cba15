/*
 * Binds OneFile videos into list rows. Each row loads a session-based thumbnail through Glide, or
 * a placeholder when no URL exists, then fills in the name, the labelled size and the formatted
 * time.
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

public class VideoListAdapter extends BaseQuickAdapter<OneFile, BaseViewHolder> {

    private final LoginSession mLoginSession;
    private final Context mContext;

    public VideoListAdapter(Context context, LoginSession loginSession, @Nullable ArrayList<OneFile> dataList) {
        super(R.layout.item_video_listview, dataList);
        this.mLoginSession = loginSession;
        this.mContext = context;
    }

    @Override
    public void convert(BaseViewHolder helper, OneFile item) {

        ImageView imageView = helper.getView(R.id.image_view);

        String thumbnailUrl = OneDeviceApi.genThumbnailUrl(mLoginSession, item);

        // A null or empty URL means no thumbnail request is made.
        if (!TextUtils.isEmpty(thumbnailUrl)) {
            // The image is cropped first and then given 4dp corners converted to pixels, so the
            // rounding applies to the final cropped frame; a failed load falls back to the
            // placeholder.
            RequestOptions options = new RequestOptions()
                    .placeholder(R.drawable.video_grid_placeholder)
                    .error(R.drawable.video_grid_placeholder)
                    .transform(new CenterCrop(), new RoundedCorners(AutoSizeUtils.dp2px(mContext, 4)));
            Glide.with(mContext).load(thumbnailUrl).apply(options).into(imageView);
        } else {
            // Clearing the recycled view cancels any load still running for its previous item, so
            // that load cannot overwrite the placeholder.
            Glide.with(mContext).clear(imageView);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imageView.setImageResource(R.drawable.video_grid_placeholder);
        }

        helper.setText(R.id.txt_name, item.getName());
        // The size text is the label resource followed directly by the formatted size, with no
        // separator added here.
        helper.setText(R.id.txt_size, mContext.getString(R.string.txt_file_size) + item.getFmtSize());
        helper.setText(R.id.txt_time, item.getFmtTime());
    }

}
