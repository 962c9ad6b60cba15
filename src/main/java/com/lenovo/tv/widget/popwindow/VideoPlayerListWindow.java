/*
 * Shows a full-screen popup with a one-column list of videos and tracks the selected row in
 * curPosition. VideoHPresenter binds the rows in player-list mode. Each selection change updates
 * curPosition, and a click on any row reports curPosition to OnClickItemListener. showAtLocation
 * rebuilds the rows from the held list every time it is called, sets the title count and restores
 * the selection before showing, so calling setCurPosition before showing picks the row the list
 * opens on.
 */
package com.lenovo.tv.widget.popwindow;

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
import com.lenovo.tv.model.deviceapi.bean.video.IVideo;
import com.lenovo.tv.utils.Utils;
import com.lenovo.tv.v3.presenter.VideoHPresenter;

import java.util.ArrayList;

import me.jessyan.autosize.internal.CancelAdapt;

/**
 * The play list of the video players (MENU): one row per video, the playing one marked by its own
 * select flag. A click reports the selected row.
 */
public class VideoPlayerListWindow<T extends IVideo> extends PopupWindow implements CancelAdapt {
    private final Context context;
    private final LoginSession loginSession;
    private final ArrayList<T> videos;
    /**
     * Index of the selected row. It is set by the constructor, by setCurPosition and by the grid's
     * selection listener, and read by the click handler and by showAtLocation.
     */
    private int curPosition;
    private View view;
    private TextView tvTitle;
    private VerticalGridView verticalGridView;
    private ArrayObjectAdapter objectAdapter;
    private OnClickItemListener onClickItemListener;

    /**
     * The list is held, not copied, so rows follow later changes of the caller's list once the
     * window is shown again.
     */
    public VideoPlayerListWindow(Context context, LoginSession loginSession, int curPosition, ArrayList<T> videos) {
        this.context = context;
        this.loginSession = loginSession;
        this.curPosition = curPosition;
        this.videos = videos;
        initView();
        initWindow();
    }

    private void initView() {
        view = LayoutInflater.from(context).inflate(R.layout.video_player_list_view, null);
        // Both measure specs are 0, which is MeasureSpec.UNSPECIFIED, so the view is measured at
        // its natural size before it is attached.
        view.measure(0, 0);
        tvTitle = view.findViewById(R.id.tv_title);
        verticalGridView = view.findViewById(R.id.vertical_grid_view);
        VideoHPresenter presenter = new VideoHPresenter(context, loginSession);
        // PLAYER_LIST tells the shared presenter to bind rows in the play-list form.
        presenter.setMediaType(MediaType.PLAYER_LIST);
        objectAdapter = new ArrayObjectAdapter(presenter);
        ItemBridgeAdapter itemBridgeAdapter = new ItemBridgeAdapter(objectAdapter);
        itemBridgeAdapter.setAdapterListener(new ItemBridgeAdapter.AdapterListener() {
            @Override
            public void onCreate(ItemBridgeAdapter.ViewHolder viewHolder) {
                super.onCreate(viewHolder);
                // Reports curPosition, the row the grid last selected, not the adapter position of
                // this holder.
                viewHolder.itemView.setOnClickListener(v -> {
                    if (onClickItemListener != null) {
                        onClickItemListener.onClick(curPosition);
                    }
                });
            }
        });
        verticalGridView.setNumColumns(1);
        verticalGridView.setVerticalSpacing(Utils.dip2Px(context, 12.0F));
        verticalGridView.setAdapter(itemBridgeAdapter);
        verticalGridView.setOnChildViewHolderSelectedListener(new OnChildViewHolderSelectedListener() {
            @Override
            public void onChildViewHolderSelected(@NonNull RecyclerView parent, @Nullable RecyclerView.ViewHolder child, int position, int subposition) {
                // Positions outside the current rows, such as a negative one, are ignored, so
                // curPosition keeps its last valid value.
                if (position >= 0 && position < objectAdapter.size()) {
                    curPosition = position;
                }
            }
        });
    }

    private void initWindow() {
        setContentView(view);
        // Full width and height; the list layout itself decides where the visible panel sits.
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        // Focusable, so the popup receives the D-pad keys while it is shown.
        setFocusable(true);
        // Outside touches are delivered to the popup, which for a focusable PopupWindow lets such
        // a touch dismiss it.
        setOutsideTouchable(true);
    }

    public void setCurPosition(int curPosition) {
        this.curPosition = curPosition;
    }

    public void setOnClickItemListener(OnClickItemListener onClickItemListener) {
        this.onClickItemListener = onClickItemListener;
    }

    /**
     * Reloads the rows from the list and opens on curPosition.
     */
    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        // Taken first: clearing the rows may move the selection and with it curPosition.
        int position = curPosition;
        // Clear, then addAll(0, videos), loads the list's current contents, so every show reflects
        // the list as it is at that moment.
        objectAdapter.clear();
        objectAdapter.addAll(0, videos);
        // The row count fills the template's format argument; an empty list gives a count of 0 and
        // no rows.
        tvTitle.setText(String.format(context.getString(R.string.music_count_list), videos.size()));
        // Selection is set before the window is shown, so the grid opens on that row.
        verticalGridView.setSelectedPosition(position);
        super.showAtLocation(parent, gravity, x, y);
    }

    public interface OnClickItemListener {
        void onClick(int position);
    }
}
