/*
 * Browses USB storage on a device in one grid view: it first lists the drives, then pages through
 * a chosen drive's directories. getOneFileList checks path permissions and the token, then starts
 * a paged listing; its UsbFileListListener writes mPage, mPages and mFileList back into this
 * fragment. switchViewer picks one of four adapters from isUsbDir and the isListShow preference,
 * and focusToFile then restores focus to lastPosition. Entering a folder saves the clicked index
 * in mClickMap under the parent path. onBackPressed walks curPath up, and popClickPosition
 * refocuses that entry, until the drive list comes back.
 */
package com.lenovo.tv.ui.cloud.space;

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
import com.lenovo.tv.db.SharedPreferencesHelper;
import com.lenovo.tv.model.LoginManage;
import com.lenovo.tv.model.adapter.SpaceGridAdapter;
import com.lenovo.tv.model.adapter.SpaceListAdapter;
import com.lenovo.tv.model.adapter.UsbGridAdapter;
import com.lenovo.tv.model.adapter.UsbListAdapter;
import com.lenovo.tv.model.deviceapi.api.file.OneDeviceListDirApi;
import com.lenovo.tv.model.deviceapi.api.file.OneDeviceUsbInfoApi;
import com.lenovo.tv.model.deviceapi.bean.FileOrderType;
import com.lenovo.tv.model.deviceapi.bean.OneFile;
import com.lenovo.tv.model.deviceapi.bean.UsbInfo;
import com.lenovo.tv.ui.base.BaseSpaceFragment;
import com.lenovo.tv.utils.EmptyUtils;
import com.lenovo.tv.utils.FastClickCheckUtil;
import com.lenovo.tv.utils.FileUtils;
import com.lenovo.tv.utils.ToastHelper;
import com.lenovo.tv.utils.Utils;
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

public class UsbDirFragment extends BaseSpaceFragment implements CustomAdapt {

    private static final String TAG = "UsbDirFragment";

    /**
     * Single grid view shared by the drive list and the file list; switchViewer swaps its adapter
     * and column count.
     */
    private MyVerticalGridView mFileListGridView;

    /**
     * Drive entries. Both USB adapters were built on this list, so it is refilled in place.
     */
    public final ArrayList<UsbInfo> mUsbInfoList = new ArrayList<>();
    /**
     * Current directory's files across all loaded pages. The file adapters,
     * UsbChildSelectedListener and UsbFileListListener all read or change this same list.
     */
    public final ArrayList<OneFile> mFileList = new ArrayList<>();
    /**
     * Maps a directory path to the index clicked inside it when descending, so popClickPosition
     * can put focus back on that entry after returning.
     */
    private final HashMap<String, Integer> mClickMap = new HashMap<>();

    private UsbListAdapter mUsbListAdapter;
    private UsbGridAdapter mUsbGridAdapter;
    SpaceListAdapter mListAdapter;
    SpaceGridAdapter mGridAdapter;

    public FileOrderType mOrderType = FileOrderType.NAME_ASC;
    /**
     * True for the single-column list layout, false for the 6-column grid; switchViewer reloads it
     * from the isListShow preference.
     */
    public boolean isListShown;
    /**
     * Set when a file is opened or the fragment is left from the drive list. The next
     * onHiddenChanged(false) then skips its reload and clears the flag.
     */
    private boolean isLeave = false;
    /**
     * Index that focusToFile restores. -1 means no file focus, and focusToFile ignores it.
     */
    public int lastPosition = -1;
    /**
     * Zero-based page last received and total page count, both written by
     * UsbFileListListener.onSuccess.
     */
    int mPage = 0;
    int mPages = 0;

    //当前显示的是否为USB
    public boolean isUsbDir = true;
    TextView mTopFilePath;//显示当前文件夹路径

    /**
     * Drive opened last, used to refocus it when going back to the drive list.
     */
    private int curUsbIndex = 0;

