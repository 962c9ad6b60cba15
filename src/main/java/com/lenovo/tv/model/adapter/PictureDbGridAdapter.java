/*
 * Renders photos grouped by date. Each outer row holds one group's files, shows that group's date
 * header and hosts its own nested five-column grid of thumbnails. A click in a nested grid
 * flattens every group into one list and opens the viewer at the clicked file's place in it. A
 * long press notifies the listener and opens the host activity's file-management panel. Focus
 * changes keep the activity's isFileOnFocus flag updated, and a date header passes focus on to its
 * group's first thumbnail.
 */
package com.lenovo.tv.model.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.lenovo.tv.R;
import com.lenovo.tv.constant.OneDeviceApi;
import com.lenovo.tv.model.LoginSession;
import com.lenovo.tv.model.deviceapi.bean.OneFile;
import com.lenovo.tv.ui.cloud.picture.PictureDirActivity;
import com.lenovo.tv.utils.FastClickCheckUtil;
import com.lenovo.tv.utils.FileUtils;
import com.lenovo.tv.widget.FocusRecyclerView;

import java.util.ArrayList;
import java.util.Calendar;

import me.jessyan.autosize.utils.AutoSizeUtils;

/**
 * 图片DbGridView数据适配器
 */

public class PictureDbGridAdapter extends BaseQuickAdapter<ArrayList<OneFile>, BaseViewHolder> {

    /**
     * Used by the nested ImgAdapter to build thumbnail URLs.
     */
    private final LoginSession mLoginSession;
    /**
     * The constructor casts the given context, so any context other than PictureDirActivity throws
     * ClassCastException.
     */
    private final PictureDirActivity mActivity;
    /**
     * Stays null until setOnItemListener is called; each use checks for null first.
     */
    private OnItemListener onItemListener;
    /**
     * The same list object handed to the base adapter; openPicture reads it to flatten all groups.
     */
    private final ArrayList<ArrayList<OneFile>> data;

    public PictureDbGridAdapter(Context context, LoginSession loginSession, ArrayList<ArrayList<OneFile>> list) {
        super(R.layout.item_new_picture, list);
        this.mActivity = (PictureDirActivity) context;
        this.mLoginSession = loginSession;
        this.data = list;
    }

    @Override
    public void convert(BaseViewHolder helper, final ArrayList<OneFile> item) {
        final ArrayList<OneFile> listChildren = item;
        LinearLayout layout_time = helper.getView(R.id.layout_time);
        LinearLayout layout_unknow = helper.getView(R.id.layout_unknow);
        // The header date comes from the group's first file, so an empty group throws here. A
        // cttime of 0 selects the "unknown date" layout.
        if (listChildren.get(0).getCttime() == 0) {
            layout_time.setVisibility(View.GONE);
            layout_unknow.setVisibility(View.VISIBLE);
        } else {
            layout_time.setVisibility(View.VISIBLE);
            layout_unknow.setVisibility(View.GONE);
            Calendar calendar = Calendar.getInstance();
            // cttime holds seconds, so it is multiplied by 1000 to get the milliseconds Calendar
            // expects, read in the default time zone.
            calendar.setTimeInMillis(listChildren.get(0).getCttime() * 1000L);
            helper.<TextView>getView(R.id.tv_day).setText(String.valueOf(calendar.get(Calendar.DAY_OF_MONTH)));
            // Calendar.MONTH is zero-based, so January comes back as 0 and is shown as "1".
            helper.<TextView>getView(R.id.tv_month).setText(String.valueOf((calendar.get(Calendar.MONTH) + 1)));
            helper.<TextView>getView(R.id.tv_year).setText(String.valueOf(calendar.get(Calendar.YEAR)));
        }

        LinearLayout layout_date = helper.getView(R.id.layout_date);
        // Each bind builds a fresh layout manager and adapter for the nested grid, so a recycled
        // row never keeps the previous group's thumbnails.
        FocusRecyclerView recyclerView = helper.getView(R.id.mRecyclerView);
        recyclerView.setItemAnimator(null);
        // The inner grid does not take part in nested scrolling, so scrolling is left to the outer
        // list.
        recyclerView.setNestedScrollingEnabled(false);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(mActivity, 5);
        recyclerView.setLayoutManager(gridLayoutManager);
        // When the date header gains focus, focus jumps to this group's first thumbnail.
        layout_date.setOnFocusChangeListener((v, hasFocus) -> focusFirstPicture(gridLayoutManager, v, hasFocus));

        ImgAdapter imgAdapter = new ImgAdapter(listChildren);
        // Stable ids rely on ImgAdapter.getItemId returning the position.
        imgAdapter.setHasStableIds(true);
        // Both listeners capture this row's own list, so the position they get indexes into this
        // group only.
        imgAdapter.setOnItemClickListener((adapter, view, position) -> openPicture(listChildren, adapter, view, position));
        imgAdapter.setOnItemLongClickListener((adapter, view, position) -> showFileManage(listChildren, adapter, view, position));
        recyclerView.setAdapter(imgAdapter);
    }

    public static void onDateFocusChange(PictureDbGridAdapter adapter, GridLayoutManager gridLayoutManager, View v, boolean hasFocus) {
        adapter.focusFirstPicture(gridLayoutManager, v, hasFocus);
    }

