/*
 * Browses a device directory one page at a time in a leanback grid that shows a one-column list or
 * a six-column grid, chosen by the isListShow preference. getOneFileList checks permissions and
 * the token, then starts a listing whose SpaceDirFileListListener fills mFileList and moves focus.
 * Clicks open files or enter directories, storing the clicked position per parent path in
 * mClickMap so that going back can restore it. lastPosition tracks the selection for focus
 * restoring, and isLeave stops the next reshow from reloading.
 */
package com.lenovo.tv.ui.cloud.space;

import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.lenovo.tv.R;
import com.lenovo.tv.constant.ProductModels;
import com.lenovo.tv.db.SharedPreferencesHelper;
import com.lenovo.tv.model.LoginManage;
import com.lenovo.tv.model.adapter.SpaceGridAdapter;
import com.lenovo.tv.model.adapter.SpaceListAdapter;
import com.lenovo.tv.model.deviceapi.api.file.OneDeviceListDirApi;
import com.lenovo.tv.model.deviceapi.bean.FileOrderType;
import com.lenovo.tv.model.deviceapi.bean.OneFile;
import com.lenovo.tv.ui.base.BaseSpaceFragment;
import com.lenovo.tv.utils.EmptyUtils;
import com.lenovo.tv.utils.FastClickCheckUtil;
import com.lenovo.tv.utils.FileUtils;
import com.lenovo.tv.utils.Utils;
import com.lenovo.tv.widget.CustomLoadMoreView;
import com.tv.leanback.GridLayoutManager;
import com.tv.leanback.MyVerticalGridView;
import com.tv.leanback.OnItemListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import me.jessyan.autosize.AutoSize;
import me.jessyan.autosize.internal.CustomAdapt;

public class SpaceDirFragment extends BaseSpaceFragment implements CustomAdapt {

    private static final String TAG = "SpaceDirFragment";
    /**
     * Both adapters are built over this list and SpaceDirFileListListener fills it; every position
     * argument indexes into it.
     */
    public final ArrayList<OneFile> mFileList = new ArrayList<>();

    /**
     * Mirrors the isListShow preference, re-read in init and switchViewer, and picks the active
     * adapter wherever one is needed.
     */
    public boolean isListShown;

    SpaceListAdapter mListAdapter;
    SpaceGridAdapter mGridAdapter;

    TextView mTopFilePath;

    private MyVerticalGridView mFileListGridView;

    /**
     * Maps a directory path, already normalized by formatDirPath, to the position clicked there
     * before a subdirectory was entered; popClickPosition takes entries out on back navigation.
     */
    private final HashMap<String, Integer> mClickMap = new HashMap<>();

    public FileOrderType mOrderType = FileOrderType.NAME_ASC;
    /**
     * Set when a file is opened or back leaves the root; the next onHiddenChanged(false) then
     * skips its reload and clears the flag.
     */
    private boolean isLeave = false;

    /**
     * Selected or target index in mFileList; -1 means none, and focusToFile ignores negative
     * values.
     */
    public int lastPosition = -1;
    /**
     * Zero-based current page and page count, both written by SpaceDirFileListListener.onSuccess.
     */
    int mPage = 0;
    int mPages = 0;

    /**
     * Unlike a direct getOneFileList call, this entry re-reads the login session before listing.
     */
    public static void retryFileList(SpaceDirFragment fragment, boolean isBackClick, int page, String path) {
        fragment.refreshSessionAndList(page, path, isBackClick);
    }

    public static void onListItemClick(SpaceDirFragment fragment, BaseQuickAdapter adapter, View view, int position) {
        fragment.handleListItemClick(adapter, view, position);
    }

    public static void onListLoadMore(SpaceDirFragment fragment) {
        fragment.loadMoreList();
    }

    public static void onGridLoadMore(SpaceDirFragment fragment) {
        fragment.loadMoreGrid();
    }

    public static void onGridItemClick(SpaceDirFragment fragment, BaseQuickAdapter adapter, View view, int position) {
        fragment.handleGridItemClick(adapter, view, position);
    }