    private void initFileAdapter() {
        mListAdapter = new SpaceListAdapter(mActivity, mFileList);
        mListAdapter.setOnItemClickListener(this::onListFileClick);
        mListAdapter.setOnItemLongClickListener(this::onListFileLongClick);

        mGridAdapter = new SpaceGridAdapter(mActivity, mLoginSession, mFileList);
        mGridAdapter.setOnItemClickListener(this::onGridFileClick);
        mGridAdapter.setOnItemLongClickListener(this::onGridFileLongClick);
        // Runs after both file adapters exist, since in file mode switchViewer installs one of
        // them.
        switchViewer();
    }

    private void initFileListGridView() {
        // Highlight and transparent backgrounds are loaded once and shared by every item view.
        Drawable drawable = ContextCompat.getDrawable(mActivity, R.drawable.bg_file_grid_radius);
        Drawable drawable2 = ContextCompat.getDrawable(mActivity, R.color.transparent);

        mFileListGridView = (MyVerticalGridView) findViewById(R.id.vertical_grid_view);
        mFileListGridView.setOnFocusChangeListener(this::onGridFocusChanged);
        // 固定宽高
        mFileListGridView.setHasFixedSize(true);
        ((GridLayoutManager) mFileListGridView.getLayoutManager()).setFocusOutAllowed(true, true);
        mFileListGridView.setScrollEnabled(true);
        mFileListGridView.setOnItemListener(new OnItemListener<MyVerticalGridView>() {
            @Override
            public void onItemSelected(MyVerticalGridView parent, View itemView, int position) {
                // Tracks the selection so later reloads and view switches can restore focus to it.
                lastPosition = position;
                showTopFilePath(true);
                RelativeLayout constraintLayout = itemView.findViewById(R.id.layout_container);
                // Items without a layout_container keep their background unchanged.
                if (null == constraintLayout) {
                    return;
                }
                constraintLayout.setBackground(drawable);
            }

            @Override
            public void onItemPreSelected(MyVerticalGridView parent, View itemView, int position) {
                RelativeLayout constraintLayout = itemView.findViewById(R.id.layout_container);
                if (null == constraintLayout) {
                    return;
                }
                constraintLayout.setBackground(drawable2);
            }
        });
        // Installs the D-pad edge rules, which read lastPosition, mFileList and isListShown from
        // this fragment.
        mFileListGridView.setOnChildViewHolderSelectedListener(new UsbChildSelectedListener(this));
    }

    private void initLoadMore() {
        // Both file adapters get their own load-more hook, since switchViewer may install either
        // one on the grid.
        mListAdapter.setOnLoadMoreListener(this::loadMoreListFiles, mFileListGridView);
        mListAdapter.setLoadMoreView(new CustomLoadMoreView());
        mGridAdapter.setOnLoadMoreListener(this::loadMoreGridFiles, mFileListGridView);
        mGridAdapter.setLoadMoreView(new CustomLoadMoreView());
        setLoadSir(mFileListGridView);
    }

    private void initUsbAdapter() {
        mUsbListAdapter = new UsbListAdapter(mActivity, mUsbInfoList);
        mUsbListAdapter.setOnItemClickListener(this::onUsbListClick);
        mUsbListAdapter.setOnItemLongClickListener(this::onUsbListLongClick);

        mUsbGridAdapter = new UsbGridAdapter(mUsbInfoList);
        mUsbGridAdapter.setOnItemClickListener(this::onUsbGridItemClick);
        mUsbGridAdapter.setOnItemLongClickListener(this::onUsbGridLongClick);
        // isUsbDir starts true, so this switchViewer call installs a USB adapter. initViews runs
        // this before initFileAdapter.
        switchViewer();
    }

    /*初始化TextView，初始化GridView、GridAdapater、Adapter*/
    private void initViews() {
        // mTopFilePath must be found before showTopFilePath runs, and the grid view must exist
        // before any adapter, because switchViewer uses it.
        mTopFilePath = (TextView) findViewById(R.id.text_left_place);
        showTopFilePath(true);
        initFileListGridView();
        initUsbAdapter();
        initFileAdapter();
        // Load-more needs the file adapters and the grid view, so it comes last.
        initLoadMore();
    }

