/*
 * Shows the group spaces of the logged-in device and lets the user browse the files inside a
 * chosen one, on a TV-style focus grid. isGroupDir picks the level: group rows come from
 * OneDeviceGroupSpaceApi and get nicknames from OneServerListUsersApi, and folder pages come from
 * OneDeviceListDirApi and are appended to mFileList until the last page. curPath, lastPosition,
 * mClickMap and the mPage/mPages pair are shared by the click, back and load callbacks, and they
 * decide which item gets focus after each load. Each loader first checks whether the token needs a
 * refresh and, if it does, posts itself again after two seconds. The public static methods only
 * forward to the private instance methods.
 */
package com.lenovo.tv.ui.cloud.space;

import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.lenovo.tv.R;
import com.lenovo.tv.constant.HttpErrorNo;
import com.lenovo.tv.db.SharedPreferencesHelper;
import com.lenovo.tv.db.bean.OneServerUserInfo;
import com.lenovo.tv.model.LoginManage;
import com.lenovo.tv.model.TokenManage;
import com.lenovo.tv.model.adapter.GroupSpaceGridAdapter;
import com.lenovo.tv.model.adapter.GroupSpaceListAdapter;
import com.lenovo.tv.model.adapter.SpaceGridAdapter;
import com.lenovo.tv.model.adapter.SpaceListAdapter;
import com.lenovo.tv.model.deviceapi.api.file.OneDeviceListDirApi;
import com.lenovo.tv.model.deviceapi.api.group.OneDeviceGroupSpaceApi;
import com.lenovo.tv.model.deviceapi.bean.FileOrderType;
import com.lenovo.tv.model.deviceapi.bean.GroupSpace;
import com.lenovo.tv.model.deviceapi.bean.OneFile;
import com.lenovo.tv.model.serverapi.api.OneServerListUsersApi;
import com.lenovo.tv.model.serverapi.bean.OneServerUserDevice;
import com.lenovo.tv.ui.base.BaseSpaceFragment;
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
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import me.jessyan.autosize.AutoSize;
import me.jessyan.autosize.internal.CustomAdapt;

import org.json.JSONArray;

public class GroupDirFragment extends BaseSpaceFragment implements CustomAdapt {
    private static final String TAG = GroupDirFragment.class.getSimpleName();
    private final ArrayList<GroupSpace> mGroupSpaceList = new ArrayList<>();
    public final ArrayList<OneFile> mFileList = new ArrayList<>();
    /**
     * Maps a directory path to the position clicked inside it before going deeper, so that a back
     * press can put the focus on the same item again; popClickPosition removes each entry once it
     * is read.
     */
    private final HashMap<String, Integer> mClickMap = new HashMap<>();
    public FileOrderType mOrderType = FileOrderType.NAME_ASC;
    public boolean isListShown;
    /**
     * Set when the user leaves the fragment to open a file, or backs out of the group level, so
     * that the next onHiddenChanged(false) skips one reload.
     */
    private boolean isLeave = false;
    private MyVerticalGridView mFileListGridView;
    /**
     * Position to focus after a load or a view switch; -1 means no file item, since focusToFile
     * ignores negative values.
     */
    public int lastPosition = -1;
    /**
     * mPage is the zero-based page last returned by the device and mPages is the page count; both
     * are written only from the listing response.
     */
    int mPage = 0;
    int mPages = 0;
    private GroupSpaceGridAdapter mGroupGridAdapter;
    private GroupSpaceListAdapter mGroupListAdapter;
    SpaceGridAdapter mGridAdapter;
    TextView mTopFilePath;
    SpaceListAdapter mListAdapter;
    /**
     * True while the group-space list is shown, false while inside a group's folders;
     * switchViewer, showTopFilePath and onBackPressed all branch on it.
     */
    public boolean isGroupDir = true;
    /**
     * Display name of the opened group; it replaces the first path segment in the path label.
     */
    public String curGroupName = "";
    /**
     * Index of the opened group, used to put the focus back on it when returning to the group
     * list.
     */
    private int curGroupIndex = 0;

    @Override
    public float getSizeInDp() {
        return 1280.0F;
    }

    @Override
    public boolean isBaseOnWidth() {
        return true;
    }

    @Override
    public int getLayoutResId() {
        return R.layout.fragment_space_db_list;
    }

