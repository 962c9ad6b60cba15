/*
 * Binds stored devices to list rows. It picks a product icon from the model string and shows the
 * name, falling back to the app name and tagged when the device is the current login. It marks the
 * device online or offline by whether a LAN IP is known, and shows the MAC only when one is
 * present.
 */
package com.lenovo.tv.model.adapter;

import android.content.Context;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.lenovo.tv.R;
import com.lenovo.tv.constant.ProductModels;
import com.lenovo.tv.db.bean.DeviceInfo;
import com.lenovo.tv.utils.EmptyUtils;

import java.util.List;

public class DeviceListAdapter extends BaseQuickAdapter<DeviceInfo, BaseViewHolder> {
    private final Context mContext;

    public DeviceListAdapter(Context context, @Nullable List<DeviceInfo> data) {
        super(R.layout.item_devicelist_listview, data);
        mContext = context;
    }

    @Override
    public void convert(BaseViewHolder helper, DeviceInfo item) {
        ImageView img_device = (ImageView) helper.getView(R.id.img_device);
        // The flags all stay false when the model is empty, which leads to the default device
        // icon.
        boolean isT1 = false;
        boolean isA1 = false;
        boolean isX1 = false;
        boolean isT2 = false;
        boolean isT2Pro = false;
        if (!EmptyUtils.isEmpty(item.getModel())) {
            isT1 = ProductModels.isModelT1(item.getModel());
            isA1 = ProductModels.isModelA1(item.getModel());
            isX1 = ProductModels.isModelX1_T2PRO(item.getModel());
            isT2 = ProductModels.isModelT2(item.getModel());
            isT2Pro = ProductModels.isModelT2PRO(item.getModel());
        }
        // Icons are checked in order: T1 first, then A1, then T2 or T2 Pro, then the X1 check.
        if (isT1) {
            img_device.setImageResource(R.drawable.icon_device_title);
        } else if (isA1) {
            img_device.setImageResource(R.drawable.icon_device_title_a1);
        } else {
            // T2 and T2 Pro are tested before isX1, so a model matching both gets the T2 icon.
            if(isT2 || isT2Pro){
                img_device.setImageResource(R.drawable.icon_device_title_t2);
            }else if(!isX1){
                img_device.setImageResource(R.drawable.icon_device_title);
            }else{
                img_device.setImageResource(R.drawable.icon_device_title_x1);
            }
        }
        ImageView imgChange = helper.getView(R.id.iv_change_device);
        String name = item.getName();
        String ip = item.getLanIp();
        String mac = item.getMac();

        // An empty name falls back to the app name, so the row never shows blank.
        if (EmptyUtils.isEmpty(name)) {
            name = mContext.getString(R.string.app_name);
        }
        // The current-login suffix is appended after the fallback, so it also follows the app
        // name.
        if (item.isSelected()) {
            name = name + mContext.getResources().getString(R.string.device_cur_login);
        }
        helper.setText(R.id.tv_device_name, name);

        // No LAN IP is treated as offline: the device icon is dimmed to 30%, the change icon is
        // disabled, the IP is hidden and the status uses the 40% text color.
        if (EmptyUtils.isEmpty(ip)) {
            img_device.setAlpha(0.3f);
            imgChange.setImageResource(R.drawable.icon_change_disable);
            helper.setText(R.id.tv_device_status, R.string.device_offline);
            helper.setText(R.id.tv_device_ip, ip);
            helper.setGone(R.id.tv_device_ip, false);
            helper.setTextColor(R.id.tv_device_status, mContext.getResources().getColor(R.color.text_main_color_40));
        } else {
            // Alpha is reset to full here because rows are recycled, and a row last bound offline
            // would otherwise stay dimmed.
            img_device.setAlpha(1f);
            imgChange.setAlpha(1f);
            imgChange.setImageResource(R.drawable.icon_change_normal);
            helper.setText(R.id.tv_device_status, R.string.device_online);
            helper.setGone(R.id.tv_device_ip, true);
            helper.setText(R.id.tv_device_ip, ip);
            helper.setTextColor(R.id.tv_device_status, mContext.getResources().getColor(R.color.green));
        }

        // An empty MAC removes the MAC view instead of showing a blank line.
        if (EmptyUtils.isEmpty(mac)) {
            helper.setGone(R.id.tv_device_mac, false);
        } else {
            helper.setGone(R.id.tv_device_mac, true);
            helper.setText(R.id.tv_device_mac, mac);
        }
    }
}
