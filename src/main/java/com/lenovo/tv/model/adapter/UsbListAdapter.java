/*
 * Binds each UsbInfo into an item_usb_listview row, showing its name, used over total capacity,
 * and a labelled format type.
 */
package com.lenovo.tv.model.adapter;

import android.content.Context;

import androidx.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.lenovo.tv.R;
import com.lenovo.tv.model.deviceapi.bean.UsbInfo;

import java.util.ArrayList;

public class UsbListAdapter extends BaseQuickAdapter<UsbInfo, BaseViewHolder> {
    private final Context mContext;

    public UsbListAdapter(Context context, @Nullable ArrayList<UsbInfo> dataList) {
        super(R.layout.item_usb_listview, dataList);
        this.mContext = context;
    }

    @Override
    public void convert(BaseViewHolder helper, UsbInfo item) {

        helper.setText(R.id.txt_name, item.getName());
        helper.setText(R.id.txt_capacity, item.getUsedStr() + "/" + item.getTotalStr());
        // The label resource comes first and the type follows in upper case, so a type of "vfat"
        // shows as the label then "VFAT"; getType() must not return null.
        helper.setText(R.id.txt_format, mContext.getString(R.string.txt_usb_fomate) + item.getType().toUpperCase());
    }

}
