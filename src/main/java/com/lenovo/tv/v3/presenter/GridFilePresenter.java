/*
 * Leanback presenter for a grid of OneFile cards, each showing a name and a cover chosen from the
 * file's name. onCreateViewHolder inflates item_file_grid and recolours the name and card when
 * focus changes. onBindViewHolder resets padding, cover size and play badge, then sets a type
 * icon, or for audio, video and picture files starts a thumbnail load through CoverUtil. That
 * load's listener resizes the cover. onUnbindViewHolder clears the load when the card is recycled.
 */
package com.lenovo.tv.v3.presenter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.leanback.widget.Presenter;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.lenovo.tv.R;
import com.lenovo.tv.constant.MediaType;
import com.lenovo.tv.constant.OneDeviceApi;
import com.lenovo.tv.model.LoginSession;
import com.lenovo.tv.model.deviceapi.bean.OneFile;
import com.lenovo.tv.model.glide.EliCacheGlideUrl;
import com.lenovo.tv.utils.CoverUtil;
import com.lenovo.tv.utils.FileUtils;
import com.lenovo.tv.utils.Utils;

/**
 * 网格 文件 展示
 */
public class GridFilePresenter extends Presenter {
    private final Context mContext;
    private final MediaType mediaType;
    private final LoginSession loginSession;

    public GridFilePresenter(Context context, LoginSession loginSession, MediaType mediaType) {
        mContext = context;
        this.loginSession = loginSession;
        this.mediaType = mediaType;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_file_grid, parent, false);
        // On each focus change the views are looked up again. Focus switches the name to
        // focus_color_text and the card to file_focus_bg; losing focus restores white text and a
        // black20 card.
        view.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                TextView tvName = view.findViewById(R.id.tv_name);
                tvName.setTextColor(mContext.getResources().getColor(hasFocus ? R.color.focus_color_text : R.color.white));
                CardView cardView = view.findViewById(R.id.card_view_cover);
                cardView.setCardBackgroundColor(mContext.getResources().getColor(hasFocus ? R.color.file_focus_bg : R.color.black20));
            }
        });
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, Object item) {
        if (item instanceof OneFile) {
            OneFile oneFile = (OneFile) item;
            // Only the name is passed to the FileUtils checks, so type detection depends on the
            // file name alone.
            String path = oneFile.getName();
            LinearLayout layout = (LinearLayout) viewHolder.view;
            // Padding and the 70dp cover size are reset on every bind, because the load listener
            // below may have stretched a recycled cover to MATCH_PARENT.
            layout.setPadding(Utils.dip2Px(3), Utils.dip2Px(3), Utils.dip2Px(3), Utils.dip2Px(3));
            TextView name = layout.findViewById(R.id.tv_name);
            name.setText(oneFile.getName());
            ImageView cover = layout.findViewById(R.id.img_cover);
            ImageView play = layout.findViewById(R.id.img_video_play);
            // The play badge starts hidden and is shown further down only for video files.
            play.setVisibility(View.GONE);
            RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) cover.getLayoutParams();
            param.width = Utils.dip2Px(70);
            param.height = Utils.dip2Px(70);
            cover.setLayoutParams(param);
            // The checks run in order: a directory always gets the folder icon, and a document
            // match wins over the zip and media checks.
            if (oneFile.isDirectory()) {
                cover.setImageResource(R.drawable.icon_file);
            } else if (FileUtils.isDoc(path)) {
                if (FileUtils.isWord(path)) {
                    cover.setImageResource(R.drawable.icon_file_doc);
                } else if (FileUtils.isPpt(path)) {
                    cover.setImageResource(R.drawable.icon_file_ppt);
                } else if (FileUtils.isTxt(path)) {
                    cover.setImageResource(R.drawable.icon_file_txt);
                } else if (FileUtils.isPdf(path)) {
                    cover.setImageResource(R.drawable.icon_file_pdf);
                } else {
                    cover.setImageResource(R.drawable.icon_default_cover_file);
                }
            } else if (FileUtils.isZip(path)) {
                cover.setImageResource(R.drawable.icon_file_zip);
            } else if (FileUtils.isAudioFile(path) || FileUtils.isVideoFile(path) || FileUtils.isPictureFile(path)) {
                // Audio is tested before video and video before picture. A name matching several
                // types therefore gets the first matching icon, and that icon goes to CoverUtil.
                int iconRes = FileUtils.isAudioFile(path)
                        ? R.drawable.icon_file_audio
                        : FileUtils.isVideoFile(path) ? R.drawable.icon_file_video
                        : R.drawable.icon_file_picture;
                // A name matching both audio and video gets the audio icon and no play badge.
                if (!FileUtils.isAudioFile(path) && FileUtils.isVideoFile(path)) {
                    play.setVisibility(View.VISIBLE);
                }
                // The thumbnail URL is built from the session for audio files as well as for
                // pictures and video.
                String coverUrl = OneDeviceApi.genThumbnailUrl(loginSession, oneFile);
                // Thumbnail fills the card once loaded; falls back to the small icon on failure
                CoverUtil.loadCover(mContext, new EliCacheGlideUrl(coverUrl), null, cover, iconRes, new RequestListener() {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target target, boolean isFirstResource) {
                        // On failure the cover goes back to the 70dp size set before the load.
                        param.width = Utils.dip2Px(70);
                        param.height = Utils.dip2Px(70);
                        cover.setLayoutParams(param);
                        // Returning false lets Glide carry on with its normal handling of the
                        // result.
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Object resource, Object model, Target target, DataSource dataSource, boolean isFirstResource) {
                        // Once the thumbnail arrives, the cover grows to fill its card.
                        param.width = ViewGroup.LayoutParams.MATCH_PARENT;
                        param.height = ViewGroup.LayoutParams.MATCH_PARENT;
                        cover.setLayoutParams(param);
                        return false;
                    }
                });
            } else {
                cover.setImageResource(R.drawable.icon_default_cover_file);
            }
        }
    }

    @Override
    public void onUnbindViewHolder(ViewHolder viewHolder) {
        ImageView cover = viewHolder.view.findViewById(R.id.img_cover);
        // Clearing through the application context's request manager cancels any pending thumbnail
        // load on this cover.
        Glide.with(mContext.getApplicationContext()).clear(cover);
    }
}
