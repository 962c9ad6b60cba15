/*
 * Binds file-management menu entries to rows with a label and an optional trailing icon.
 */
package com.lenovo.tv.model.adapter;

import android.content.Context;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.lenovo.tv.R;
import com.lenovo.tv.model.deviceapi.bean.ItemFileMange;

import java.util.List;

public class FileManageAdapter extends BaseQuickAdapter<ItemFileMange, BaseViewHolder> {

    public FileManageAdapter(Context context, @Nullable List<ItemFileMange> data) {
        super(R.layout.item_file_manage, data);
        // Assigns mContext from BaseQuickAdapter, since this class declares no field of its own.
        mContext = context;
    }

    @Override
    public void convert(BaseViewHolder helper, ItemFileMange item) {
        TextView tv = (TextView) helper.getView(R.id.tv_file_manage);
        // Concatenating with an empty string turns any name value, including null, into text.
        tv.setText("" + item.getFileManageName());
        // The trailing icon is shown only when the item reports it has one; its resource is set
        // either way.
        helper.setGone(R.id.icon_more, item.hasIcon());
        helper.setImageResource(R.id.icon_more, item.getIconResId());
    }
}
