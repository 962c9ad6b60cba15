/*
 * Lists signed-in terminals with name, creation date and a client-type icon. The entry matching
 * this device's id from CMAPI is marked "（本机）", dimmed and made non-clickable.
 */
package com.lenovo.tv.model.adapter;

import android.content.Context;

import androidx.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.lenovo.tv.R;
import com.lenovo.tv.model.serverapi.bean.TerminalInfo;

import java.util.List;

import net.valnerel.cmapi.CMAPI;

/**
 * 终端设备ListView数据适配器
 */

public class TerminalListAdapter extends BaseQuickAdapter<TerminalInfo, BaseViewHolder> {

    private final Context mContext;

    public TerminalListAdapter(Context context, @Nullable List<TerminalInfo> list) {
        super(R.layout.item_terminallist_listview, list);
        this.mContext = context;
    }

    @Override
    public void convert(BaseViewHolder helper, TerminalInfo item) {
        // This device's id is looked up on every bind and compared with the terminal id; a null
        // terminal id would throw.
        String deviceId = CMAPI.getInstance().getBaseInfo().getDeviceId();
        if (item.getId().equals(deviceId)) {
            helper.setText(R.id.txt_name, item.getName() + "（本机）");
            // Clickable state and alpha are set in both branches so a recycled row does not keep
            // the dimmed look.
            helper.itemView.setClickable(false);
            helper.itemView.setAlpha((float) 0.5);
        } else {
            helper.setText(R.id.txt_name, item.getName());
            helper.itemView.setClickable(true);
            helper.itemView.setAlpha((float) 1.0);
        }
        helper.setText(R.id.txt_create_date, mContext.getString(R.string.txt_create_date) + item.getCreateDate());
        // Client names are matched ignoring case: "android" or "ios" show the phone icon, and
        // "win" or "mac" show the PC icon.
        if ("android".equalsIgnoreCase(item.getClient()) || "ios".equalsIgnoreCase(item.getClient())) {
            helper.setImageResource(R.id.iv_icon, R.drawable.icon_terminal_phone);
        } else if ("win".equalsIgnoreCase(item.getClient()) || "mac".equalsIgnoreCase(item.getClient())) {
            helper.setImageResource(R.id.iv_icon, R.drawable.icon_terminal_pc);
        } else {
            // Any other or null client also gets the phone icon, because equalsIgnoreCase(null)
            // returns false.
            helper.setImageResource(R.id.iv_icon, R.drawable.icon_terminal_phone);
        }
    }
}