    @Override
    public void init() {
        // Uses the same 1280-wide design size as getSizeInDp, so layouts scale against the screen
        // width.
        AutoSize.autoConvertDensity(getActivity(), 1280.0F, true);
        mLoginSession = LoginManage.getInstance().getLoginSession();
        // The view mode is read from preferences before any adapter is built; switchViewer reads
        // it again on each call, so a change made elsewhere takes effect on the next switch.
        isListShown = SharedPreferencesHelper.get("isListShow", true);
        initRootPath(mActivity.defaultTitlePos);
        // Starts the group request before initViews; the views and adapters its callbacks use are
        // built right after it.
        getGroupSpace(false);
        initViews();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // When the fragment becomes visible again, the current level is reloaded unless the user
        // only left to open a file; the group level clears the file focus (-1) and a folder
        // restarts at its first item (0).
        if (isGroupDir) {
            if (mActivity != null && !hidden && !isLeave) {
                lastPosition = -1;
                getGroupSpace(false);
            }
        } else {
            if (mActivity != null && !hidden && !isLeave) {
                lastPosition = 0;
                getOneFileList(0, curPath, false);
            }
        }
        // isLeave is cleared here, so only the single return after leaving skips the reload.
        if (!hidden) {
            isLeave = false;
            switchViewer();
        }
    }

    /**
     * Returns false at the group level so the host handles the back press; inside a folder it
     * always returns true and consumes it.
     */
    public boolean onBackPressed() {
        if (isGroupDir) {
            isLeave = true;
            return false;
        }
        if (curPath.equals(rootPath)) {
            if (isGroupDir) {
                return true;
            }
        } else {
            // Moves curPath up one level. A parent that differs from rootPath is reloaded with
            // scroll2Last true, so popClickPosition can focus the folder that was left. Otherwise
            // control falls through to the group list.
            curPath = FileUtils.getDirectory(curPath);
            Log.d(TAG, "onBackPressed: curPath__:" + curPath + "-----rootPath___;" + rootPath);
            if (!curPath.equals(rootPath)) {
                Log.d(TAG, "onBackPressed: " + curPath);
                getOneFileList(0, curPath, true);
                return true;
            } else if (isGroupDir) {
                return true;
            }
        }
        // Returning to the group list: the mode flag flips before switchViewer so the group
        // adapter is attached, and getGroupSpace(true) refocuses curGroupIndex.
        isGroupDir = true;
        switchViewer();
        getGroupSpace(true);
        return true;
    }

    public static void retryGroupSpaceNickName(GroupDirFragment fragment) {
        fragment.getGroupSpaceNickName();
    }

    private void getGroupSpaceNickName() {
        // Polls every two seconds until the token no longer needs a refresh, then asks the server
        // for the users bound to this device.
        if (mActivity.isNeedRefreshToken()) {
            new Handler(Looper.myLooper()).postDelayed(this::getGroupSpaceNickName, 2000);
        } else {
            mLoginSession = LoginManage.getInstance().getLoginSession();
            OneServerUserInfo oneServerUserInfo = LoginManage.getInstance().getOneServerUserInfo();
            // Without server user info the groups keep the names they came with, and the view is
            // only redrawn.
            if (oneServerUserInfo == null) {
                ((isListShown) ? mGroupListAdapter : mGroupGridAdapter).notifyDataSetChanged();
                return;
            }
            String accessToken = oneServerUserInfo.getAccessToken();
            String deviceId = mLoginSession.getDeviceInfo().getSn();
            OneServerListUsersApi api = new OneServerListUsersApi(accessToken, deviceId);
            api.setOnListUserListener(new OneServerListUsersApi.OnListUserListener() {
                @Override
                public void onStart(String url) {

                }

                @Override
                public void onSuccess(String url, ArrayList<OneServerUserDevice> userDevices, JSONArray jsonArray) {
                    // Matches each group's username to a user uid, ignoring case, and copies the
                    // nickname and alias name; the break keeps only the first matching user.
                    for (GroupSpace groupSpace : mGroupSpaceList) {
                        for (OneServerUserDevice userDevice : userDevices) {
                            if (groupSpace.getUsername().equalsIgnoreCase(userDevice.getUid())) {
                                groupSpace.setNickName(userDevice.getUserInfo().getNickname());
                                groupSpace.setAliasName(userDevice.getUserInfo().getAliasName());
                                break;
                            }
                        }
                    }
                    // Both outcomes close the loading dialog that getGroupSpace opened and redraw
                    // whichever group adapter matches the current view mode.
                    mActivity.dismissLoading();
                    ((isListShown) ? mGroupListAdapter : mGroupGridAdapter).notifyDataSetChanged();
                }

                @Override
                public void onFailure(String url, int errNo, String errMsg) {
                    mActivity.dismissLoading();
                    ((isListShown) ? mGroupListAdapter : mGroupGridAdapter).notifyDataSetChanged();
                }
            });
            api.list();
        }
    }