    public static void onGridViewFocusChange(SpaceDirFragment fragment, View view, boolean hasFocus) {
        fragment.handleGridViewFocusChange(view, hasFocus);
    }

    public static boolean onGridItemLongClick(SpaceDirFragment fragment, BaseQuickAdapter adapter, View view, int position) {
        return fragment.handleGridItemLongClick(adapter, view, position);
    }

    public static boolean onListItemLongClick(SpaceDirFragment fragment, BaseQuickAdapter adapter, View view, int position) {
        return fragment.handleListItemLongClick(adapter, view, position);
    }

    @Override
    public int getLayoutResId() {
        return R.layout.fragment_space_db_list;
    }

    @Override
    public void init() {
        // Density is adapted to a 1280-wide design, matching getSizeInDp and isBaseOnWidth.
        AutoSize.autoConvertDensity(getActivity(), 1280f, true);
        mLoginSession = LoginManage.getInstance().getLoginSession();
        isListShown = SharedPreferencesHelper.get("isListShow", true);

        initRootPath(mActivity.defaultTitlePos);

        initViews();
    }

    /**
     * 按照路径读取文件列表
     *
     * @param page        页码
     * @param path        目录
     * @param isBackClick 是否是返回操作
     */
    public void getOneFileList(int page, String path, boolean isBackClick) {
        // A hidden fragment lists nothing; onHiddenChanged reloads it once it is shown.
        if (isHidden()) {
            return;
        }

        if (!EmptyUtils.isEmpty(path)) {
            // Completed offline downloads need an admin user, a product that is not A1, and
            // offline download enabled in the device features.
            if (path.equals("/sata/download/complete/")){
                String model = mLoginSession.getDeviceInfo().getProduct();// 产品型号

                if (!mLoginSession.isAdmin() ||
                        ProductModels.isProductA1(model) || !mLoginSession.getDeviceFeature().isOfflineDownloadEnable()) {
                    Utils.showNoPermDialog(mActivity, R.string.tip_user_no_permission);
                    return;
                }
            }

            if (path.equals("/sata/OWDownload/completed/")){
                String model = mLoginSession.getDeviceInfo().getModel();// 产品型号
                String version = mLoginSession.getDeviceInfo().getVerNo();// 版本号
                // Model A1 has no version bound, X1_T2PRO needs at least 5020816, and any other
                // model needs at least 5030000. So 5029999 on another model is denied, and an
                // admin user is needed in every case.
                int ver = Integer.parseInt(version);

                boolean flag = true;

                if (!ProductModels.isModelA1(model) && !ProductModels.isModelX1_T2PRO(model)){
                    if (ver < 5030000){
                        flag = false;
                    }
                }

                if (ProductModels.isModelX1_T2PRO(model) && ver < 5020816){
                    flag = false;
                }

                if (!mLoginSession.isAdmin() ||
                        !flag){
                    Utils.showNoPermDialog(mActivity, R.string.tip_user_no_permission);
                    return;
                }
            }

            // The prefix picks a single permission check. Both download paths above also start
            // with "/", so after passing their own check they still face the private check.
            if (path.startsWith("public/")) {
                if (Utils.checkPublicN(LoginManage.getInstance().getLoginSession())) {
                    Utils.showNoPermDialog(mActivity, R.string.tip_public_perm_deny);
                    return;
                }

            } else if (path.startsWith("/sata/usbdisk/") ||
                    path.startsWith("/sata/storagedisk/")) {
                if (Utils.checkExternalN(LoginManage.getInstance().getLoginSession())) {
                    Utils.showNoPermDialog(mActivity, R.string.tip_external_perm_deny);
                    return;
                }

            } else if (path.startsWith("/")) {
                if (Utils.checkPrivateN(LoginManage.getInstance().getLoginSession())) {
                    Utils.showNoPermDialog(mActivity, R.string.tip_pricate_perm_deny);
                    return;
                }
            }

        }

        // While the token needs refreshing, no request is made now; a DirTaskRunnable holding the
        // same page, path and isBackClick is posted for 2000 ms later.
        if (mActivity.isNeedRefreshToken()) {
            Handler handler = new Handler(Looper.myLooper());
            handler.postDelayed(new DirTaskRunnable(this, page, path, isBackClick, 4), 2000L);
            return;
        }

        // The session is read again so the listing uses the current login; without a session
        // nothing is requested.
        mLoginSession = LoginManage.getInstance().getLoginSession();
        if (mLoginSession == null) {
            return;
        }

        OneDeviceListDirApi api = new OneDeviceListDirApi(mLoginSession, path);

        // Each request gets its own listener carrying page and path, so a failed request can be
        // retried with the same arguments.
        api.setOnFileListListener(new SpaceDirFileListListener(this, isBackClick, page, path));

        // The sort order comes from the order_type preference, defaulting to CTTIME_DESC as a
        // string.
        String mOrder = SharedPreferencesHelper.get("order_type", String.valueOf(FileOrderType.CTTIME_DESC));
        api.setOrder(mOrder);

        api.list(page, "all");
    }

