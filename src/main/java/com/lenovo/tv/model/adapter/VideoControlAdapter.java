/*
 * Builds each settings row in code with no layout file: a horizontal LinearLayout whose children
 * are rebuilt from the row's VideoControl on every bind. The listeners are read when an entry
 * fires, so one set after binding is still called. The focus position is read only at bind time,
 * so a change takes effect on the next bind.
 */
package com.lenovo.tv.model.adapter;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.lenovo.tv.R;
import com.lenovo.tv.model.LoginSession;
import com.lenovo.tv.model.deviceapi.bean.Control;
import com.lenovo.tv.model.deviceapi.bean.VideoControl;
import com.lenovo.tv.utils.Utils;

import java.util.ArrayList;

/**
 * Rows of the player settings (NewVideoPlayerActivity): the title, then one focusable entry per
 * option, the current option drawn in the main colour. In the row marked select the entry at
 * position takes the focus when bound. Focusing an entry reports onSelect, clicking it onClick,
 * both with the row's title id and the entry's index.
 */
public class VideoControlAdapter extends RecyclerView.Adapter<VideoControlAdapter.ViewHolder> {
    private final Context mContext;
    private final ArrayList<VideoControl> mVideoControls;
    /**
     * Index of the entry that takes focus in the row marked select; the default 0 focuses the
     * first entry, and an index past the last entry focuses none.
     */
    private int position;
    private OnItemListener onItemListener;
    private OnItemSelectListener onItemSelectListener;

    /**
     * loginSession is not kept. The list is held by reference, so changes to it need a notify call
     * on this adapter before the rows show them.
     */
    public VideoControlAdapter(Context context, LoginSession loginSession, ArrayList<VideoControl> videoControls) {
        this.mContext = context;
        this.mVideoControls = videoControls;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setOnItemListener(OnItemListener onItemListener) {
        this.onItemListener = onItemListener;
    }

    public void setOnItemSelectListener(OnItemSelectListener onItemSelectListener) {
        this.onItemSelectListener = onItemSelectListener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LinearLayout layout = new LinearLayout(mContext);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setGravity(Gravity.CENTER_VERTICAL);
        // RecyclerView.LayoutParams make the row as wide as the list and as tall as its tallest
        // entry.
        layout.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return new ViewHolder(layout);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int rowPosition) {
        VideoControl videoControl = mVideoControls.get(rowPosition);
        LinearLayout layout = (LinearLayout) holder.itemView;
        // Holders are recycled, so entries left from an earlier row must be removed before this
        // row's entries are added.
        layout.removeAllViews();
        // 10 dp, converted to pixels for this screen, used as padding on all four sides of every
        // text.
        int padding = Utils.dip2Px(mContext, 10);
        TextView tvTitle = newText(mContext.getString(videoControl.getTitle()), padding);
        tvTitle.setTextColor(ContextCompat.getColor(mContext, R.color.white60));
        layout.addView(tvTitle);
        ArrayList<Control> controls = videoControl.getArrayList();
        for (int i = 0; i < controls.size(); i++) {
            // i changes on each pass, so the lambdas capture this fixed copy of it.
            final int index = i;
            Control control = controls.get(i);
            TextView tvItem = newText(control.getName(), padding);
            // Only the option marked selected is drawn in the main colour; every other entry is
            // white.
            tvItem.setTextColor(ContextCompat.getColor(mContext, control.isSelected() ? R.color.main_color : R.color.white));
            tvItem.setBackgroundResource(R.drawable.selector_bg_button);
            tvItem.setFocusable(true);
            // Reports only on gaining focus, not on losing it, so moving between entries fires
            // once per entry reached.
            tvItem.setOnFocusChangeListener((v, hasFocus) -> {
                if (hasFocus && onItemSelectListener != null) {
                    onItemSelectListener.onSelect(videoControl.getTitle(), index);
                }
            });
            tvItem.setOnClickListener(v -> {
                if (onItemListener != null) {
                    onItemListener.onClick(videoControl.getTitle(), index);
                }
            });
            layout.addView(tvItem);
            // Only the row marked select moves focus; in other rows position is ignored.
            if (videoControl.isSelect() && i == position) {
                // post runs the request once the row has been added and attached, where the entry
                // can take focus.
                tvItem.post(tvItem::requestFocus);
            }
        }
    }

    private TextView newText(String text, int padding) {
        TextView textView = new TextView(mContext);
        textView.setText(text);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        textView.setPadding(padding, padding, padding, padding);
        return textView;
    }

    @Override
    public long getItemId(int rowPosition) {
        // The title string resource id serves as the row id, so two rows with one title share an
        // id; it only matters if stable ids are turned on.
        return mVideoControls.get(rowPosition).getTitle();
    }

    @Override
    public int getItemCount() {
        return mVideoControls.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        ViewHolder(@NonNull View itemView) {
            super(itemView);
        }
    }

    public interface OnItemListener {
        /**
         * titleId is the row's title string resource id, and position is the entry's index within
         * that row.
         */
        void onClick(int titleId, int position);
    }

    public interface OnItemSelectListener {
        void onSelect(int titleId, int position);
    }
}
