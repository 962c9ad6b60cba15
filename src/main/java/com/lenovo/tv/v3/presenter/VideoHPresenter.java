/*
 * Presents videos as horizontal cards, both Video items and plain OneFile videos. Each card has a
 * cover loaded through CoverUtil, a title, a play button and a now-playing marker. The focus
 * listener shows the play button only while focused, clears the marker's image and background
 * while focused, and restarts its animation through setCurPlay. Binding shows the marker only for
 * items whose isSelect is true. When mediaType is PLAYER_LIST, binding also stretches the card to
 * full width at 95dp high.
 */
package com.lenovo.tv.v3.presenter;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.leanback.widget.Presenter;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.lenovo.tv.R;
import com.lenovo.tv.constant.MediaType;
import com.lenovo.tv.constant.OneDeviceApi;
import com.lenovo.tv.model.LoginSession;
import com.lenovo.tv.model.deviceapi.bean.OneFile;
import com.lenovo.tv.model.deviceapi.bean.video.Video;
import com.lenovo.tv.model.glide.EliCacheGlideUrl;
import com.lenovo.tv.utils.CoverUtil;
import com.lenovo.tv.utils.EmptyUtils;
import com.lenovo.tv.utils.Utils;

public class VideoHPresenter extends Presenter {
    private final Context mContext;
    private final LoginSession loginSession;
    /**
     * Defaults to VIDEO. setMediaType must be called before items are bound for a new value to
     * change their size, and only PLAYER_LIST does so.
     */
    private MediaType mediaType = MediaType.VIDEO;

    /**
     * 负责播放动画
     */
    private ImageView setCurPlay(View itemView) {
        ImageView curPlay = itemView.findViewById(R.id.img_cur_play);
        Drawable curPlayDrawable = curPlay.getDrawable();
        // Only an AnimationDrawable is started and any other drawable is left alone; the view is
        // returned either way so callers can set its visibility.
        if (curPlayDrawable instanceof AnimationDrawable) {
            AnimationDrawable drawable = (AnimationDrawable) curPlayDrawable;
            drawable.start();
        }
        return curPlay;
    }