    public static void reloadOneFileList(UsbDirFragment fragment, boolean isDirectoryBack, int page, String path) {
        fragment.reloadOneFileList(page, path, isDirectoryBack);
    }

    /**
     * Re-reads the login session before repeating the listing. This is the delayed retry
     * getOneFileList uses while the token is being refreshed.
     */
    private void reloadOneFileList(int page, String path, boolean isDirectoryBack) {
        mLoginSession = LoginManage.getInstance().getLoginSession();
        getOneFileList(page, path, isDirectoryBack);
    }

    public static void refreshUsbInfoList(UsbDirFragment fragment, boolean isDirectoryBack) {
        fragment.refreshUsbInfoList(isDirectoryBack);
    }

    /**
     * Delayed retry target for getUsbInfoList while a token refresh is pending.
     */
    private void refreshUsbInfoList(boolean isDirectoryBack) {
        getUsbInfoList(isDirectoryBack);
    }

    public static void onListFileClick(UsbDirFragment fragment, BaseQuickAdapter adapter, View view, int i) {
        fragment.onListFileClick(adapter, view, i);
    }

    private void onListFileClick(BaseQuickAdapter adapter, View view, int i) {
        FastClickCheckUtil.check(view);

        // curPath is normalized before it becomes the mClickMap key for the directory being left.
        if (!EmptyUtils.isEmpty(curPath)) {
            curPath = FileUtils.formatDirPath(curPath);
        }
        showTopFilePath(true);
        OneFile oneFile = mFileList.get(i);
        // A folder stores index i under the parent path, is entered, and loads its first page with
        // focus on entry 0. A file is opened with the whole list and index i, and isLeave is set
        // so coming back does not reload.
        if (oneFile.isDirectory()) {
            mClickMap.put(curPath, i);
            curPath = oneFile.getPath();
            lastPosition = 0;
            getOneFileList(0, curPath, false);
        } else {
            isLeave = true;
            FileUtils.openOneFile(mLoginSession, mActivity, i, mFileList, mFileType);
        }
    }

    public static boolean onListFileLongClick(UsbDirFragment fragment, BaseQuickAdapter adapter, View view, int i) {
        return fragment.onListFileLongClick(adapter, view, i);
    }

    /**
     * Records the pressed item as lastPosition, then has the activity build and show its
     * file-management and sort views. Returning true consumes the long press.
     */
    private boolean onListFileLongClick(BaseQuickAdapter adapter, View view, int i) {
        lastPosition = i;
        showTopFilePath(true);
        mActivity.initFileManageView();
        mActivity.initFileSortView();
        mActivity.showFileManageList();

        return true;
    }

    public static void onGridFileClick(UsbDirFragment fragment, BaseQuickAdapter adapter, View view, int i) {
        fragment.onGridFileClick(adapter, view, i);
    }

    /**
     * Same folder and file handling as onListFileClick, but without updating the path header
     * first.
     */
    private void onGridFileClick(BaseQuickAdapter adapter, View view, int i) {
        FastClickCheckUtil.check(view);

        if (!EmptyUtils.isEmpty(curPath)) {
            curPath = FileUtils.formatDirPath(curPath);
        }

        OneFile oneFile = mFileList.get(i);
        if (oneFile.isDirectory()) {
            mClickMap.put(curPath, i);
            curPath = oneFile.getPath();
            lastPosition = 0;
            getOneFileList(0, curPath, false);
        } else {
            isLeave = true;
            FileUtils.openOneFile(mLoginSession, mActivity, i, mFileList, mFileType);
        }
    }

    public static boolean onGridFileLongClick(UsbDirFragment fragment, BaseQuickAdapter adapter, View view, int i) {
        return fragment.onGridFileLongClick(adapter, view, i);
    }

    private boolean onGridFileLongClick(BaseQuickAdapter adapter, View view, int i) {
        lastPosition = i;
        showTopFilePath(true);
        mActivity.initFileManageView();
        mActivity.initFileSortView();
        mActivity.showFileManageList();

        return true;
    }

