/*
 * Binds each OSFile to its icon and name in the shared files row layout. Unlike FilesAdapter, it
 * keeps no selected row and crops the icon to fill instead of fitting it.
 */
package com.lenovo.tv.adapter;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.lenovo.tv.R;
import com.lenovo.tv.model.OSFile;
import com.owen.adapter.CommonRecyclerViewAdapter;
import com.owen.adapter.CommonRecyclerViewHolder;

public class MusicAdapter extends CommonRecyclerViewAdapter<OSFile> {

    public MusicAdapter(Context context) {
        super(context);
    }

    @Override
    public void onBindItemHolder(CommonRecyclerViewHolder holder, OSFile file, int position) {
        Glide.with(mContext)
                .load(file.icon())
                .apply(new RequestOptions().centerCrop())
                .into((ImageView) holder.getHolder().getView(R.id.image_view));
        holder.getHolder().setText(R.id.txt_name, file.getName());
    }

    @Override
    public int getItemLayoutId(int viewType) {
        // Reuses the files row layout, so that layout must contain image_view and txt_name.
        return R.layout.layout_item_files;
    }
}
