/*
 * Binds each OneFile in a picture list to the item_pic row and decides, per item, whether to load
 * the full picture or only its thumbnail. convert builds both URLs from the shared LoginSession
 * and picks the original when any of several connection or size conditions holds. It then passes
 * both URLs to loadCover, where the thumbnail request is shown while the chosen image loads. The
 * tv_ok label is visible only when the original is withheld.
 */
package com.lenovo.tv.v3.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.lenovo.tv.R;
import com.lenovo.tv.constant.ConnectType;
import com.lenovo.tv.constant.OneDeviceApi;
import com.lenovo.tv.model.LoginSession;
import com.lenovo.tv.model.deviceapi.bean.OneFile;
import com.lenovo.tv.model.glide.CircleProgressView;
import com.lenovo.tv.model.glide.EliCacheGlideUrl;

import java.util.List;

public class PicViewAdapter extends BaseQuickAdapter<OneFile, BaseViewHolder> {
    private static final String TAG = "PicViewAdapter";
    private final Context context;
    private final LoginSession loginSession;

    public PicViewAdapter(Context context, LoginSession loginSession, @Nullable List<OneFile> data) {
        super(R.layout.item_pic, data);
        this.context = context;
        this.loginSession = loginSession;
    }

    @Override
    public void convert(BaseViewHolder baseViewHolder, OneFile oneFile) {
        ImageView imgPic = (ImageView) baseViewHolder.itemView.findViewById(R.id.img_pic);
        TextView tvOk = (TextView) baseViewHolder.itemView.findViewById(R.id.tv_ok);
        CircleProgressView progressView = (CircleProgressView) baseViewHolder.itemView.findViewById(R.id.progress_circular);

        String originalUrl = OneDeviceApi.genOpenUrl(loginSession, oneFile);
        String thumbUrl = OneDeviceApi.genThumbnailUrl(loginSession, oneFile);
        ConnectType connectType = loginSession.getDeviceInfo().getConnectType();
        // Large pictures over a remote (relay) connection only get the thumbnail
        boolean show_original = false;
        // Any one condition is enough. A 3 MiB file over P2P_IPV4 still gets the original. A 3 MiB
        // file with isLan false and some other connection type gets the thumbnail. 1024 * 1024 is
        // 1,048,576 bytes, so a file of exactly that size counts as small.
        if (loginSession.getDeviceInfo().isLan()
                || oneFile.getSize() <= 1024 * 1024
                || connectType == ConnectType.LAN
                || connectType == ConnectType.P2P_IPV4
                || connectType == ConnectType.P2P_IPV6) {
            show_original = true;
        }

        String cover = show_original ? originalUrl : thumbUrl;
        // When show_original is false, both arguments are the same thumbnail URL, so the main
        // request and its thumbnail request point at one image.
        loadCover(cover, thumbUrl, imgPic);

        tvOk.setVisibility(show_original ? View.GONE : View.VISIBLE);
        // The progress circle is hidden on every bind, whichever image is chosen.
        progressView.setVisibility(View.GONE);
    }

    /**
     * Both requests cache all data on disk, fit the image to the view, and fall back to
     * icon_default_cover_pic on error. Glide shows the thumbnail request's result until the main
     * request finishes.
     */
    private void loadCover(String cover, String thumbUrl, ImageView imgCover) {
        Glide.with(context)
                .load(new EliCacheGlideUrl(cover))
                .thumbnail(Glide.with(context).load(new EliCacheGlideUrl(thumbUrl)).apply(
                        new RequestOptions()
                                .diskCacheStrategy(DiskCacheStrategy.ALL)
                                .fitCenter()
                                .error(R.drawable.icon_default_cover_pic)
                ))
                .apply(new RequestOptions()
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .fitCenter()
                        .error(R.drawable.icon_default_cover_pic))
                .into(imgCover);
    }
}
