/*
 * Binds SmartVideo items to the item_video card of a Leanback row, choosing between a playable
 * video card and a "more" tile by whether the item's sid is positive. onCreateViewHolder inflates
 * the card and installs a focus listener that highlights the play icon, the more icon and the
 * texts. onBindViewHolder then fills that reused view, so each branch has to reset the
 * visibilities that the other branch or an earlier item may have set. A video card shows the name,
 * an episode count or running time, the watch progress from the history, and a cover loaded
 * through CoverUtil with the device thumbnail as its HD source.
 */
package com.lenovo.tv.v3.presenter;

import android.content.Context;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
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
import com.lenovo.tv.model.deviceapi.bean.video.SmartVideo;
import com.lenovo.tv.model.deviceapi.bean.video.Video;
import com.lenovo.tv.model.deviceapi.bean.video.VideoHistory;
import com.lenovo.tv.model.glide.EliCacheGlideUrl;
import com.lenovo.tv.utils.CoverUtil;
import com.lenovo.tv.utils.EmptyUtils;
import com.lenovo.tv.utils.Utils;

import java.text.NumberFormat;
import java.util.ArrayList;

public class VideoPresenter extends Presenter {
    private final Context mContext;
    private final LoginSession loginSession;
    /**
     * Formats the watch progress as a percentage; with the minimum fraction digits set to 0 below,
     * a ratio of 0.25 prints as 25%.
     */
    private final NumberFormat numberFormat = NumberFormat.getPercentInstance();