    /**
     * Both file adapters share mFileList, so a page appended to it is visible in list and grid
     * mode alike.
     */
    private void initFileAdapter() {
        mListAdapter = new SpaceListAdapter(mActivity, mFileList);
        mListAdapter.setOnItemClickListener(this::clickListItem);
        mListAdapter.setOnItemLongClickListener(this::longClickListItem);
        mGridAdapter = new SpaceGridAdapter(mActivity, mLoginSession, mFileList);
        mGridAdapter.setOnItemClickListener(this::clickGridItem);
        mGridAdapter.setOnItemLongClickListener(this::longClickGridItem);
        switchViewer();
    }

    private void initFileListGridView() {
        Drawable focusDrawable = ContextCompat.getDrawable(mActivity, R.drawable.bg_file_grid_radius);
        Drawable normalDrawable = ContextCompat.getDrawable(mActivity, R.color.transparent);
        mFileListGridView = findViewById(R.id.vertical_grid_view);
        // When the grid gains or loses focus, the path label and the title bar swap places through
        // showTopFilePath.
        mFileListGridView.setOnFocusChangeListener(this::onFileListFocus);
        mFileListGridView.setHasFixedSize(true);
        ((GridLayoutManager) mFileListGridView.getLayoutManager())
                .setFocusOutAllowed(true, true);
        mFileListGridView.setScrollEnabled(true);
        // Swaps the item background between the transparent and the rounded focus drawable as
        // selection moves. Items without a layout_container view are left as they are.
        mFileListGridView.setOnItemListener(new OnItemListener<MyVerticalGridView>() {
            @Override
            public void onItemPreSelected(MyVerticalGridView parent, View itemView, int position) {
                RelativeLayout layoutContainer = itemView.findViewById(R.id.layout_container);
                if (layoutContainer == null)
                    return;
                layoutContainer.setBackground(normalDrawable);
            }

            @Override
            public void onItemSelected(MyVerticalGridView parent, View itemView, int position) {
                // Every selection updates lastPosition, so reloads and view switches return to the
                // item the user last reached.
                lastPosition = position;
                showTopFilePath(true);
                RelativeLayout layoutContainer = itemView.findViewById(R.id.layout_container);
                if (layoutContainer == null)
                    return;
                layoutContainer.setBackground(focusDrawable);
            }
        });
        mFileListGridView.setOnChildViewHolderSelectedListener(new OnChildViewHolderSelectedListener() {
            @Override
            public void onChildViewHolderSelected(RecyclerView parent, RecyclerView.ViewHolder child, int position, int subposition) {
                if (child != null) {
                    // The key listener is set on each child as it is selected, so it covers items
                    // that are created later by scrolling or paging.
                    child.itemView.setOnKeyListener(this::handleChildKeyEvent);
                }
            }

            // Consumes D-pad keys that would move the focus out of the file list at its edges
            private boolean handleChildKeyEvent(View keyView, int code, KeyEvent keyEvent) {
                if (keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                    switch (code) {
                        case KeyEvent.KEYCODE_DPAD_RIGHT:
                            // Right on the last item is always consumed. In list mode, with its
                            // single column, right and left are always consumed too.
                            if (lastPosition == mFileList.size() - 1)
                                return true;
                            return isListShown;
                        case KeyEvent.KEYCODE_DPAD_LEFT:
                            return isListShown;
                        case KeyEvent.KEYCODE_DPAD_DOWN:
                            // Down is consumed on the last item, and in the six-column grid on the
                            // item at size - 6. With 20 files, Down on position 14 (20 - 6) is
                            // swallowed.
                            return lastPosition == mFileList.size() - 1
                                    || (!isListShown && (mFileList.size() - 6) == lastPosition);
                        default:
                            return false;
                    }
                }
                return false;
            }
        });
    }

