/*
 * Lists the device's audio files in a TV grid view that shows either a one-column list or a
 * six-column grid, chosen by the "isListShow" preference. Both adapters share mFileList.
 * getOneFileList fetches pages, clearing the list for page 0 and appending for later pages, and
 * the load-more handlers request mPage + 1 until the last of mPages is reached. lastPosition
 * tracks the selected item. It is used to restore focus on resume and on view switches, and it
 * tells the activity's file manage menu which item a long press targets. isLeave marks that a file
 * was opened, so coming back to the fragment does not reload the list. The public static handle*
 * methods only forward to the private handlers.
 */
package com.lenovo.tv.ui.cloud.media;

import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.lenovo.tv.R;
import com.lenovo.tv.constant.HttpErrorNo;
import com.lenovo.tv.db.SharedPreferencesHelper;
import com.lenovo.tv.model.LoginManage;
import com.lenovo.tv.model.OneFileType;
import com.lenovo.tv.model.TokenManage;
import com.lenovo.tv.model.adapter.AudioGridAdapter;
import com.lenovo.tv.model.adapter.AudioListAdapter;
import com.lenovo.tv.model.deviceapi.api.file.OneDeviceListDbApi;
import com.lenovo.tv.model.deviceapi.bean.FileOrderType;
import com.lenovo.tv.model.deviceapi.bean.OneFile;
import com.lenovo.tv.ui.base.BaseAudioFragment;
import com.lenovo.tv.utils.EmptyUtils;
import com.lenovo.tv.utils.FastClickCheckUtil;
import com.lenovo.tv.utils.FileUtils;
import com.lenovo.tv.utils.ToastHelper;
import com.lenovo.tv.widget.CustomLoadMoreView;
import com.tv.leanback.GridLayoutManager;
import com.tv.leanback.MyVerticalGridView;
import com.tv.leanback.OnChildViewHolderSelectedListener;
import com.tv.leanback.OnItemListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import me.jessyan.autosize.AutoSize;
import me.jessyan.autosize.internal.CustomAdapt;

public class AudioFragment extends BaseAudioFragment implements CustomAdapt {

    /**
     * Re-read from the preference in init and switchViewer; it decides which adapter receives data
     * and load-more state and how arrow keys are handled.
     */
    public boolean isListShown;
    /**
     * The same list instance backs both adapters, so clearing or appending here affects whichever
     * one is attached.
     */
    public final ArrayList<OneFile> mFileList = new ArrayList<>();
    AudioListAdapter mListAdapter;
    AudioGridAdapter mGridAdapter;
    private MyVerticalGridView mFileListGridView;
    /**
     * Maps a directory path, with null allowed as a key, to a stored item position that
     * popClickPosition consumes.
     */
    private final HashMap<String, Integer> mClickMap = new HashMap<>();
    private static final String TAG = AudioFragment.class.getSimpleName();
    private final OneFileType mFileType = OneFileType.AUDIO;
    /**
     * 文件排序
     */
    public FileOrderType mOrderType = FileOrderType.NAME_ASC;

    /**
     * True after a file is opened from this list, so the next onHiddenChanged(false) skips the
     * reload and keeps the position.
     */
    private boolean isLeave = false;

    /**
     * -1 means no selection; focusToFile ignores negative values.
     */
    public int lastPosition = -1;
    /**
     * Zero-based index of the last page received; mPages is the page count reported with it.
     */
    int mPage = 0;
    int mPages = 0;

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (mActivity != null) {
            // A plain tab switch back to this fragment resets the selection and reloads from page
            // 0; returning from an opened file skips this.
            if (!hidden && !isLeave) {
                lastPosition = -1;
                getOneFileList(0);
            }
        }
        if (!hidden) {
            isLeave = false;  //当有切换fragment时，为false,如果需要从子页面跳转过来，onHiddenChanged再一次当hidden从true变为false
            switchViewer();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The first visit loads page 0; later resumes only restore focus to the last selected
        // item.
        if (EmptyUtils.isEmpty(mFileList)) {
            getOneFileList(0);
        } else {
            focusToFile(lastPosition);
        }
    }

    @Override
    public int getLayoutResId() {
        return R.layout.fragment_picture_db;
    }

    @Override
    public void init() {
        // The design width of 1280 matches getSizeInDp and isBaseOnWidth below.
        AutoSize.autoConvertDensity(getActivity(), 1280.0F, true);
        mLoginSession = LoginManage.getInstance().getLoginSession();
        isListShown = SharedPreferencesHelper.get("isListShow", true);
        initViews();
    }


    @Override
    public float getSizeInDp() {
        return 1280;
    }

    @Override
    public boolean isBaseOnWidth() {
        return true;
    }