    public VideoHPresenter(Context mContext, LoginSession loginSession) {
        this.mContext = mContext;
        this.loginSession = loginSession;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup) {
        View itemView = LayoutInflater.from(mContext).inflate(R.layout.item_video_h,viewGroup,false);
        itemView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                // 播放按钮
                ImageView imgPlay = view.findViewById(R.id.img_video_play);
                // While focused, the play button appears and the marker shows a transparent image
                // and background; on losing focus, the marker gets cur_play and bg_setting_icon_n
                // back.
                imgPlay.setVisibility(b ? View.VISIBLE : View.GONE);
                ((ImageView) view.findViewById(R.id.img_cur_play)).setImageResource(b?R.drawable.transparent:R.drawable.cur_play);
                ((ImageView) view.findViewById(R.id.img_cur_play)).setBackgroundResource(!b?R.drawable.bg_setting_icon_n:R.drawable.transparent);
                // name
                TextView tvName = view.findViewById(R.id.tv_name);
                // setCurPlay runs after the marker's image has been replaced, because a drawable
                // newly set from a resource does not run until it is started, if it is an
                // AnimationDrawable.
                tvName.setTextColor(mContext.getResources().getColor(b?R.color.white:R.color.white80));
                // 播放动画
                setCurPlay(view);
            }
        });
        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder( ViewHolder viewHolder, Object o) {
        if (o instanceof Video) {
            Video video = (Video) o;
            ImageView imgCover = viewHolder.view.findViewById(R.id.img_cover);
            ImageView imgDefault = viewHolder.view.findViewById(R.id.img_default);
            // The animation is started on every bind, even when the marker is then hidden because
            // the video is not selected.
            ImageView imgCurPlay = setCurPlay(viewHolder.view);
            imgCurPlay.setVisibility(video.isSelect()?View.VISIBLE:View.GONE);
            TextView tvName = viewHolder.view.findViewById(R.id.tv_name);
            // 优化视频名称，添加参看集数
            // 是第几集 如果没有集数不显示"xx集"
            String videoNum = video.getShowNum();
            StringBuilder nameBuilder = new StringBuilder();
            // For example, a video whose getShowNum is "3" gets a title made of the video_ep_num
            // text formatted with "3", a line break and its file name. An empty number leaves the
            // builder empty, so the existing title is kept. The title is rebuilt from the file
            // name each time, so repeated binds do not stack labels.
            if (!EmptyUtils.isEmpty(videoNum)) {
                String numStr = String.format(mContext.getString(R.string.video_ep_num),videoNum);
                nameBuilder.append(numStr);
            }
            // 换行显示
            if (!EmptyUtils.isEmpty(nameBuilder.toString())) {
                nameBuilder.append("\n");
                nameBuilder.append(video.getOneOSFile().getName());
            }
            if (nameBuilder.length() > 0) {
                video.setTitle(nameBuilder.toString());
            }
            tvName.setText(video.getTitle());
            // The fallback image is hidden before each load because a recycled view may still show
            // it from an earlier failure; onLoadFailed shows it again.
            imgDefault.setVisibility(View.GONE);
            // The cover comes from the smart-video thumbnail URL for the video's fid, not from the
            // file's own thumbnail.
            String url = OneDeviceApi.genSmartVideoThumbnailUrl(loginSession,video.getFid());
            CoverUtil.loadCover(mContext,
                    new EliCacheGlideUrl(url),
                    null,imgCover,
                    R.drawable.icon_default_cover_video_h,
                    new RequestListener() {
                        @Override
                        public boolean onLoadFailed(@Nullable GlideException e, Object model, Target target, boolean isFirstResource) {
                            imgDefault.setVisibility(View.VISIBLE);
                            // Returning false from both callbacks lets Glide go on to update the
                            // target as it normally would.
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Object resource, Object model, Target target, DataSource dataSource, boolean isFirstResource) {
                            return false;
                        }
                    });
            // 播放页的适配
            if (mediaType == MediaType.PLAYER_LIST) {
                LinearLayout layout = (LinearLayout)viewHolder.view;
                ViewGroup.LayoutParams params = layout.getLayoutParams();
                // The 95dp height and full width are set only for PLAYER_LIST, and the card's root
                // must be a LinearLayout for this cast.
                params.height = Utils.dip2Px(95);
                params.width = ViewGroup.LayoutParams.MATCH_PARENT;
                layout.setLayoutParams(params);

            }
        } else if (o instanceof OneFile) {
            OneFile oneFile = (OneFile) o;
            ImageView imgCover = viewHolder.view.findViewById(R.id.img_cover);
            ImageView imgDefault = viewHolder.view.findViewById(R.id.img_default);
            ImageView imgCurPlay = setCurPlay(viewHolder.view);
            // OneFile items follow the same steps, but use getTitle as it is and the file's
            // ordinary thumbnail URL.
            imgCurPlay.setVisibility(oneFile.isSelect()?View.VISIBLE:View.GONE);
            TextView tvName = viewHolder.view.findViewById(R.id.tv_name);
            tvName.setText(oneFile.getTitle());
            imgDefault.setVisibility(View.GONE);
            String url = OneDeviceApi.genThumbnailUrl(loginSession,oneFile);
            CoverUtil.loadCover(mContext,
                    new EliCacheGlideUrl(url),
                    null,imgCover,
                    R.drawable.icon_default_cover_video_h,
                    new RequestListener() {
                        @Override
                        public boolean onLoadFailed(@Nullable GlideException e, Object model, Target target, boolean isFirstResource) {
                            imgDefault.setVisibility(View.VISIBLE);
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Object resource, Object model, Target target, DataSource dataSource, boolean isFirstResource) {
                            return false;
                        }
                    });
            // 播放页的适配
            if (mediaType == MediaType.PLAYER_LIST) {
                LinearLayout layout = (LinearLayout)viewHolder.view;
                ViewGroup.LayoutParams params = layout.getLayoutParams();
                params.height = Utils.dip2Px(95);
                params.width = ViewGroup.LayoutParams.MATCH_PARENT;
                layout.setLayoutParams(params);
            }
        }
    }

    @Override
    public void onUnbindViewHolder(ViewHolder viewHolder) {

    }

    /**
     * Affects only binds made after the call.
     */
    public void setMediaType(MediaType mediaType) {
        this.mediaType = mediaType;
    }
}