    public static void onFileListFocusChange(GroupDirFragment fragment, View view, boolean hasFocus) {
        fragment.onFileListFocus(view, hasFocus);
    }

    /**
     * Shows the path label while the file grid has focus and the title bar otherwise.
     */
    private void onFileListFocus(View v, boolean hasFocus) {
        showTopFilePath(hasFocus);
    }

    /**
     * The group adapters wrap mGroupSpaceList itself, so clearing and refilling that list in
     * getGroupSpace only needs a notify.
     */
    private void initGroupAdapter() {
        mGroupListAdapter = new GroupSpaceListAdapter(mContext, mLoginSession, mGroupSpaceList);
        mGroupListAdapter.setOnItemClickListener(this::clickGroupListItem);
        mGroupListAdapter.setOnItemLongClickListener(this::longClickGroupListItem);
        mGroupGridAdapter = new GroupSpaceGridAdapter(mContext, mLoginSession, mGroupSpaceList);
        mGroupGridAdapter.setOnItemClickListener(this::clickGroupGridItem);
        mGroupGridAdapter.setOnItemLongClickListener(this::longClickGroupGridItem);
        switchViewer();
    }

    private void initLoadMore() {
        // Load-more is wired to both file adapters; only the one attached by switchViewer is
        // scrolled, so only it triggers.
        mListAdapter.setOnLoadMoreListener(this::loadMoreListItems, mFileListGridView);
        mListAdapter.setLoadMoreView(new CustomLoadMoreView());
        mGridAdapter.setOnLoadMoreListener(this::loadMoreGridItems, mFileListGridView);
        mGridAdapter.setLoadMoreView(new CustomLoadMoreView());
        setLoadSir(mFileListGridView);
    }

    /**
     * Order matters: showTopFilePath needs mTopFilePath, switchViewer (called from both adapter
     * init methods) needs mFileListGridView, and initLoadMore needs the file adapters.
     */
    private void initViews() {
        mTopFilePath = findViewById(R.id.text_left_place);
        showTopFilePath(true);
        initFileListGridView();
        initGroupAdapter();
        initFileAdapter();
        initLoadMore();
    }

    public static void retryGetGroupSpace(GroupDirFragment fragment, boolean scroll2Last) {
        fragment.getGroupSpaceAfterRefresh(scroll2Last);
    }

    private void getGroupSpaceAfterRefresh(boolean scroll2Last) {
        getGroupSpace(scroll2Last);
    }

    public static void retryOneFileList(GroupDirFragment fragment, boolean scroll2Last, int page, String path) {
        fragment.loadOneFileListAfterRefresh(page, path, scroll2Last);
    }

    /**
     * Reads the session again, since it may have been replaced while the token refresh was
     * pending.
     */
    private void loadOneFileListAfterRefresh(int page, String path, boolean scroll2Last) {
        mLoginSession = LoginManage.getInstance().getLoginSession();
        getOneFileList(page, path, scroll2Last);
    }

    public static void onListItemClick(GroupDirFragment fragment, BaseQuickAdapter adapter, View view, int position) {
        fragment.clickListItem(adapter, view, position);
    }

    private void clickListItem(BaseQuickAdapter adapter, View view, int position) {
        FastClickCheckUtil.check(view);
        // curPath goes through formatDirPath before it is stored as an mClickMap key, so the later
        // lookup compares paths built the same way.
        if (!EmptyUtils.isEmpty(curPath))
            curPath = FileUtils.formatDirPath(curPath);
        showTopFilePath(true);
        OneFile file = mFileList.get(position);
        // A folder is opened at page 0 with focus on its first item; a file is opened by handing
        // the whole list and the index to FileUtils, and isLeave stops the reload when the user
        // comes back.
        if (file.isDirectory()) {
            mClickMap.put(curPath, position);
            lastPosition = 0;
            curPath = file.getPath();
            getOneFileList(0, file.getPath(), false);
        } else {
            isLeave = true;
            FileUtils.openOneFile(mLoginSession, mActivity, position, mFileList, mFileType);
        }
    }

    public static boolean onListItemLongClick(GroupDirFragment fragment, BaseQuickAdapter adapter, View view, int position) {
        return fragment.longClickListItem(adapter, view, position);
    }