    public static void onGridFocusChanged(UsbDirFragment fragment, View v, boolean hasFocus) {
        fragment.onGridFocusChanged(v, hasFocus);
    }

    /**
     * The path header follows grid focus: it is shown while the file grid has focus and hidden
     * when focus leaves.
     */
    private void onGridFocusChanged(View v, boolean hasFocus) {
        showTopFilePath(hasFocus);
    }

    public static void loadMoreGridFiles(UsbDirFragment fragment) {
        fragment.loadMoreGridFiles();
    }

    private void loadMoreGridFiles() {
        // Loads the next page while more remain. With mPages 3, mPage 0 or 1 requests page mPage +
        // 1, and mPage 2 ends loading.
        if (mPage < mPages - 1) {
            mGridAdapter.setEnableLoadMore(true);
            showTopFilePath(true);
            // Focus goes to the last entry already loaded; mPage itself is updated from the
            // response.
            lastPosition = mFileList.size() - 1;
            getOneFileList(mPage + 1, curPath, false);
        } else {
            mGridAdapter.loadMoreEnd();
        }
    }

    public static void loadMoreListFiles(UsbDirFragment fragment) {
        fragment.loadMoreListFiles();
    }

    /**
     * List-layout counterpart of loadMoreGridFiles, with the same page test.
     */
    private void loadMoreListFiles() {
        if (mPage < mPages - 1) {
            mListAdapter.setEnableLoadMore(true);
            showTopFilePath(true);
            lastPosition = mFileList.size() - 1;
            getOneFileList(mPage + 1, curPath, false);
        } else {
            mListAdapter.loadMoreEnd();
        }
    }

    public static void onUsbListClick(UsbDirFragment fragment, BaseQuickAdapter adapter, View view, int i) {
        fragment.onUsbListClick(adapter, view, i);
    }

    private void onUsbListClick(BaseQuickAdapter adapter, View view, int i) {
        FastClickCheckUtil.check(view);

        // In drive mode, i indexes mUsbInfoList: the view switches to file mode, opens that
        // drive's directory, records i under that path and loads page 0. Otherwise i indexes
        // mFileList and is handled like a file click.
        if (isUsbDir) {
            curUsbIndex = i;
            showTopFilePath(true);
            isUsbDir = false;
            switchViewer();
            curPath = mUsbInfoList.get(i).getDir();
            if (!EmptyUtils.isEmpty(curPath)) {
                curPath = FileUtils.formatDirPath(curPath);
            }
            mClickMap.put(curPath, i);
            lastPosition = 0;
            getOneFileList(0, curPath, false);
        } else {
            OneFile file = mFileList.get(i);
            if (file.isDirectory()) {
                mClickMap.put(curPath, i);
                curPath = file.getPath();
                lastPosition = 0;
                getOneFileList(0, curPath, false);
            } else {
                isLeave = true;
                FileUtils.openOneFile(mLoginSession, mActivity, i, mFileList, mFileType);
            }
        }
    }

    public static boolean onUsbListLongClick(UsbDirFragment fragment, BaseQuickAdapter adapter, View view, int i) {
        return fragment.onUsbListLongClick(adapter, view, i);
    }

    /**
     * Long press as for files, but initFileManageView is called with true here.
     */
    private boolean onUsbListLongClick(BaseQuickAdapter adapter, View view, int i) {
        lastPosition = i;
        showTopFilePath(true);
        mActivity.initFileManageView(true);
        mActivity.initFileSortView();
        mActivity.showFileManageList();

        return true;
    }

    public static void onUsbGridItemClick(UsbDirFragment fragment, BaseQuickAdapter adapter, View view, int i) {
        fragment.onUsbGridItemClick(adapter, view, i);
    }

