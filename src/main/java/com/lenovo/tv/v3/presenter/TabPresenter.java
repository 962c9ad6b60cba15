/*
 * Draws the side-menu tabs, each an icon with a label, for three kinds of items: SmartType video
 * categories, shared Media entries and MediaType menu entries. The isExpand flag is read at bind
 * time and decides whether labels are shown and icons padded. The focus listener from
 * onCreateViewHolder styles the focused tab and keeps lastTab, so that only the most recently
 * focused icon stays selected. It then forwards the event to the optional OnItemFocusChanged
 * listener.
 */
package com.lenovo.tv.v3.presenter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.leanback.widget.Presenter;

import com.lenovo.tv.R;
import com.lenovo.tv.constant.MediaType;
import com.lenovo.tv.model.deviceapi.bean.Media;
import com.lenovo.tv.model.deviceapi.bean.video.SmartType;
import com.lenovo.tv.utils.Utils;

public class TabPresenter extends Presenter {
    private final Context mContext;
    /**
     * 当前侧滑栏是否处于展开状态
     */
    private boolean isExpand = true;

    /**
     * Reports the flag last given to setExpand; it is true until setExpand is first called.
     */
    public boolean isExpand() {
        return isExpand;
    }

    /**
     * Icon of the tab that most recently gained focus. Every focus change selects the icon, so
     * this reference is what lets the next focused tab clear the previous selection.
     */
    private ImageView lastTab;

    /**
     * Optional; while it is null, focus changes are only styled here and not reported.
     */
    private OnItemFocusChanged onItemFocusChanged;