    /**
     * Records the pressed item as lastPosition, then builds and shows the activity's file
     * management and sort panels.
     */
    private boolean longClickListItem(BaseQuickAdapter adapter, View view, int position) {
        lastPosition = position;
        showTopFilePath(true);
        mActivity.initFileManageView();
        mActivity.initFileSortView();
        mActivity.showFileManageList();
        return true;
    }

    public static void onGridItemClick(GroupDirFragment fragment, BaseQuickAdapter adapter, View view, int position) {
        fragment.clickGridItem(adapter, view, position);
    }

    private void clickGridItem(BaseQuickAdapter adapter, View view, int position) {
        FastClickCheckUtil.check(view);
        if (!EmptyUtils.isEmpty(curPath))
            curPath = FileUtils.formatDirPath(curPath);
        OneFile file = mFileList.get(position);
        if (file.isDirectory()) {
            mClickMap.put(curPath, position);
            lastPosition = 0;
            curPath = file.getPath();
            getOneFileList(0, file.getPath(), false);
        } else {
            isLeave = true;
            FileUtils.openOneFile(mLoginSession, mActivity, position, mFileList, mFileType);
        }
    }

    public static boolean onGridItemLongClick(GroupDirFragment fragment, BaseQuickAdapter adapter, View view, int position) {
        return fragment.longClickGridItem(adapter, view, position);
    }

    private boolean longClickGridItem(BaseQuickAdapter adapter, View view, int position) {
        lastPosition = position;
        showTopFilePath(true);
        mActivity.initFileManageView();
        mActivity.initFileSortView();
        mActivity.showFileManageList();
        return true;
    }

    public static void onGroupListItemClick(GroupDirFragment fragment, BaseQuickAdapter adapter, View view, int position) {
        fragment.clickGroupListItem(adapter, view, position);
    }

    private void clickGroupListItem(BaseQuickAdapter adapter, View view, int position) {
        FastClickCheckUtil.check(view);
        // At the group level a click enters the group. isGroupDir is cleared before switchViewer
        // so the file adapter replaces the group adapter, and curPath starts at the group's own
        // path.
        if (isGroupDir) {
            curGroupIndex = position;
            curGroupName = mGroupSpaceList.get(position).getName();
            showTopFilePath(true);
            isGroupDir = false;
            switchViewer();
            curPath = mGroupSpaceList.get(position).getPath();
            if (!EmptyUtils.isEmpty(curPath))
                curPath = FileUtils.formatDirPath(curPath);
            Log.d(TAG, "initGroupAdapter: curPath::::" + curPath);
            mClickMap.put(curPath, position);
            lastPosition = 0;
            getOneFileList(0, curPath, false);
        } else {
            // Reached when this adapter is clicked outside the group level; it handles folder and
            // file items the same way as clickListItem.
            OneFile file = mFileList.get(position);
            if (file.isDirectory()) {
                mClickMap.put(curPath, position);
                lastPosition = 0;
                curPath = file.getPath();
                getOneFileList(0, file.getPath(), false);
            } else {
                isLeave = true;
                FileUtils.openOneFile(mLoginSession, mActivity, position, mFileList, mFileType);
            }
        }
    }

    public static boolean onGroupListItemLongClick(GroupDirFragment fragment, BaseQuickAdapter adapter, View view, int position) {
        return fragment.longClickGroupListItem(adapter, view, position);
    }

    private boolean longClickGroupListItem(BaseQuickAdapter adapter, View view, int position) {
        lastPosition = position;
        showTopFilePath(true);
        // The group variants pass true to initFileManageView, while the file variants call it
        // without an argument.
        mActivity.initFileManageView(true);
        mActivity.initFileSortView();
        mActivity.showFileManageList();
        return true;
    }

    public static void onGroupGridItemClick(GroupDirFragment fragment, BaseQuickAdapter adapter, View view, int position) {
        fragment.clickGroupGridItem(adapter, view, position);
    }