    private void onUsbGridItemClick(BaseQuickAdapter adapter, View view, int i) {
        FastClickCheckUtil.check(view);

        if (isUsbDir) {
            // Same as onUsbListClick, except that no click index is recorded for the drive
            // directory.
            curUsbIndex = i;
            showTopFilePath(true);
            isUsbDir = false;
            switchViewer();
            curPath = mUsbInfoList.get(i).getDir();
            if (!EmptyUtils.isEmpty(curPath)) {
                curPath = FileUtils.formatDirPath(curPath);
            }
            lastPosition = 0;
            getOneFileList(0, curPath, false);
        } else {
            OneFile file = mFileList.get(i);
            if (file.isDirectory()) {
                mClickMap.put(curPath, i);
                curPath = file.getPath();
                lastPosition = 0;
                getOneFileList(0, curPath, false);
            } else {
                isLeave = true;
                FileUtils.openOneFile(mLoginSession, mActivity, i, mFileList, mFileType);
            }
        }
    }

    public static boolean onUsbGridLongClick(UsbDirFragment fragment, BaseQuickAdapter adapter, View view, int i) {
        return fragment.onUsbGridLongClick(adapter, view, i);
    }

    private boolean onUsbGridLongClick(BaseQuickAdapter adapter, View view, int i) {
        lastPosition = i;
        showTopFilePath(true);
        mActivity.initFileManageView(true);
        mActivity.initFileSortView();
        mActivity.showFileManageList();

        return true;
    }

    public void focusToFile(int lastPosition) {
        // Does nothing for a negative index or an empty list. Larger indices clamp to the last
        // file; for example, 15 with 10 files becomes 9. Focus is requested before the position is
        // set and scrolled to.
        if (lastPosition >= 0 && mFileList.size() > 0) {
            if (lastPosition >= mFileList.size()) {
                lastPosition = mFileList.size() - 1;
            }
            mFileListGridView.requestFocus();
            mFileListGridView.setFocusPosition(lastPosition);
            mFileListGridView.setSelectedPosition(lastPosition);
            mFileListGridView.scrollToPosition(lastPosition);
        }
    }

    @Override
    public int getLayoutResId() {
        return R.layout.fragment_space_db_list;
    }

    /**
     * Checks access by path prefix before listing. A "public/" path uses the public check,
     * "/sata/usbdisk/" or "/sata/storagedisk/" uses the external check, and any other path
     * starting with "/" uses the private check. When a check returns true, a dialog is shown and
     * nothing is requested. Empty paths and other relative paths skip the checks.
     */
    public void getOneFileList(int page, String path, boolean isDirectoryBack) {
        // 校验目录是否有权限
        if (!EmptyUtils.isEmpty(path)) {
            if (path.startsWith("public/")) {
                if ( Utils.checkPublicN(LoginManage.getInstance().getLoginSession())) {
                    Utils.showNoPermDialog(mActivity, R.string.tip_public_perm_deny);
                    return;
                }
            } else if (path.startsWith("/sata/usbdisk/") || path.startsWith("/sata/storagedisk/")) {
                if (Utils.checkExternalN(LoginManage.getInstance().getLoginSession())) {
                    Utils.showNoPermDialog(mActivity, R.string.tip_external_perm_deny);
                    return;
                }
            } else if (path.startsWith("/") && Utils.checkPrivateN(LoginManage.getInstance().getLoginSession())) {
                Utils.showNoPermDialog(mActivity, R.string.tip_pricate_perm_deny);
                return;
            }
        }

        // While the token needs refreshing, the same call is retried after 2000 ms through
        // reloadOneFileList, which also re-reads the session.
        if (mActivity.isNeedRefreshToken()){
            new Handler(Looper.myLooper()).postDelayed(() -> reloadOneFileList(page, path, isDirectoryBack), 2000);
        } else {
            mLoginSession = LoginManage.getInstance().getLoginSession();
            // With no session the call returns without any feedback.
            if (null == mLoginSession) {
                return;
            }
            OneDeviceListDirApi oneListDirApi = new OneDeviceListDirApi(mLoginSession, path);
            // isDirectoryBack is passed on as the listener's scroll2Last flag, which makes it
            // restore focus from mClickMap.
            oneListDirApi.setOnFileListListener(new UsbFileListListener(this, isDirectoryBack, page, path));
            // Sort order comes from the order_type preference, defaulting to CTTIME_DESC;
            // mOrderType is not read here.
            String order = SharedPreferencesHelper.get("order_type", String.valueOf(FileOrderType.CTTIME_DESC));
            oneListDirApi.setOrder(order);
            // Requests one page of the directory; the results arrive in UsbFileListListener.
            oneListDirApi.list(page, "all");
        }
    }