    /**
     * The context is used to inflate items and to read colors and strings.
     */
    public TabPresenter(Context mContext) {
        this.mContext = mContext;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup) {
        View itemView = LayoutInflater.from(mContext).inflate(R.layout.item_video_tab,viewGroup,false);
        itemView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                // 设置焦点背景
                View bgPanel = view.findViewById(R.id.layout_video_tab);
                bgPanel.setSelected(b);
                TextView tv = view.findViewById(R.id.tv_name);
                tv.setTextColor(mContext.getResources().getColor(b?R.color.focus_color_text:R.color.white80));
                ImageView imgTab = view.findViewById(R.id.img_tab);
                // 上一个view设为false
                if (b) {
                    // On gaining focus, the previous icon is unselected before this icon is
                    // remembered; losing focus leaves lastTab unchanged.
                    if (lastTab != null) {
                        lastTab.setSelected(false);
                    }
                    lastTab = imgTab;
                }
                // Pressed follows focus, but selected is set true on both gaining and losing
                // focus. The icon of a tab that lost focus therefore stays selected and still
                // marks the current tab until another tab gains focus.
                imgTab.setPressed(b);
                imgTab.setSelected(true);

                // Called after the presenter's own styling, so the listener sees the view already
                // updated.
                if (null != onItemFocusChanged) {
                    onItemFocusChanged.onFocusChange(view, b);
                }
            }
        });
        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, Object o) {
        // Items of any other type are ignored and leave the view as it was.
        if (o instanceof SmartType) {
            SmartType smartType = (SmartType) o;
            View layout = viewHolder.view;
            ImageView imgTab = layout.findViewById(R.id.img_tab);
            // The 20dp left padding and the visible label apply only while expanded; when
            // collapsed, the icon has no padding and the label is gone.
            imgTab.setPadding(isExpand? Utils.dip2Px(20):0,0,0,0);
            TextView tvTabName = layout.findViewById(R.id.tv_name);
            tvTabName.setVisibility(isExpand?View.VISIBLE:View.GONE);
            // 默认 电影，电视剧，综艺，自定义菜单
            int dtId = smartType.getId();
            // selector_icon_custom is the fallback icon for SmartType items that match none of the
            // cases below.
            int sourceId = R.drawable.selector_icon_custom;
            // Ids -1 and -2 get fixed labels and icons instead of the item's own name.
            if (dtId == -1) {
                tvTabName.setText("发现");
                sourceId = R.drawable.selector_icon_discover;
            } else if (dtId == -2) {
                tvTabName.setText("共享视频");
                sourceId = R.drawable.selector_icon_share;
            } else {
                tvTabName.setText(smartType.getName());
                // For client "default", the icon follows the video config: dtType "movie" gives
                // the movie icon, and any other value, null included, gives the series icon.
                // Client "share" gives the share icon, and any other client keeps the custom icon.
                if ("default".equals(smartType.getClient())) {
                    String dsType = smartType.getVideoConfig().getDtType();
                    if ("movie".equals(dsType)) {
                        sourceId = R.drawable.selector_icon_movie;
                    } else {
                        sourceId = R.drawable.selector_icon_series;
                    }
                } else if ("share".equals(smartType.getClient())) {
                    sourceId = R.drawable.selector_icon_share;
                }
            }

            imgTab.setImageResource(sourceId);
        } else if (o instanceof Media) {
            // Shared Media entries always show their own name with the share icon.
            Media shareVideo = (Media) o;
            View layout = viewHolder.view;
            ImageView imgTab = layout.findViewById(R.id.img_tab);
            imgTab.setPadding(isExpand? Utils.dip2Px(20):0,0,0,0);
            TextView tvTabName = layout.findViewById(R.id.tv_name);
            tvTabName.setVisibility(isExpand?View.VISIBLE:View.GONE);
            tvTabName.setText(shareVideo.getName());
            imgTab.setImageResource(R.drawable.selector_icon_share);
        } else if (o instanceof MediaType) {
            MediaType mediaType = (MediaType) o;
            // 填充左侧滑栏 菜单
            int sourceId = R.drawable.selector_icon_custom;
            View layout = viewHolder.view;
            ImageView imgTab = layout.findViewById(R.id.img_tab);
            imgTab.setPadding(isExpand? Utils.dip2Px(20):0,0,0,0);
            TextView tvTabName = layout.findViewById(R.id.tv_name);
            tvTabName.setVisibility(isExpand?View.VISIBLE:View.GONE);
            switch (mediaType) {
                case PIC_TIMELINE:
                    sourceId = R.drawable.selector_icon_time_line;
                    tvTabName.setText(mContext.getResources().getText(R.string.tab_pic_time_line));
                    break;
                case PIC_SMART:
                    sourceId = R.drawable.selector_icon_pic_smart;
                    tvTabName.setText(mContext.getResources().getText(R.string.tab_pic_smart));
                    break;
                case PIC_ALBUM:
                    sourceId = R.drawable.selector_icon_pic_album;
                    tvTabName.setText(mContext.getResources().getText(R.string.tab_pic_album));
                    break;
                case PIC_SHARE:
                    sourceId = R.drawable.selector_icon_pic_share;
                    tvTabName.setText(mContext.getResources().getText(R.string.tab_pic_share));
                    break;
                case MUSIC_LIST:
                    sourceId = R.drawable.selector_icon_music_list;
                    tvTabName.setText(mContext.getResources().getText(R.string.tab_music_list));
                    break;
                case MUSIC_MY:
                    sourceId = R.drawable.selector_icon_music_my;
                    tvTabName.setText(mContext.getResources().getText(R.string.tab_music_my));
                    break;
                case MUSIC_ALBUM:
                    sourceId = R.drawable.selector_icon_music_album;
                    tvTabName.setText(mContext.getResources().getText(R.string.tab_music_album));
                    break;
                case MUSIC_ARTIST:
                    sourceId = R.drawable.selector_icon_music_artist;
                    tvTabName.setText(mContext.getResources().getText(R.string.tab_music_artist));
                    break;
                case SPACE_MY:
                    sourceId = R.drawable.selector_icon_space_my;
                    tvTabName.setText(mContext.getResources().getText(R.string.tab_space_my));
                    break;
                case SPACE_PUBLIC:
                    sourceId = R.drawable.selector_icon_space_public;
                    tvTabName.setText(mContext.getResources().getText(R.string.tab_space_public));
                    break;
                case SPACE_GROUP:
                    sourceId = R.drawable.selector_icon_space_group;
                    tvTabName.setText(mContext.getResources().getText(R.string.tab_space_group));
                    break;
                case SPACE_USB:
                    sourceId = R.drawable.selector_icon_space_usb;
                    tvTabName.setText(mContext.getResources().getText(R.string.tab_space_usb));
                    break;
                case SPACE_OFFLINE:
                    sourceId = R.drawable.selector_icon_space_offline;
                    tvTabName.setText(mContext.getResources().getText(R.string.tab_space_offline));
                    break;
                case SPACE_WANWU:
                    sourceId = R.drawable.selector_icon_space_wanwu;
                    tvTabName.setText(mContext.getResources().getText(R.string.tab_space_wanwu));
                    break;
                case SETTING_BASIC:
                    sourceId = R.drawable.selector_icon_setting_basic;
                    tvTabName.setText(mContext.getResources().getText(R.string.tab_setting_basic));
                    break;
                case SETTING_ACCOUNT:
                    sourceId = R.drawable.selector_icon_setting_account;
                    tvTabName.setText(mContext.getResources().getText(R.string.tab_setting_account));
                    break;
                case SETTING_UPGRADE:
                    sourceId = R.drawable.selector_icon_setting_upgrade;
                    tvTabName.setText(mContext.getResources().getText(R.string.tab_setting_upgrade));
                    break;
                case SETTING_LOCK:
                    sourceId = R.drawable.selector_icon_setting_lock;
                    tvTabName.setText(mContext.getResources().getText(R.string.tab_setting_lock));
                    break;
                // Types not listed, such as VIDEO or PLAYER_LIST, return here after the padding
                // and label visibility above have been applied. The recycled view then keeps the
                // icon and text of its previous item.
                default:
                    return;
            }
            imgTab.setImageResource(sourceId);
        }
    }

    @Override
    public void onUnbindViewHolder(ViewHolder viewHolder) {

    }

    /**
     * Only changes the flag; tabs already on screen keep their padding and label visibility until
     * they are bound again.
     */
    public void setExpand(boolean expand) {
        isExpand = expand;
    }

    /**
     * Replaces any earlier listener; passing null stops forwarding.
     */
    public void setOnItemFocusChanged(OnItemFocusChanged onItemFocusChanged) {
        this.onItemFocusChanged = onItemFocusChanged;
    }

    /**
     *  item 焦点事件
     */
    public interface OnItemFocusChanged {
        /**
         * Receives the tab's root view and whether it gained or lost focus, after the tab has been
         * restyled.
         */
        void onFocusChange(View view,boolean hasFocus);
    }
}