    @Override
    public float getSizeInDp() {
        return 1280f;
    }

    @Override
    public boolean isBaseOnWidth() {
        return true;
    }


    private void initViews() {
        mTopFilePath = findViewById(R.id.text_left_place);
        showTopFilePath(false);

        // The grid view is set up before the adapters because switchViewer in initAdapter attaches
        // one to it; load-more comes last since it needs both adapters and the grid view.
        initFileListGridView();
        initAdapter();
        initLoadMore();
    }

    private void initAdapter() {
        mListAdapter = new SpaceListAdapter(mActivity, mFileList);
        mListAdapter.setOnItemClickListener(new SpaceDirItemListener(this, 0));
        mListAdapter.setOnItemLongClickListener(new SpaceDirItemListener(this, 1));

        // Both adapters share mFileList, so switching layouts needs no copy of the data.
        mGridAdapter = new SpaceGridAdapter(mActivity, mLoginSession, mFileList);
        mGridAdapter.setOnItemClickListener(new SpaceDirItemListener(this, 2));
        mGridAdapter.setOnItemLongClickListener(new SpaceDirItemListener(this, 3));

        switchViewer();
    }

    private void handleListItemClick(BaseQuickAdapter adapter, View view, int position) {
        FastClickCheckUtil.check(view);
        // curPath is normalized before it serves as the mClickMap key.
        if (!EmptyUtils.isEmpty(curPath)) {
            curPath = FileUtils.formatDirPath(curPath);
        }
        showTopFilePath(true);

        OneFile file = mFileList.get(position);
        // A directory stores the clicked position under the parent path and loads page 0 of the
        // child with focus target 0. A file is opened instead, and isLeave keeps the list when
        // this fragment is shown again.
        if (file.isDirectory()) {
            // 记录进入子目录前的位置, 返回时恢复焦点
            mClickMap.put(curPath, position);
            curPath = file.getPath();
            lastPosition = 0;
            getOneFileList(0, curPath, false);
        } else {
            isLeave = true;
            FileUtils.openOneFile(mLoginSession, mActivity, position, mFileList, mFileType);
        }
    }

    private boolean handleListItemLongClick(BaseQuickAdapter adapter, View view, int position) {
        // The long-pressed position is kept in lastPosition before the manage and sort views are
        // built; returning true consumes the long click.
        lastPosition = position;
        showTopFilePath(true);
        mActivity.initFileManageView();
        mActivity.initFileSortView();
        mActivity.showFileManageList();
        return true;
    }

    /**
     * Same steps as handleListItemClick, for taps on the grid adapter.
     */
    private void handleGridItemClick(BaseQuickAdapter adapter, View view, int position) {
        FastClickCheckUtil.check(view);
        if (!EmptyUtils.isEmpty(curPath)) {
            curPath = FileUtils.formatDirPath(curPath);
        }
        showTopFilePath(true);

        OneFile file = mFileList.get(position);
        if (file.isDirectory()) {
            mClickMap.put(curPath, position);
            curPath = file.getPath();
            lastPosition = 0;
            getOneFileList(0, curPath, false);
        } else {
            isLeave = true;
            FileUtils.openOneFile(mLoginSession, mActivity, position, mFileList, mFileType);
        }
    }

