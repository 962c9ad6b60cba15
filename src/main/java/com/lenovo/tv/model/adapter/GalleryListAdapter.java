/*
 * Binds gallery folders to list rows with the same cover rules as the grid, using smaller rounded
 * corners. The photo count is set once after either branch.
 */
package com.lenovo.tv.model.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.lenovo.tv.R;
import com.lenovo.tv.constant.OneDeviceApi;
import com.lenovo.tv.model.LoginSession;
import com.lenovo.tv.model.deviceapi.bean.GalleryDir;
import com.lenovo.tv.model.deviceapi.bean.OneFile;

import java.util.ArrayList;

import me.jessyan.autosize.utils.AutoSizeUtils;

public class GalleryListAdapter extends BaseQuickAdapter<GalleryDir, BaseViewHolder> {
    private final Context mContext;
    /**
     * Passed to genThumbnailUrl so thumbnail URLs point at the logged-in device.
     */
    private final LoginSession mLoginSession;

    public GalleryListAdapter(Context context, LoginSession session, @Nullable ArrayList<GalleryDir> data) {
        super(R.layout.item_gallery_listview, data);
        mLoginSession = session;
        mContext = context;
    }

    @Override
    public void convert(BaseViewHolder helper, GalleryDir item) {
        helper.setText(R.id.txt_name, item.getTitle());
        ArrayList<OneFile> mGalleryFile = item.getFileList();
        ImageView view = (ImageView) helper.getView(R.id.image_view);
        // Only folders that contain files get a cover lookup.
        if (mGalleryFile.size() > 0) {
            // The folder's first file is used as the cover.
            String route = OneDeviceApi.genThumbnailUrl(mLoginSession, mGalleryFile.get(0));
            // A URL that is empty or null falls back to the static error drawable without a Glide
            // request.
            if (!TextUtils.isEmpty(route)) {
                // The placeholder and error drawables are the same, and both downloaded and
                // transformed images are cached on disk.
                RequestOptions requestOptions = new RequestOptions()
                        .placeholder(R.drawable.bg_image_load_error)
                        .error(R.drawable.bg_image_load_error)
                        .diskCacheStrategy(DiskCacheStrategy.ALL);
                // The image is center-cropped, then its corners are rounded by 4dp converted to
                // pixels.
                requestOptions = requestOptions.transform(new CenterCrop(), new RoundedCorners(AutoSizeUtils.dp2px(mContext, 4)));
                Glide.with(mContext).load(route).apply(requestOptions).into(view);
            } else {
                view.setScaleType(ImageView.ScaleType.CENTER_CROP);
                view.setImageResource(R.drawable.bg_image_load_error);
            }
        } else {
            // Cancels any pending Glide load on this recycled view before showing the error
            // drawable.
            Glide.with(mContext).clear(view);
            view.setScaleType(ImageView.ScaleType.CENTER_CROP);
            view.setImageResource(R.drawable.bg_image_load_error);
        }
        // Runs for every folder, empty or not, so the count text always matches the bound item.
        helper.setText(R.id.txt_time, String.format(mContext.getString(R.string.txt_gallery_no), item.getGalleryNo()));
    }
}
