/*
 * Binds each file to a row of the item_space_listview layout showing its type icon, name and time,
 * plus its size for files only.
 */
package com.lenovo.tv.model.adapter;

import android.content.Context;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.lenovo.tv.R;
import com.lenovo.tv.model.deviceapi.bean.OneFile;

import java.util.ArrayList;

/**
 * 我的空间列表ListView数据适配器
 */

public class SpaceListAdapter extends BaseQuickAdapter<OneFile, BaseViewHolder> {
    private final Context mContext;

    public SpaceListAdapter(Context context, @Nullable ArrayList<OneFile> list) {
        super(R.layout.item_space_listview, list);
        this.mContext = context;
    }

    /**
     * No thumbnails are loaded; the icon always comes from the file's type.
     */
    @Override
    public void convert(BaseViewHolder helper, OneFile item) {
        ImageView image_view = helper.getView(R.id.image_view);
        image_view.setImageResource(item.getIcon());
        helper.setText(R.id.txt_name, item.getName());
        String txt_size = mContext.getString(R.string.txt_file_size) + item.getFmtSize();
        // setGone shows the view when its flag is true, so the size line is hidden for directories
        // and shown for files.
        helper.setGone(R.id.txt_size, !item.isDirectory());
        helper.setText(R.id.txt_size, txt_size);
        helper.setText(R.id.txt_time, item.getFmtTime());
    }
}