    public VideoPresenter(Context context, LoginSession session) {
        this.mContext = context;
        this.loginSession = session;

        numberFormat.setMinimumFractionDigits(0);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_video, parent, false);
        // On a remote, focus drives the highlight: the play overlay is visible only while focused,
        // the more icon is selected, and the three texts switch to the focus colour, returning to
        // their unfocused colours on blur.
        view.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                v.findViewById(R.id.img_video_play).setVisibility(hasFocus ? View.VISIBLE: View.GONE);
                v.findViewById(R.id.img_more).setSelected(hasFocus);
                ((TextView)v.findViewById(R.id.tv_name)).setTextColor(mContext.getResources().getColor(hasFocus ? R.color.focus_color_text: R.color.white));
                ((TextView)v.findViewById(R.id.tv_progress)).setTextColor(mContext.getResources().getColor(hasFocus ? R.color.focus_color_text: R.color.white60));
                ((TextView)v.findViewById(R.id.tv_more)).setTextColor(mContext.getResources().getColor(hasFocus ? R.color.focus_color_text: R.color.white60));
            }
        });
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, Object item) {
        if (item instanceof SmartVideo) {
            SmartVideo smartVideo = (SmartVideo) item;
            ((LinearLayout)viewHolder.view).setPadding(Utils.dip2Px(3),Utils.dip2Px(3),Utils.dip2Px(3),Utils.dip2Px(3));

            LinearLayout layoutVideoInfo = viewHolder.view.findViewById(R.id.layout_video_info);
            ImageView imageCover = viewHolder.view.findViewById(R.id.img_cover);
            ImageView imageDefault = viewHolder.view.findViewById(R.id.img_default);
            ImageView imageVideoPlay = viewHolder.view.findViewById(R.id.img_video_play);
            ProgressBar progressBar = viewHolder.view.findViewById(R.id.progress);
            TextView tvInfo = viewHolder.view.findViewById(R.id.tv_info);
            TextView tvName = viewHolder.view.findViewById(R.id.tv_name);
            TextView tvProgress = viewHolder.view.findViewById(R.id.tv_progress);
            LinearLayout layoutMore = viewHolder.view.findViewById(R.id.layout_more);

            // Hidden first because a recycled card may still show the fallback image from an
            // earlier failed cover load.
            imageDefault.setVisibility(View.GONE);
            // A positive sid marks a real video; zero or a negative sid binds the more tile in the
            // else branch.
            if (smartVideo.getSid() > 0) {
                layoutVideoInfo.setVisibility(View.VISIBLE);
                layoutMore.setVisibility(View.GONE);
                imageVideoPlay.setImageResource(R.drawable.icon_video_play);

                ArrayList<Video> curVideos = smartVideo.getVideos();
                // With no videos, a freshly built Video is read instead, so the duration, cover
                // and fid getters below never run on null.
                Video curVideo = new Video();
                if (!EmptyUtils.isEmpty(curVideos)) {
                    curVideo = curVideos.get(0);
                }
                tvName.setText(smartVideo.getName());

                long duration = curVideo.getDuration();
                // A series shows its episode count, hidden when the count is zero. Any other type
                // shows the first video's duration, which formatElapsedTime reads as seconds, so
                // 3725 becomes 1:02:05; it is hidden unless the duration is positive.
                if (MediaType.SERIES.toString().equals(smartVideo.getType())) {
                    tvInfo.setText(String.format("共%d集", smartVideo.getCount()));
                    tvInfo.setVisibility(smartVideo.getCount() > 0 ? View.VISIBLE : View.GONE);
                } else {
                    tvInfo.setText(DateUtils.formatElapsedTime(duration));
                    tvInfo.setVisibility(duration > 0 ? View.VISIBLE : View.GONE);
                }

                VideoHistory videoHistory = smartVideo.getVideoHistory();
                if (videoHistory != null) {
                    // Offset and duration are narrowed to int, so the bar fills offset/duration of
                    // its width.
                    progressBar.setMax((int)videoHistory.getDuration());
                    progressBar.setProgress((int)videoHistory.getOffset());

                    // The duration check keeps a zero duration from producing a NaN or infinite
                    // ratio; for example, offset 30 of duration 120 gives 0.25, shown as 25%.
                    String progress = videoHistory.getDuration() > 0 ? numberFormat.format(((float)videoHistory.getOffset()) / (float) videoHistory.getDuration()) : "0%";
                    tvProgress.setText("播放至" + progress);
                    progressBar.setVisibility(View.VISIBLE);
                    tvProgress.setVisibility(View.VISIBLE);
                } else {
                    progressBar.setVisibility(View.GONE);
                    tvProgress.setVisibility(View.GONE);
                }

                // The HD URL is built from the session and the first video's fid whether or not a
                // cover exists.
                String cover = curVideo.getCover();
                String coverHD = OneDeviceApi.genSmartVideoThumbnailUrl(loginSession, curVideo.getFid());

                // fall back to the device thumbnail when the video has no cover
                cover = EmptyUtils.isEmpty(cover) ? coverHD : cover;

                // On a failed load the default image is made visible over the card. Returning
                // false in both callbacks leaves Glide's own handling of the result in place.
                CoverUtil.loadCover(mContext, new EliCacheGlideUrl(cover), new EliCacheGlideUrl(coverHD), imageCover, R.drawable.icon_default_cover_video, new RequestListener() {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target target, boolean isFirstResource) {
                        imageDefault.setVisibility(View.VISIBLE);
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Object resource, Object model, Target target, DataSource dataSource, boolean isFirstResource) {
                        return false;
                    }
                });
            } else {
                // Resets what the video branch may have shown on this recycled view. Clearing
                // Glide cancels any pending cover request, so it cannot later overwrite the more
                // artwork.
                imageVideoPlay.setImageResource(R.drawable.transparent);
                layoutVideoInfo.setVisibility(View.GONE);
                layoutMore.setVisibility(View.VISIBLE);
                tvInfo.setVisibility(View.GONE);
                progressBar.setVisibility(View.GONE);
                Glide.with(mContext).clear(imageCover);
                imageCover.setImageResource(R.drawable.selector_cover_more);
            }
        }
    }

    /**
     * No per-item state is released on unbind.
     */
    @Override
    public void onUnbindViewHolder(ViewHolder viewHolder) {
    }
}
