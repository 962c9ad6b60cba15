/*
 * Shows a full-height popup list of music tracks in one column, with a track-count header, and
 * reports taps back through a listener. The constructor stores its arguments and builds the view
 * and adapter chain in initView: presenter, then ArrayObjectAdapter, then ItemBridgeAdapter, then
 * VerticalGridView. It then configures the popup in initWindow, which needs the inflated view. A
 * selection listener keeps curPosition at the focused row, and clicks report that index. Both
 * setCurPosition and showAtLocation rebind every row and scroll to curPosition.
 */
package com.lenovo.tv.widget.popwindow;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.ItemBridgeAdapter;
import androidx.leanback.widget.OnChildViewHolderSelectedListener;
import androidx.leanback.widget.VerticalGridView;
import androidx.recyclerview.widget.RecyclerView;

import com.lenovo.tv.R;
import com.lenovo.tv.constant.MediaType;
import com.lenovo.tv.model.LoginSession;
import com.lenovo.tv.model.deviceapi.bean.music.IMusic;
import com.lenovo.tv.utils.Utils;
import com.lenovo.tv.v3.presenter.MusicPresenter;

import java.util.ArrayList;

import me.jessyan.autosize.internal.CancelAdapt;

public class MusicListWindow extends PopupWindow implements CancelAdapt {
    private final Context context;
    private int width;
    /**
     * Index of the focused row. The caller sets it, the selection listener updates it, and clicks
     * pass it to the listener.
     */
    private int curPosition;
    private TextView tvCount;
    private VerticalGridView verticalGridView;
    private ArrayObjectAdapter objectAdapter;
    public ItemBridgeAdapter itemBridgeAdapter;
    private OnClickItemListener onClickItemListener;
    private final LoginSession loginSession;
    private View view;

    private final ArrayList<IMusic> iMusics;

    /**
     * Fields are assigned before initView, because initView reads iMusics for the count and the
     * rows, and loginSession for the presenter.
     */
    public MusicListWindow(Context context, LoginSession loginSession, int width, int curPosition, ArrayList<IMusic> iMusics) {
        this.context = context;
        this.loginSession = loginSession;
        this.width = width;
        this.curPosition = curPosition;
        this.iMusics = iMusics;
        initView();
        initWindow();
    }

    @SuppressLint("DefaultLocale")
    private void initView() {
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        view = layoutInflater.inflate(R.layout.music_list_view, null);
        // Measures with unspecified size (0), so the content has measured dimensions before the
        // popup is shown.
        view.measure(0, 0);
        tvCount = view.findViewById(R.id.tv_count);

        // The format string receives the list size, so twelve tracks pass 12 and an empty list
        // shows 0.
        tvCount.setText(String.format(context.getString(R.string.music_count_list), iMusics.size()));
        verticalGridView = view.findViewById(R.id.vertical_grid_view);
        MusicPresenter musicPresenter = new MusicPresenter(context, loginSession, MediaType.MUSIC_LIST_POP);
        objectAdapter = new ArrayObjectAdapter(musicPresenter);
        itemBridgeAdapter = new ItemBridgeAdapter(objectAdapter);
        itemBridgeAdapter.setAdapterListener(new ItemBridgeAdapter.AdapterListener() {
            @Override
            public void onCreate(ItemBridgeAdapter.ViewHolder viewHolder) {
                super.onCreate(viewHolder);
                // The click handler is attached once, when the holder is created, and is kept when
                // the row is rebound to another track.
                viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (onClickItemListener != null) {
                            // Reports curPosition, the last row the grid selected, rather than
                            // reading the clicked holder's own position.
                            onClickItemListener.onClick(curPosition);
                        }
                    }
                });
            }
        });
        verticalGridView.setNumColumns(1);
        verticalGridView.setVerticalSpacing(Utils.dip2Px(12.0F));
        verticalGridView.setAdapter(itemBridgeAdapter);
        verticalGridView.setOnChildViewHolderSelectedListener(new OnChildViewHolderSelectedListener() {
            @Override
            public void onChildViewHolderSelected(@NonNull RecyclerView parent, @Nullable RecyclerView.ViewHolder child, int position, int subposition) {
                // Ignores positions outside the adapter, such as -1 when nothing is selected, so
                // curPosition stays a valid index.
                if (position >= 0 && position < objectAdapter.size()) {
                    MusicListWindow.this.curPosition = position;

                }
            }
        });
        // Adding every track at index 0 keeps the order of iMusics, and it happens after the grid
        // listeners are in place.
        objectAdapter.addAll(0, iMusics);

    }

    private void initWindow() {
        setContentView(view);
        setWidth(width);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        // Focusable lets the grid take remote-key focus, and outside touches dismiss the popup.
        setFocusable(true);
        setOutsideTouchable(true);
    }


    public void setCurPosition(int curPosition) {
        this.curPosition = curPosition;
        // Rebinds every row so the presenter redraws them, then scrolls the new index into view.
        objectAdapter.notifyItemRangeChanged(0, objectAdapter.size());
        verticalGridView.scrollToPosition(curPosition);

    }

    public void setOnClickItemListener(OnClickItemListener onClickItemListener) {
        this.onClickItemListener = onClickItemListener;
    }

    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        // Refreshes the rows and scrolls to curPosition before showing, so a reopened popup starts
        // at the stored row.
        objectAdapter.notifyItemRangeChanged(0, objectAdapter.size());
        verticalGridView.scrollToPosition(curPosition);
        super.showAtLocation(parent, gravity, x, y);
    }

    public interface OnClickItemListener {
        void onClick(int position);

    }

}
