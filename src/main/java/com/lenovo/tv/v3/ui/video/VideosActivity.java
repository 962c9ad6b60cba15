/*
 * Shows a five-column grid of videos for the list named by the "media_type" intent extra: all
 * recents, starred, or history for any other type. Each request asks for mPageNum items through
 * SmartVideoAPI. Each success stores the next page and has-more flag, clears the grid when
 * next_page is 0, appends the items, then checkIsEmpty ends loading. Pressing down on the last row
 * while more data exists requests page mPage + 1, with isLoadingMore allowing one such request at
 * a time. Clicking a tile opens the player for the selected video, and token-refresh waits are
 * retried every 2000 ms on retryHandler.
 */
package com.lenovo.tv.v3.ui.video;

import android.content.res.Resources;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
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
import com.lenovo.tv.constant.MediaType;
import com.lenovo.tv.model.LoginManage;
import com.lenovo.tv.model.deviceapi.api.media.video.SmartVideoAPI;
import com.lenovo.tv.model.deviceapi.bean.video.SmartVideo;
import com.lenovo.tv.ui.base.MyBaseActivity;
import com.lenovo.tv.utils.EmptyUtils;
import com.lenovo.tv.utils.FileUtils;
import com.lenovo.tv.utils.ToastHelper;
import com.lenovo.tv.utils.Utils;
import com.lenovo.tv.v3.presenter.VideoPresenter;

import java.util.ArrayList;
import java.util.List;

import me.jessyan.autosize.AutoSizeCompat;
import me.jessyan.autosize.internal.CustomAdapt;

public class VideosActivity extends MyBaseActivity implements CustomAdapt {
    private static final String TAG = VideosActivity.class.getSimpleName();
    private final ArrayList<SmartVideo> mSmartVideos = new ArrayList<>();
    /**
     * Column count; the key handler below repeats the same 5 as a literal, so both must change
     * together.
     */
    private final int num = 5;
    private SmartVideo curSmartVideo;
    /**
     * Index of the selected tile, updated only for indexes inside the adapter. The click handler
     * reads it, so a click opens the selected video rather than the clicked view's own item.
     */
    private int curPosition;
    /**
     * Set when a load-more request starts and cleared by checkIsEmpty after any response, success
     * or failure.
     */
    private boolean isLoadingMore;
    private TextView tvName;

    /**
     * init always overwrites this with the intent extra.
     */
    private MediaType mediaType = MediaType.HISTORY_ALL;

    private final Handler retryHandler = new Handler(Looper.getMainLooper());


    @Override
    public int getLayoutResId() {
        return R.layout.activity_medias;
    }

    @Override
    public void init() {
        mLoginSession = LoginManage.getInstance().getLoginSession();
        // Page size sent with every request.
        mPageNum = 150;
        MediaType mediaType = (MediaType) getIntent().getSerializableExtra("media_type");
        this.mediaType = mediaType;
        initView();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Loads the first page only while the grid is empty, so returning from the player keeps
        // the loaded list and selection.
        if (objectAdapter.size() == 0) {
            getData(0);
        }
    }

