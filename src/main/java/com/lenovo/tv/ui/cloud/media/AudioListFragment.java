/*
 * Shows the audio media library in a single vertical grid view that switches between a one-column
 * list and a six-column grid, following the "isListShow" preference. The root page loads top-level
 * media through getMediaList and turns each into a OneFile with an empty path and its song count
 * in size. Clicking such an entry loads its songs through getSongListFile; clicking an entry that
 * has a path, away from the root, opens the file. Both adapters share mFileList, which each
 * successful load clears and refills, while lastPosition records the selected item for focus
 * restore and for the key checks in AudioListChildSelectedListener. init must run first, because
 * it creates the views and adapters that every other method uses.
 */
package com.lenovo.tv.ui.cloud.media;

import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.lenovo.tv.R;
import com.lenovo.tv.constant.HttpErrorNo;
import com.lenovo.tv.constant.MediaType;
import com.lenovo.tv.db.SharedPreferencesHelper;
import com.lenovo.tv.model.LoginManage;
import com.lenovo.tv.model.OneFileType;
import com.lenovo.tv.model.adapter.AudioGridAdapter;
import com.lenovo.tv.model.adapter.AudioListAdapter;
import com.lenovo.tv.model.deviceapi.api.media.OneOSMediaListAPI;
import com.lenovo.tv.model.deviceapi.bean.FileOrderType;
import com.lenovo.tv.model.deviceapi.bean.Media;
import com.lenovo.tv.model.deviceapi.bean.OneFile;
import com.lenovo.tv.ui.base.BaseAudioFragment;
import com.lenovo.tv.utils.EmptyUtils;
import com.lenovo.tv.utils.FastClickCheckUtil;
import com.lenovo.tv.utils.FileUtils;
import com.lenovo.tv.utils.ToastHelper;
import com.lenovo.tv.widget.CustomLoadMoreView;
import com.tv.leanback.GridLayoutManager;
import com.tv.leanback.MyVerticalGridView;
import com.tv.leanback.OnItemListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import me.jessyan.autosize.AutoSize;
import me.jessyan.autosize.internal.CustomAdapt;

public class AudioListFragment extends BaseAudioFragment implements CustomAdapt {
    private static final String TAG = "AudioListFragment";
    /**
     * This list is cleared and refilled on every load. It is public because AudioListChildSelectedListener
     * reads its size when handling keys.
     */
    public final ArrayList<OneFile> mFileList = new ArrayList<>();
    /**
     * popClickPosition removes and returns the first entry whose key matches curPath.
     */
    private final HashMap<String, Integer> mClickMap = new HashMap<>();
    private final int mPage;
    private final int mPages;
    private final OneFileType mFileType = OneFileType.AUDIO;
    private MyVerticalGridView mFileListGridView;
    private TextView mTopFilePath;
    private AudioListAdapter mListAdapter;
    private AudioGridAdapter mGridAdapter;
    /**
     * Copy of the "isListShow" preference; it picks which adapter receives new data and how keys
     * are filtered.
     */
    public boolean isListShown;
    public FileOrderType mOrderType = FileOrderType.NAME_ASC;
    private int sid;
    /**
     * Set only by the success callbacks, so it reflects the last page that loaded, not a request
     * still running. Back handling, click handling and the path header all depend on it.
     */
    private boolean isRootPage;
    /**
     * Set when a file is opened or the root page is left by back; while it is set, onHiddenChanged
     * skips reloading the root list.
     */
    private boolean isLeave = false;
    /**
     * -1 means no selection; focusToFile ignores negative positions.
     */
    public int lastPosition = -1;

    public AudioListFragment() {
        mPage = 0;
        mPages = 0;
        isRootPage = true;
    }

    @Override
    public int getLayoutResId() {
        return R.layout.fragment_space_db_list;
    }