    @Override
    public float getSizeInDp() {
        // Design width in dp for AutoSize, the same 1280 used in init with isBaseOnWidth true.
        return 1280f;
    }

    public void getUsbInfoList(boolean isDirectoryBack) {
        // 是否有外部存储权限
        if (Utils.checkExternalN(LoginManage.getInstance().getLoginSession())) {
            Utils.showNoPermDialog(mActivity, R.string.tip_external_perm_deny);
            return;
        }
        if (mActivity.isNeedRefreshToken()){
            new Handler(Looper.myLooper()).postDelayed(() -> refreshUsbInfoList(isDirectoryBack), 2000);
        } else {
            mLoginSession = LoginManage.getInstance().getLoginSession();
            OneDeviceUsbInfoApi usbInfoApi = new OneDeviceUsbInfoApi(mLoginSession);
            usbInfoApi.setOnListener(new OneDeviceUsbInfoApi.OnListListener() {
                @Override
                public void onFailure(String url, int errorNo, String error) {
                    // On failure the current drive list stays, and the empty state shows only if
                    // no drives were loaded before.
                    showSuccess();
                    ToastHelper.showToast(HttpErrorNo.getDeviceMsg(errorNo, error));
                    if (mUsbInfoList.isEmpty()) {
                        showEmpty();
                    }
                }

                @Override
                public void onStart(String url) {
                    showLoading();
                }

                @Override
                public void onSuccess(String url, ArrayList<UsbInfo> usbInfoList) {
                    showSuccess();
                    // Cleared and refilled in place because the list is final and shared with both
                    // USB adapters.
                    mUsbInfoList.clear();
                    mUsbInfoList.addAll(usbInfoList);
                    if (mUsbInfoList.isEmpty()) {
                        showEmpty();
                    }
                    // When coming back from a drive, focus returns to the drive opened last,
                    // clamped to the new list: curUsbIndex 3 with 2 drives focuses index 1.
                    if (isDirectoryBack && !mUsbInfoList.isEmpty()) {
                        int position = Math.min(curUsbIndex, mUsbInfoList.size() - 1);
                        mFileListGridView.requestFocus();
                        mFileListGridView.setFocusPosition(position);
                        mFileListGridView.setSelectedPosition(position);
                        mFileListGridView.scrollToPosition(position);
                    }
                    (isListShown ? mUsbListAdapter : mUsbGridAdapter).notifyDataSetChanged();
                }
            });
            usbInfoApi.getUsbInfo();
        }
    }

    @Override
    public void init() {
        // Scales density to a 1280 dp design width, based on screen width.
        AutoSize.autoConvertDensity(getActivity(), 1280f, true);
        mLoginSession = LoginManage.getInstance().getLoginSession();

        // isListShown is set before the drive request starts, since its success handler notifies
        // the adapter of the current layout.
        isListShown = SharedPreferencesHelper.get("isListShow", true);
        initRootPath(mActivity.defaultTitlePos);
        getUsbInfoList(false);
        initViews();
    }

    @Override
    public boolean isBaseOnWidth() {
        return true;
    }