    /**
     * 设置第一张图片获取焦点
     */
    private void focusFirstPicture(GridLayoutManager gridLayoutManager, View v, boolean hasFocus) {
        // Only gaining focus acts; losing focus is ignored.
        if (hasFocus){
            mActivity.isFileOnFocus = false;
            // findViewByPosition returns null while position 0 is not laid out, and focus then
            // stays on the header.
            RelativeLayout itemView = (RelativeLayout) gridLayoutManager.findViewByPosition(0);
            if (itemView != null){
                itemView.requestFocus();
            }
        }
    }

    public static void onItemClick(PictureDbGridAdapter adapter, ArrayList listChildren, BaseQuickAdapter baseQuickAdapter, View view, int position) {
        adapter.openPicture(listChildren, baseQuickAdapter, view, position);
    }

    /**
     * 打开图片
     */
    private void openPicture(ArrayList listChildren, BaseQuickAdapter baseQuickAdapter, View view, int position) {
        FastClickCheckUtil.check(view);
        // The flag is raised before the viewer opens, marking that a file, not a header, is
        // active.
        mActivity.isFileOnFocus = true;
        ArrayList<OneFile> templist = new ArrayList<>();
        // Groups are appended in display order. For example, with groups of 3 and 4 files,
        // position 1 of the second group maps to flat index 4.
        for (ArrayList<OneFile> list: data){
            templist.addAll(list);
        }
        // indexOf returns the first equal element, or -1 when none matches.
        FileUtils.openOnePicture(mActivity, templist.indexOf(listChildren.get(position)), templist);
    }

    public static boolean onItemLongClick(PictureDbGridAdapter adapter, ArrayList listChildren, BaseQuickAdapter baseQuickAdapter, View view, int position) {
        return adapter.showFileManage(listChildren, baseQuickAdapter, view, position);
    }

    /**
     * Static helpers are not allowed in the inner ImgAdapter, so its focus handler is reached
     * from here.
     */
    public static void onItemFocusChange(ImgAdapter imgAdapter, OneFile item, View v, boolean hasFocus) {
        imgAdapter.applyItemFocus(item, v, hasFocus);
    }

    /**
     * 单个文件管理
     */
    private boolean showFileManage(ArrayList listChildren, BaseQuickAdapter baseQuickAdapter, View view, int position) {
        // Marks a file as the active element before the panel opens.
        mActivity.isFileOnFocus = true;
        if (onItemListener != null){
            // The position passed on is the index within this group, not across all groups.
            onItemListener.onLongClick(position, (OneFile) listChildren.get(position));
        }
        //初始化文件管理列表
        mActivity.initFileManageView();
        //显示文件排序view
        mActivity.initFileSortView();
        //显示文件管理列表
        mActivity.showFileManageList();

        // Returning true consumes the long press.
        return true;
    }

    public class ImgAdapter extends BaseQuickAdapter<OneFile, BaseViewHolder> {

        /**
         * The same list given to the base adapter, kept to find a focused file's index within its
         * group.
         */
        private final ArrayList<OneFile> data;

        public ImgAdapter(@Nullable ArrayList<OneFile> data) {
            super(R.layout.item_picture_view, data);
            this.data = data;
        }

        @Override
        public void convert(@NonNull BaseViewHolder helper, OneFile item) {
            RelativeLayout layout_item = helper.getView(R.id.layout_item);
            // The focus listener is set again on every bind because the row view may be recycled
            // for another file.
            layout_item.setOnFocusChangeListener((v, hasFocus) -> applyItemFocus(item, v, hasFocus));
            ImageView image_view = helper.getView(R.id.image_view);
            // When the URL is empty, no Glide request is made and the error drawable is shown
            // directly.
            String imgUrl = OneDeviceApi.genThumbnailUrl(mLoginSession, item);
            if (!TextUtils.isEmpty(imgUrl)) {
                RequestOptions options = new RequestOptions()
                        .placeholder(R.drawable.bg_image_load_error)
                        .error(R.drawable.bg_image_load_error)
                        .transform(new CenterCrop(), new RoundedCorners(AutoSizeUtils.dp2px(mActivity, 3)));
                Glide.with(mActivity)
                        .load(imgUrl)
                        .apply(options)
                        .into(image_view);
            } else {
                image_view.setScaleType(ImageView.ScaleType.CENTER_CROP);
                image_view.setImageResource(R.drawable.bg_image_load_error);
            }
        }

        @Override
        public long getItemId(int position) {
            // The id equals the position, so the third thumbnail gets id 2.
            return position;
        }

        /**
         * 设置item焦点
         */
        private void applyItemFocus(OneFile item, View v, boolean hasFocus) {
            // The selected state follows focus, so selector drawables show the focused thumbnail.
            v.setSelected(hasFocus);
            mActivity.isFileOnFocus = hasFocus;
            if (onItemListener != null){
                // Focus is reported through onLongClick, with the file's index in this group found
                // by indexOf, or -1 if it is absent.
                onItemListener.onLongClick(data.indexOf(item), item);
            }
        }
    }

    @Override
    public long getItemId(int position) {
        // Outer rows also use their position as id.
        return position;
    }

    public void setOnItemListener(OnItemListener mOnItemListener) {
        this.onItemListener = mOnItemListener;
    }

    /**
     * Both callbacks receive the position within a group together with its file.
     */
    public interface OnItemListener{
        void onClick(int pos, OneFile item);
        void onLongClick(int pos, OneFile item);
    }
}
