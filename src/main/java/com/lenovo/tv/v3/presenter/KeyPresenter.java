/*
 * Leanback presenter that inflates item_key for each entry and shows String items as text in its
 * tv_key view. Any other item type leaves the view unchanged.
 */
package com.lenovo.tv.v3.presenter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.leanback.widget.Presenter;

import com.lenovo.tv.R;

public class KeyPresenter extends Presenter {
    private final Context mContext;

    public KeyPresenter(Context context) {
        mContext=context;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_key,parent,false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, Object item) {
        if (item instanceof String) {
            String key=(String)item;
            ((TextView)viewHolder.view.findViewById(R.id.tv_key)).setText(key);
        }
    }

    /**
     * Unbinding does nothing, since binding only sets text.
     */
    @Override
    public void onUnbindViewHolder(ViewHolder viewHolder){

    }
}