    private void initView() {
        tvName = (TextView) $(R.id.tv_name);
        objectAdapter = new ArrayObjectAdapter(new VideoPresenter(this,mLoginSession));
        itemBridgeAdapter = new ItemBridgeAdapter(objectAdapter);
        itemBridgeAdapter.setAdapterListener(new ItemBridgeAdapter.AdapterListener() {
            @Override
            public void onCreate(ItemBridgeAdapter.ViewHolder viewHolder) {
                viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Items come from the endpoint lists and are typed as SmartVideo; the
                        // instanceof check skips anything else without a cast error.
                        Object object = objectAdapter.get(curPosition);
                        if (object instanceof SmartVideo) {
                            SmartVideo smartVideo = (SmartVideo) object;
                            FileUtils.gotoVideoInfoPlayer(mLoginSession, VideosActivity.this, smartVideo);
                        }
                    }
                });
            }
        });
        verticalGridView = (VerticalGridView) $(R.id.vertical_grid_view);
        verticalGridView.setColumnWidth(Utils.dip2Px(138));
        verticalGridView.setNumColumns(num);
        verticalGridView.setVerticalSpacing(Utils.dip2Px(28));
        verticalGridView.setHorizontalSpacing(Utils.dip2Px(20));
        verticalGridView.setAdapter(itemBridgeAdapter);
        verticalGridView.setOnChildViewHolderSelectedListener(new OnChildViewHolderSelectedListener() {
                                                                  @Override
                                                                  public void onChildViewHolderSelected(RecyclerView parent, RecyclerView.ViewHolder child, int position, int subposition) {
                                                                      if (position >= 0 && position < objectAdapter.size()) {
                                                                          curPosition = position;
                                                                      }
                                                                  }
                                                              }
        );
        // Decides whether a down press sits on the last row. Example: 13 items give a remainder of
        // 3, so positions 10 to 12 qualify; 15 items give 0, which counts as a full row of 5, so
        // positions 10 to 14 qualify. Only ACTION_DOWN counts, so one press starts one load. The
        // key is consumed even while a load is in flight, so focus cannot leave the bottom of the
        // grid.
        verticalGridView.setOnKeyInterceptListener(new BaseGridView.OnKeyInterceptListener() {
            @Override
            public boolean onInterceptKeyEvent(@NonNull KeyEvent event) {
                int num = objectAdapter.size() % 5;
                //最后一行的焦点处理
                if (mHasMore && (curPosition >= objectAdapter.size() - ((num != 0) ? num : 5))
                        && event.getAction() == KeyEvent.ACTION_DOWN
                        && event.getKeyCode() == KeyEvent.KEYCODE_DPAD_DOWN) {
                    if (!isLoadingMore) {
                        isLoadingMore = true;
                        getData(mPage + 1);
                    }
                    return true;
                }
                return false;
            }

        });
        // Zooms the focused tile by the small factor without dimming the others.
        FocusHighlightHelper.setupBrowseItemFocusHighlight(itemBridgeAdapter, FocusHighlight.ZOOM_FACTOR_SMALL, false);
    }

    /**
     * ALL loads recents, STAR_ALL loads starred videos, and every other type loads history; each
     * branch also sets the title.
     */
    private void getData(int page) {
        switch (mediaType) {
            case ALL:
                tvName.setText(R.string.video_all);
                //拿到全部
                getSmartVideos(page);
                break;
            default:
                tvName.setText(R.string.video_history);
                //拿到历史
                getSmartHistoryVideo(page);
                break;
            case STAR_ALL:
                tvName.setText(R.string.video_star);
                getSmartStarVideo(page);
                break;
        }
    }

    /**
     * Recents loader for the ALL list. If the token needs refreshing, it retries the same page
     * after 2000 ms and returns.
     */
    private void getSmartVideos(final int page) {
        if (isNeedRefreshToken()) {
            retryHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    getSmartVideos(page);
                }
            }, 2000);
            return;
        }
        mLoginSession = LoginManage.getInstance().getLoginSession();
        SmartVideoAPI mSmartVideoAPI = new SmartVideoAPI(mLoginSession);
        mSmartVideoAPI.setOnGetSmartVideosListener(new SmartVideoAPI.OnGetSmartVideosListener() {
            @Override
            public void onStart(String requestURL) {
                showLoading(R.string.loading, false);
            }

            @Override
            public void onSuccess(String requestURL, boolean has_more, int next_page, List<SmartVideo> smartVideos) {
                // Stores the paging state read by the key handler.
                mPage = next_page;
                mHasMore = has_more;
                // A next_page of 0 means a fresh list, so old tiles are dropped before appending.
                if (next_page == 0) {
                    objectAdapter.clear();
                }
                if (!EmptyUtils.isEmpty(smartVideos)) {
                    objectAdapter.addAll(objectAdapter.size(), smartVideos);
                }
                checkIsEmpty();
            }

            @Override
            public void onFailure(String requestURL, int errorNo, String strMsg) {
                // Failure keeps the tiles, mPage and mHasMore as they were, so a later down press
                // retries the same next page.
                ToastHelper.showToast(HttpErrorNo.getDeviceMsg(errorNo, strMsg));
                checkIsEmpty();
            }
        });
        mSmartVideoAPI.getSmartVideoRecents(page, mPageNum);
    }

    /**
     * Same flow as getSmartVideos, but fetches history pages.
     */
    private void getSmartHistoryVideo(final int page) {
        if (isNeedRefreshToken()) {
            retryHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    getSmartHistoryVideo(page);
                }
            }, 2000);
            return;
        }
        mLoginSession = LoginManage.getInstance().getLoginSession();
        SmartVideoAPI mSmartVideoAPI = new SmartVideoAPI(mLoginSession);
        mSmartVideoAPI.setOnGetSmartVideosListener(new SmartVideoAPI.OnGetSmartVideosListener() {
            @Override
            public void onStart(String requestURL) {
                showLoading(R.string.loading, false);
            }

            @Override
            public void onSuccess(String requestURL, boolean has_more, int next_page, List<SmartVideo> smartVideos) {
                mPage = next_page;
                mHasMore = has_more;
                if (next_page == 0) {
                    objectAdapter.clear();
                }
                if (!EmptyUtils.isEmpty(smartVideos)) {
                    objectAdapter.addAll(objectAdapter.size(), smartVideos);
                }
                checkIsEmpty();
            }

            @Override
            public void onFailure(String requestURL, int errorNo, String strMsg) {
                ToastHelper.showToast(HttpErrorNo.getDeviceMsg(errorNo, strMsg));
                checkIsEmpty();
            }
        });
        mSmartVideoAPI.getSmartVideoHistorys(page, mPageNum);
    }

    /**
     * Same flow as getSmartVideos, but fetches starred pages.
     */
    private void getSmartStarVideo(final int page) {
        if (isNeedRefreshToken()) {
            retryHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    getSmartStarVideo(page);
                }
            }, 2000);
            return;
        }
        mLoginSession = LoginManage.getInstance().getLoginSession();
        SmartVideoAPI mSmartVideoAPI = new SmartVideoAPI(mLoginSession);
        mSmartVideoAPI.setOnGetSmartVideosListener(new SmartVideoAPI.OnGetSmartVideosListener() {
            @Override
            public void onStart(String requestURL) {
                showLoading(R.string.loading, false);
            }

            @Override
            public void onSuccess(String requestURL, boolean has_more, int next_page, List<SmartVideo> smartVideos) {
                mPage = next_page;
                mHasMore = has_more;
                if (next_page == 0) {
                    objectAdapter.clear();
                }
                if (!EmptyUtils.isEmpty(smartVideos)) {
                    objectAdapter.addAll(objectAdapter.size(), smartVideos);
                }
                checkIsEmpty();
            }

            @Override
            public void onFailure(String requestURL, int errorNo, String strMsg) {
                ToastHelper.showToast(HttpErrorNo.getDeviceMsg(errorNo, strMsg));
                checkIsEmpty();
            }
        });
        mSmartVideoAPI.getSmartVideoStar(page, mPageNum);
    }

    /**
     * Called after every response, success or failure; ends the loading indicator and load-more.
     */
    private void checkIsEmpty() {

        dismissLoading();
        // Clearing the flag here, not only on success, lets the next down press request again
        // after a failed load.
        isLoadingMore = false;
    }

    @Override
    public float getSizeInDp() {
        // With isBaseOnWidth returning false, this reports a design height of 540 dp.
        return 540;
    }

    @Override
    public boolean isBaseOnWidth() {
        return false;
    }

    @Override
    public Resources getResources() {
        // Each resource lookup applies a 960 dp width-based density.
        AutoSizeCompat.autoConvertDensity(super.getResources(), (float) 960, true);
        return super.getResources();
    }

    @Override
    public void onDestroy() {
        // Drops pending retries so no loader runs after destruction.
        retryHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

}