    private void initAdapter() {
        mListAdapter = new AudioListAdapter(mActivity, mFileList);
        mListAdapter.setOnItemClickListener(this::onListItemClick);
        mListAdapter.setOnItemLongClickListener(this::onListItemLongClick);
        mGridAdapter = new AudioGridAdapter(mFileList);
        mGridAdapter.setOnItemClickListener(this::onGridItemClick);
        mGridAdapter.setOnItemLongClickListener(this::onGridItemLongClick);
        // Attaches the adapter matching the preference; it needs mFileListGridView, which is why
        // initViews builds the grid view first.
        switchViewer();
    }

    private void initFileListGridView() {
        Drawable selectorDr = ContextCompat.getDrawable(mActivity, R.drawable.bg_file_grid_radius);
        Drawable focusDr = ContextCompat.getDrawable(mActivity, R.color.transparent);
        mFileListGridView = (MyVerticalGridView) findViewById(R.id.vertical_grid_view);
        mFileListGridView.setOnFocusChangeListener(this::onGridFocusChange);
        mFileListGridView.setHasFixedSize(true);
        ((GridLayoutManager) mFileListGridView.getLayoutManager()).setFocusOutAllowed(true, true);
        mFileListGridView.setScrollEnabled(true);
        mFileListGridView.setOnItemListener(new OnItemListener<MyVerticalGridView>() {
            @Override
            public void onItemSelected(MyVerticalGridView parent, View itemView, int position) {
                // Records the selection so that a long press, focus restore and the key handling
                // below all use the same index.
                lastPosition = position;
                showTopFilePath(true);
                RelativeLayout relativeLayout = itemView.findViewById(R.id.layout_container);
                if (relativeLayout == null) return;
                relativeLayout.setBackground(selectorDr);

            }

            @Override
            public void onItemPreSelected(MyVerticalGridView parent, View itemView, int position) {
                RelativeLayout relativeLayout = itemView.findViewById(R.id.layout_container);
                if (relativeLayout == null) return;
                // Swaps the container background to the transparent drawable, while onItemSelected
                // applies the rounded selector.
                relativeLayout.setBackground(focusDr);
            }
        });

        mFileListGridView.setOnChildViewHolderSelectedListener(new OnChildViewHolderSelectedListener() {
            @Override
            public void onChildViewHolderSelected(RecyclerView parent, RecyclerView.ViewHolder child, int position, int subposition) {
                if (child != null) {
                    // The key listener is attached to each child as it becomes selected, so the
                    // bounds checks always see the current lastPosition.
                    child.itemView.setOnKeyListener(this::handleChildKey);
                }
            }

            // 返回 true 时拦截按键，阻止焦点移出列表
            private boolean handleChildKey(View view, int keyCode, KeyEvent event) {
                // RIGHT is consumed on the last item. LEFT and RIGHT are consumed in list mode
                // only. UP always passes. DOWN is consumed on the last item, and in grid mode also
                // at size - 6 and on the last row. With 20 items, DOWN stops at 19, and in the grid
                // also at 14 and 18.
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT
                            && lastPosition == mFileList.size() - 1) {
                        return true;
                    } else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT || keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                        return isListShown;
                    } else if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
                        return false;
                    } else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN
                            && (lastPosition == mFileList.size() - 1
                            || (!isListShown && ((mFileList.size() - 6) == lastPosition
                            || lastPosition >= (mFileList.size() - 1) / 6 * 6)))) {
                        return true;
                    }
                }
                return false;
            }

        });
    }


    private void initLoadMore() {
        mListAdapter.setOnLoadMoreListener(this::onLoadMoreList, mFileListGridView);
        mListAdapter.setLoadMoreView(new CustomLoadMoreView());
        mGridAdapter.setOnLoadMoreListener(this::onLoadMoreGrid, mFileListGridView);
        mGridAdapter.setLoadMoreView(new CustomLoadMoreView());

        // Both load-more bindings need the grid view, so initLoadMore runs after
        // initFileListGridView.
        setLoadSir(mFileListGridView);
    }

    private void initViews() {
        showTopFilePath(false);
        initFileListGridView();
        initAdapter();
        initLoadMore();
    }

    /**
     * Finds the entry whose key equals curPath, where null matches null, removes it and returns
     * its position. Returns 0 when nothing matches, so a caller falls back to the top of the list.
     */
    public int popClickPosition() {
        Iterator<Map.Entry<String, Integer>> it = mClickMap.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<String, Integer> entry = it.next();
            String p = entry.getKey();
            int position = entry.getValue();
            if (curPath == null) {
                if (p == null) {
                    it.remove();
                    return position;
                }
            } else {
                if (p != null && p.equals(curPath)) {
                    it.remove();
                    return position;
                }
            }
        }
        return 0;
    }

    public static void fetchPage(AudioFragment fragment, int page) {
        fragment.onFetchPage(page);
    }

    private void onFetchPage(int page) {
        getOneFileList(page);
    }

    public static boolean handleListItemLongClick(AudioFragment fragment, BaseQuickAdapter adapter, View view, int position) {
        return fragment.onListItemLongClick(adapter, view, position);
    }

    /**
     * Points lastPosition at the pressed item before the activity builds its manage menu from that
     * index; returning true consumes the press so no click follows.
     */
    private boolean onListItemLongClick(BaseQuickAdapter adapter, View view, int position) {
        lastPosition = position;
        showTopFilePath(true);
        mActivity.initFileManageView(lastPosition);
        mActivity.initFileSortView();
        mActivity.showFileManageList();
        return true;
    }

    public static void handleListItemClick(AudioFragment fragment, BaseQuickAdapter adapter, View view, int position) {
        fragment.onListItemClick(adapter, view, position);
    }

    /**
     * 点击列表条目，打开对应的文件
     */
    private void onListItemClick(BaseQuickAdapter adapter, View view, int position) {
        FastClickCheckUtil.check(view);
        // Normalizes a non-empty curPath as a directory path before the file is opened.
        if (!EmptyUtils.isEmpty(curPath)) {
            curPath = FileUtils.formatDirPath(curPath);
        }
        showTopFilePath(true);

        // Entries without a path cannot be opened and are ignored.
        if (EmptyUtils.isEmpty(mFileList.get(position).getPath()))
            return;

        // Set before opening so that coming back does not reset the list.
        isLeave = true;
        FileUtils.openOneFile(mLoginSession, mActivity, position, mFileList, mFileType);
    }

    public static void handleGridItemClick(AudioFragment fragment, BaseQuickAdapter adapter, View view, int position) {
        fragment.onGridItemClick(adapter, view, position);
    }

    /**
     * Behaves the same as onListItemClick for the grid adapter.
     */
    private void onGridItemClick(BaseQuickAdapter adapter, View view, int position) {
        FastClickCheckUtil.check(view);
        if (!EmptyUtils.isEmpty(curPath)) {
            curPath = FileUtils.formatDirPath(curPath);
        }
        showTopFilePath(true);

        if (EmptyUtils.isEmpty(mFileList.get(position).getPath()))
            return;

        isLeave = true;
        FileUtils.openOneFile(mLoginSession, mActivity, position, mFileList, mFileType);
    }

    public static boolean handleGridItemLongClick(AudioFragment fragment, BaseQuickAdapter adapter, View view, int position) {
        return fragment.onGridItemLongClick(adapter, view, position);
    }

    private boolean onGridItemLongClick(BaseQuickAdapter adapter, View view, int position) {
        lastPosition = position;
        showTopFilePath(true);
        mActivity.initFileManageView(lastPosition);
        mActivity.initFileSortView();
        mActivity.showFileManageList();
        return true;
    }

    public static void handleGridFocusChange(AudioFragment fragment, View view, boolean hasFocus) {
        fragment.onGridFocusChange(view, hasFocus);
    }

    private void onGridFocusChange(View view, boolean hasFocus) {
        showTopFilePath(hasFocus);
    }

    public void showTopFilePath(boolean show) {
        // switchViewer reads this activity flag to decide whether to restore focus.
        mActivity.isFileOnFocus = show;
    }

    public static void loadMoreList(AudioFragment fragment) {
        fragment.onLoadMoreList();
    }

    private void onLoadMoreList() {
        // More pages remain only while mPage < mPages - 1; with mPages 3, loading continues from
        // page 0 and page 1 but ends on page 2.
        if (mPage < mPages - 1) {
            mListAdapter.setEnableLoadMore(true);
            showTopFilePath(true);
            // With mPage 1 this sets lastPosition to 99 before page 2 is requested; on page 0 it
            // becomes -1, which focusToFile ignores.
            lastPosition = mPage * 100 - 1;
            getOneFileList(mPage + 1);
        } else {
            mListAdapter.loadMoreEnd();
        }
    }

    public static void loadMoreGrid(AudioFragment fragment) {
        fragment.onLoadMoreGrid();
    }

    private void onLoadMoreGrid() {
        // Same paging rule as onLoadMoreList, applied to the grid adapter.
        if (mPage < mPages - 1) {
            mGridAdapter.setEnableLoadMore(true);
            showTopFilePath(true);
            lastPosition = mPage * 100 - 1;
            getOneFileList(mPage + 1);
        } else {
            mGridAdapter.loadMoreEnd();
        }
    }

    /**
     * 获取音频文件列表
     *
     * @param page 网络请求的页数
     */
    public void getOneFileList(int page) {
        // While the activity needs a token refresh, the same page is requested again after 2
        // seconds instead of now.
        if (mActivity.isNeedRefreshToken()) {
            new Handler(Looper.myLooper()).postDelayed(() -> onFetchPage(page), 2000L);
        } else {

            mLoginSession = LoginManage.getInstance().getLoginSession();
            // Without a session nothing is requested, and the loading or empty state is left
            // unchanged.
            if (mLoginSession == null) return;

            OneDeviceListDbApi listApi = new OneDeviceListDbApi(mLoginSession, mFileType);
            listApi.setOnFileListListener(new OneDeviceListDbApi.OnFileDbListListener() {
                @Override
                public void onStart(String mac) {
                    // The loading view appears only for an empty list, so fetching later pages
                    // does not cover items already shown.
                    if (EmptyUtils.isEmpty(mFileList)) showLoading();
                }

                @Override
                public void onSuccess(String mac, OneFileType type, int total, int pages, int page, ArrayList<OneFile> list) {
                    mPage = page;
                    mPages = pages;
                    // Only the adapter currently attached receives the load-more state.
                    BaseQuickAdapter adapter = isListShown ? mListAdapter : mGridAdapter;
                    adapter.setEnableLoadMore(true);
                    showSuccess();
                    // Page 0 replaces the contents; later pages append to them.
                    if (mPage == 0) mFileList.clear();
                    // On the last page, loadMoreEnd stops further load-more callbacks.
                    if (mPage >= mPages - 1) {
                        adapter.loadMoreEnd();
                    } else {
                        adapter.loadMoreComplete();
                    }
                    if (!EmptyUtils.isEmpty(list)) {
                        mListAdapter.setSongList(false);
                        mGridAdapter.setSongList(false);
                        mFileList.addAll(list);
                        adapter.setNewData(mFileList);
                    } else if (EmptyUtils.isEmpty(mFileList)) {
                        showEmpty();
                    }
                    adapter.notifyDataSetChanged();
                }

                private void onRetryPage(int page) {
                    getOneFileList(page);
                }

                @Override
                public void onFailure(String mac, int errCode, String errMsg) {
                    showSuccess();
                    // Connection errors show the no-network dialog. A not-logged-in error
                    // refreshes the token and retries the same page after 2 seconds. Any other
                    // error marks load-more as failed and shows the device message.
                    if (errCode == HttpErrorNo.ERR_CONNECT_REFUSED || errCode == HttpErrorNo.ERR_UNABLE_HOST) {
                        mActivity.showNoNetworkDialog();
                    } else if (errCode == HttpErrorNo.ERR_ONE_NO_LOGIN) {
                        TokenManage.getInstance().refreshToken();
                        new Handler(Looper.myLooper()).postDelayed(() -> onRetryPage(page), 2000L);
                    } else {
                        BaseQuickAdapter<?, ?> adapter = isListShown ? mListAdapter : mGridAdapter;
                        adapter.setEnableLoadMore(true);
                        adapter.loadMoreFail();
                        ToastHelper.showToast(HttpErrorNo.getDeviceMsg(errCode, errMsg));
                    }
                }
            });
            // The sort order comes from the "order_type" preference and defaults to CTTIME_DESC.
            listApi.setOrder(SharedPreferencesHelper.get("order_type", String.valueOf(FileOrderType.CTTIME_DESC)));
            listApi.list(page);
        }
    }

    public void focusToFile(int index) {
        // Clamps an index past the end, so 25 with 20 items focuses item 19; a negative index or
        // an empty list does nothing.
        if (index >= 0 && mFileList.size() > 0) {
            if (index >= mFileList.size()) index = mFileList.size() - 1;
            mFileListGridView.requestFocus();
            mFileListGridView.setFocusPosition(index);
            mFileListGridView.setSelectedPosition(index);
            mFileListGridView.scrollToPosition(index);
        }
    }

    public void switchViewer() {
        // Stores the preference in isListShown and branches on it. The list uses one column and
        // the grid uses six, which is the row width the key handling assumes.
        if (isListShown = SharedPreferencesHelper.get("isListShow", true)) {
            mFileListGridView.setNumColumns(1);
            mFileListGridView.setVerticalSpacing(7);
            mFileListGridView.setAdapter(mListAdapter);
            mListAdapter.notifyDataSetChanged();
        } else {
            mFileListGridView.setNumColumns(6);
            mFileListGridView.setVerticalSpacing(4);
            mFileListGridView.setHorizontalSpacing(4);
            mFileListGridView.setAdapter(mGridAdapter);
            mGridAdapter.notifyDataSetChanged();
        }
        // Focus is restored only when the activity flag says the file list had focus.
        if (mActivity.isFileOnFocus) {
            focusToFile(lastPosition);
        }
    }
}