    /**
     * Same flow as clickGroupListItem for the grid view.
     */
    private void clickGroupGridItem(BaseQuickAdapter adapter, View view, int position) {
        FastClickCheckUtil.check(view);
        if (isGroupDir) {
            curGroupIndex = position;
            curGroupName = mGroupSpaceList.get(position).getName();
            showTopFilePath(true);
            isGroupDir = false;
            switchViewer();
            curPath = mGroupSpaceList.get(position).getPath();
            if (!EmptyUtils.isEmpty(curPath))
                curPath = FileUtils.formatDirPath(curPath);
            lastPosition = 0;
            getOneFileList(0, curPath, false);
        } else {
            OneFile file = mFileList.get(position);
            if (file.isDirectory()) {
                mClickMap.put(curPath, position);
                lastPosition = 0;
                curPath = file.getPath();
                getOneFileList(0, file.getPath(), false);
            } else {
                isLeave = true;
                FileUtils.openOneFile(mLoginSession, mActivity, position, mFileList, mFileType);
            }
        }
    }

    public static boolean onGroupGridItemLongClick(GroupDirFragment fragment, BaseQuickAdapter adapter, View view, int position) {
        return fragment.longClickGroupGridItem(adapter, view, position);
    }

    private boolean longClickGroupGridItem(BaseQuickAdapter adapter, View view, int position) {
        lastPosition = position;
        showTopFilePath(true);
        mActivity.initFileManageView(true);
        mActivity.initFileSortView();
        mActivity.showFileManageList();
        return true;
    }

    public static void loadMoreGrid(GroupDirFragment fragment) {
        fragment.loadMoreGridItems();
    }

    private void loadMoreGridItems() {
        // Pages are zero-based, so with mPages = 3 and mPage = 1, page 2 is requested. When mPage
        // = 2 there is nothing left and the footer shows the end.
        if (mPage < mPages - 1) {
            mGridAdapter.setEnableLoadMore(true);
            showTopFilePath(true);
            // The last row of the items already loaded; mPage itself is updated from the response.
            lastPosition = mFileList.size() - 1;
            getOneFileList(mPage + 1, curPath, false);
        } else
            mGridAdapter.loadMoreEnd();
    }

    public static void loadMoreList(GroupDirFragment fragment) {
        fragment.loadMoreListItems();
    }

    private void loadMoreListItems() {
        if (mPage < mPages - 1) {
            mListAdapter.setEnableLoadMore(true);
            showTopFilePath(true);
            // Same rule as the grid.
            lastPosition = mFileList.size() - 1;
            getOneFileList(mPage + 1, curPath, false);
        } else
            mListAdapter.loadMoreEnd();
    }

    /**
     * Clamps the position to the last item; a position of 30 with 25 files focuses item 24. A
     * negative position or an empty list leaves the focus unchanged.
     */
    public void focusToFile(int position) {
        if (position >= 0 && mFileList.size() > 0) {
            if (position >= mFileList.size())
                position = mFileList.size() - 1;
            mFileListGridView.requestFocus();
            mFileListGridView.setFocusPosition(position);
            mFileListGridView.setSelectedPosition(position);
            mFileListGridView.scrollToPosition(position);
        }
    }

    public void getGroupSpace(final boolean scroll2Last) {
        // Same two-second retry as the other loaders; the retry runs through
        // getGroupSpaceAfterRefresh with the same scroll2Last.
        if (mActivity.isNeedRefreshToken()) {
            new Handler(Looper.myLooper()).postDelayed(() -> getGroupSpaceAfterRefresh(scroll2Last), 2000);
        } else {
            mLoginSession = LoginManage.getInstance().getLoginSession();
            OneDeviceGroupSpaceApi api = new OneDeviceGroupSpaceApi(mLoginSession);
            api.setOnGetGroupSpaceListener(new OneDeviceGroupSpaceApi.OnGetGroupSpaceListener() {
                @Override
                public void onStart(String url) {
                    mActivity.showLoading(R.string.tips_get_group_space);
                }

                @Override
                public void onSuccess(String url, ArrayList<GroupSpace> groupSpaces) {
                    showSuccess();
                    mActivity.dismissLoading();
                    // The list is replaced in place because both group adapters hold this
                    // instance.
                    mGroupSpaceList.clear();
                    mGroupSpaceList.addAll(groupSpaces);
                    // A non-empty result continues with the nickname lookup, which redraws the
                    // adapter when it finishes. An empty result shows the empty state at once.
                    if (!mGroupSpaceList.isEmpty()) {
                        getGroupSpaceNickName();
                    } else {
                        showEmpty();
                        mActivity.dismissLoading();
                        ((isListShown) ? mGroupListAdapter : mGroupGridAdapter).notifyDataSetChanged();
                    }
                    // Restores focus on the group that was open, clamped to the new size;
                    // curGroupIndex 4 with 3 groups focuses index 2.
                    if (scroll2Last && !mGroupSpaceList.isEmpty()) {
                        int position = Math.min(curGroupIndex, mGroupSpaceList.size() - 1);
                        mFileListGridView.requestFocus();
                        mFileListGridView.setFocusPosition(position);
                        mFileListGridView.setSelectedPosition(position);
                        mFileListGridView.scrollToPosition(position);
                    }
                }

                @Override
                public void onFailure(String url, int errNo, String errMsg) {
                    mActivity.dismissLoading();
                    ToastHelper.showToast(HttpErrorNo.getDeviceMsg(errNo, errMsg));
                    // Groups already on screen stay; the empty state is shown only when there is
                    // nothing to display.
                    if (mGroupSpaceList.isEmpty())
                        showEmpty();
                }
            });
            api.getGroupSpaceList();
        }
    }

