/*
 * Video search screen: each change of the TvEditView text sends the text as a keyword to
 * SmartVideoAPI, and the returned SmartVideo list replaces the contents of a five-column grid
 * rendered by VideoPresenter. Clicking a grid item opens the video player info screen for that
 * item. Focus moving onto the grid shrinks the search panel to a narrow strip with a back icon,
 * and the back icon or focus leaving a first-column item widens it again. When the login token
 * needs refreshing, the search is re-posted every two seconds on the main looper until it can run.
 * Responses for a query that has since changed are dropped, and checkIsEmpty keeps the empty view,
 * grid and result title consistent after each change.
 */
package com.lenovo.tv.v3.ui;

import android.content.res.Resources;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.leanback.widget.ArrayObjectAdapter;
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
import com.lenovo.tv.ui.base.MyBaseActivity;
import com.lenovo.tv.utils.EmptyUtils;
import com.lenovo.tv.utils.FileUtils;
import com.lenovo.tv.utils.ToastHelper;
import com.lenovo.tv.utils.Utils;
import com.lenovo.tv.v3.presenter.VideoPresenter;
import com.lenovo.tv.widget.TvEditView;

import java.util.List;

import me.jessyan.autosize.AutoSizeCompat;
import me.jessyan.autosize.internal.CustomAdapt;

public class SearchActivity extends MyBaseActivity implements CustomAdapt {
    private static final String TAG = "SearchActivity";
    private ImageView imgSearchBack;
    private RelativeLayout layoutSearch;
    private TextView tvResultTitle;
    private TextView tvSearch;
    private TvEditView tvEditView;

    /**
     * Column count of the grid, also used to detect first-column items (position % 5 == 0).
     */
    private final int num = 5;
    /**
     * True while the search panel is at its wide 320dp width; setExpand is the only writer.
     */
    private boolean isExpand = true;
    /**
     * Current query text; null before any input, "" after the field is cleared, and compared
     * against each response's captured query.
     */
    private String alpha;
    /**
     * Last valid selected grid position, written by the selection listener and read by the focus
     * and click handlers.
     */
    private int curPosition;
    /**
     * Main-looper handler, so retried searches run on the UI thread where the adapter and views
     * are touched.
     */
    private final Handler retryHandler = new Handler(Looper.getMainLooper());
    private final Runnable retrySearch = new Runnable() {
        @Override
        public void run() {
            searchSmartVideo();
        }
    };

    @Override
    public int getLayoutResId() {
        return R.layout.activity_search;
    }

    @Override
    public boolean isBaseOnWidth() {
        return true;
    }

    @Override
    public float getSizeInDp() {
        return 960;
    }

    @Override
    public Resources getResources() {
        // Re-applies density scaling to a 960dp design width on every call, matching isBaseOnWidth
        // and getSizeInDp.
        AutoSizeCompat.autoConvertDensity(super.getResources(), 960f, true);
        return super.getResources();
    }

    @Override
    public void init() {
        // Sent as the second argument of every search request.
        mPageNum = 500000;

        // Without a login session the activity finishes before any view is built, so initView
        // never runs with a null session.
        boolean sessionEmpty = ((mLoginSession = LoginManage.getInstance().getLoginSession()) == null);
        if (sessionEmpty) {
            finish();
            return;
        }
        initView();
    }