    private boolean handleGridItemLongClick(BaseQuickAdapter adapter, View view, int position) {
        lastPosition = position;
        showTopFilePath(true);
        mActivity.initFileManageView();
        mActivity.initFileSortView();
        mActivity.showFileManageList();
        return true;
    }

    private void initFileListGridView() {
        // Both drawables are loaded once and shared by every item: the selected item gets the
        // rounded background, and the item losing selection turns transparent.
        Drawable drawableBg = ContextCompat.getDrawable(mActivity, R.drawable.bg_file_grid_radius);
        Drawable drawableTransparent = ContextCompat.getDrawable(mActivity, R.color.transparent);
        mFileListGridView = findViewById(R.id.vertical_grid_view);
        mFileListGridView.setOnFocusChangeListener(new DirFocusListener(this, 1));
        mFileListGridView.setHasFixedSize(true);

        // 允许焦点移出
        GridLayoutManager layoutManager = (GridLayoutManager) mFileListGridView.getLayoutManager();
        layoutManager.setFocusOutAllowed(true, true);

        mFileListGridView.setScrollEnabled(true);
        mFileListGridView.setOnItemListener(new OnItemListener<MyVerticalGridView>() {
            @Override
            public void onItemSelected(MyVerticalGridView parent, View itemView, int position) {
                // Selection keeps lastPosition current; focus restoring and handleChildKeyEvent
                // read it.
                lastPosition = position;
                showTopFilePath(true);

                RelativeLayout mSpaceLayout = itemView.findViewById(R.id.layout_container);
                if (mSpaceLayout == null) {
                    return;
                }

                mSpaceLayout.setBackground(drawableBg);
            }

            @Override
            public void onItemPreSelected(MyVerticalGridView parent, View itemView, int position) {
                RelativeLayout mSpaceLayout = itemView.findViewById(R.id.layout_container);
                if (mSpaceLayout == null) {
                    return;
                }

                mSpaceLayout.setBackground(drawableTransparent);
            }
        });

        mFileListGridView.setOnChildViewHolderSelectedListener(new SpaceDirChildSelectedListener(this));
    }

    private void handleGridViewFocusChange(View view, boolean hasFocus) {
        showTopFilePath(hasFocus);
    }

    private void initLoadMore() {
        mListAdapter.setOnLoadMoreListener(new SpaceDirItemListener(this, 4), mFileListGridView);
        mListAdapter.setLoadMoreView(new CustomLoadMoreView());

        mGridAdapter.setOnLoadMoreListener(new SpaceDirItemListener(this, 5), mFileListGridView);
        mGridAdapter.setLoadMoreView(new CustomLoadMoreView());

        setLoadSir(mFileListGridView);
    }

    private void loadMoreList() {
        // With mPage 0 and mPages 3, page 1 is requested; at mPage 2 there is no further page and
        // load-more is ended.
        if (mPage < mPages - 1) {
            mListAdapter.setEnableLoadMore(true);
            showTopFilePath(true);
            // The focus target is the last entry of the pages already loaded, assuming 100 entries
            // per page. mPage 0 gives 99; mPage 1 gives 199.
            lastPosition = (mPage + 1) * 100 - 1;
            getOneFileList(mPage + 1, curPath, false);
        } else {
            mListAdapter.loadMoreEnd();
        }
    }

    private void loadMoreGrid() {
        if (mPage < mPages - 1) {
            mGridAdapter.setEnableLoadMore(true);
            showTopFilePath(true);
            // Same 100-per-page focus target as loadMoreList.
            lastPosition = (mPage + 1) * 100 - 1;
            getOneFileList(mPage + 1, curPath, false);
        } else {
            mGridAdapter.loadMoreEnd();
        }
    }

