/*
 * Binds the cards of a Leanback media grid. Each card comes from item_media and is filled in one
 * of eight ways, picked by the item's runtime class: Media, GroupSpace, UsbInfo, MusicAlbum,
 * MusicArtist, OneFile, SmartClustering or SmartLocation. The MediaType given at construction
 * stays fixed and tunes each branch: the fallback cover, the thumbnail URL form, name visibility
 * and the USB focus colour. onCreateViewHolder attaches a focus listener that restyles the card
 * whenever D-pad focus moves. onBindViewHolder first resets the shared errSrc field through
 * setErrSrc and then branches. Real entries load a remote thumbnail through CoverUtil with errSrc
 * as fallback, while marker entries become a fixed "more" tile.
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

import androidx.cardview.widget.CardView;
import androidx.leanback.widget.Presenter;

import com.bumptech.glide.Glide;
import com.lenovo.tv.R;
import com.lenovo.tv.constant.MediaType;
import com.lenovo.tv.constant.OneDeviceApi;
import com.lenovo.tv.model.LoginSession;
import com.lenovo.tv.model.deviceapi.bean.GroupSpace;
import com.lenovo.tv.model.deviceapi.bean.Media;
import com.lenovo.tv.model.deviceapi.bean.OneFile;
import com.lenovo.tv.model.deviceapi.bean.UsbInfo;
import com.lenovo.tv.model.deviceapi.bean.music.MusicAlbum;
import com.lenovo.tv.model.deviceapi.bean.music.MusicArtist;
import com.lenovo.tv.model.deviceapi.bean.pic.SmartClustering;
import com.lenovo.tv.model.deviceapi.bean.pic.SmartLocation;
import com.lenovo.tv.model.glide.EliCacheGlideUrl;
import com.lenovo.tv.utils.CoverUtil;
import com.lenovo.tv.utils.EmptyUtils;
import com.lenovo.tv.utils.Utils;

/**
 * 通用节目列表 - Item 展示 Presenter
 * 图片/视频/专辑/媒体库/音乐专辑/文件浏览
 */

public class MediaPresenter extends Presenter {

    private final Context mContext;
    private final LoginSession loginSession;
    /**
     * The screen kind, fixed for the life of this presenter; every bind and every focus change
     * reads it.
     */
    private final MediaType mediaType;

    /**
     * The fallback cover passed to CoverUtil, and the image shown directly for group and USB
     * cards. It starts as the video cover, is rewritten by setErrSrc at each bind, and is
     * overwritten per item by the UsbInfo branch.
     */
    private int errSrc = R.drawable.icon_default_cover_video;


    public MediaPresenter(Context context, LoginSession loginSession, MediaType mediaType) {
        this.mContext = context;
        this.loginSession = loginSession;
        this.mediaType = mediaType;
    }

