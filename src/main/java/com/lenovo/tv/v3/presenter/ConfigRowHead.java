/*
 * Row header presenter that inflates layout_player_config_head and writes the row's HeaderItem
 * name into its row_header TextView. The whole header is hidden when the row has no HeaderItem.
 */
package com.lenovo.tv.v3.presenter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.leanback.widget.HeaderItem;
import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.Row;
import androidx.leanback.widget.RowHeaderPresenter;

import com.lenovo.tv.R;

public class ConfigRowHead extends RowHeaderPresenter {
    public ConfigRowHead(){
    }

    @Override
    public RowHeaderPresenter.ViewHolder onCreateViewHolder(ViewGroup parent) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_player_config_head, parent, false);
        return new RowHeaderPresenter.ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(Presenter.ViewHolder holder, Object item) {
        // The cast assumes every bound item is a Row; any other type throws ClassCastException.
        Row row       = (Row) item;
        HeaderItem headerItem = row.getHeaderItem();
        if (headerItem == null) {
            // Hide header view when the row has no header.
            holder.view.setVisibility(View.GONE);
        } else {
            // Visibility is set back to VISIBLE because a holder hidden for a header-less row may
            // be reused for a row that has a header.
            holder.view.setVisibility(View.VISIBLE);
            TextView titleView = holder.view.findViewById(R.id.row_header);
            titleView.setText(headerItem.getName());
        }
    }
}