    public void getOneFileList(final int page, final String path, final boolean scroll2Last) {
        if (mActivity.isNeedRefreshToken()) {
            new Handler(Looper.myLooper()).postDelayed(() -> loadOneFileListAfterRefresh(page, path, scroll2Last), 2000);
        } else {
            mLoginSession = LoginManage.getInstance().getLoginSession();
            // Without a session the request is dropped silently, and no retry is scheduled.
            if (mLoginSession == null)
                return;
            OneDeviceListDirApi api = new OneDeviceListDirApi(mLoginSession, path);
            api.setOnFileListListener(new OneDeviceListDirApi.OnFileListListener() {

                @Override
                public void onStart(String url) {
                    // The full loading state appears only for the first load of an empty list;
                    // later pages rely on the adapter's load-more footer.
                    if (mFileList.isEmpty())
                        showLoading();
                }

                @Override
                public void onFailure(String url, int errNo, String errMsg) {
                    // Connection failures open the no-network dialog. A not-logged-in error
                    // refreshes the token and repeats the same request after two seconds. Other
                    // errors mark the load-more as failed, so the footer can retry, and show the
                    // device message.
                    if (errNo == HttpErrorNo.ERR_CONNECT_REFUSED
                            || errNo == HttpErrorNo.ERR_UNABLE_HOST) {
                        mActivity.showNoNetworkDialog();
                        if (mFileList.isEmpty())
                            showEmpty();
                    } else if (errNo == HttpErrorNo.ERR_ONE_NO_LOGIN) {
                        // token expired: refresh it and retry later
                        TokenManage.getInstance().refreshToken();
                        new Handler(Looper.myLooper()).postDelayed(() -> getOneFileList(page, path, scroll2Last), 2000);
                    } else {
                        ((isListShown) ? mListAdapter : mGridAdapter).setEnableLoadMore(true);
                        ((isListShown) ? mListAdapter : mGridAdapter).loadMoreFail();
                        ToastHelper.showToast(HttpErrorNo.getDeviceMsg(errNo, errMsg));
                        if (mFileList.isEmpty())
                            showEmpty();
                    }
                }

                @Override
                public void onSuccess(String url, String path, int total, int pages, int mPage, ArrayList<OneFile> fileList) {
                    // The callback parameter mPage shadows the field, so the field is qualified
                    // explicitly.
                    GroupDirFragment.this.mPage = mPage;
                    mPages = pages;
                    ((isListShown) ? mListAdapter : mGridAdapter).setEnableLoadMore(true);
                    mActivity.dismissLoading();
                    showSuccess();
                    // For a formatted path such as /g1/docs, split gives ["", "g1", "docs"] and
                    // the first "g1" becomes curGroupName, so the label reads /<group name>/docs.
                    // quote and quoteReplacement keep regex characters in either name literal.
                    String mPath = FileUtils.formatPath(curPath);
                    if (!EmptyUtils.isEmpty(curGroupName)) {
                        String[] splitPath = mPath.split("/");
                        if (splitPath.length >= 2) {
                            mPath = mPath.replaceFirst(Pattern.quote(splitPath[1]), Matcher.quoteReplacement(curGroupName));
                        }
                    }
                    mTopFilePath.setText(mPath);
                    // Page 0 replaces the list, and any later page is appended to what is already
                    // shown.
                    if (GroupDirFragment.this.mPage == 0)
                        mFileList.clear();
                    // Pages are zero-based: with pages = 4, page 3 ends load-more and pages 0 to 2
                    // leave it open.
                    if (GroupDirFragment.this.mPage >= mPages - 1)
                        ((isListShown) ? mListAdapter : mGridAdapter).loadMoreEnd();
                    else
                        ((isListShown) ? mListAdapter : mGridAdapter).loadMoreComplete();
                    if (!EmptyUtils.isEmpty(fileList)) {
                        mFileList.addAll(fileList);
                        ((isListShown) ? mListAdapter : mGridAdapter).setNewData(mFileList);
                    } else if (mFileList.isEmpty()) {
                        showEmpty();
                    }
                    // A back press (scroll2Last) focuses the position saved in mClickMap for the
                    // folder now shown, or 0 when none is saved. Otherwise lastPosition is used: 0
                    // after opening a folder, or the previous last item after a page was added.
                    if (scroll2Last) {
                        int position = popClickPosition();
                        focusToFile(position);
                    } else {
                        focusToFile(lastPosition);
                    }
                    ((isListShown) ? mListAdapter : mGridAdapter).notifyDataSetChanged();
                }
            });
            // The order comes from the shared "order_type" preference, defaulting to newest first
            // by creation time, and not from mOrderType.
            api.setOrder(SharedPreferencesHelper.get("order_type", String.valueOf(FileOrderType.CTTIME_DESC)));
            api.list(page, "all");
        }
    }