    private void refreshSessionAndList(int page, String path, boolean isBackClick) {
        mLoginSession = LoginManage.getInstance().getLoginSession();
        getOneFileList(page, path, isBackClick);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Only an empty list triggers a load on resume, so coming back keeps the loaded pages.
        if (mFileList.isEmpty()) {
            getOneFileList(0, curPath, false);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);

        if (mActivity != null) {
            // A reshow after a file was opened keeps the list and lastPosition; otherwise page 0
            // reloads with no focus target.
            if (!hidden && !isLeave) {
                lastPosition = -1;
                getOneFileList(0, curPath, false);
            }
        }

        if (!hidden) {
            // Every show clears isLeave and re-applies the layout preference, which may have
            // changed while hidden.
            isLeave = false;

            switchViewer();
        }
    }

    public boolean onBackPressed() {
        // False hands back handling to the caller; true means this fragment moved up one
        // directory.
        if (curPath == null) {
            isLeave = true;
            return false;
        }

        if (curPath.equals(rootPath)) {
            isLeave = true;
            mActivity.mTitleListGridView.setVisibility(View.VISIBLE);
            return false;
        }


        curPath = FileUtils.getDirectory(curPath);

        Log.d(TAG, "onBackPressed: " + curPath);

        // isBackClick true makes the listener restore the position stored for this parent through
        // popClickPosition.
        getOneFileList(0, curPath, true);
        return true;
    }

    /**
     * Returns and removes the position stored for curPath, or 0 when there is none. Each removal
     * is followed at once by return, so iteration never continues over a changed map. A null
     * curPath matches only a null key.
     */
    public int popClickPosition() {
        for (Map.Entry<String, Integer> entry : mClickMap.entrySet()) {
            String key = entry.getKey();
            Integer value = entry.getValue();

            if (curPath == null) {
                if (key == null) {
                    mClickMap.remove(key);

                    return value;
                }
                continue;
            }

            if (key != null && key.equals(curPath)) {
                mClickMap.remove(key);

                return value;
            }
        }
        return 0;
    }

    public void showTopFilePath(boolean isOnFocus) {
        // The activity's isFileOnFocus tells SpaceDirFileListListener and switchViewer whether to
        // restore focus. The path text and the title list are never visible together.
        mActivity.isFileOnFocus = isOnFocus;
        mTopFilePath.setVisibility(isOnFocus ? View.VISIBLE : View.GONE);
        mActivity.mTitleListGridView.setVisibility(isOnFocus ? View.GONE : View.VISIBLE);
    }

    public void switchViewer() {
        RecyclerView.Adapter adapter;
        isListShown = SharedPreferencesHelper.get("isListShow", true);

        if (isListShown) {

            mFileListGridView.setNumColumns(1);
            mFileListGridView.setVerticalSpacing(7);
            mFileListGridView.setAdapter(mListAdapter);

            adapter = mListAdapter;
        } else {

            // Six columns. The down-key rule in SpaceDirChildSelectedListener relies on the same count.
            mFileListGridView.setNumColumns(6);
            mFileListGridView.setVerticalSpacing(4);
            mFileListGridView.setHorizontalSpacing(4);
            mFileListGridView.setAdapter(mGridAdapter);

            adapter = mGridAdapter;
        }

        // Notifying after setAdapter rebinds the items for the new layout.
        adapter.notifyDataSetChanged();

        // 最后的位置
        if (mActivity.isFileOnFocus) {
            focusToFile(lastPosition);
        }
    }

    public void focusToFile(int position) {
        // A negative position or an empty list does nothing; a position past the end is clamped,
        // so 99 with 50 entries becomes 49.
        if (position >= 0 && mFileList.size() > 0) {
            if (position >= mFileList.size()) {
                position = mFileList.size() - 1;
            }

            // Focus, selection and scroll are all set so the chosen item is both focused and on
            // screen.
            mFileListGridView.requestFocus();

            mFileListGridView.setFocusPosition(position);
            mFileListGridView.setSelectedPosition(position);
            mFileListGridView.scrollToPosition(position);
        }
    }
}
