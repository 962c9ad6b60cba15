/*
 * Binds each OSFile row to its icon and name, and marks one row as selected. The selected row gets
 * focus and the selected background. Calling select moves the mark and rebinds the rows.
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

public class FilesAdapter extends CommonRecyclerViewAdapter<OSFile> {
    /**
     * Adapter position of the highlighted row. It starts at 0, so the first row is marked before
     * select is ever called; a value outside the list marks no row.
     */
    private int selected = 0;

    public FilesAdapter(Context context) {
        super(context);
    }

    @Override
    public void onBindItemHolder(CommonRecyclerViewHolder holder, OSFile file, int position) {
        Glide.with(mContext)
                .load(file.icon())
                .apply(new RequestOptions().fitCenter())
                .into((ImageView) holder.getHolder().getView(R.id.image_view));
        holder.getHolder().setText(R.id.txt_name, file.getName());
        // The background is set in both branches on every bind, because a recycled holder may
        // still carry the selected background from another row.
        if (holder.getAdapterPosition() == selected) {
            holder.itemView.requestFocus();
            holder.itemView.setBackgroundResource(R.drawable.bg_list_item_selected);

            Glide.with(mContext)
                    .load(file.icon())
                    .apply(new RequestOptions().fitCenter())
                    .into((ImageView) holder.getHolder().getView(R.id.image_view));
        } else {
            holder.itemView.setBackgroundResource(R.drawable.bg_list_item_normal);
        }
    }

    @Override
    public int getItemLayoutId(int viewType) {
        return R.layout.layout_item_files;
    }

    public void select(int position) {
        selected = position;
        // A full refresh rebinds every row, which clears the old highlight and draws the new one.
        this.notifyDataSetChanged();
    }
}