    /**
     * Finds the entry whose key equals curPath (a null curPath matches a null key), removes it and
     * returns its position; returns 0 when there is no match.
     */
    public int popClickPosition() {
        Set<Map.Entry<String, Integer>> entrySet = mClickMap.entrySet();
        for (Iterator<Map.Entry<String, Integer>> it = entrySet.iterator(); it.hasNext(); ) {
            Map.Entry<String, Integer> entry = it.next();
            String k = entry.getKey();
            int v = entry.getValue();
            if (curPath == null) {
                if (k == null) {
                    it.remove();
                    return v;
                }
            } else if (k != null && k.equals(curPath)) {
                it.remove();
                return v;
            }
        }
        return 0;
    }

    public void showTopFilePath(boolean isFileOnFocus) {
        // Stores the focus state on the activity, which switchViewer reads to decide whether to
        // refocus a file.
        mActivity.isFileOnFocus = isFileOnFocus;
        // The group level always shows the title bar. Inside a folder the path label replaces the
        // title bar only while the file grid has focus.
        if (isGroupDir) {
            mTopFilePath.setVisibility(View.GONE);
            mActivity.mTitleListGridView.setVisibility(View.VISIBLE);
        } else {
            mTopFilePath.setVisibility(isFileOnFocus ? View.VISIBLE : View.GONE);
            mActivity.mTitleListGridView.setVisibility(isFileOnFocus ? View.GONE : View.VISIBLE);
        }
    }

    public void switchViewer() {
        // List mode uses one column and grid mode six; the six matches the size - 6 Down-key rule
        // in handleChildKeyEvent.
        isListShown = SharedPreferencesHelper.get("isListShow", true);
        RecyclerView.Adapter adapter = null;
        if (isListShown) {
            mFileListGridView.setNumColumns(1);
            mFileListGridView.setVerticalSpacing(7);
            if (isGroupDir) {
                mFileListGridView.setAdapter(mGroupListAdapter);
                adapter = mGroupListAdapter;
            } else {
                mFileListGridView.setAdapter(mListAdapter);
                adapter = mListAdapter;
            }
        } else {
            mFileListGridView.setNumColumns(6);
            mFileListGridView.setVerticalSpacing(4);
            mFileListGridView.setHorizontalSpacing(4);
            if (isGroupDir) {
                mFileListGridView.setAdapter(mGroupGridAdapter);
                adapter = mGroupGridAdapter;
            } else {
                mFileListGridView.setAdapter(mGridAdapter);
                adapter = mGridAdapter;
            }
        }
        // Attaching an adapter does not refocus anything, so when the files had focus,
        // lastPosition is focused again after the redraw.
        adapter.notifyDataSetChanged();
        if (mActivity.isFileOnFocus)
            focusToFile(lastPosition);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

}
