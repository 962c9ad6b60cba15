/*
 * Shows the picture library in one of two modes, chosen by the isImageListShow preference. List
 * mode uses mListAdapter over the flat mFileList in MyVerticalGridView, with one column. Grid mode
 * uses mGridAdapter over the grouped mFileLists in a plain RecyclerView. init builds adapters,
 * views and load-more hooks, then switchViewer picks the visible container and requests page 0.
 * getOneFileList sends each page's result to a PictureDbFileListListener, and adapter callbacks
 * come back through PictureDbFragmentListener's static entry points.
 */
package com.lenovo.tv.ui.cloud.picture;

import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.lenovo.tv.R;
import com.lenovo.tv.db.SharedPreferencesHelper;
import com.lenovo.tv.model.LoginManage;
import com.lenovo.tv.model.OneFileType;
import com.lenovo.tv.model.adapter.PictureDbGridAdapter;
import com.lenovo.tv.model.adapter.PictureListAdapter;
import com.lenovo.tv.model.deviceapi.api.file.OneDeviceListDbApi;
import com.lenovo.tv.model.deviceapi.bean.FileOrderType;
import com.lenovo.tv.model.deviceapi.bean.OneFile;
import com.lenovo.tv.ui.base.BasePictureFragment;
import com.lenovo.tv.utils.FastClickCheckUtil;
import com.lenovo.tv.utils.FileUtils;
import com.lenovo.tv.widget.CustomLoadMoreView;
import com.tv.leanback.GridLayoutManager;
import com.tv.leanback.MyVerticalGridView;
import com.tv.leanback.OnItemListener;

import java.util.ArrayList;

import me.jessyan.autosize.internal.CustomAdapt;

public class PictureDbFragment extends BasePictureFragment implements CustomAdapt {
    private static final String TAG = "PictureDbFragment";
    public boolean isListShown;// 行展示而不是分下日期展示
    public MyVerticalGridView mFileListGridView;
    PictureListAdapter mListAdapter;
    /**
     * mPage and mPages are only compared here: another page is requested while mPage < mPages - 1.
     */
    int mPage = 0;
    int mPages = 0;
    /**
     * Flat list behind mListAdapter; openPicture passes it whole with the clicked position, and
     * the key listener compares lastPosition against its size.
     */
    public final ArrayList<OneFile> mFileList = new ArrayList<>();
    PictureDbGridAdapter mGridAdapter;
    public RecyclerView recyclerView;
    public OneFile selectedFile;

    private final OneFileType mFileType = OneFileType.PICTURE;

    public boolean isFileOnFocus = false;
    /**
     * Stays -1 until an item is selected; the key listener treats it as an index into mFileList,
     * and the load-more methods reset it to mPage * 100 - 1.
     */
    public int lastPosition = -1;

    int lastPageListSize;

    public FileOrderType mOrderType = FileOrderType.TIME_DESC;
    /**
     * Grouped lists behind mGridAdapter; onResume refetches page 0 when either this or mFileList
     * is empty.
     */
    final ArrayList<ArrayList<OneFile>> mFileLists = new ArrayList<>();

    private LinearLayout linearLayout;

    public static void onGridLoadMore(PictureDbFragment fragment) {
        fragment.loadNextGridPage();
    }

    public static void onListLoadMore(PictureDbFragment fragment) {
        fragment.loadNextListPage();
    }

    public static void handleItemClick(PictureDbFragment fragment, BaseQuickAdapter adapter, View view, int position) {
        fragment.openPicture(adapter, view, position);
    }

    public static boolean handleItemLongClick(PictureDbFragment fragment, BaseQuickAdapter adapter, View view, int position) {
        return fragment.showFileManageForItem(adapter, view, position);
    }

    public static void retryFileList(PictureDbFragment fragment, int page) {
        fragment.fetchFileList(page);
    }

    private void iniRecyclerView() {

        recyclerView = (RecyclerView) findViewById(R.id.mRecyclerView);
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setItemAnimator(null);

        recyclerView.setLayoutManager(new LinearLayoutManager(mActivity, LinearLayoutManager.VERTICAL, false));
        recyclerView.setAdapter(mGridAdapter);
    }

