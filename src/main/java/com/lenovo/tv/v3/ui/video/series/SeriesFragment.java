/*
 * Lists the smart videos of one series id in a five-column leanback grid, fetched page by page
 * through SmartVideoAPI with the current login session. onResume requests page 0 when the adapter
 * is empty. getSmartVideo waits with delayed retries while the host activity is refreshing its
 * token, and its callbacks store the returned page and hasMore flag, fill the adapter, then run
 * checkIsEmpty. Pressing down on the last row asks for the next page, guarded by isLoadingMore. A
 * selection listener keeps curPosition current, and a click opens that item through FileUtils.
 */
package com.lenovo.tv.v3.ui.video.series;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.BaseGridView;
import androidx.leanback.widget.FocusHighlight;
import androidx.leanback.widget.FocusHighlightHelper;
import androidx.leanback.widget.ItemBridgeAdapter;
import androidx.leanback.widget.OnChildViewHolderSelectedListener;
import androidx.leanback.widget.VerticalGridView;
import androidx.recyclerview.widget.RecyclerView;

import com.lenovo.tv.R;
import com.lenovo.tv.constant.HttpErrorNo;
import com.lenovo.tv.model.LoginManage;
import com.lenovo.tv.model.LoginSession;
import com.lenovo.tv.model.deviceapi.api.media.video.SmartVideoAPI;
import com.lenovo.tv.model.deviceapi.bean.video.SmartVideo;
import com.lenovo.tv.ui.base.BaseEasyFragment;
import com.lenovo.tv.utils.EmptyUtils;
import com.lenovo.tv.utils.FileUtils;
import com.lenovo.tv.utils.ToastHelper;
import com.lenovo.tv.utils.Utils;
import com.lenovo.tv.v3.presenter.VideoPresenter;
import com.lenovo.tv.v3.ui.video.VideoMainActivity;

import java.util.List;

import me.jessyan.autosize.internal.CustomAdapt;

/**
 * 系列剧集
 */
public class SeriesFragment extends BaseEasyFragment implements CustomAdapt {
    private static final String TAG = "SeriesFragment";

    /**
     * Column count of the grid; the key listener also uses it to find where the last row starts.
     */
    private final int num = 5;

    /**
     * Set in onCreate by casting the host activity, so this fragment can only be attached to a
     * VideoMainActivity; it supplies the loading dialog, the token-refresh check and the layout
     * manager.
     */
    private VideoMainActivity mVideoMainActivity;

    private int sid;

    /**
     * Adapter index of the selected cell, written by the selection listener and read on click and
     * when deciding whether to load more.
     */
    private int curPosition;

    /**
     * True from when a next-page request is sent until either callback runs, so repeated down
     * presses on the last row do not send duplicate requests.
     */
    private boolean isLoadingMore;

    /**
     * Main-looper handler used only for the token-wait retries, so each retry runs on the UI
     * thread and all of them can be cancelled together in onDestroyView.
     */
    private final Handler mRetryHandler = new Handler(Looper.getMainLooper());


    /**
     * Runs after every response, success or failure: it swaps grid and empty view, tells the host
     * layout manager whether there are items, and closes the loading dialog opened in onStart.
     */
    private void checkIsEmpty() {
        boolean isEmpty = objectAdapter.size() == 0;
        emptyView.setVisibility(isEmpty ? View.VISIBLE : View.GONE);
        verticalGridView.setVisibility(isEmpty ? View.GONE : View.VISIBLE);
        mVideoMainActivity.getLayoutManager().setFocusOutSideAllowed(false, !isEmpty);
        mVideoMainActivity.dismissLoading();
    }

