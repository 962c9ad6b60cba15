/*
 * Builds a vertical list of video rows from three device requests run in a chain: history, then
 * starred, then recent. Each success appends a row through initData and starts the next request,
 * and the last success calls checkIsEmpty. A failure at any step shows a toast, calls checkIsEmpty
 * and ends the chain. onResume restarts the chain, and the history step clears the shared
 * objectAdapter so the rows are rebuilt. A placeholder item with sid -1, -2 or -3 may end each
 * row, and a click on it opens the history, starred or full list instead of a player. While the
 * activity reports a pending token refresh, each step is re-posted on mRetryHandler, whose
 * callbacks onDestroyView removes.
 */
package com.lenovo.tv.v3.ui.video.discover;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.HeaderItem;
import androidx.leanback.widget.ItemBridgeAdapter;
import androidx.leanback.widget.ListRow;
import androidx.leanback.widget.OnChildViewHolderSelectedListener;
import androidx.leanback.widget.OnItemViewClickedListener;
import androidx.leanback.widget.OnItemViewSelectedListener;
import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.Row;
import androidx.leanback.widget.RowPresenter;
import androidx.recyclerview.widget.RecyclerView;

import com.lenovo.tv.R;
import com.lenovo.tv.constant.HttpErrorNo;
import com.lenovo.tv.constant.MediaType;
import com.lenovo.tv.model.LoginManage;
import com.lenovo.tv.model.deviceapi.api.media.video.SmartVideoAPI;
import com.lenovo.tv.model.deviceapi.bean.video.SmartVideo;
import com.lenovo.tv.ui.base.BaseEasyFragment;
import com.lenovo.tv.utils.EmptyUtils;
import com.lenovo.tv.utils.FileUtils;
import com.lenovo.tv.utils.ToastHelper;
import com.lenovo.tv.utils.Utils;
import com.lenovo.tv.v3.presenter.NormalPSelect;
import com.lenovo.tv.v3.presenter.VideoPresenter;
import com.lenovo.tv.v3.ui.video.VideoHistoryActivity;
import com.lenovo.tv.v3.ui.video.VideoMainActivity;
import com.lenovo.tv.v3.ui.video.VideosActivity;

import java.util.List;

import me.jessyan.autosize.internal.CustomAdapt;

public class DiscoverFragment extends BaseEasyFragment implements CustomAdapt {

    private static final String TAG = "DiscoverFragment";

    /**
     * Adapter of the row that is currently being filled in the "all" section. getSmartVideos
     * resets it to null on each success, so initData starts a new headed row.
     */
    private ArrayObjectAdapter allAdapter;
    /**
     * Largest number of items initData puts in one row of the split "all" section.
     */
    private final int num = 5;
    private VideoMainActivity mVideoMainActivity;
    /**
     * Runs delayed retries on the main thread, so the callbacks can touch views and adapters
     * directly.
     */
    private final Handler mRetryHandler = new Handler(Looper.getMainLooper());

    public DiscoverFragment() {
    }

    /**
     * Runs at the end of the chain or on any failure. It picks the empty view or the grid from the
     * row count, tells the activity's layout manager whether rows exist, and dismisses the loading
     * shown in the history step's onStart.
     */
    private void checkIsEmpty() {
        boolean isEmpty = objectAdapter.size() == 0;
        emptyView.setVisibility(isEmpty ? View.VISIBLE : View.GONE);
        verticalGridView.setVisibility((isEmpty ? View.GONE : View.VISIBLE));
        mVideoMainActivity.getLayoutManager().setFocusOutSideAllowed(false, !isEmpty);
        mVideoMainActivity.dismissLoading();
    }

