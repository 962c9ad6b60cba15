/*
 * Binds each USB storage entry to a grid cell showing only its name.
 */
package com.lenovo.tv.model.adapter;

import androidx.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.lenovo.tv.R;
import com.lenovo.tv.model.deviceapi.bean.UsbInfo;

import java.util.ArrayList;

/**
 * 外设存储列表GridView数据适配器
 */

public class UsbGridAdapter extends BaseQuickAdapter<UsbInfo, BaseViewHolder> {

    public UsbGridAdapter(@Nullable ArrayList<UsbInfo> list) {
        super(R.layout.item_usb_gridview, list);
    }

    /**
     * The layout's other views are left as inflated; only the name text is set.
     */
    @Override
    public void convert(BaseViewHolder helper, UsbInfo item) {
        helper.setText(R.id.txt_name, item.getName());
    }
}
