/*
 * Binds each file in the user's space to a grid cell. Pictures and videos with a thumbnail URL
 * show it in a dedicated media view; every other file shows its type icon in a separate view. The
 * two views swap visibility on each bind, and the name and time are always filled in.
 */
package com.lenovo.tv.model.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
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
 * 我的空间列表GridView数据适配器
 */

public class SpaceGridAdapter extends BaseQuickAdapter<OneFile, BaseViewHolder> {

    /**
     * Needed only to build thumbnail URLs for media files.
     */
    private final LoginSession mLoginSession;
    private final Context mContext;

    public SpaceGridAdapter(Context context, LoginSession loginSession, @Nullable ArrayList<OneFile> list) {
        super(R.layout.item_space_gridview, list);
        this.mLoginSession = loginSession;
        this.mContext = context;
    }

    @Override
    public void convert(BaseViewHolder helper, OneFile item) {
        ImageView image_view = helper.getView(R.id.image_view);
        ImageView image_view_media = helper.getView(R.id.image_view_media);
        // A thumbnail URL is requested only for pictures and videos; any other file gets null.
        boolean isMedia = (item.isPicture() || item.isVideo());
        String imgUrl = isMedia ? OneDeviceApi.genThumbnailUrl(mLoginSession, item) : null;
        // A media file whose URL comes back empty falls through to the icon branch, just like a
        // non-media file.
        if (isMedia && !TextUtils.isEmpty(imgUrl)) {
            // Both views have their visibility set in each branch because recycled cells may hold
            // the other state.
            image_view.setVisibility(View.GONE);
            image_view_media.setVisibility(View.VISIBLE);
            loadMediaThumb(imgUrl, image_view_media, item.isPicture());
        } else {
            image_view.setVisibility(View.VISIBLE);
            image_view_media.setVisibility(View.GONE);
            // Non-media files show the icon resource that the file reports for its type.
            image_view.setImageResource(item.getIcon());
        }
        helper.setText(R.id.txt_name, item.getName());
        helper.setText(R.id.txt_time, item.getFmtTime());
    }

    /**
     * Load file thumbnail
     */
    private void loadMediaThumb(String imgUrl, ImageView image_view, boolean isPicture) {
        // The placeholder also serves as the error image: picture files get the image placeholder,
        // and videos the video one.
        int placeholderResId = isPicture ? R.drawable.bg_image_placeholder : R.drawable.bg_video_placeholder;
        RequestOptions options = new RequestOptions()
                .placeholder(placeholderResId)
                .error(placeholderResId)
                .transform(new CenterCrop(), new RoundedCorners(AutoSizeUtils.dp2px(mContext, 3)));
        Glide.with(mContext)
                .load(imgUrl)
                .apply(options)
                .into(image_view);
    }
}
