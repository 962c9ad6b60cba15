/*
 * Binds song rows for audio lists, inflated from item_music, for either Music tracks or OneFile
 * audio files. A Music with fid <= 0, or a OneFile with an empty path, becomes a column header
 * row: it cannot be focused, hides its cover and shows labels at 12sp. Other entries become
 * focusable rows at 16sp with a thumbnail and their text fields. The focus listener set in
 * onCreateViewHolder reveals the play area, lightens the now-playing overlay and recolours the
 * text. MediaType selects the popup styling (MUSIC_LIST_POP) and which info columns file rows
 * show.
 */
package com.lenovo.tv.v3.presenter;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.leanback.widget.Presenter;

import com.lenovo.tv.R;
import com.lenovo.tv.constant.MediaType;
import com.lenovo.tv.constant.OneDeviceApi;
import com.lenovo.tv.model.LoginSession;
import com.lenovo.tv.model.deviceapi.bean.OneFile;
import com.lenovo.tv.model.deviceapi.bean.music.Music;
import com.lenovo.tv.model.glide.EliCacheGlideUrl;
import com.lenovo.tv.utils.CoverUtil;
import com.lenovo.tv.utils.EmptyUtils;

/**
 * 媒体列表 - Item 展示 Presenter
 * 音频
 */

public class MusicPresenter extends Presenter {

    private final Context mContext;
    private final LoginSession loginSession;
    /**
     * Fixed per presenter. MUSIC_LIST_POP switches focused text to white and the row background to
     * selector_bg_media; MUSIC_MY and MUSIC_LIST_POP show only the size column for files.
     */
    private final MediaType mediaType;


    public MusicPresenter(Context context, LoginSession loginSession, MediaType mediaType) {
        this.mContext = context;
        this.loginSession = loginSession;
        this.mediaType = mediaType;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_music, parent, false);

        // Only focusable rows receive focus, so header rows never run this listener.
        view.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                // 播放区域
                View layoutPlay = view.findViewById(R.id.layout_play);
                layoutPlay.setVisibility(hasFocus ? View.VISIBLE : View.GONE);
                // 正在播放层背景
                RelativeLayout layoutPlaying = view.findViewById(R.id.layout_playing);
                // Unfocused, the now-playing overlay is dimmed with black40 and shows the playing
                // icon; focused, both clear so the play area shows through.
                layoutPlaying.setBackgroundColor(mContext.getResources().getColor(hasFocus ? R.color.transparent : R.color.black40));
                // 正在播放图标
                ImageView imgCurPlaying = view.findViewById(R.id.img_cur_play);
                imgCurPlaying.setImageResource(hasFocus ? R.drawable.transparent : R.drawable.icon_music_list_playing);

