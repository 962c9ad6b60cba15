/*
 * Shows the photos of one smart-album cluster, a person or a thing, passed in through the
 * launching intent, in a six-column grid, and opens the picture viewer at the selected item. init
 * reads the session, the cluster and the media type, then builds the grid, and onResume loads page
 * 0 whenever the adapter is empty. getData picks the people or thing branch, and each branch picks
 * a paged or unpaged request from two device features. Each request waits and retries while
 * isNeedRefreshToken reports true, and each response ends in checkIsEmpty. mOneFiles mirrors the
 * adapter so the viewer gets the same list and index.
 */
package com.lenovo.tv.v3.ui.pic.smart;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.BaseGridView;
import androidx.leanback.widget.FocusHighlight;
import androidx.leanback.widget.FocusHighlightHelper;
import androidx.leanback.widget.ItemBridgeAdapter;
import androidx.leanback.widget.OnChildViewHolderSelectedListener;
import androidx.recyclerview.widget.RecyclerView;

import com.lenovo.tv.R;
import com.lenovo.tv.constant.HttpErrorNo;
import com.lenovo.tv.constant.MediaType;
import com.lenovo.tv.model.LoginManage;
import com.lenovo.tv.model.LoginSession;
import com.lenovo.tv.model.deviceapi.api.smartpic.ClusteringListAPI;
import com.lenovo.tv.model.deviceapi.bean.OneFile;
import com.lenovo.tv.model.deviceapi.bean.pic.SmartClustering;
import com.lenovo.tv.ui.base.MyBaseActivity;
import com.lenovo.tv.utils.EmptyUtils;
import com.lenovo.tv.utils.FileUtils;
import com.lenovo.tv.utils.ToastHelper;
import com.lenovo.tv.utils.Utils;
import com.lenovo.tv.v3.presenter.MediaPresenter;

import java.util.ArrayList;

import me.jessyan.autosize.AutoSizeCompat;
import me.jessyan.autosize.internal.CustomAdapt;

/**
 * @Description 智能相册人物和物品界面
 */
public class ClusteringActivity extends MyBaseActivity implements CustomAdapt {

    private static final String TAG = "ClusteringActivity";

    /**
     * True only when the device reports both features; it selects the paged requests, which fetch
     * mPageNum items per page, over the single full-list requests.
     */
    private boolean isPaged;
    /**
     * Blocks a second next-page request while one is pending; checkIsEmpty resets it after both
     * success and failure.
     */
    private boolean isLoadingMore;
    private TextView tvName;
    /**
     * Last selected adapter position, used both by the click handler and by the load-more check on
     * the last row.
     */
    private int curPosition;
    /**
     * Column count, also used to find how many items sit on the last row.
     */
    private final int num = 6;
    /**
     * Kept in the same order as the adapter, so index curPosition refers to the same file when
     * handed to the viewer.
     */
    private final ArrayList<OneFile> mOneFiles = new ArrayList<>();
    private SmartClustering smartClustering;

    @Override
    public void init() {
        // Page size of 180, a whole number of six-item rows (180 / 6 = 30), so a full page ends on
        // a complete row.
        mPageNum = 180;
        mLoginSession = LoginManage.getInstance().getLoginSession();
        Intent intent = getIntent();
        // Without a session or extras the activity closes before any view or request is set up.
        if (mLoginSession == null || intent == null || intent.getExtras() == null) {
            finish();
        } else {
            LoginSession loginSession = mLoginSession;
            // Both features are required; if either is missing the unpaged list calls are used.
            isPaged = loginSession.getDeviceFeature().isAppAlbum() && loginSession.getDeviceFeature().isSkAddrList();
            smartClustering = intent.getExtras().getParcelable("smart_clustering");
            mediaType = (MediaType) intent.getSerializableExtra("media_type");
            initView();
        }
    }