    private void initView() {
        layoutSearch = (RelativeLayout) $(R.id.layout_search);
        tvResultTitle = (TextView) $(R.id.tv_result_title, View.INVISIBLE);


        imgSearchBack = (ImageView) $(R.id.img_search_back, View.GONE);
        imgSearchBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setExpand(true);
            }
        });


        tvSearch = (TextView) $(R.id.tv_search, View.VISIBLE);

        tvEditView = (TvEditView) $(R.id.edit_view, View.VISIBLE);
        tvEditView.setTextChangedListener(new TvEditView.TextChangedListener() {
            @Override
            public void textChanged(String text) {
                Log.e(TAG, " === " + text);
                // Clearing the text cancels any pending retry and empties the grid, so
                // checkIsEmpty shows the hint view again.
                if (TextUtils.isEmpty(text)) {
                    retryHandler.removeCallbacks(retrySearch);
                    alpha = "";
                    objectAdapter.clear();
                    checkIsEmpty();
                } else if (!text.equalsIgnoreCase(alpha)) {
                    alpha = text;
                    searchSmartVideo();
                }
            }
        });


        objectAdapter = new ArrayObjectAdapter(new VideoPresenter(this, mLoginSession));
        itemBridgeAdapter = new ItemBridgeAdapter(objectAdapter);
        itemBridgeAdapter.setAdapterListener(new ItemBridgeAdapter.AdapterListener() {
            @Override
            public void onCreate(ItemBridgeAdapter.ViewHolder viewHolder) {
                viewHolder.itemView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {
                        if (hasFocus) {
                            if (isExpand) {
                                setExpand(false);
                            }
                        } else if (curPosition % num == 0) {
                            setExpand(true);
                        }
                    }
                });
                viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Opens the item at curPosition rather than the clicked holder's own item,
                        // so it relies on selection having updated curPosition first.
                        Object object = objectAdapter.get(curPosition);
                        if (object instanceof SmartVideo) {
                            FileUtils.gotoVideoInfoPlayer(mLoginSession, SearchActivity.this, (SmartVideo)object);
                        }
                    }
                });
            }
        });
        verticalGridView = (VerticalGridView) $(R.id.grid_view_video, View.GONE);
        verticalGridView.setColumnWidth(Utils.dip2Px(138));
        verticalGridView.setMinimumHeight(Utils.dip2Px(190));
        verticalGridView.setNumColumns(num);
        verticalGridView.setHorizontalSpacing(Utils.dip2Px(30));
        verticalGridView.setVerticalSpacing(Utils.dip2Px(28));
        verticalGridView.setAdapter(itemBridgeAdapter);
        verticalGridView.setOnChildViewHolderSelectedListener(new OnChildViewHolderSelectedListener() {
            @Override
            public void onChildViewHolderSelected(RecyclerView parent, RecyclerView.ViewHolder child, int position, int subposition) {
                // Ignores out-of-range positions (such as -1 when nothing is selected) so
                // curPosition always indexes the adapter.
                if (position >= 0 && position < objectAdapter.size()) {
                    curPosition = position;
                }
            }
        });

        FocusHighlightHelper.setupBrowseItemFocusHighlight(itemBridgeAdapter, FocusHighlight.ZOOM_FACTOR_SMALL, false);


        emptyView = (RelativeLayout) $(R.id.layout_empty, View.VISIBLE);
        ImageView imgEmpty = emptyView.findViewById(R.id.img_empty);
        TextView emptyTextView = emptyView.findViewById(R.id.tv_empty);
        emptyTextView.setText(R.string.search_hint_video);



        tvEditView.update();
    }

    /**
     * True widens the panel to 320dp and shows the label and input field; false shrinks it to 32dp
     * and shows only the back icon.
     */
    private void setExpand(boolean hasFocus) {
        isExpand = hasFocus;
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) layoutSearch.getLayoutParams();
        params.width = Utils.dip2Px(hasFocus ?320: 32);
        layoutSearch.setLayoutParams(params);

        imgSearchBack.setVisibility(hasFocus ? View.GONE : View.VISIBLE);
        tvSearch.setVisibility(hasFocus ? View.VISIBLE : View.GONE);
        tvEditView.setVisibility(hasFocus ? View.VISIBLE : View.GONE);
        if (hasFocus) {
            tvEditView.update();
        }
    }

    private void searchSmartVideo() {
        // Drops any queued retry first, so at most one retry is pending however fast the text
        // changes.
        retryHandler.removeCallbacks(retrySearch);
        if (isNeedRefreshToken()) {
            // Token refresh in progress: try again in 2000 ms, and keep re-posting until
            // isNeedRefreshToken is false.
            retryHandler.postDelayed(retrySearch, 2000);
            return;
        }
        // Re-reads the session because a token refresh may have replaced it since init.
        mLoginSession = LoginManage.getInstance().getLoginSession();
        final SmartVideoAPI api = new SmartVideoAPI(mLoginSession);
        // Captures the query this request is for; e.g. typing "ab" then "abc" makes the late "ab"
        // response fail the check below and be ignored.
        final String query = alpha;
        api.setOnGetSmartVideosListener(new SmartVideoAPI.OnGetSmartVideosListener() {
            @Override
            public void onStart(String tag) {

            }

            @Override
            public void onSuccess(String tag, boolean hasMore, int pageNum, List<SmartVideo> videos) {
                if (!TextUtils.equals(query, alpha)) {
                    return;
                }
                mPage = pageNum;
                mHasMore = hasMore;
                // Replaces rather than appends, so the grid shows only the latest query's results.
                objectAdapter.clear();
                if (!EmptyUtils.isEmpty(videos)) {
                    objectAdapter.addAll(objectAdapter.size(), videos);
                }
                checkIsEmpty();
            }

            @Override
            public void onFailure(String tag, int errorNo, String msg) {
                // Failure leaves existing grid contents in place; checkIsEmpty only refreshes
                // visibility and hides the loading indicator.
                ToastHelper.showToast(HttpErrorNo.getDeviceMsg(errorNo, msg));
                checkIsEmpty();
            }
        });
        api.searchSmartVideos(0, mPageNum, -1, null, alpha);
    }

    @Override
    public void onDestroy() {
        // Removes a pending retry so no search starts after the activity is gone.
        retryHandler.removeCallbacks(retrySearch);
        super.onDestroy();
    }

    private void checkIsEmpty() {
        boolean isEmpty = (objectAdapter.size() == 0);
        // With a non-empty query and no results, both the hint view and grid are hidden and only
        // the result title is shown.
        emptyView.setVisibility(isEmpty && TextUtils.isEmpty(alpha) ? View.VISIBLE : View.GONE);
        verticalGridView.setVisibility(isEmpty ? View.GONE : View.VISIBLE);
        tvResultTitle.setVisibility(TextUtils.isEmpty(alpha) ? View.INVISIBLE : View.VISIBLE);
        // The title text is formatted with alpha even while hidden; with a null alpha
        // String.format inserts "null".
        tvResultTitle.setText(String.format(getString(R.string.search_result_title), alpha));
        dismissLoading();
    }
}
