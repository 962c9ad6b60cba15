/*
 * Shows OneFile pictures as cards with a name and a thumbnail. onCreateViewHolder inflates
 * item_pic_view and adds a focus listener that colors the name main_color while focused and white
 * otherwise. onBindViewHolder fills in the name and asks CoverUtil to load a thumbnail URL built
 * from the login session and the file. The constructor's context serves both for inflation and for
 * looking up colors.
 */
package com.lenovo.tv.v3.presenter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.leanback.widget.Presenter;

import com.lenovo.tv.R;
import com.lenovo.tv.constant.MediaType;
import com.lenovo.tv.constant.OneDeviceApi;
import com.lenovo.tv.model.LoginSession;
import com.lenovo.tv.model.deviceapi.bean.OneFile;
import com.lenovo.tv.model.glide.EliCacheGlideUrl;
import com.lenovo.tv.utils.CoverUtil;

public class PicPresenter extends Presenter {
    private final Context mContext;
    private final MediaType mediaType;
    private final LoginSession loginSession;
    public PicPresenter(Context mContext, LoginSession loginSession, MediaType mediaType) {
        this.mContext = mContext;
        this.loginSession = loginSession;
        this.mediaType = mediaType;
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, Object o) {
        if (o instanceof OneFile) {
            OneFile file = (OneFile) o;
            // The root of item_pic_view is cast to LinearLayout, so that layout must keep a
            // LinearLayout as its root.
            LinearLayout layout = (LinearLayout)viewHolder.view;
            TextView tvName = layout.findViewById(R.id.tv_name);
            tvName.setText(file.getName());

            ImageView imgCover = layout.findViewById(R.id.img_cover);
            String url = OneDeviceApi.genThumbnailUrl(loginSession,file);
            // The URL is wrapped in EliCacheGlideUrl, and icon_default_cover_pic is passed as the
            // fallback image; no request listener is given.
            CoverUtil.loadCover(mContext, new EliCacheGlideUrl(url), null,imgCover, R.drawable.icon_default_cover_pic, null);
        }
    }

    @Override
    public void onUnbindViewHolder(ViewHolder viewHolder) {

    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup) {
        View itemView = LayoutInflater.from(mContext).inflate(R.layout.item_pic_view,viewGroup,false);
        itemView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                TextView t = view.findViewById(R.id.tv_name);
                if (b) {
                    t.setTextColor(mContext.getResources().getColor(R.color.main_color));
                } else {
                    t.setTextColor(mContext.getResources().getColor(R.color.white));
                }
            }
        });
        return new ViewHolder(itemView);
    }
}
