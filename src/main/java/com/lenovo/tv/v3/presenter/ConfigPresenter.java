/*
 * Leanback presenter that inflates item_config for each entry and shows a VideoConfig's name. The
 * text is coloured main_color when the config is selected and white otherwise.
 */
package com.lenovo.tv.v3.presenter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.leanback.widget.Presenter;

import com.lenovo.tv.R;
import com.lenovo.tv.model.VideoConfig;

public class ConfigPresenter extends Presenter {
    private final Context mContext;

    public ConfigPresenter(Context context) {
        mContext=context;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_config,parent,false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, Object item) {
        // Items that are not a VideoConfig leave the view with whatever text and colour it already
        // had.
        if (item instanceof VideoConfig) {
            VideoConfig config=(VideoConfig)item;
            TextView tvConfig=viewHolder.view.findViewById(R.id.tv_config);
            tvConfig.setText(config.getName());
            // The colour is set on every bind, so a recycled view does not keep the previous
            // item's highlight.
            tvConfig.setTextColor(mContext.getResources().getColor(config.isSelect()?R.color.main_color:R.color.white));
        }
    }

    /**
     * Nothing is released on unbind, since binding only sets text and colour.
     */
    @Override
    public void onUnbindViewHolder(ViewHolder viewHolder){

    }
}