    private void getThingList() {
        // While the token needs refreshing, the call reposts itself on the main looper every 2000
        // ms and repeats until the check passes.
        if (isNeedRefreshToken()) {
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    getThingList();
                }
            }, 2000);
        } else {
            // Re-reads the session so the request uses the current one rather than the one
            // captured in init.
            mLoginSession = LoginManage.getInstance().getLoginSession();
            ClusteringListAPI clusteringListAPI = new ClusteringListAPI(mLoginSession);
            clusteringListAPI.setOnGetListListener(new ClusteringListAPI.OnGetListListener() {
                @Override
                public void onStart(String tag) {
                    showLoading(R.string.loading, false);
                }

                @Override
                public void onSuccess(String tag, ArrayList<OneFile> oneFiles) {
                    // An unpaged result is the whole list, so both the adapter and the mirror are
                    // replaced, not appended to.
                    objectAdapter.clear();
                    mOneFiles.clear();
                    if (!EmptyUtils.isEmpty(oneFiles)) {
                        mOneFiles.addAll(oneFiles);
                        objectAdapter.addAll(objectAdapter.size(), oneFiles);
                    }
                    // Dismisses the loading dialog and switches between grid and empty view for
                    // both outcomes.
                    checkIsEmpty();
                }

                @Override
                public void onFailure(String tag, int errorno, String messageFromServer) {
                    ToastHelper.showToast(HttpErrorNo.getDeviceMsg(errorno, messageFromServer));
                    checkIsEmpty();
                }
            });
            // The cluster id from the intent selects which thing's photos are fetched.
            clusteringListAPI.getThinglist(smartClustering.getItemCId());
        }
    }

    /**
     * The page argument only matters on paged devices; otherwise the full list is fetched again.
     */
    private void getThingList(final int page) {
        if (isPaged) {
            getThingPagedList(page);
        } else {
            getThingList();
        }
    }

    /**
     * Visibility depends on the adapter size alone, so after a failed load-more the items already
     * shown stay visible.
     */
    private void checkIsEmpty() {
        dismissLoading();
        isLoadingMore = false;
        boolean bEmpty = objectAdapter.size() == 0;
        verticalGridView.setVisibility(bEmpty ? View.GONE : View.VISIBLE);
        emptyView.setVisibility(bEmpty ? View.VISIBLE : View.GONE);
    }

    /**
     * The title is set on each call and falls back to a type-specific string when the cluster has
     * no name.
     */
    private void getData(final int page) {
        if (MediaType.PIC_SMART_PEOPLE == mediaType) {
            getPeopleList(page);
            tvName.setText(!EmptyUtils.isEmpty(smartClustering.getItemName()) ? smartClustering.getItemName() : getString(R.string.smart_people_empty));
        } else {
            getThingList(page);
            tvName.setText(!EmptyUtils.isEmpty(smartClustering.getItemName()) ? smartClustering.getItemName() : getString(R.string.smart_thing_empty));
        }
    }

    /**
     * Same dispatch as getThingList(int), for the person cluster endpoints.
     */
    private void getPeopleList(final int page) {
        if (isPaged) {
            getPersonPagedList(page);
        } else {
            getPersonList();
        }
    }

    /**
     * Same retry, replace and empty-check flow as the unpaged thing list, using the person
     * endpoint.
     */
    private void getPersonList() {
        if (isNeedRefreshToken()) {
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    getPersonList();
                }
            }, 2000);
        } else {
            mLoginSession = LoginManage.getInstance().getLoginSession();
            ClusteringListAPI clusteringListAPI = new ClusteringListAPI(mLoginSession);
            clusteringListAPI.setOnGetListListener(new ClusteringListAPI.OnGetListListener() {
                @Override
                public void onStart(String tag) {
                    showLoading(R.string.loading, false);
                }

                @Override
                public void onSuccess(String tag, ArrayList<OneFile> oneFiles) {
                    objectAdapter.clear();
                    mOneFiles.clear();
                    if (!EmptyUtils.isEmpty(oneFiles)) {
                        mOneFiles.addAll(oneFiles);
                        objectAdapter.addAll(objectAdapter.size(), oneFiles);
                    }
                    checkIsEmpty();
                }

                @Override
                public void onFailure(String tag, int errorno, String messageFromServer) {
                    ToastHelper.showToast(HttpErrorNo.getDeviceMsg(errorno, messageFromServer));
                    checkIsEmpty();
                }
            });
            clusteringListAPI.getPersonList(smartClustering.getItemCId());
        }
    }

    /**
     * Paged person request; the page is captured so the delayed retry asks for the same page.
     */
    private void getPersonPagedList(final int page) {
        if (isNeedRefreshToken()) {
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    getPersonPagedList(page);
                }
            }, 2000);
        } else {
            mLoginSession = LoginManage.getInstance().getLoginSession();
            ClusteringListAPI clusteringListAPI = new ClusteringListAPI(mLoginSession);
            clusteringListAPI.setOnGetPagedListListener(new ClusteringListAPI.OnGetPagedListListener() {
                @Override
                public void onStart(String tag) {
                    showLoading(R.string.loading, false);
                }

                @Override
                public void onSuccess(String tag, int total, int page, int pages, ArrayList<OneFile> oneFiles) {
                    // Stores the page and page count reported back; they drive the load-more
                    // condition in the key listener.
                    mPage = page;
                    mPages = pages;
                    // Page 0 replaces the list, later pages append, which keeps adapter positions
                    // equal to mOneFiles indexes.
                    if (page == 0) {
                        mOneFiles.clear();
                        objectAdapter.clear();
                    }
                    if (!EmptyUtils.isEmpty(oneFiles)) {
                        mOneFiles.addAll(oneFiles);
                        objectAdapter.addAll(objectAdapter.size(), oneFiles);
                    }
                    checkIsEmpty();
                }

                @Override
                public void onFailure(String tag, int errorno, String messageFromServer) {
                    ToastHelper.showToast(HttpErrorNo.getDeviceMsg(errorno, messageFromServer));
                    checkIsEmpty();
                }
            });
            // Requests one page of mPageNum items for this cluster.
            clusteringListAPI.getPagedPersonList(smartClustering.getItemCId(), page, mPageNum);
        }
    }

    /**
     * Paged thing request, mirroring getPersonPagedList with the thing endpoint.
     */
    private void getThingPagedList(final int page) {
        if (isNeedRefreshToken()) {
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    getThingPagedList(page);
                }
            }, 2000);
        } else {
            mLoginSession = LoginManage.getInstance().getLoginSession();
            ClusteringListAPI clusteringListAPI = new ClusteringListAPI(mLoginSession);
            clusteringListAPI.setOnGetPagedListListener(new ClusteringListAPI.OnGetPagedListListener() {
                @Override
                public void onStart(String tag) {
                    showLoading(R.string.loading, false);
                }

                @Override
                public void onSuccess(String tag, int total, int page, int pages, ArrayList<OneFile> oneFiles) {
                    // Same page bookkeeping as the person branch, so load-more works the same way
                    // for things.
                    mPage = page;
                    mPages = pages;
                    if (page == 0) {
                        mOneFiles.clear();
                        objectAdapter.clear();
                    }
                    if (!EmptyUtils.isEmpty(oneFiles)) {
                        mOneFiles.addAll(oneFiles);
                        objectAdapter.addAll(objectAdapter.size(), oneFiles);
                    }
                    checkIsEmpty();
                }

                @Override
                public void onFailure(String tag, int errorno, String messageFromServer) {
                    ToastHelper.showToast(HttpErrorNo.getDeviceMsg(errorno, messageFromServer));
                    checkIsEmpty();
                }
            });
            // Requests one page of mPageNum items for this cluster.
            clusteringListAPI.getPagedThinglist(smartClustering.getItemCId(), page, mPageNum);
        }
    }

    private void initView() {
        tvName = (TextView) $(R.id.tv_name);
        // Both people and thing clusters are rendered with the picture presenter.
        objectAdapter = new ArrayObjectAdapter(new MediaPresenter(this, mLoginSession, MediaType.PIC));
        itemBridgeAdapter = new ItemBridgeAdapter(objectAdapter);
        itemBridgeAdapter.setAdapterListener(new ItemBridgeAdapter.AdapterListener() {
            @Override
            public void onCreate(ItemBridgeAdapter.ViewHolder viewHolder) {
                super.onCreate(viewHolder);
                // The click uses curPosition rather than the holder's own position, relying on the
                // selection listener having already recorded the focused item.
                viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The viewer is opened only when the selected adapter entry is a OneFile.
                        if (objectAdapter.get(curPosition) instanceof OneFile) {
                            FileUtils.gotoPicView(mLoginSession, ClusteringActivity.this, curPosition, mOneFiles);
                        }
                    }
                });
            }
        });
        verticalGridView = findViewById(R.id.vertical_grid_view);
        verticalGridView.setNumColumns(num);
        verticalGridView.setVerticalSpacing(Utils.dip2Px(20));
        verticalGridView.setHorizontalSpacing(Utils.dip2Px(20));
        verticalGridView.setAdapter(itemBridgeAdapter);
        verticalGridView.setOnChildViewHolderSelectedListener(new OnChildViewHolderSelectedListener() {
            @Override
            public void onChildViewHolderSelected(@NonNull RecyclerView parent, @Nullable RecyclerView.ViewHolder child, int position, int subposition) {
                // Out-of-range positions, such as -1 when nothing is selected, leave curPosition
                // unchanged.
                if (position >= 0 && position < objectAdapter.size()) {
                    curPosition = position;
                }
            }
        });
        verticalGridView.setOnKeyInterceptListener(new BaseGridView.OnKeyInterceptListener() {
            @Override
            public boolean onInterceptKeyEvent(@NonNull KeyEvent keyEvent) {
                // Number of items on the last row: 185 items gives 185 % 6 = 5, so the last row
                // starts at 180; 180 items gives 0, so a full row of 6 is used and it starts at
                // 174.
                int lastLines = objectAdapter.size() % num != 0 ? objectAdapter.size() % num : num;
                // Loads the next page only when more pages remain, focus is on the last row and
                // DPAD_DOWN is pressed; returning true consumes the key even while a load is
                // already running.
                if (mPage + 1 < mPages && curPosition >= objectAdapter.size() - lastLines
                        && keyEvent.getAction() == KeyEvent.ACTION_DOWN && keyEvent.getKeyCode() == KeyEvent.KEYCODE_DPAD_DOWN) {
                    if (!isLoadingMore) {
                        isLoadingMore = true;
                        getData(mPage + 1);
                    }
                    return true;
                }
                return false;
            }
        });
        // Zooms the focused item slightly, without the dimming effect.
        FocusHighlightHelper.setupBrowseItemFocusHighlight(itemBridgeAdapter, FocusHighlight.ZOOM_FACTOR_XSMALL, false);

        // Empty state uses the picture icon and text for both cluster types.
        emptyView = findViewById(R.id.layout_empty);
        ((ImageView) emptyView.findViewById(R.id.img_empty)).setImageResource(R.drawable.icon_empty_pic);
        ((TextView) emptyView.findViewById(R.id.tv_empty)).setText(R.string.pic_empty);
    }

    /**
     * AutoSize scales this screen from its width, treated as 960 dp.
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
    public int getLayoutResId() {
        return R.layout.activity_medias;
    }

    @Override
    public Resources getResources() {
        // Density is converted before each resource access so the layout keeps the 960 dp design
        // width.
        AutoSizeCompat.autoConvertDensity(super.getResources(), 960, true);
        return super.getResources();
    }

    /**
     * Left empty, so no state is written to the bundle; the lint suppression covers the missing
     * super call.
     */
    @Override
    @SuppressLint("MissingSuperCall")
    public void onSaveInstanceState(@NonNull Bundle outState) {

    }

    @Override
    public void onResume() {
        super.onResume();
        // Loads only when nothing is shown, so returning from the viewer keeps the current list
        // and position, while an empty result is fetched again on each resume.
        if (objectAdapter.size() == 0) {
            getData(0);
        }
    }
}
