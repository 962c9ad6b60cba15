/*
 * Shows a fixed list of Video items, passed in through the arguments bundle, as a two-column grid
 * inside NewVideoInfoPlayerActivity. The list is read in onCreate and loaded into the adapter when
 * the view is built; nothing is fetched here. The selection listener tracks curPosition, a click
 * hands the selected Video to the host's onClickSeries, and the host calls updateItem to rebind
 * the cells and scroll to a given video.
 */
package com.lenovo.tv.v3.ui.video.series;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.ItemBridgeAdapter;
import androidx.leanback.widget.OnChildViewHolderSelectedListener;
import androidx.leanback.widget.VerticalGridView;
import androidx.recyclerview.widget.RecyclerView;

import com.lenovo.tv.R;
import com.lenovo.tv.model.deviceapi.bean.video.Video;
import com.lenovo.tv.ui.base.BaseEasyFragment;
import com.lenovo.tv.utils.EmptyUtils;
import com.lenovo.tv.utils.Utils;
import com.lenovo.tv.v3.presenter.VideoHPresenter;
import com.lenovo.tv.v3.ui.video.NewVideoInfoPlayerActivity;

import java.util.ArrayList;

/**
 * 系列剧集
 */
public class SeriesGroupFragment extends BaseEasyFragment {

    private static final String TAG = "SeriesGroupFragment";
    /**
     * Host activity, obtained by cast in onCreate, so this fragment must be attached to a
     * NewVideoInfoPlayerActivity.
     */
    private NewVideoInfoPlayerActivity newVideoInfoPlayerActivity;
    /**
     * Videos taken from the arguments; stays null when no arguments were set, and the grid is then
     * left empty.
     */
    private ArrayList<Video> videos;

    private void initView(View view) {
        objectAdapter = new ArrayObjectAdapter(new VideoHPresenter(newVideoInfoPlayerActivity, mLoginSession));
        itemBridgeAdapter = new ItemBridgeAdapter(objectAdapter);
        itemBridgeAdapter.setAdapterListener(new ItemBridgeAdapter.AdapterListener() {
            @Override
            public void onCreate(ItemBridgeAdapter.ViewHolder viewHolder) {
                super.onCreate(viewHolder);
                viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // The cast holds because the adapter is filled only from the videos list;
                        // the item passed is the one last recorded by the selection listener, not
                        // necessarily the clicked holder.
                        newVideoInfoPlayerActivity.onClickSeries((Video) objectAdapter.get(curPosition));

                    }
                });
            }
        });

        verticalGridView = view.findViewById(R.id.grid_view_video);
        verticalGridView.setNumColumns(2);
        verticalGridView.setHorizontalSpacing(Utils.dip2Px(12));
        verticalGridView.setVerticalSpacing(Utils.dip2Px(28));
        verticalGridView.setAdapter(itemBridgeAdapter);

        verticalGridView.setOnChildViewHolderSelectedListener(new OnChildViewHolderSelectedListener() {
            @Override
            public void onChildViewHolderSelected(RecyclerView parent, RecyclerView.ViewHolder child, int position, int subposition) {
                if (position >= 0 && position < objectAdapter.size()) {
                    curPosition = position;
                }
            }
        });

        emptyView = (RelativeLayout) view.findViewById(R.id.layout_empty);
        if (!EmptyUtils.isEmpty(videos)) {
            // Items are added each time the view is created, but into the new adapter built above,
            // so a recreated view does not duplicate them.
            objectAdapter.addAll(0, videos);
        }
    }


    public static SeriesGroupFragment newInstance(ArrayList<Video> videos) {
        SeriesGroupFragment fragment = new SeriesGroupFragment();
        Bundle args = new Bundle();
        // Stored as a parcelable list so onCreate can read it back, including when the fragment is
        // recreated from its arguments.
        args.putParcelableArrayList("videos", videos);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        newVideoInfoPlayerActivity = (NewVideoInfoPlayerActivity) getActivity();
        Bundle arguments = getArguments();
        if (arguments != null) {
            videos = arguments.getParcelableArrayList("videos");
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_video_series_group, container, false);
        initView(view);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Unlike the series grid, the first argument here is true; the second reports whether the
        // list has items.
        newVideoInfoPlayerActivity.getLayoutManager().setFocusOutSideAllowed(true, objectAdapter.size() != 0);
    }


    public void updateItem(Video video) {
        // Every cell is rebound so each presenter binds its item again; indexOf relies on Video
        // equality and returns -1 when the video is not in the list, in which case no scroll
        // happens.
        objectAdapter.notifyItemRangeChanged(0, objectAdapter.size());
        int position = objectAdapter.indexOf(video);
        if (position > -1) {
            verticalGridView.scrollToPosition(position);
        }
    }
}
