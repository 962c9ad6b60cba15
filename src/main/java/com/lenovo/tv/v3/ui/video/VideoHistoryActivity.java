/*
 * Lists the user's watched videos as leanback rows, grouped into today, the last week and earlier
 * by each video's history timestamp. getSmartHistoryVideo requests one page, and its success
 * callback passes the videos to checkIsEmpty, which sorts them into rows. Each row holds at most
 * num videos, and only the first row of each group has a header. Selecting an item records
 * curSmartVideo. The key interceptor reads that value, and pressing down on the bottom group's
 * newest row loads the next page. The isLoadingMore, mHasMore and mPage fields are shared between
 * the request callbacks and the key interceptor, so those two paths must keep them consistent.
 */
package com.lenovo.tv.v3.ui.video;

import android.content.res.Resources;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.BaseGridView;
import androidx.leanback.widget.HeaderItem;
import androidx.leanback.widget.ItemBridgeAdapter;
import androidx.leanback.widget.ListRow;
import androidx.leanback.widget.OnChildViewHolderSelectedListener;
import androidx.leanback.widget.OnItemViewClickedListener;
import androidx.leanback.widget.OnItemViewSelectedListener;
import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.Row;
import androidx.leanback.widget.RowPresenter;
import androidx.leanback.widget.VerticalGridView;
import androidx.recyclerview.widget.RecyclerView;

import com.lenovo.tv.R;
import com.lenovo.tv.constant.HttpErrorNo;
import com.lenovo.tv.model.LoginManage;
import com.lenovo.tv.model.deviceapi.api.media.video.SmartVideoAPI;
import com.lenovo.tv.model.deviceapi.bean.video.SmartVideo;
import com.lenovo.tv.model.deviceapi.bean.video.VideoHistory;
import com.lenovo.tv.ui.base.MyBaseActivity;
import com.lenovo.tv.utils.EmptyUtils;
import com.lenovo.tv.utils.FileUtils;
import com.lenovo.tv.utils.ToastHelper;
import com.lenovo.tv.utils.Utils;
import com.lenovo.tv.v3.presenter.NormalPSelect;
import com.lenovo.tv.v3.presenter.VideoPresenter;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneOffset;

import java.util.List;

import me.jessyan.autosize.AutoSizeCompat;
import me.jessyan.autosize.internal.CustomAdapt;

public class VideoHistoryActivity extends MyBaseActivity implements CustomAdapt {
    private static final String TAG = "VideoHistoryActivity";

    /**
     * Each field points at the newest row of its group and stays null until that group gets its
     * first video. When the newest row fills up, the field is replaced by a new row's adapter, so
     * older rows of the group are no longer referenced here.
     */
    private ArrayObjectAdapter todayAdapter, lastWeekAdapter, earlierAdapter;

    /**
     * Maximum number of videos in one row; a group with 12 videos is shown as rows of 5, 5 and 2.
     */
    private final int num = 5;
    private int curPosition;
    /**
     * Set when a next-page request is sent and cleared in both onSuccess and onFailure, so
     * repeated down presses send only one request at a time.
     */
    private boolean isLoadingMore;

    private final Handler retryHandler = new Handler(Looper.getMainLooper());

    /**
     * 当前的视频信息，某一行中选中的
     */
    private SmartVideo curSmartVideo;

    /**
     * Epoch seconds computed with a fixed +8 offset, compared against VideoHistory.getUpdate_at.
     */
    private long lastWeekStartTime, todayStartTime;

    @Override
    public int getLayoutResId() {
        return R.layout.activity_medias;
    }

    @Override
    public float getSizeInDp() {
        return 540F;
    }

    @Override
    public boolean isBaseOnWidth() {
        return false;
    }

    @Override
    public Resources getResources() {
        // Every resource lookup re-applies the density conversion for a 960 dp width, so views
        // inflated from these resources get that scale.
        AutoSizeCompat.autoConvertDensity(super.getResources(), 960F, true);
        return super.getResources();
    }


