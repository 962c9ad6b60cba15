/*
 * Presents OneFile items as rows of three texts inflated from item_file_info: the file name, its
 * path and its formatted size. Focus styling and unbinding are left as they are.
 */
package com.lenovo.tv.v3.presenter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.leanback.widget.Presenter;

import com.lenovo.tv.R;
import com.lenovo.tv.model.deviceapi.bean.OneFile;

/**
 *  OneFile 文件的Presenter
 */
public class OneFilePresenter extends Presenter {
    private Context mContext;
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent) {
        // The context comes from the first parent seen and is reused for every later inflation.
        if (mContext == null) {
            mContext = parent.getContext();
        }
        View itemView = LayoutInflater.from(mContext).inflate(R.layout.item_file_info,parent,false);
        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder( ViewHolder viewHolder, Object o) {
        // Items that are not OneFile are skipped, so a recycled view keeps the texts it showed
        // before.
        if (o instanceof OneFile) {
            OneFile file = (OneFile) o;
            TextView tvFileName = viewHolder.view.findViewById(R.id.tv_file_name);
            TextView tvFilePath = viewHolder.view.findViewById(R.id.tv_file_path);
            TextView tvFileSize = viewHolder.view.findViewById(R.id.tv_file_size);
            tvFileName.setText(file.getName());
            tvFilePath.setText(file.getPath());
            tvFileSize.setText(file.getFmtSize());
        }
    }

    @Override
    public void onUnbindViewHolder(ViewHolder viewHolder) {

    }
}