    private void getSmartVideo(final int page) {
        // While the host reports a token refresh in progress, retry every 2000 ms instead of
        // requesting with a stale session. This repeats with no limit until the check turns false
        // or the view is destroyed.
        if (mVideoMainActivity.isNeedRefreshToken()) {
            mRetryHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    getSmartVideo(page);
                }
            }, 2000);
            return;
        }
        // The session is read again on each request, so one replaced during a token refresh is
        // picked up.
        mLoginSession = LoginManage.getInstance().getLoginSession();
        SmartVideoAPI smartVideoAPI = new SmartVideoAPI(mLoginSession);
        smartVideoAPI.setOnGetSmartVideosListener(
                new SmartVideoAPI.OnGetSmartVideosListener() {
                    @Override
                    public void onFailure(String errorUrl, int errorNo, String strMsg) {
                        isLoadingMore = false;
                        ToastHelper.showToast(HttpErrorNo.getDeviceMsg(errorNo, strMsg));
                        checkIsEmpty();
                    }

                    @Override
                    public void onStart(String startUrl) {
                        mVideoMainActivity.showLoading(R.string.loading, true);
                    }

                    @Override
                    public void onSuccess(String url, boolean hasMore, int page, List<SmartVideo> smartVideoList) {
                        isLoadingMore = false;
                        mPage = page;
                        mHasMore = hasMore;
                        // Page 0 is a full reload and replaces the list; any later page is
                        // appended after the existing items.
                        if (page == 0) {
                            objectAdapter.clear();
                        }

                        if (!EmptyUtils.isEmpty(smartVideoList)) {
                            objectAdapter.addAll(objectAdapter.size(), smartVideoList);
                        }
                        checkIsEmpty();
                    }
                });
        smartVideoAPI.getSmartVideo(page, mPageNum, sid);
    }

    private void initView(View view) {
        objectAdapter = new ArrayObjectAdapter(new VideoPresenter(mVideoMainActivity, mLoginSession));
        itemBridgeAdapter = new ItemBridgeAdapter(objectAdapter);
        itemBridgeAdapter.setAdapterListener(new ItemBridgeAdapter.AdapterListener() {
            @Override
            public void onCreate(ItemBridgeAdapter.ViewHolder viewHolder) {
                super.onCreate(viewHolder);
                viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The click reads curPosition rather than the clicked holder's own
                        // position, so it opens whichever item the selection listener last
                        // recorded; items that are not SmartVideo are ignored.
                        Object object = objectAdapter.get(curPosition);
                        if (object instanceof SmartVideo) {
                            FileUtils.gotoVideoInfoPlayer(mLoginSession, mVideoMainActivity, (SmartVideo) object);
                        }
                    }
                });
            }
        });

        verticalGridView = view.findViewById(R.id.grid_view_video);
        verticalGridView.setColumnWidth(Utils.dip2Px(138));
        verticalGridView.setMinimumHeight(Utils.dip2Px(190));
        verticalGridView.setNumColumns(num);
        verticalGridView.setHorizontalSpacing(Utils.dip2Px(20));
        verticalGridView.setVerticalSpacing(Utils.dip2Px(28));
        verticalGridView.setAdapter(itemBridgeAdapter);

        verticalGridView.setOnChildViewHolderSelectedListener(new OnChildViewHolderSelectedListener() {
            @Override
            public void onChildViewHolderSelected(RecyclerView parent, RecyclerView.ViewHolder child, int position, int subposition) {
                // Positions outside the adapter, such as -1 when nothing is selected, are ignored
                // so curPosition is only updated with the index of an existing item.
                if (position >= 0 && position < objectAdapter.size()) {
                    curPosition = position;
                }
            }
        });

        verticalGridView.setOnKeyInterceptListener(new BaseGridView.OnKeyInterceptListener() {
            @Override
            public boolean onInterceptKeyEvent(@NonNull KeyEvent event) {
                // preLoadPosition is the index of the first cell in the last row: with 12 items
                // mod is 2 and it is 10; with 10 items mod is 0 and it is 5, so any selection on
                // the bottom row qualifies.
                int mod = objectAdapter.size() % num;
                int preLoadPosition = objectAdapter.size() - (mod == 0 ? num : mod);
                if (mHasMore
                        && curPosition >= preLoadPosition
                        && event.getAction() == KeyEvent.ACTION_DOWN
                        && event.getKeyCode() == KeyEvent.KEYCODE_DPAD_DOWN) {
                    if (!isLoadingMore) {
                        isLoadingMore = true;
                        getSmartVideo(mPage + 1);
                    }
                    // The down key is consumed even while a request is already running, so the
                    // grid does not handle it and focus stays on the last row until new items
                    // arrive.
                    return true;
                }
                return false;
            }
        });

        FocusHighlightHelper.setupBrowseItemFocusHighlight(itemBridgeAdapter, FocusHighlight.ZOOM_FACTOR_SMALL, false);

        emptyView = (RelativeLayout) view.findViewById(R.id.layout_empty);
    }


    public static SeriesFragment newInstance(int sid) {
        SeriesFragment fragment = new SeriesFragment();
        Bundle args = new Bundle();
        args.putInt("sid", sid);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mVideoMainActivity = (VideoMainActivity) getActivity();
        // Each request asks for up to 150 items per page.
        mPageNum = 150;
        Bundle arguments = getArguments();
        if (arguments != null) {
            // Without this argument sid stays 0.
            sid = arguments.getInt("sid");
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_video, container, false);
        initView(view);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only an empty list triggers a load, so returning to the fragment keeps the pages already
        // fetched.
        if (objectAdapter.size() == 0) {
            getSmartVideo(0);
        }
        mVideoMainActivity.getLayoutManager().setFocusOutSideAllowed(false, objectAdapter.size() != 0);
    }

    @Override
    public void onDestroyView() {
        // Drops any pending token-wait retry so getSmartVideo cannot run after the view is
        // destroyed.
        mRetryHandler.removeCallbacksAndMessages(null);
        super.onDestroyView();
    }

    /**
     * Together with getSizeInDp, tells AutoSize to scale this fragment's layout from the screen
     * width against a 960 dp design width.
     */
    @Override
    public boolean isBaseOnWidth() {
        return true;
    }

    @Override
    public float getSizeInDp() {
        return 960;
    }
}