    private void initAdapter() {
        mListAdapter = new PictureListAdapter(mActivity, mLoginSession, mFileList);
        // Kinds 0 and 1 differ only in load-more routing, which these adapters do not use through
        // this listener; both click callbacks ignore kind.
        mListAdapter.setOnItemClickListener(new PictureDbFragmentListener(this,0));// Item点击事件
        mListAdapter.setOnItemLongClickListener(new PictureDbFragmentListener(this,1));// Item长按事件

        mGridAdapter = new PictureDbGridAdapter(mActivity, mLoginSession, mFileLists);
        mGridAdapter.setHasStableIds(true);
        // The grid adapter has its own item listener: a tap does nothing here, and a long press
        // only records selectedFile.
        mGridAdapter.setOnItemListener(new PictureDbGridAdapter.OnItemListener() {
            @Override
            public void onClick(int position, OneFile file) {
            }

            @Override
            public void onLongClick(int position, OneFile file) {
                selectedFile = file;
            }
        });
    }

    private void initFileListGridView() {
        mFileListGridView = (MyVerticalGridView) findViewById(R.id.vertical_grid_view);
        linearLayout = (LinearLayout) findViewById(R.id.layout_vertical_grid_view);
        // Both drawables are loaded once and captured by the selection listener below, which swaps
        // them on a list item's layout_container.
        Drawable selected = ContextCompat.getDrawable(mActivity, R.drawable.bg_file_grid_radius);
        Drawable transparent = ContextCompat.getDrawable(mActivity, R.color.transparent);
        mFileListGridView.setHasFixedSize(true);

        GridLayoutManager gridLayoutManager = (GridLayoutManager) mFileListGridView.getLayoutManager();
        gridLayoutManager.setFocusOutAllowed(true, true);
        mFileListGridView.setScrollEnabled(true);

        mFileListGridView.setOnItemListener(new OnItemListener<MyVerticalGridView>() {
            @Override
            public void onItemSelected(MyVerticalGridView topWindowPlayerHDMIRecyclerView, View itemView, int position) {
                // Records the focused index that the key listener checks; the highlight applies
                // only in list mode, and only where the item has layout_container.
                lastPosition = position;
                isFileOnFocus = true;
                if (isListShown) {
                    RelativeLayout layoutContainer = itemView.findViewById(R.id.layout_container);
                    if (layoutContainer != null) {
                        layoutContainer.setBackground(selected);
                    }
                }
            }

            @Override
            public void onItemPreSelected(MyVerticalGridView topWindowPlayerHDMIRecyclerView, View itemView, int position) {
                if (isListShown) {
                    RelativeLayout layoutContainer = itemView.findViewById(R.id.layout_container);
                    if (layoutContainer != null) {
                        layoutContainer.setBackground(transparent);
                    }
                }
            }
        });

        mFileListGridView.setOnChildViewHolderSelectedListener(new PictureDbChildSelectedListener(this));
    }

    private void initLoadMore() {
        // Kind 2 routes list load-more to loadNextListPage and kind 3 routes grid load-more to
        // loadNextGridPage; each adapter is bound to the view that shows it.
        mListAdapter.setOnLoadMoreListener(new PictureDbFragmentListener(this,2), mFileListGridView);
        mListAdapter.setLoadMoreView(new CustomLoadMoreView());
        mGridAdapter.setOnLoadMoreListener(new PictureDbFragmentListener(this,3), recyclerView);
        mGridAdapter.setLoadMoreView(new CustomLoadMoreView());

        setLoadSir(mFileListGridView);
        setLoadSir(recyclerView);
    }

    private void initViews() {
        // Order matters: the adapters must exist before the views take them and before load-more
        // listeners attach, and switchViewer runs last because it touches linearLayout,
        // recyclerView and both adapters.
        initAdapter();
        initFileListGridView();
        iniRecyclerView();
        initLoadMore();
        switchViewer();
    }

    private void fetchFileList(int page) {
        getOneFileList(page);
    }

    private void openPicture(BaseQuickAdapter adapter, View view, int position) {
        FastClickCheckUtil.check(view);
        // The adapter position indexes mFileList, the same list mListAdapter was built over.
        FileUtils.openOnePicture(mActivity, position, mFileList);
    }

    private boolean showFileManageForItem(BaseQuickAdapter adapter, View view, int position) {
        // Stores the pressed position, then has the activity build its manage and sort views
        // before showing the manage list.
        lastPosition = position;
        mActivity.isFileOnFocus = true;
        mActivity.initFileManageView();
        mActivity.initFileSortView();
        mActivity.showFileManageList();
        // Returning true consumes the long click.
        return true;
    }