    @Override
    public void init() {
        mLoginSession = LoginManage.getInstance().getLoginSession();
        // Page size sent with every history request.
        mPageNum = 150;
        LocalDateTime todayTime = LocalDateTime.of(LocalDate.now(), LocalTime.MIN);
        todayStartTime = todayTime.toEpochSecond(ZoneOffset.of("+8"));
        // The last-week boundary is six days before today's midnight. With todayStartTime T, a
        // timestamp of T - 518400 still counts as last week, and T - 518401 counts as earlier.
        lastWeekStartTime = todayStartTime - 24 * 60 * 60 * 6L;
        initView();
    }

    private void initView() {
        TextView tvTitle = (TextView) $(R.id.tv_name);
        tvTitle.setText(R.string.video_history);

        objectAdapter = new ArrayObjectAdapter();
        itemBridgeAdapter = new ItemBridgeAdapter(objectAdapter, new NormalPSelect());
        itemBridgeAdapter.setAdapterListener(new ItemBridgeAdapter.AdapterListener() {
            @Override
            public void onCreate(ItemBridgeAdapter.ViewHolder viewHolder) {
                setItemOnClickAndSelected(viewHolder);
            }
        });

        verticalGridView = (VerticalGridView) $(R.id.vertical_grid_view);
        verticalGridView.setVerticalSpacing(Utils.dip2Px(28F));
        verticalGridView.setAdapter(itemBridgeAdapter);

        verticalGridView.setOnChildViewHolderSelectedListener(new OnChildViewHolderSelectedListener() {
            private ItemBridgeAdapter.ViewHolder selectedViewHolder;

            @Override
            public void onChildViewHolderSelected(RecyclerView parent, RecyclerView.ViewHolder child, int position, int subposition) {
                // Only one row shows the selected state at a time: the previous row is deselected
                // before the new one is selected, and children whose presenter is not a
                // RowPresenter are ignored.
                ItemBridgeAdapter.ViewHolder itemBridge = (ItemBridgeAdapter.ViewHolder) child;
                if (itemBridge != null && itemBridge.getPresenter() instanceof RowPresenter) {
                    if (selectedViewHolder != null) {
                        setRowViewSelected(selectedViewHolder, false);
                    }
                    selectedViewHolder = itemBridge;
                    setRowViewSelected(selectedViewHolder, true);
                }
            }

        });
        verticalGridView.setOnKeyInterceptListener(new BaseGridView.OnKeyInterceptListener() {
            @Override
            public boolean onInterceptKeyEvent(@NonNull KeyEvent event) {
                // Picks the last group that exists, in the order earlier, last week, today.
                // Because each field holds its group's newest row, this is the bottom row of the
                // list.
                ArrayObjectAdapter tmpAdapter = null;

                if (earlierAdapter != null) {
                    tmpAdapter = earlierAdapter;
                } else if (lastWeekAdapter != null) {
                    tmpAdapter = lastWeekAdapter;
                } else if (todayAdapter != null) {
                    tmpAdapter = todayAdapter;
                } else {
                    return false;
                }

                // Paging only triggers when the server reported more items and the focused video
                // is in that bottom row. For example, pressing down with curSmartVideo in the
                // newest "earlier" row requests page mPage + 1.
                if (mHasMore && tmpAdapter.indexOf(curSmartVideo) != -1) {
                    if (event.getAction() == KeyEvent.ACTION_DOWN) {
                        if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_DOWN) {
                            if (!isLoadingMore) {
                                isLoadingMore = true;
                                getSmartHistoryVideo(mPage + 1);
                            }
                            // The down key is consumed even while a load is in progress, so focus
                            // does not move until the new rows arrive.
                            return true;
                        }
                    }
                }
                return false;
            }
        });
    }

    /**
     * 通过恢复行选择来确保静态行视图持有者被选择
     *
     * @param holder   holder
     * @param selected 布尔值参数来选择或取消选择该行
     */
    private void setRowViewSelected(ItemBridgeAdapter.ViewHolder holder, boolean selected) {
        // Maps the bridge holder to its row view holder and sets that row's selected state through
        // the row presenter.
        RowPresenter presenter = ((RowPresenter) holder.getPresenter());
        presenter.setRowViewSelected(presenter.getRowViewHolder(holder.getViewHolder()), selected);
    }

    /**
     * Called once for each created view holder; it wires item clicks to the video player and item
     * selection to curSmartVideo, which the key interceptor uses to decide when to load more.
     */
    private void setItemOnClickAndSelected(ItemBridgeAdapter.ViewHolder holder) {
        if (holder.getPresenter() instanceof RowPresenter) {
            RowPresenter.ViewHolder rowViewHolder =
                    ((RowPresenter) holder.getPresenter()).getRowViewHolder(holder.getViewHolder());
            if (rowViewHolder != null) {
                rowViewHolder.setOnItemViewClickedListener(new OnItemViewClickedListener() {
                    @Override
                    public void onItemClicked(Presenter.ViewHolder itemViewHolder, Object item, RowPresenter.ViewHolder rowViewHolder, Row row) {
                        if (item instanceof SmartVideo) {
                            FileUtils.gotoVideoInfoPlayer(mLoginSession, VideoHistoryActivity.this, (SmartVideo) item);
                        }
                    }
                });
                rowViewHolder.setOnItemViewSelectedListener(new OnItemViewSelectedListener() {
                    @Override
                    public void onItemSelected(Presenter.ViewHolder itemViewHolder, Object item, RowPresenter.ViewHolder rowViewHolder, Row row) {
                        if (item instanceof SmartVideo) {
                            curSmartVideo = (SmartVideo) item;
                        }
                    }
                });
            }
        }
    }

    /**
     * 获取历史视频列表
     */
    private void getSmartHistoryVideo(final int page) {
        // While the token needs refreshing, the request is retried every 2000 ms on the main
        // thread until it can be sent or the screen is destroyed.
        if (isNeedRefreshToken()) {
            retryHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    getSmartHistoryVideo(page);
                }
            }, 2000);
        } else {
            // The session is read again here because the token may have been refreshed while the
            // request was waiting to be retried.
            mLoginSession = LoginManage.getInstance().getLoginSession();
            SmartVideoAPI smartVideoAPI = new SmartVideoAPI(mLoginSession);
            smartVideoAPI.setOnGetSmartVideosListener(new SmartVideoAPI.OnGetSmartVideosListener() {
                @Override
                public void onFailure(String response, int code, String message) {
                    isLoadingMore = false;
                    ToastHelper.showToast(HttpErrorNo.getDeviceMsg(code, message));
                    // Passing null only dismisses the loading indicator, and the rows already
                    // shown are kept.
                    checkIsEmpty(null);
                }

                @Override
                public void onStart(String call) {
                    showLoading(R.string.loading, false);
                }

                @Override
                public void onSuccess(String call, boolean hasMore, int page, List<SmartVideo> smartVideos) {
                    isLoadingMore = false;
                    mHasMore = hasMore;
                    // The page number comes from the response, so the next request asks for the
                    // page after the one the server returned.
                    mPage = page;
                    /**
                     * 当是第一页，可能需要销毁所有的视频列表
                     */
                    if (mPage == 0) {
                        // On the first page every row is removed and the group references are
                        // reset, so the next videos start new headed rows.
                        objectAdapter.clear();
                        todayAdapter = null;
                        lastWeekAdapter = null;
                        earlierAdapter = null;
                    }
                    checkIsEmpty(smartVideos);
                }
            });
            smartVideoAPI.getSmartVideoHistorys(page, mPageNum);
        }
    }

    /**
     * 按观看时间把视频分到今天、最近一周和更早的行中，每行最多 num 个
     *
     * @param smartVideos 从api上获取到的数据
     */
    private void checkIsEmpty(List<SmartVideo> smartVideos) {
        // A null or empty list adds nothing, but the loading indicator is still dismissed below.
        if (!EmptyUtils.isEmpty(smartVideos)) {
            for (SmartVideo smartVideo : smartVideos) {
                VideoHistory videoHistory = smartVideo.getVideoHistory();
                // Videos with no history entry have no timestamp to group by and are skipped.
                if (videoHistory == null) {
                    continue;
                }
                ListRow tmpRow;
                HeaderItem headerItem;
                ArrayObjectAdapter tmpAdapter = null;

                if (videoHistory.getUpdate_at() >= todayStartTime) {
                    if (todayAdapter == null) {
                        todayAdapter = new ArrayObjectAdapter(new VideoPresenter(this, mLoginSession));
                        // The same id is given to the header and to the row.
                        headerItem = new HeaderItem(2131689923L, getString(R.string.video_history_today));
                        tmpRow = new ListRow(2131689923L, headerItem, todayAdapter);
                        objectAdapter.add(tmpRow);
                    } else {
                        // The check runs before adding, so when the current row already holds 5
                        // videos the sixth starts a new row without a header, and later videos go
                        // into that new row.
                        if (todayAdapter.size() == num) {
                            todayAdapter = new ArrayObjectAdapter(new VideoPresenter(this, mLoginSession));
                            tmpRow = new ListRow(null, todayAdapter);
                            objectAdapter.add(tmpRow);
                        }
                    }
                    tmpAdapter = todayAdapter;
                } else if (videoHistory.getUpdate_at() >= lastWeekStartTime) {
                    if (lastWeekAdapter == null) {
                        lastWeekAdapter = new ArrayObjectAdapter(new VideoPresenter(this, mLoginSession));
                        headerItem = new HeaderItem(2131689924L, getString(R.string.video_history_week));
                        tmpRow = new ListRow(2131689924L, headerItem, lastWeekAdapter);
                        objectAdapter.add(tmpRow);
                    } else {
                        if (lastWeekAdapter.size() == num) {
                            lastWeekAdapter = new ArrayObjectAdapter(new VideoPresenter(this, mLoginSession));
                            tmpRow = new ListRow(null, lastWeekAdapter);
                            objectAdapter.add(tmpRow);
                        }
                    }
                    tmpAdapter = lastWeekAdapter;
                } else {
                    if (earlierAdapter == null) {
                        headerItem = new HeaderItem(2131689922L, getString(R.string.video_history_eailer));
                        earlierAdapter = new ArrayObjectAdapter(new VideoPresenter(this, mLoginSession));
                        tmpRow = new ListRow(2131689922L, headerItem, earlierAdapter);
                        objectAdapter.add(tmpRow);
                    } else {
                        if (earlierAdapter.size() == num) {
                            earlierAdapter = new ArrayObjectAdapter(new VideoPresenter(this, mLoginSession));
                            tmpRow = new ListRow(null, earlierAdapter);
                            objectAdapter.add(tmpRow);
                        }
                    }
                    tmpAdapter = earlierAdapter;
                }
                // tmpAdapter is always set by one of the three branches above, so the video goes
                // into the newest row of its group.
                tmpAdapter.add(smartVideo);
            }
        }
        dismissLoading();
    }


    @Override
    public void onResume() {
        super.onResume();
        // Loads the first page only when no rows exist, so coming back from the player does not
        // reload the list; if the last load produced no rows, it tries again.
        if (objectAdapter.size() == 0) {
            getSmartHistoryVideo(0);
        }
    }

    @Override
    public void onDestroy() {
        // Pending token-wait retries are removed so that none of them runs after the activity is
        // destroyed.
        retryHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

}