    /**
     * Maps mediaType to a fallback cover. The default case assigns nothing, so for other types
     * errSrc keeps its current value: the initial video cover, or whatever the UsbInfo branch last
     * stored.
     */
    private void setErrSrc() {
        switch (mediaType) {
            case MUSIC_LIST:
            case MUSIC_MY:
            case MUSIC_ALBUM:
            case MUSIC_ARTIST:
                errSrc = R.drawable.icon_default_cover_audio;
                break;
            case PIC:
            case PIC_TIMELINE:
            case PIC_SMART_PEOPLE:
            case PIC_SMART_LOCATION:
            case PIC_SMART_THING:
                errSrc = R.drawable.icon_default_cover_pic;
                break;
            case PIC_ALBUM:
            case PIC_SHARE:
            case PIC_SHARE_IN:
            case PIC_SHARE_OUT:
                errSrc = R.drawable.icon_default_cover_pic_album;
                break;
            case SPACE_GROUP:
                errSrc = R.drawable.icon_default_cover_group;
                break;
            case SPACE_USB:
                errSrc = R.drawable.icon_default_cover_usb;
                break;
            default:
                break;
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent) {
        // The parent is passed only so the root gets its layout params; attachToRoot is false
        // because the Leanback row adds the view itself.
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_media, parent, false);

        // The listener's view argument is the card root, so each findViewById below searches only
        // that card.
        view.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                // 封面视频播放图
                View imgVideoPlay = view.findViewById(R.id.img_video_play);
                // The play overlay shows only while focused; if bind set it to the transparent
                // drawable, nothing appears even when it is visible.
                imgVideoPlay.setVisibility(hasFocus ? View.VISIBLE : View.GONE);
                // 封面背景
                View imgCover = view.findViewById(R.id.img_cover);
                imgCover.setSelected(hasFocus);
                // 更多
                View imgMoreBg = view.findViewById(R.id.img_more);
                imgMoreBg.setSelected(hasFocus);
                // 标题
                TextView tvName = view.findViewById(R.id.tv_name);
                tvName.setTextColor(mContext.getResources().getColor(hasFocus ? R.color.focus_color_text : R.color.white));
                // 更多
                TextView tvMore = view.findViewById(R.id.tv_more);
                tvMore.setTextColor(mContext.getResources().getColor(hasFocus ? R.color.focus_color_text : R.color.white60));

                // USB 设备卡片背景
                if (MediaType.SPACE_USB == mediaType) {
                    CardView cardView = view.findViewById(R.id.card_view_cover);
                    cardView.setCardBackgroundColor(mContext.getResources().getColor(hasFocus ? R.color.file_focus_bg : R.color.black20));
                }
            }
        });

        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, Object item) {
        // 封面类型
        setErrSrc();

        // Every branch casts viewHolder.view to LinearLayout, so item_media's root must stay a
        // LinearLayout or binding throws ClassCastException.
        if (item instanceof Media) {
            Media media = (Media) item;

            LinearLayout linearLayout = (LinearLayout) viewHolder.view;
            // 设置控件 padding 值
            int presentSize = Utils.dip2Px(3f);
            linearLayout.setPadding(presentSize, presentSize, presentSize, presentSize);

            TextView tvName = viewHolder.view.findViewById(R.id.tv_name);
            // 封面
            ImageView imgCover = viewHolder.view.findViewById(R.id.img_cover);
            // 播放标志
            ImageView imgVideoPlay = viewHolder.view.findViewById(R.id.img_video_play);
            // 更多
            LinearLayout layoutMore = viewHolder.view.findViewById(R.id.layout_more);

            // A positive id marks real media with a loadable thumbnail; zero or negative ids are
            // marker entries handled below.
            if (media.getId() > 0) {
                // 播放图标
                imgVideoPlay.setImageResource(R.drawable.icon_video_play);
                // 更多
                layoutMore.setVisibility(View.GONE);
                // 标题名称
                tvName.setText(media.getName());
                tvName.setVisibility(View.VISIBLE);

                // 视频/图片专辑 图标
                String coverURL = OneDeviceApi.genThumbnailUrl(loginSession, media.getCover());
                // 相册/共享相册使用 media_sheet 缩略图
                if (MediaType.PIC_ALBUM == mediaType || MediaType.PIC_SHARE_IN == mediaType || MediaType.PIC_SHARE_OUT == mediaType) {
                    coverURL = OneDeviceApi.genThumbnailUrl(loginSession, media.getCover(), "media_sheet", String.valueOf(media.getId()));
                }
                CoverUtil.loadCover(mContext, new EliCacheGlideUrl(coverURL), null,
                        imgCover, errSrc, null);
            } else {
                // In album screens, id -1 and id -2 get fixed star and backup icons. Any other
                // non-positive id gets its name, but after the clear no image is set.
                if (MediaType.PIC_ALBUM == mediaType) {
                    // 标题名称
                    tvName.setText(media.getName());
                    tvName.setVisibility(View.VISIBLE);
                    // 封面
                    Glide.with(mContext).clear(imgCover);
                    if (media.getId() == -1) {
                        imgCover.setImageResource(R.drawable.icon_default_cover_star);
                    } else if (media.getId() == -2) {
                        imgCover.setImageResource(R.drawable.icon_default_cover_backup);
                    }
                    // 更多
                    layoutMore.setVisibility(View.GONE);
                } else {
                    // Outside album screens, a non-positive id is the "more" tile: the name is
                    // hidden, the more label shows, and a selector image replaces the cover.
                    tvName.setVisibility(View.GONE);
                    layoutMore.setVisibility(View.VISIBLE);
                    // 隐藏播放图标
                    imgVideoPlay.setImageResource(R.drawable.transparent);
                    // 更多
                    Glide.with(mContext).clear(imgCover);
                    imgCover.setImageResource(R.drawable.selector_cover_more);
                }
            }

            // This runs after both branches and overrides the play icon set for real media, so
            // album and share screens never show it.
            if (MediaType.PIC_ALBUM == mediaType || MediaType.PIC_SHARE == mediaType
                    || MediaType.PIC_SHARE_IN == mediaType || MediaType.PIC_SHARE_OUT == mediaType) {
                imgVideoPlay.setImageResource(R.drawable.transparent);
            }
        } else if (item instanceof GroupSpace) {
            GroupSpace groupSpace = (GroupSpace) item;

            LinearLayout linearLayout = (LinearLayout) viewHolder.view;
            // 设置控件 padding 值
            int presentSize = Utils.dip2Px(3f);
            linearLayout.setPadding(presentSize, presentSize, presentSize, presentSize);

            TextView tvName = viewHolder.view.findViewById(R.id.tv_name);
            tvName.setText(groupSpace.getName());
            ImageView imgCover = viewHolder.view.findViewById(R.id.img_cover);
            ImageView imgVideoPlay = viewHolder.view.findViewById(R.id.img_video_play);
            imgVideoPlay.setImageResource(R.drawable.transparent);
            LinearLayout layoutMore =viewHolder.view.findViewById(R.id.layout_more);
            layoutMore.setVisibility(View.GONE);

            // Group cards load no remote image; they always show errSrc, which setErrSrc sets to
            // the group cover for SPACE_GROUP.
            imgCover.setImageResource(errSrc);
        } else if (item instanceof UsbInfo) {

            // Set after setErrSrc, so this choice wins for this card: an empty dir gives the
            // external cover, and any non-empty dir gives the USB cover.
            errSrc = EmptyUtils.isEmpty(((UsbInfo) item).getDir()) ? R.drawable.icon_default_cover_external : R.drawable.icon_default_cover_usb;

            LinearLayout linearLayout = (LinearLayout) viewHolder.view;
            // 设置控件 padding 值
            int presentSize = Utils.dip2Px(3f);
            linearLayout.setPadding(presentSize, presentSize, presentSize, presentSize);

            CardView cardView = viewHolder.view.findViewById(R.id.card_view_cover);
            // Starts the card in the same colour the focus listener uses for the unfocused state.
            cardView.setCardBackgroundColor(this.mContext.getResources().getColor(R.color.black20));

            TextView tvName = viewHolder.view.findViewById(R.id.tv_name);
            tvName.setText(((UsbInfo) item).getName());
            ImageView imgCover = viewHolder.view.findViewById(R.id.img_cover);
            ImageView imgVideoPlay = viewHolder.view.findViewById(R.id.img_video_play);
            imgVideoPlay.setImageResource(R.drawable.transparent);
            LinearLayout layoutMore =viewHolder.view.findViewById(R.id.layout_more);
            layoutMore.setVisibility(View.GONE);

            imgCover.setImageResource(errSrc);
            // UI 排版
            RelativeLayout.LayoutParams linearParams =(RelativeLayout.LayoutParams) imgCover.getLayoutParams(); // 取封面当前的布局参数
            linearParams.width = Utils.dip2Px(60f);// 宽强制设为 60dp
            linearParams.height = Utils.dip2Px(60f);// 高强制设为 60dp
            imgCover.setLayoutParams(linearParams); // 应用到封面控件上
        } else if (item instanceof MusicAlbum) {
            MusicAlbum album = (MusicAlbum) item;

            LinearLayout linearLayout = (LinearLayout) viewHolder.view;
            // 设置控件 padding 值
            int presentSize = Utils.dip2Px(3f);
            linearLayout.setPadding(presentSize, presentSize, presentSize, presentSize);

            TextView tvName = viewHolder.view.findViewById(R.id.tv_name);
            ImageView imgCover = viewHolder.view.findViewById(R.id.img_cover);
            LinearLayout layoutMore =viewHolder.view.findViewById(R.id.layout_more);
            layoutMore.setVisibility(View.GONE);

            tvName.setText(album.getAlbum());

            // 远程图标处理
            String coverURL = OneDeviceApi.genThumbnailUrl(loginSession, album.getFid());
            CoverUtil.loadCover(mContext, new EliCacheGlideUrl(coverURL), null,
                    imgCover, errSrc, null);

        } else if (item instanceof MusicArtist) {
            MusicArtist artist = (MusicArtist) item;

            LinearLayout linearLayout = (LinearLayout) viewHolder.view;
            // 设置控件 padding 值
            int presentSize = Utils.dip2Px(3f);
            linearLayout.setPadding(presentSize, presentSize, presentSize, presentSize);

            TextView tvName = viewHolder.view.findViewById(R.id.tv_name);
            ImageView imgCover = viewHolder.view.findViewById(R.id.img_cover);
            LinearLayout layoutMore =viewHolder.view.findViewById(R.id.layout_more);
            layoutMore.setVisibility(View.GONE);
            tvName.setText(artist.getArtist());

            // 远程图标处理
            String coverURL = OneDeviceApi.genThumbnailUrl(loginSession, artist.getFid());
            CoverUtil.loadCover(mContext, new EliCacheGlideUrl(coverURL), null,
                    imgCover, errSrc, null);
        } else if (item instanceof OneFile) {
            OneFile oneFile = (OneFile) item;

            LinearLayout linearLayout = (LinearLayout) viewHolder.view;
            // 设置控件 padding 值
            int presentSize = Utils.dip2Px(3f);
            linearLayout.setPadding(presentSize, presentSize, presentSize, presentSize);

            TextView tvName = viewHolder.view.findViewById(R.id.tv_name);
            ImageView imgCover = viewHolder.view.findViewById(R.id.img_cover);
            ImageView imgVideoPlay = viewHolder.view.findViewById(R.id.img_video_play);
            ImageView imgPlay = viewHolder.view.findViewById(R.id.img_play);
            imgVideoPlay.setImageResource(R.drawable.transparent);
            LinearLayout layoutMore =viewHolder.view.findViewById(R.id.layout_more);
            layoutMore.setVisibility(View.GONE);
            tvName.setText(oneFile.getName());

            // 远程图标处理
            String coverURL = OneDeviceApi.genThumbnailUrl(loginSession, oneFile);
            // For files, the thumbnail URL is built from the whole OneFile, not from a single id.
            CoverUtil.loadCover(mContext, new EliCacheGlideUrl(coverURL), null,
                    imgCover, errSrc, null);

            // Photo and timeline grids show thumbnails only, with img_play marking videos; in
            // other types img_play is left as it was.
            if (MediaType.PIC == mediaType || MediaType.PIC_TIMELINE == mediaType) {
                tvName.setVisibility(View.GONE);
                imgPlay.setVisibility(oneFile.isVideo() ? View.VISIBLE : View.GONE);
            } else {
                tvName.setVisibility(View.VISIBLE);
            }
        } else if (item instanceof SmartClustering) {
            LinearLayout linearLayout = (LinearLayout) viewHolder.view;
            // 设置控件 padding 值
            int presentSize = Utils.dip2Px(3f);
            linearLayout.setPadding(presentSize, presentSize, presentSize, presentSize);

            TextView tvName = viewHolder.view.findViewById(R.id.tv_name);
            ImageView imgCover = viewHolder.view.findViewById(R.id.img_cover);
            ImageView imgVideoPlay = viewHolder.view.findViewById(R.id.img_video_play);
            imgVideoPlay.setImageResource(R.drawable.transparent);
            LinearLayout layoutMore =viewHolder.view.findViewById(R.id.layout_more);

            SmartClustering clustering = (SmartClustering) item;
            // A non-empty item CId marks a real cluster; an empty one falls through to the "more"
            // tile. The label shows only on the things screen.
            if (!EmptyUtils.isEmpty(clustering.getItemCId())) {
                layoutMore.setVisibility(View.GONE);
                tvName.setText(clustering.getItemName());
                tvName.setVisibility(MediaType.PIC_SMART_THING == mediaType ? View.VISIBLE : View.GONE);

                String coverURL = OneDeviceApi.genThumbnailUrl(loginSession, clustering.getItemAvatar());
                CoverUtil.loadCover(mContext, new EliCacheGlideUrl(coverURL), null,
                        imgCover, errSrc, null);
                // Returning here skips the "more" tile setup below.
                return;
            }

            imgVideoPlay.setImageResource(R.drawable.transparent);
            Glide.with(mContext).clear(imgCover);
            imgCover.setImageResource(R.drawable.selector_cover_more);
            layoutMore.setVisibility(View.VISIBLE);
            tvName.setVisibility(View.GONE);
        } else if (item instanceof SmartLocation) {
            LinearLayout linearLayout = (LinearLayout) viewHolder.view;
            // 设置控件 padding 值
            int presentSize = Utils.dip2Px(3f);
            linearLayout.setPadding(presentSize, presentSize, presentSize, presentSize);

            TextView tvName = viewHolder.view.findViewById(R.id.tv_name);
            ImageView imgCover = viewHolder.view.findViewById(R.id.img_cover);
            ImageView imgVideoPlay = viewHolder.view.findViewById(R.id.img_video_play);
            imgVideoPlay.setImageResource(R.drawable.transparent);
            LinearLayout layoutMore =viewHolder.view.findViewById(R.id.layout_more);

            SmartLocation location = (SmartLocation) item;
            // A count of zero or more is a real place, so count 0 still gets a cover; a negative
            // count marks the "more" tile.
            if (location.getCount() >= 0) {
                layoutMore.setVisibility(View.GONE);
                // The title falls back from city to province to country. For example, an empty
                // city with province "A" shows "A"; empty city and province show the country.
                String title = EmptyUtils.isEmpty(location.getCity()) ?
                        (EmptyUtils.isEmpty(location.getProvince()) ? location.getCountry() : location.getProvince()) : location.getCity();
                tvName.setText(title);
                tvName.setVisibility(View.VISIBLE);

                String coverURL = OneDeviceApi.genThumbnailUrl(loginSession, location.getCover());
                CoverUtil.loadCover(mContext, new EliCacheGlideUrl(coverURL), null,
                        imgCover, errSrc, null);
                return;
            }

            imgVideoPlay.setImageResource(R.drawable.transparent);
            Glide.with(mContext).clear(imgCover);
            imgCover.setImageResource(R.drawable.selector_cover_more);
            layoutMore.setVisibility(View.VISIBLE);
            tvName.setVisibility(View.GONE);
        }
    }

    /**
     * Nothing is released on unbind; each bind sets the views its branch uses.
     */
    @Override
    public void onUnbindViewHolder(ViewHolder viewHolder) {
    }
}