    @Override
    public void init() {
        // 自定义适配面板(屏幕)宽度和尺寸
        AutoSize.autoConvertDensity(getActivity(), 1280, true);
        mLoginSession = LoginManage.getInstance().getLoginSession();
        // Defaults to true, so list mode is used until the preference is written.
        isListShown = SharedPreferencesHelper.get("isListShow", true);
        initViews();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Becoming visible without having left reloads the root listing, even if a song list was
        // open, and drops the old selection so focus is not restored to a stale index.
        if (mActivity != null && !hidden && !isLeave) {
            lastPosition = -1;
            getMediaList();
        }
        if (!hidden) {
            isLeave = false;
            // Re-reads the view-mode preference each time the fragment is shown.
            switchViewer();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // An empty list means nothing has loaded, or the last load was empty, so the current page
        // is requested again: the root, or the song list with the remembered sid.
        if (EmptyUtils.isEmpty(mFileList)) {
            if (isRootPage)
                getMediaList();
            else {
                getSongListFile(sid);
            }
        } else {
            // 把焦点恢复到上次选中的文件条目上
            focusToFile(lastPosition);
        }
    }

    @Override
    public float getSizeInDp() {
        return 1280;
    }

    @Override
    public boolean isBaseOnWidth() {
        return true;
    }

    public boolean isRootPage() {
        return isRootPage;
    }

    /**
     * Returns whether back was consumed. On the root the title bar is shown again and false lets
     * the activity handle back; on a song list the root is reloaded and true stops the activity
     * from exiting.
     */
    public boolean onBackPressed() {
        if (isRootPage) {
            isLeave = true;
            mActivity.mTitleListGridView.setVisibility(View.VISIBLE);
            return false;// 不拦截退出键
        } else {
            getMediaList();
            return true;// 拦截退出键
        }
    }

    private void initViews() {
        mTopFilePath = findViewById(R.id.text_left_place);
        showTopFilePath(false);
        // 初始化文件列表视图
        initFileListGridView();
        // 设置文件列表的两种适配器
        initAdapter();
        // 加载更多数据
        initLoadMore();
    }

    private void initFileListGridView() {
        // Focused items get the rounded background; the item losing selection is reset to
        // transparent in onItemPreSelected.
        Drawable focusDrawable = ContextCompat.getDrawable(mActivity, R.drawable.bg_file_grid_radius);
        Drawable normalDrawable = ContextCompat.getDrawable(mActivity, R.color.transparent);
        // 找到GridView控件绑定
        mFileListGridView = findViewById(R.id.vertical_grid_view);
        mFileListGridView.setOnFocusChangeListener(new AudioFocusListener(this, 1));
        mFileListGridView.setHasFixedSize(true);
        ((GridLayoutManager) mFileListGridView.getLayoutManager()).setFocusOutAllowed(true, true);
        mFileListGridView.setScrollEnabled(true);
        mFileListGridView.setOnItemListener(new OnItemListener<MyVerticalGridView>() {

            @Override
            public void onItemSelected(MyVerticalGridView parent, View itemView, int position) {
                // Recorded before the container check, so the position is kept even for views
                // without that container.
                lastPosition = position;
                showTopFilePath(true);
                final RelativeLayout layoutContainer = itemView.findViewById(R.id.layout_container);
                if (layoutContainer == null) {
                    return;
                }
                layoutContainer.setBackground(focusDrawable);
            }

            @Override
            public void onItemPreSelected(MyVerticalGridView parent, View itemView, int position) {
                final RelativeLayout layoutContainer = itemView.findViewById(R.id.layout_container);
                if (layoutContainer == null) {
                    return;
                }
                layoutContainer.setBackground(normalDrawable);
            }
        });
        // Installs the key filter for each selected child view.
        mFileListGridView.setOnChildViewHolderSelectedListener(new AudioListChildSelectedListener(this));
    }

    private void initAdapter() {
        // 创建适配器列表并传入信息物件(载入文件列表)
        mListAdapter = new AudioListAdapter(mActivity, mFileList);
        mListAdapter.setOnItemClickListener(new AudioListAdapterListener(this, 2));
        mListAdapter.setOnItemLongClickListener(new AudioListAdapterListener(this, 3));

        // 创建适配器(网格的形式)
        mGridAdapter = new AudioGridAdapter(mFileList);
        mGridAdapter.setOnItemClickListener(new AudioListAdapterListener(this, 4));
        mGridAdapter.setOnItemLongClickListener(new AudioListAdapterListener(this, 5));
        mListAdapter.setEnableLoadMore(false);
        mGridAdapter.setEnableLoadMore(false);
        // 按设置切换列表或网格形式
        switchViewer();
    }

    private void initLoadMore() {
        // 设置列表模式的加载更多
        mListAdapter.setOnLoadMoreListener(new AudioListAdapterListener(this, 0), mFileListGridView);
        mListAdapter.setLoadMoreView(new CustomLoadMoreView());
        // 设置网格模式的加载更多
        mGridAdapter.setOnLoadMoreListener(new AudioListAdapterListener(this, 1), mFileListGridView);
        mGridAdapter.setLoadMoreView(new CustomLoadMoreView());
        // 绑定加载状态视图
        setLoadSir(mFileListGridView);
    }

    // 供监听器类调用的入口
    public static boolean onListItemLongClick(AudioListFragment fragment, BaseQuickAdapter adapter, View view, int position) {
        return fragment.onListItemLongClickImpl(adapter, view, position);
    }

    public static void onGridItemClick(AudioListFragment fragment, BaseQuickAdapter adapter, View view, int position) {
        fragment.onGridItemClickImpl(adapter, view, position);
    }

    public static void onListItemClick(AudioListFragment fragment, BaseQuickAdapter adapter, View view, int position) {
        fragment.onListItemClickImpl(adapter, view, position);
    }

    public static void onGridFocusChanged(AudioListFragment fragment, View view, boolean hasFocus) {
        fragment.onGridFocusChangedImpl(view, hasFocus);
    }

    public static void endListLoadMore(AudioListFragment fragment) {
        fragment.endListLoadMoreImpl();
    }

    public static boolean onGridItemLongClick(AudioListFragment fragment, BaseQuickAdapter adapter, View view, int position) {
        return fragment.onGridItemLongClickImpl(adapter, view, position);
    }

    public static void endGridLoadMore(AudioListFragment fragment) {
        fragment.endGridLoadMoreImpl();
    }

    /**
     * An entry is opened as a file only when it has a path and the root is not shown. Otherwise it
     * is treated as a song list: its id is stored in sid, so onResume can reload it, its name goes
     * into the header, and its songs are requested.
     */
    private void onListItemClickImpl(BaseQuickAdapter adapter, View view, int position) {
        FastClickCheckUtil.check(view);
        OneFile oneFile = mFileList.get(position);
        if (!EmptyUtils.isEmpty(oneFile.getPath()) && !isRootPage) {
            isLeave = true;
            // 打开文件
            FileUtils.openOneFile(mLoginSession, mActivity, position, mFileList, mFileType);
        } else {
            // 进入歌单
            sid = oneFile.getId();
            mTopFilePath.setText(oneFile.getName());
            getSongListFile(sid);
        }
    }

    /**
     * Same branching as the list click, used in grid mode.
     */
    private void onGridItemClickImpl(BaseQuickAdapter adapter, View view, int position) {
        FastClickCheckUtil.check(view);

        OneFile oneFile = mFileList.get(position);
        if (!EmptyUtils.isEmpty(oneFile.getPath()) && !isRootPage) {
            isLeave = true;
            // 打开文件
            FileUtils.openOneFile(mLoginSession, mActivity, position, mFileList, mFileType);
        } else {
            // 进入歌单
            sid = oneFile.getId();
            mTopFilePath.setText(oneFile.getName());
            getSongListFile(sid);
        }
    }

    /**
     * Remembers the item and opens the file manage menu for it. Returns true, so the long click
     * is reported as consumed.
     */
    private boolean onListItemLongClickImpl(BaseQuickAdapter adapter, View view, int position) {
        lastPosition = position;
        showTopFilePath(true);
        mActivity.initFileManageView(lastPosition);
        mActivity.initFileSortView();
        mActivity.showFileManageList();
        return true;
    }

    /**
     * Same as the list long click: the item is remembered and the activity builds and shows its
     * file menus for it.
     */
    private boolean onGridItemLongClickImpl(BaseQuickAdapter adapter, View view, int position) {
        lastPosition = position;
        showTopFilePath(true);
        mActivity.initFileManageView(lastPosition);
        mActivity.initFileSortView();
        mActivity.showFileManageList();
        return true;
    }

    // 处理焦点在GridView上的变化
    private void onGridFocusChangedImpl(View view, boolean hasFocus) {
        // Keeps the activity's file-focus flag in step with grid focus.
        showTopFilePath(hasFocus);
    }

    // 列表模式下没有更多数据
    private void endListLoadMoreImpl() {
        mListAdapter.loadMoreEnd();
    }

    // 网格模式下没有更多数据
    private void endGridLoadMoreImpl() {
        mGridAdapter.loadMoreEnd();
    }

    // 获取OneOSMediaList媒体库最顶层列表
    public void getMediaList() {
        // While the activity reports that the token needs refreshing, the call reposts itself on
        // the main looper every 2 seconds, with no retry limit.
        if (mActivity.isNeedRefreshToken()) {
            final Handler handler = new Handler(Looper.getMainLooper());
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    getMediaList();
                }
            }, 2 * 1000);
            return;
        }

        mLoginSession = LoginManage.getInstance().getLoginSession();
        // With no login session, nothing is requested and no loading state is shown.
        if (mLoginSession == null) {
            return;
        }
        OneOSMediaListAPI api = new OneOSMediaListAPI(mLoginSession);
        api.setOnGetMediasListener(new OneOSMediaListAPI.OnGetMediasListener() {

            @Override
            public void onStart(String url) {
                // Called before the task was executed
                mActivity.showLoading(com.lenovo.tv.R.string.loading, false);
            }

            @Override
            public void onSuccess(String url, ArrayList<Media> medias) {
                // 是否在根目录标志位
                isRootPage = true;
                // Called after the task was executed
                showSuccess();
                // Cleared first, so the else-if below always finds the list empty when the
                // response is empty, and the empty state is shown.
                mFileList.clear();
                if (!EmptyUtils.isEmpty(medias)) {
                    // 根目录的条目是歌单
                    mListAdapter.setSongList(true);
                    mGridAdapter.setSongList(true);
                    for (Media media : medias) {
                        OneFile file = new OneFile();
                        file.setId(media.getId());
                        file.setName(media.getName());
                        file.setType(media.getType());
                        // The empty path marks the entry as a song list, which the click handlers
                        // check.
                        file.setPath("");
                        file.setSize(media.getCount());// 歌曲数量存入size属性
                        // Uses the update time when it is positive, otherwise the creation time.
                        // For example, updateAt 0 and createAt 1000 give 1000.
                        file.setTime(media.getUpdateAt() > 0 ? media.getUpdateAt() : media.getCreateAt());
                        mFileList.add(file);
                    }
                    // 更新适配信息
                    (isListShown ? mListAdapter : mGridAdapter).setNewData(mFileList);
                } else if (EmptyUtils.isEmpty(mFileList)) {
                    showEmpty();
                }
                (isListShown ? mListAdapter : mGridAdapter).notifyDataSetChanged();
                showTopFilePath(false);
            }

            @Override
            public void onFailure(String url, int errorNo, String strMsg) {
                // Called when the other thread throws an exception or
                // when the HTTP response should be considered as
                // failure
                mActivity.dismissLoading();
                ToastHelper.showToast(HttpErrorNo.getDeviceMsg(errorNo, strMsg));
            }
        });
        // 列表API请求参数，区分不同媒体类型
        api.getMedias(MediaType.AUDIO, "list");
    }

    // 获取OneOSMediaFiles歌单详细列表
    private void getSongListFile(int id) {
        // Same token-wait loop as getMediaList; the lambda captures id, so the retry asks for the
        // same song list.
        if (mActivity.isNeedRefreshToken()) {
            final Handler handler = new Handler(Looper.getMainLooper());
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    getSongListFile(id);
                }
            }, 2 * 1000);
            return;
        }

        mLoginSession = LoginManage.getInstance().getLoginSession();
        if (mLoginSession == null) {
            return;
        }
        OneOSMediaListAPI api = new OneOSMediaListAPI(mLoginSession);
        api.setOnGetMediaFilesListener(new OneOSMediaListAPI.OnGetMediaFilesListener() {

            @Override
            public void onStart(String url) {
                // Called before the task was executed
                mActivity.showLoading(R.string.loading, false);
            }

            @Override
            public void onSuccess(String url, boolean hasMore, int count, ArrayList<OneFile> fileList) {
                // 不是根目录
                isRootPage = false;
                // Called after the task was executed
                mFileList.clear();
                showSuccess();
                if (!EmptyUtils.isEmpty(fileList)) {
                    mListAdapter.setSongList(false);
                    mGridAdapter.setSongList(false);
                    mFileList.addAll(fileList);
                    (isListShown ? mListAdapter : mGridAdapter).setNewData(mFileList);
                } else if (EmptyUtils.isEmpty(mFileList)) {
                    showEmpty();
                }
                (isListShown ? mListAdapter : mGridAdapter).notifyDataSetChanged();
                showTopFilePath(false);
            }

            @Override
            public void onFailure(String url, int errorNo, String strMsg) {
                // Called when the other thread throws an exception or
                // when the HTTP response should be considered as
                // failure
                mActivity.dismissLoading();
                ToastHelper.showToast(HttpErrorNo.getDeviceMsg(errorNo, strMsg));
            }
        });
        // 列表API请求参数，设置排序方式
        String orderType = SharedPreferencesHelper.get("order_type", String.valueOf(FileOrderType.CTTIME_DESC));
        api.setOrder(orderType);
        // 按歌单id请求文件列表
        api.getMediaFiles(id, false, 0, 0);
    }

    public void focusToFile(int position) {
        // Does nothing for a negative position or an empty list. A position past the end is
        // clamped; with 10 files, position 12 becomes 9.
        if (position >= 0 && mFileList.size() > 0) {
            // 防止越界
            int index = position >= mFileList.size() ? mFileList.size() - 1 : position;
            // 赋焦点
            mFileListGridView.requestFocus();
            mFileListGridView.setFocusPosition(index);
            // 主动滚动
            mFileListGridView.setSelectedPosition(index);
            mFileListGridView.scrollToPosition(index);
        }
    }

    public void showTopFilePath(boolean isOnFocus) {
        // The argument only updates the activity's focus flag, which switchViewer reads.
        // Visibility depends on isRootPage alone: the root shows the title bar and hides the path,
        // and a song list does the opposite.
        mActivity.isFileOnFocus = isOnFocus;
        if (isRootPage) {
            mTopFilePath.setVisibility(View.GONE);
            mActivity.mTitleListGridView.setVisibility(View.VISIBLE);
        } else {
            mTopFilePath.setVisibility(View.VISIBLE);
            mActivity.mTitleListGridView.setVisibility(View.GONE);
        }
    }

    public int popClickPosition() {
        // Keys are unique, so at most one entry can match even though HashMap iteration order is
        // unspecified. A null curPath matches only a null key.
        for (Iterator<Map.Entry<String, Integer>> it = mClickMap.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry<String, Integer> item = it.next();
            String filepath = item.getKey();
            int position = item.getValue();
            if (curPath == null) {
                if (filepath == null) {
                    it.remove();
                    return position;
                }
            } else {
                if (filepath != null && filepath.equals(curPath)) {
                    it.remove();
                    return position;
                }
            }
        }
        // When nothing matches, 0 is returned, the same value as the first position.
        return 0;
    }

    /**
     * Re-reads the preference. List mode uses 1 column and grid mode 6. The 6 must stay in step
     * with the size - 6 check in AudioListChildSelectedListener.
     */
    public void switchViewer() {
        isListShown = SharedPreferencesHelper.get("isListShow", true);
        if (isListShown) {
            mFileListGridView.setNumColumns(1);
            mFileListGridView.setVerticalSpacing(7);
            // setAdapter swaps the view to the list adapter, and the notify call redraws it from
            // the shared mFileList.
            mFileListGridView.setAdapter(mListAdapter);
            mListAdapter.notifyDataSetChanged();
        } else {
            mFileListGridView.setNumColumns(6);
            mFileListGridView.setVerticalSpacing(4);
            mFileListGridView.setHorizontalSpacing(4);
            // setAdapter swaps the view to the grid adapter, and the notify call redraws it from
            // the shared mFileList.
            mFileListGridView.setAdapter(mGridAdapter);
            mGridAdapter.notifyDataSetChanged();
        }
        // 切换后把焦点恢复到上次选中的文件条目上
        if (mActivity.isFileOnFocus) {
            focusToFile(lastPosition);
        }
    }
}
