/*
 * Binds each file to a cell of the item_picture_gridview layout, loading its thumbnail with Glide,
 * center-cropped with 3dp rounded corners, or showing the error drawable when no thumbnail URL can
 * be built.
 */
package com.lenovo.tv.model.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.widget.ImageView;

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

import java.util.List;

import me.jessyan.autosize.utils.AutoSizeUtils;

/**
 * 图片相册GridView数据适配器
 */

public class PictureGridAdapter extends BaseQuickAdapter<OneFile, BaseViewHolder> {

    private final LoginSession mLoginSession;
    /**
     * Used for Glide requests and dp-to-pixel conversion.
     */
    private final Context mContext;

    public PictureGridAdapter(Context context, LoginSession loginSession, List<OneFile> list) {
        super(R.layout.item_picture_gridview, list);
        this.mLoginSession = loginSession;
        this.mContext = context;
    }

    @Override
    public void convert(BaseViewHolder helper, OneFile item) {
        ImageView image_view = helper.getView(R.id.image_view);
        // The URL is built from the session and the file; an empty result skips loading.
        String imgUrl = OneDeviceApi.genThumbnailUrl(mLoginSession, item);
        if (!TextUtils.isEmpty(imgUrl)) {
            // The same drawable serves as placeholder while loading and as the image on failure.
            RequestOptions options = new RequestOptions()
                    .placeholder(R.drawable.bg_image_load_error)
                    .error(R.drawable.bg_image_load_error)
                    .transform(new CenterCrop(), new RoundedCorners(AutoSizeUtils.dp2px(mContext, 3)));
            Glide.with(mContext)
                    .load(imgUrl)
                    .apply(options)
                    .into(image_view);
        } else {
            // Center crop is set on the view directly because the Glide transform is not applied
            // in this branch.
            image_view.setScaleType(ImageView.ScaleType.CENTER_CROP);
            image_view.setImageResource(R.drawable.bg_image_load_error);
        }
    }
}