    private void loadNextListPage() {
        // Another page is fetched only while mPage < mPages - 1. With mPages 3, mPage 1 requests
        // page 2 and sets lastPosition to 99. With mPage 2, or with mPages 0, load-more ends
        // instead.
        if (mPage < mPages - 1) {
            mListAdapter.setEnableLoadMore(true);
            isFileOnFocus = true;
            lastPosition = mPage * 100 - 1;
            getOneFileList(mPage + 1);
        } else {
            mListAdapter.loadMoreEnd();
        }
    }

    private void loadNextGridPage() {
        if (mPage < mPages - 1) {
            mGridAdapter.setEnableLoadMore(true);
            isFileOnFocus = true;
            lastPosition = mPage * 100 - 1;
            getOneFileList(mPage + 1);
        } else {
            mGridAdapter.loadMoreEnd();
        }
    }

    @Override
    public int getLayoutResId() {
        return R.layout.fragment_picture_db;
    }

    /*
    * 获取文件列表
     */
    public void getOneFileList(int page){
        // While the token needs refreshing, the request is retried after 2000 ms through
        // IndexedRunnable kind 3. That calls retryFileList, which comes back here with the same
        // page, and this repeats until the check passes.
        if (mActivity.isNeedRefreshToken()) {// 判断accessToken是否过期
            Handler handler = new Handler(Looper.myLooper());
            handler.postDelayed(new IndexedRunnable(this,page,3), 2 * 1000);
            return;
        }
        mLoginSession = LoginManage.getInstance().getLoginSession();
        // Without a login session the request is dropped and no retry is scheduled.
        if (mLoginSession == null) {
            return;
        }
        OneDeviceListDbApi navModel = new OneDeviceListDbApi(mLoginSession, mFileType);

        navModel.setOnFileListListener(new PictureDbFileListListener(this, page));
        // Grid mode accepts only CTTIME_ASC from the stored order_type and falls back to
        // CTTIME_DESC for any other value, for example a stored TIME_DESC; list mode passes the
        // stored value unchanged.
        if (!isListShown) {
            String orderType = SharedPreferencesHelper.get("order_type", String.valueOf(FileOrderType.CTTIME_DESC));
            if(String.valueOf(FileOrderType.CTTIME_ASC).equals(orderType)){
                navModel.setOrder(orderType);
            }else {
                navModel.setOrder(String.valueOf(FileOrderType.CTTIME_DESC));}
        } else {
            navModel.setOrder(SharedPreferencesHelper.get("order_type", String.valueOf(FileOrderType.CTTIME_DESC)));
        }
        navModel.list(page);
    }

    @Override
    public float getSizeInDp() {
        return 1280F;
    }

    @Override
    public boolean isBaseOnWidth() {
        return true;
    }

    @Override
    public void init() {
        mLoginSession = LoginManage.getInstance().getLoginSession();
        isListShown = SharedPreferencesHelper.get("isImageListShow", false);
        initViews();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Re-reads the view mode and reloads page 0 each time the fragment becomes visible, so a
        // changed preference takes effect.
        if (!hidden) {
            switchViewer();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Fetches page 0 whenever either backing list is empty, not only when both are.
        if (mFileList.isEmpty() || mFileLists.isEmpty()) {
            getOneFileList(0);
        }
    }

    public void switchViewer() {
        // Only one container is visible at a time. List mode shows linearLayout, sets the grid
        // view to a single column and hides recyclerView. Grid mode does the reverse and also
        // resets mOrderType to TIME_DESC.
        isListShown = SharedPreferencesHelper.get("isImageListShow", false);
        RecyclerView.Adapter adapter;
        if (isListShown) {
            linearLayout.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
            mFileListGridView.setNumColumns(1);
            mFileListGridView.setVerticalSpacing(7);
            mFileListGridView.setAdapter(mListAdapter);
            mListAdapter.setEnableLoadMore(true);
            adapter = mListAdapter;
        } else {
            linearLayout.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
            mGridAdapter.setEnableLoadMore(true);
            mOrderType = FileOrderType.TIME_DESC;
            adapter = mGridAdapter;
        }
        adapter.notifyDataSetChanged();
        getOneFileList(0);
    }
}
