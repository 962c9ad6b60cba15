/*
 * Lists plain strings and marks one of them, the string held in viewTag, as the current choice.
 * Each bound view is tagged with its own string, and the focus listener and updateLastView compare
 * that tag against viewTag. A focused item uses focus_color_text, the chosen item main_color and
 * the rest white. lastView remembers the view last drawn as chosen, so that after setViewTag picks
 * another string, updateLastView can turn the old one back to white.
 */
package com.lenovo.tv.v3.presenter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.leanback.widget.Presenter;

import com.lenovo.tv.R;

public class StrItemPresenter extends Presenter {

    private final Context context;
    private Object viewTag;

    /**
     * 记录上一个高亮的item
     */
    private View lastView;

    /**
     * With this constructor viewTag stays null, and because equals(null) is false, no item is
     * drawn as chosen.
     */
    public StrItemPresenter(Context context) {
        this.context = context;
    }

    public StrItemPresenter(Context context, String viewTag) {
        this.context = context;
        this.viewTag = viewTag;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.item_str,viewGroup,false);
        itemView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                TextView tvName = view.findViewById(R.id.tv_name);
                if (b) {
                    tvName.setTextColor(context.getResources().getColor(R.color.focus_color_text));
                } else {
                    // Relies on the tag stored by onBindViewHolder. When the chosen item loses
                    // focus it goes back to main_color and becomes lastView again.
                    if (view.getTag().equals(viewTag)) {
                        tvName.setTextColor(context.getResources().getColor(R.color.main_color));
                        lastView = view;
                    } else {
                        tvName.setTextColor(context.getResources().getColor(R.color.white));
                    }
                }
            }
        });
        return new ViewHolder(itemView);
    }

    public Object getViewTag() {
        return viewTag;
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, Object o) {
        if (o instanceof String) {
            String str = (String) o;
            LinearLayout layout = (LinearLayout)viewHolder.view;
            layout.setTag(str);
            TextView tvName = layout.findViewById(R.id.tv_name);
            tvName.setText(str);
            if (layout.getTag().equals(viewTag)) {
                tvName.setTextColor(context.getResources().getColor(R.color.main_color));
                lastView = layout;
            } else {
                tvName.setTextColor(context.getResources().getColor(R.color.white));
            }

        }
    }

    @Override
    public void onUnbindViewHolder(ViewHolder viewHolder) {

    }

    public void setViewTag(Object viewTag) {
        this.viewTag = viewTag;
    }

    /**
     * Call after setViewTag. For example, with viewTag "A" the view for "A" is lastView; after
     * setViewTag("B") this turns that view white. The "B" view only takes main_color when it is
     * rebound or loses focus.
     */
    public void updateLastView() {
        if (null != lastView) {
            if (!lastView.getTag().equals(viewTag)) {
                TextView tvName = lastView.findViewById(R.id.tv_name);
                tvName.setTextColor(context.getResources().getColor(R.color.white));
            }
        }
    }
}
