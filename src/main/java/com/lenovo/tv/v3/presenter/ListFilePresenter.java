/*
 * Leanback presenter for a vertical list of OneFile rows, each with an icon, name, formatted size
 * and time. onCreateViewHolder inflates item_file_list and switches the three texts and the cover
 * card between focus colours and white80 text on a black20 card. onBindViewHolder resets the size
 * visibility and a 20dp cover, and hides size and time for the SUBTITLE_LIST media type. It then
 * sets a type icon or starts a thumbnail load through CoverUtil, whose listener resizes the cover.
 * onUnbindViewHolder clears that load from the recycled row.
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
 * 列表文件 展示
 */
public class ListFilePresenter extends Presenter {
    private final Context context;
    private final MediaType mediaType;
    private final LoginSession loginSession;

    /**
     * mediaType is fixed per presenter; binding checks it only for SUBTITLE_LIST.
     */
    public ListFilePresenter(Context context, LoginSession loginSession, MediaType mediaType) {
        this.context = context;
        this.loginSession = loginSession;
        this.mediaType = mediaType;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_file_list, parent, false);
        view.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                TextView tvName = view.findViewById(R.id.tv_name);
                tvName.setTextColor(context.getResources().getColor(hasFocus ? R.color.focus_color_text : R.color.white80));
                TextView tvSize = view.findViewById(R.id.tv_size);
                tvSize.setTextColor(context.getResources().getColor(hasFocus ? R.color.focus_color_text : R.color.white80));
                TextView tvTime = view.findViewById(R.id.tv_time);
                tvTime.setTextColor(context.getResources().getColor(hasFocus ? R.color.focus_color_text : R.color.white80));
                CardView cardView = view.findViewById(R.id.card_view_cover);
                cardView.setCardBackgroundColor(context.getResources().getColor(hasFocus ? R.color.file_focus_bg : R.color.black20));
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
            TextView name = layout.findViewById(R.id.tv_name);
            TextView tvSize = layout.findViewById(R.id.tv_size);
            TextView tvTime = layout.findViewById(R.id.tv_time);
            name.setText(oneFile.getName());
            // Size is made visible on each bind, because a recycled row may have hidden it for a
            // directory or a subtitle list.
            tvSize.setVisibility(View.VISIBLE);
            tvSize.setText(oneFile.getFmtSize());
            tvTime.setText(oneFile.getFmtTime());
            ImageView cover = layout.findViewById(R.id.img_cover);
            ImageView play = layout.findViewById(R.id.img_video_play);
            play.setVisibility(View.GONE);
            // The cover is reset to 20dp on every bind, since an earlier thumbnail load may have
            // set it to MATCH_PARENT.
            RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) cover.getLayoutParams();
            param.width = Utils.dip2Px(20);
            param.height = Utils.dip2Px(20);
            cover.setLayoutParams(param);
            // For a directory in a subtitle list, the later directory branch changes size from
            // GONE to INVISIBLE. The size then takes up space again while staying hidden.
            if (mediaType == MediaType.SUBTITLE_LIST) {
                tvSize.setVisibility(View.GONE);
                tvTime.setVisibility(View.GONE);
            }
            if (oneFile.isDirectory()) {
                // INVISIBLE hides the size text but keeps its space in the row.
                tvSize.setVisibility(View.INVISIBLE);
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
                int def = FileUtils.isAudioFile(path)
                        ? R.drawable.icon_file_audio
                        : FileUtils.isVideoFile(path) ? R.drawable.icon_file_video : R.drawable.icon_file_picture;
                // A name matching both audio and video gets the audio icon and no play badge.
                if (!FileUtils.isAudioFile(path) && FileUtils.isVideoFile(path)) {
                    play.setVisibility(View.VISIBLE);
                }
                String coverUrl = OneDeviceApi.genThumbnailUrl(loginSession, oneFile);
                // Thumbnail fills the card once loaded; falls back to the small icon on failure
                CoverUtil.loadCover(context, new EliCacheGlideUrl(coverUrl), null, cover, def, new RequestListener() {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target target, boolean isFirstResource) {
                        // On failure the cover goes back to the 20dp size set before the load.
                        param.width = Utils.dip2Px(20);
                        param.height = Utils.dip2Px(20);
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
        Glide.with(context.getApplicationContext()).clear(cover);
    }
}
