/*
 * Binds each picture file to a row showing a thumbnail with 4dp rounded corners and its name, size
 * and time. It uses the item_video_listview layout, and when no thumbnail URL is available the
 * error drawable is shown instead.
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

/**
 * 图片相册ListView数据适配器
 */

public class PictureListAdapter extends BaseQuickAdapter<OneFile, BaseViewHolder> {
    private final LoginSession mLoginSession;
    private final Context mContext;

    /**
     * The list may be null; it is handed to the base adapter with the row layout.
     */
    public PictureListAdapter(Context context, LoginSession loginSession, @Nullable ArrayList<OneFile> list) {
        super(R.layout.item_video_listview, list);
        this.mLoginSession = loginSession;
        this.mContext = context;
    }

    @Override
    public void convert(BaseViewHolder helper, OneFile item) {
        ImageView image_view = helper.getView(R.id.image_view);
        // The thumbnail URL comes from the session and the file; an empty string means no remote
        // image is loaded.
        String imgUrl = OneDeviceApi.genThumbnailUrl(mLoginSession, item);
        if (!TextUtils.isEmpty(imgUrl)) {
            RequestOptions options = new RequestOptions()
                    .placeholder(R.drawable.bg_image_load_error)
                    .error(R.drawable.bg_image_load_error)
                    .transform(new CenterCrop(), new RoundedCorners(AutoSizeUtils.dp2px(mContext, 4)));
            Glide.with(mContext)
                    .load(imgUrl)
                    .apply(options)
                    .into(image_view);
        } else {
            // Without a URL the error drawable is set directly, with center crop applied on the
            // view itself.
            image_view.setScaleType(ImageView.ScaleType.CENTER_CROP);
            image_view.setImageResource(R.drawable.bg_image_load_error);
        }
        helper.setText(R.id.txt_name, item.getName());
        // The size line is the localized "file size" label followed by the file's pre-formatted
        // size string.
        helper.setText(R.id.txt_size, mContext.getString(R.string.txt_file_size) + item.getFmtSize());
        helper.setText(R.id.txt_time, item.getFmtTime());
    }
}