    private void getSmartHistoryVideo(final int page) {
        // While a token refresh is pending, the request is reposted every 2000 ms on the main
        // thread, with no limit on attempts, until the view is destroyed.
        if (mVideoMainActivity.isNeedRefreshToken()) {
            mRetryHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    getSmartHistoryVideo(page);
                }
            }, 2000);
        } else {
            // The session is read again on each attempt, and the field keeps the latest one for
            // the presenters and click handling.
            mLoginSession = LoginManage.getInstance().getLoginSession();
            SmartVideoAPI api = new SmartVideoAPI(mLoginSession);
            api.setOnGetSmartVideosListener(new SmartVideoAPI.OnGetSmartVideosListener() {
                @Override
                public void onFailure(String requestTag, int errorNo, String strMsg) {
                    ToastHelper.showToast(HttpErrorNo.getDeviceMsg(errorNo, strMsg));
                    checkIsEmpty();
                }

                @Override
                public void onStart(String requestTag) {
                    mVideoMainActivity.showLoading(R.string.loading, false);
                }

                @Override
                public void onSuccess(String requestTag, boolean bMediaNumDetection,
                                      int count, List<SmartVideo> smartVideos) {
                    // Clearing here, at the head of the chain, makes every onResume rebuild the
                    // rows instead of appending duplicates. On failure the old rows stay.
                    objectAdapter.clear();
                    if (!EmptyUtils.isEmpty(smartVideos)) {
                        // The placeholder is added only to a non-empty list. The click handler
                        // reads its sid of -1 and opens the history screen.
                        if (bMediaNumDetection) {
                            SmartVideo smartVideo = new SmartVideo();
                            smartVideo.setSid(-1);
                            smartVideos.add(smartVideo);
                        }
                        initData(smartVideos, mVideoMainActivity.getString(R.string.video_history), 0);
                    }
                    // The starred request starts even when the history list came back empty.
                    getSmartStarVideo(0);
                }
            });
            // Page size 12.
            api.getSmartVideoHistorys(page, 12);
        }
    }

    /**
     * Same retry and session handling as the history step. It shows no loading and does not clear
     * rows, and it appends a row with header id 1 whose placeholder has sid -2.
     */
    private void getSmartStarVideo(final int page) {
        if (mVideoMainActivity.isNeedRefreshToken()) {
            mRetryHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    getSmartStarVideo(page);
                }
            }, 2000);
        } else {
            mLoginSession = LoginManage.getInstance().getLoginSession();
            SmartVideoAPI api = new SmartVideoAPI(mLoginSession);
            api.setOnGetSmartVideosListener(new SmartVideoAPI.OnGetSmartVideosListener() {
                @Override
                public void onFailure(String requestTag, int errorNo, String strMsg) {
                    ToastHelper.showToast(HttpErrorNo.getDeviceMsg(errorNo, strMsg));
                    checkIsEmpty();
                }

                @Override
                public void onStart(String requestTag) {

                }

                @Override
                public void onSuccess(String requestTag, boolean bMediaNumDetection,
                                      int count, List<SmartVideo> smartVideos) {
                    if (!EmptyUtils.isEmpty(smartVideos)) {
                        if (bMediaNumDetection) {
                            SmartVideo smartVideo = new SmartVideo();
                            smartVideo.setSid(-2);
                            smartVideos.add(smartVideo);
                        }
                        initData(smartVideos, mVideoMainActivity.getString(R.string.video_star), 1);
                    }
                    // Recent videos are always loaded from page 0 after the starred step succeeds.
                    getSmartVideos(0);
                }
            });
            api.getSmartVideoStar(page, 12);
        }
    }

    private void getSmartVideos(final int page) {
        if (mVideoMainActivity.isNeedRefreshToken()) {
            mRetryHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    getSmartVideos(page);
                }
            }, 2000);
        } else {
            mLoginSession = LoginManage.getInstance().getLoginSession();
            SmartVideoAPI api = new SmartVideoAPI(mLoginSession);
            api.setOnGetSmartVideosListener(new SmartVideoAPI.OnGetSmartVideosListener() {
                @Override
                public void onFailure(String requestTag, int errorNo, String strMsg) {
                    ToastHelper.showToast(HttpErrorNo.getDeviceMsg(errorNo, strMsg));
                    checkIsEmpty();
                }

                @Override
                public void onStart(String requestTag) {

                }

                @Override
                public void onSuccess(String requestTag, boolean bMediaNumDetection,
                                      int count, List<SmartVideo> smartVideos) {
                    // Without this reset, initData would keep appending to the "all" row adapter
                    // from an earlier pass.
                    allAdapter=null;
                    if (!EmptyUtils.isEmpty(smartVideos)) {
                        if (bMediaNumDetection) {
                            SmartVideo smartVideo = new SmartVideo();
                            smartVideo.setSid(-3);
                            smartVideos.add(smartVideo);
                        }
                        initData(smartVideos, mVideoMainActivity.getString(R.string.video_all), 2);
                    }
                    // End of the chain: the empty state and loading are settled only here or in a
                    // failure callback.
                    checkIsEmpty();
                }
            });
            // If history and starred both added no row, 14 items are asked for instead of 12.
            // Otherwise 12.
            api.getSmartVideoRecents(page, objectAdapter.size() == 0 ? 14 : 12);
        }
    }

    private void gotoVideos(MediaType mediaType) {
        Intent intent = new Intent(mVideoMainActivity, VideosActivity.class);
        intent.putExtra("media_type", mediaType);
        startActivity(intent);
    }

    /**
     * For header id 2 with no earlier rows, the videos are split into rows of num items, and only
     * the first row has a header. Example: 12 videos give rows of 5, 5 and 2. In every other case,
     * all the videos, including any placeholder, go into one headed row. So 13 items after a
     * history row stay on a single row.
     */
    private void initData(List<SmartVideo> smartVideos, String name, int headerIds) {
        // The split applies only when "all" is the first and only section.
        if (headerIds == 2 && objectAdapter.size() == 0) {//全部视频
            for (SmartVideo smartVideo : smartVideos) {
                // rows of at most num items; a new ListRow starts once the current one is full
                if (allAdapter==null) {
                    allAdapter = new ArrayObjectAdapter(new VideoPresenter(mVideoMainActivity, mLoginSession));
                    HeaderItem headerItem = new HeaderItem(headerIds, name);
                    ListRow listRow = new ListRow(headerIds, headerItem, allAdapter);
                    objectAdapter.add(listRow);
                } else {
                    if (allAdapter.size() == num) {
                        allAdapter = new ArrayObjectAdapter(new VideoPresenter(mVideoMainActivity, mLoginSession));
                        // Continuation rows have no header, so the section shows one title above
                        // several rows.
                        ListRow listRow = new ListRow(null, allAdapter);
                        objectAdapter.add(listRow);
                    }
                }
                allAdapter.add(smartVideo);
            }
        } else {
            ArrayObjectAdapter adapter = new ArrayObjectAdapter(new VideoPresenter(mVideoMainActivity, mLoginSession));
            // All items go in at position 0 of the new empty adapter, keeping the server order.
            adapter.addAll(0, smartVideos);
            HeaderItem headerItem = new HeaderItem(headerIds, name);
            ListRow listRow = new ListRow(headerIds, headerItem, adapter);
            objectAdapter.add(listRow);
        }
    }

    /**
     * Chain of adapters: objectAdapter holds ListRows, ItemBridgeAdapter turns them into views
     * through NormalPSelect, and verticalGridView shows them. Click handlers are attached when
     * each row view holder is created, not when it is bound.
     */
    @SuppressLint("RestrictedApi")
    private void initView(View view) {
        objectAdapter = new ArrayObjectAdapter();
        itemBridgeAdapter = new ItemBridgeAdapter(objectAdapter, new NormalPSelect());
        itemBridgeAdapter.setAdapterListener(new ItemBridgeAdapter.AdapterListener() {
            @Override
            public void onCreate(ItemBridgeAdapter.ViewHolder vh) {
                setItemOnClickAndSelected(vh);
            }
        });
        verticalGridView = view.findViewById(R.id.grid_view_video);
        // 设置上下间距
        verticalGridView.setVerticalSpacing(Utils.dip2Px(28.0F));
        // The listener keeps the last selected row holder so that it can be marked unselected
        // before the new one is marked selected. Holders whose presenter is not a RowPresenter are
        // ignored.
        verticalGridView.setOnChildViewHolderSelectedListener(new OnChildViewHolderSelectedListener() {
            private ItemBridgeAdapter.ViewHolder selectedViewHolder;

            @Override
            public void onChildViewHolderSelected(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, int relativePositionofMainAxis, int relativePositionofSecondAxis) {
                ItemBridgeAdapter.ViewHolder ivh = (ItemBridgeAdapter.ViewHolder) viewHolder;
                if (ivh == null) {
                    return;
                }
                if (ivh.getPresenter() instanceof RowPresenter) {
                    if (selectedViewHolder != null) {
                        setRowViewSelected(selectedViewHolder, false);
                    }
                    selectedViewHolder = ivh;
                    setRowViewSelected(ivh, true);
                }
            }
        });
        verticalGridView.setAdapter(itemBridgeAdapter);
        emptyView = view.findViewById(R.id.layout_empty);
    }

    /**
     * The arguments bundle is empty, and nothing in this fragment reads it.
     */
    public static DiscoverFragment newInstance() {
        DiscoverFragment fragment = new DiscoverFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Clicks are routed by sid: -1 opens the history activity, -2 the starred list, -3 the full
     * list, and any other sid opens the player for that video. Only SmartVideo items react. The
     * selected listener does nothing.
     */
    private void setItemOnClickAndSelected(ItemBridgeAdapter.ViewHolder vh) {
        if (vh.getPresenter() instanceof RowPresenter) {
            RowPresenter rowPresenter = (RowPresenter) vh.getPresenter();
            RowPresenter.ViewHolder rowVH = rowPresenter.getRowViewHolder(vh.getViewHolder());
            if (rowVH != null) {
                rowVH.setOnItemViewClickedListener(new OnItemViewClickedListener() {
                    @Override
                    public void onItemClicked(Presenter.ViewHolder viewHolder, Object item, RowPresenter.ViewHolder rowViewHolder, Row row) {
                        if (item instanceof SmartVideo) {
                            SmartVideo smartVideo = (SmartVideo) item;
                            switch (smartVideo.getSid()) {
                                case -2:
                                    gotoVideos(MediaType.STAR_ALL);
                                    break;
                                case -1:
                                    Intent intent = new Intent(mVideoMainActivity, VideoHistoryActivity.class);
                                    startActivity(intent);
                                    break;
                                case -3:
                                    gotoVideos(MediaType.ALL);
                                    break;
                                default:
                                    FileUtils.gotoVideoInfoPlayer(mLoginSession, mVideoMainActivity, smartVideo);
                            }
                        }
                    }
                });
                rowVH.setOnItemViewSelectedListener(new OnItemViewSelectedListener() {
                    @Override
                    public void onItemSelected(Presenter.ViewHolder viewHolder, Object item, RowPresenter.ViewHolder rowViewHolder, Row row) {
                    }
                });
            }
        }
    }

    /**
     * The cast assumes a RowPresenter. Both callers check for this before calling.
     */
    private void setRowViewSelected(final ItemBridgeAdapter.ViewHolder vh, boolean selected) {
        RowPresenter rowPresenter = (RowPresenter) vh.getPresenter();
        RowPresenter.ViewHolder rowVh = rowPresenter.getRowViewHolder(vh.getViewHolder());
        rowPresenter.setRowViewSelected(rowVh, selected);
    }


    /**
     * With the AutoSize library, this fragment's layout is scaled by screen width against a 960 dp
     * design width.
     */
    @Override
    public boolean isBaseOnWidth() {
        return true;
    }

    @Override
    public float getSizeInDp() {
        return 960;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cast needs a VideoMainActivity host. The requests, dialogs and focus control all go
        // through this reference.
        mVideoMainActivity = (VideoMainActivity) getActivity();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View fragmentView = inflater.inflate(R.layout.fragment_video, container, false);
        initView(fragmentView);
        return fragmentView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Every resume reloads from page 0 of history, which rebuilds all rows.
        getSmartHistoryVideo(0);
        // This uses the row count from before the reload finishes. checkIsEmpty sets the value
        // again once the chain ends.
        mVideoMainActivity.getLayoutManager().setFocusOutSideAllowed(false, objectAdapter.size() != 0);
    }

    @Override
    public void onDestroyView() {
        // Drops any pending retry so that no request runs against a destroyed view.
        mRetryHandler.removeCallbacksAndMessages(null);
        super.onDestroyView();
    }
}