                // 名称
                TextView tvName = view.findViewById(R.id.tv_name);
                // Focused text is white in the popup and the focus colour elsewhere. Unfocused,
                // the name and tv_info_1 use white80 and tv_info_0 uses white60.
                tvName.setTextColor(mContext.getResources().getColor(hasFocus ?
                        (MediaType.MUSIC_LIST_POP == mediaType ? R.color.white : R.color.focus_color_text) : R.color.white80));
                // 信息
                TextView tvInfo1 = view.findViewById(R.id.tv_info_1);
                tvInfo1.setTextColor(mContext.getResources().getColor(hasFocus ?
                        (MediaType.MUSIC_LIST_POP == mediaType ? R.color.white : R.color.focus_color_text) : R.color.white80));
                // 信息
                TextView tvInfo0 = view.findViewById(R.id.tv_info_0);
                tvInfo0.setTextColor(mContext.getResources().getColor(hasFocus ?
                        (MediaType.MUSIC_LIST_POP == mediaType ? R.color.white : R.color.focus_color_text) : R.color.white60));
            }
        });

        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, Object item) {
        // The text size for data rows in sp; the OneFile header path lowers it to 12.
        int size = 16;

        if (item instanceof Music) {
            Music music = (Music) item;

            LinearLayout linearLayout = (LinearLayout) viewHolder.view;

            RelativeLayout layoutPlaying = linearLayout.findViewById(R.id.layout_playing);
            // isSelect marks the current track, and only that row shows the now-playing overlay.
            layoutPlaying.setVisibility(music.isSelect() ? View.VISIBLE : View.GONE);
            // 封面
            ImageView imgCover = linearLayout.findViewById(R.id.img_cover);
            // 音乐名称
            TextView tvName = linearLayout.findViewById(R.id.tv_name);
            // 歌手
            TextView tvInfo1 = linearLayout.findViewById(R.id.tv_info_1);
            // 专辑
            TextView tvInfo0 = linearLayout.findViewById(R.id.tv_info_0);

            // 远程图标处理
            String coverURL = OneDeviceApi.genThumbnailUrl(loginSession, music.getFid());
            // The cover load starts before the header check; a header row then hides the cover.
            CoverUtil.loadCover(mContext, new EliCacheGlideUrl(coverURL), null,
                    imgCover, R.drawable.icon_default_cover_audio, null);

            // A fid of zero or less marks the header row. For example, fid 0 shows the song,
            // artist and album labels at 12sp and takes no clicks or focus.
            if (music.getFid() <= 0) {
                linearLayout.setBackgroundResource(R.drawable.transparent);
                // Both paths set clickable and focusable explicitly, because a recycled holder may
                // last have shown the other kind of row.
                linearLayout.setClickable(false);
                linearLayout.setFocusable(false);
                linearLayout.setFocusableInTouchMode(false);

                imgCover.setVisibility(View.GONE);
                layoutPlaying.setVisibility(View.GONE);

                tvName.setText("歌曲");
                tvInfo1.setText("歌手");
                tvInfo0.setText("专辑");

                tvName.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                tvInfo1.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                tvInfo0.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                return;
            }

            // The popup list uses selector_bg_media and the other lists use selector_bg_button.
            linearLayout.setBackgroundResource(MediaType.MUSIC_LIST_POP == mediaType ? R.drawable.selector_bg_media : R.drawable.selector_bg_button);
            linearLayout.setClickable(true);
            linearLayout.setFocusable(true);
            linearLayout.setFocusableInTouchMode(true);

            imgCover.setVisibility(View.VISIBLE);

            tvName.setText(music.getTitle());
            tvInfo1.setText(music.getArtist());
            tvInfo0.setText(music.getAlbum());

            tvName.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
            tvInfo1.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
            tvInfo0.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
        } else if (item instanceof OneFile) {
            OneFile oneFile = (OneFile) item;
            // An empty path marks the header row of a file list, in the same role as fid <= 0 for
            // Music.
            String fName = oneFile.getPath();

            LinearLayout linearLayout = (LinearLayout) viewHolder.view;

            RelativeLayout layoutPlaying = linearLayout.findViewById(R.id.layout_playing);
            layoutPlaying.setVisibility(oneFile.isSelect() ? View.VISIBLE : View.GONE);
            // 封面
            ImageView imgCover = linearLayout.findViewById(R.id.img_cover);
            // 音乐名称
            TextView tvName = linearLayout.findViewById(R.id.tv_name);
            // 大小
            TextView tvInfo1 = linearLayout.findViewById(R.id.tv_info_1);
            // 修改时间
            TextView tvInfo0 = linearLayout.findViewById(R.id.tv_info_0);

            // 远程图标处理
            String coverURL = OneDeviceApi.genThumbnailUrl(loginSession, oneFile);
            CoverUtil.loadCover(mContext, new EliCacheGlideUrl(coverURL), null,
                    imgCover, R.drawable.icon_default_cover_audio, null);

            if (!EmptyUtils.isEmpty(fName)) {
                linearLayout.setBackgroundResource(MediaType.MUSIC_LIST_POP == mediaType ? R.drawable.selector_bg_media : R.drawable.selector_bg_button);
                linearLayout.setClickable(true);
                linearLayout.setFocusable(true);
                linearLayout.setFocusableInTouchMode(true);

                imgCover.setVisibility(View.VISIBLE);

                tvName.setText(oneFile.getName());

                tvName.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
                tvInfo1.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
                tvInfo0.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);

                // MUSIC_MY and the popup show only the size, in tv_info_0, and hide tv_info_1;
                // other lists show the time in tv_info_0 and the size in tv_info_1.
                if (MediaType.MUSIC_MY == mediaType || MediaType.MUSIC_LIST_POP == mediaType) {
                    tvInfo0.setText(oneFile.getFmtSize());
                    tvInfo1.setVisibility(View.GONE);
                } else {
                    tvInfo0.setText(oneFile.getFmtTime());
                    tvInfo1.setText(oneFile.getFmtSize());
                    tvInfo1.setVisibility(View.VISIBLE);
                }
                return;
            }

            // Header labels use 12sp, against 16 for data rows.
            size = 12;

            linearLayout.setBackgroundResource(R.drawable.transparent);
            linearLayout.setClickable(false);
            linearLayout.setFocusable(false);
            linearLayout.setFocusableInTouchMode(false);

            imgCover.setVisibility(View.GONE);
            layoutPlaying.setVisibility(View.GONE);

            tvName.setText("歌曲");
            // The header labels follow the row's column order: "My music" and the popup list show
            // only the size, in tv_info_0; other lists hold the size in tv_info_1 and the time in tv_info_0.
            tvInfo1.setText("大小");
            if (MediaType.MUSIC_MY == mediaType || MediaType.MUSIC_LIST_POP == mediaType) {
                tvInfo0.setText("大小");
                tvInfo1.setVisibility(View.GONE);
            } else {
                tvInfo0.setText("修改时间");
                tvInfo1.setVisibility(View.VISIBLE);
            }

            tvName.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
            tvInfo1.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
            tvInfo0.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
        }
    }

    /**
     * Holds no per-row state to release.
     */
    @Override
    public void onUnbindViewHolder(ViewHolder viewHolder) {
    }
}