    /**
     * Returns false only in the drive list, where it also sets isLeave. In file mode, a path at
     * rootPath or one level below it falls through to the drive list. Any deeper path moves
     * curPath to its parent and reloads with isDirectoryBack true, so focus returns to the folder
     * just left.
     */
    public boolean onBackPressed() {
        if (isUsbDir) {
            isLeave = true;
            return false;
        } else {
            if (curPath.equals(rootPath)) {
                if (isUsbDir) {
                    return true;
                }
            } else if ((curPath = FileUtils.getDirectory(curPath)).equals(rootPath)) {
                if (isUsbDir) {
                    return true;
                }
            } else {
                getOneFileList(0, curPath, true);
                return true;
            }
        }
        // Back to drive mode: switch adapters and reload the drives, refocusing the drive last
        // opened.
        isUsbDir = true;
        switchViewer();
        getUsbInfoList(true);
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // When the fragment is shown again with no pending isLeave, the current view reloads. The
        // drive list reloads with no file focus, or page 0 of curPath reloads with focus on its
        // first entry.
        if (isUsbDir) {
            if (mActivity != null && !hidden && !isLeave) {
                lastPosition = -1;
                getUsbInfoList(false);
            }
        } else {
            if (mActivity != null && !hidden && !isLeave) {
                lastPosition = 0;
                getOneFileList(0, curPath, false);
            }
        }

        // Showing always clears isLeave and reapplies the layout preference through switchViewer.
        if (!hidden) {
            isLeave = false;
            switchViewer();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Finds the entry whose key equals curPath, removes it and returns its index, or returns 0
     * when none matches; a null curPath matches a null key. Example: clicking entry 4 inside a
     * folder stores 4 under that folder's path. Going back to the folder pops 4, and the entry is
     * then gone.
     */
    public int popClickPosition() {
        Iterator<Map.Entry<String, Integer>> iterator = mClickMap.entrySet().iterator();

        while (iterator.hasNext()) {
            Map.Entry<String, Integer> entry = iterator.next();
            String key = entry.getKey();
            int value = entry.getValue();
            if (curPath == null) {
                if (key == null) {
                    iterator.remove();
                    return value;
                }
            } else if (key != null && key.equals(curPath)) {
                iterator.remove();
                return value;
            }
        }
        return 0;
    }

    /*显示路径方法*/
    public void showTopFilePath(boolean isFileOnFocus) {
        // Stored on the activity, where switchViewer reads it to decide whether to restore file
        // focus.
        mActivity.isFileOnFocus = isFileOnFocus;

        // In drive mode the path header is always hidden and the title grid shown. In file mode
        // the two swap with file focus.
        if (isUsbDir) {
            mTopFilePath.setVisibility(View.GONE);
            mActivity.mTitleListGridView.setVisibility(View.VISIBLE);
        } else {
            mTopFilePath.setVisibility(isFileOnFocus ? View.VISIBLE : View.GONE);
            mActivity.mTitleListGridView.setVisibility(isFileOnFocus ? View.GONE : View.VISIBLE);
        }
    }

    /*更换视图方法*/
    public void switchViewer() {
        // The preference is re-read on each call, so a layout change made elsewhere takes effect
        // on the next switch.
        isListShown = SharedPreferencesHelper.get("isListShow", true);
        if (isListShown) {
            mFileListGridView.setNumColumns(1);
            mFileListGridView.setVerticalSpacing(7);
            if (isUsbDir) {
                mFileListGridView.setAdapter(mUsbListAdapter);
                mUsbListAdapter.notifyDataSetChanged();
            } else {
                mFileListGridView.setAdapter(mListAdapter);
                mListAdapter.notifyDataSetChanged();
            }
        } else {
            // The grid uses 6 columns; UsbChildSelectedListener's down-key rule also works in
            // steps of 6.
            mFileListGridView.setNumColumns(6);
            mFileListGridView.setVerticalSpacing(4);
            mFileListGridView.setHorizontalSpacing(4);
            if (isUsbDir) {
                mFileListGridView.setAdapter(mUsbGridAdapter);
                mUsbGridAdapter.notifyDataSetChanged();
            } else {
                mFileListGridView.setAdapter(mGridAdapter);
                mGridAdapter.notifyDataSetChanged();
            }
        }
        // File focus is restored only when the activity reports focus on the file area.
        if (mActivity.isFileOnFocus) {
            focusToFile(lastPosition);
        }
    }
}
