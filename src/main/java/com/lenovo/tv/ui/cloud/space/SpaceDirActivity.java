/*
 * Runs a TV file browser in which a horizontal tab row chooses one of six or seven fragments (a
 * seventh only when NewMainActivity.isShowExt), showing one at a time in a shared container.
 * defaultTitlePos is the shared state: it indexes both the tab labels and mFragmentList, and
 * nearly every method casts mCurNavFragment by that index, so the fragment order in initData, the
 * label order in initTitleListGridView and the switch cases must stay in step. Pressing MENU
 * slides in a side menu whose entries depend on the tab, the stored list/grid mode and whether
 * focus went down into the files. Its SORT entry opens a second sliding submenu, and picking an
 * order reloads the current tab through getOneFileList. Both menus slide by animating their left
 * margin, and a delayed runnable closes them again.
 */
package com.lenovo.tv.ui.cloud.space;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.IntEvaluator;
import android.animation.ObjectAnimator;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.BounceInterpolator;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.lenovo.tv.R;
import com.lenovo.tv.constant.Constants;
import com.lenovo.tv.db.SharedPreferencesHelper;
import com.lenovo.tv.model.LoginManage;
import com.lenovo.tv.model.adapter.FileManageAdapter;
import com.lenovo.tv.model.adapter.TitleTabAdapter;
import com.lenovo.tv.model.bean.FileManageAction;
import com.lenovo.tv.model.deviceapi.api.file.OneDeviceUsbRemoveApi;
import com.lenovo.tv.model.deviceapi.bean.FileOrderType;
import com.lenovo.tv.model.deviceapi.bean.ItemFileMange;
import com.lenovo.tv.model.deviceapi.bean.OneFile;
import com.lenovo.tv.model.deviceapi.bean.UsbInfo;
import com.lenovo.tv.ui.base.MyBaseActivity;
import com.lenovo.tv.ui.cloud.FileAttrActivity;
import com.lenovo.tv.utils.FastClickCheckUtil;
import com.lenovo.tv.utils.FileUtils;
import com.lenovo.tv.utils.ToastHelper;
import com.lenovo.tv.v3.ui.NewMainActivity;
import com.lenovo.tv.widget.dialog.TvDialog;
import com.lenovo.tv.widget.dialog.baseDialog.DialogAction;
import com.tv.leanback.GridLayoutManager;
import com.tv.leanback.MyHorizontalGridView;
import com.tv.leanback.MyVerticalGridView;
import com.tv.leanback.OnItemListener;
import com.tv.widget.ViewObj;

import java.util.ArrayList;
import java.util.List;

import me.jessyan.autosize.AutoSizeCompat;

public class SpaceDirActivity extends MyBaseActivity {

    private static final String TAG = SpaceDirActivity.class.getSimpleName();

    /**
     * Side menu container, slid in and out by animating its left margin; the MENU key chooses open
     * or close from its visibility (GONE or VISIBLE).
     */
    private RelativeLayout mFileManageLayout;
    /**
     * First-level menu grid, and the sort submenu grid that slides out beside it.
     */
    private MyVerticalGridView mFileManageGridView, mFileSortManageGridView;
    /**
     * Divider that is made visible only while the sort submenu is shown.
     */
    private LinearLayout mSpaceLine;

    /**
     * Fragment currently shown, set only in switchFragment; callers cast it to the type that
     * matches defaultTitlePos, so it must always belong to that tab.
     */
    private Fragment mCurNavFragment;
    /**
     * Tab position recorded by onItemPreSelected; onItemSelected uses it to clear that tab's
     * underline.
     */
    private int lastViewPosition;
    /**
     * Set when DPAD_DOWN is pressed from the tab row and cleared when the tab changes; it decides
     * whether the menu offers ATTR or DELETE_USB.
     */
    public boolean isFileOnFocus = false;
    /**
     * Index i holds the fragment for tab i and uses tag mNavBarList[i].
     */
    private final List<Fragment> mFragmentList = new ArrayList<>();
    /**
     * Index of the selected tab, shared by the tab row, mFragmentList and all per-tab switches;
     * starts on the first tab.
     */
    public int defaultTitlePos = 0;

    /**
     * Bound to the creating thread's looper (the UI thread for an activity), so mRunnable runs
     * where views may be touched.
     */
    private final Handler mHandler = new Handler(Looper.myLooper());
    /**
     * True after the sort submenu finishes sliding in, false after the main menu finishes;
     * onDelayedHide reads it to choose what to close.
     */
    private boolean hideFileSortManageList = false;
    private final Runnable mRunnable = this::onDelayedHide;

    /**
     * Rebuilt in place by initFileManageView; click positions index into it, so it must match the
     * adapter built from it.
     */
    private final ArrayList<ItemFileMange> mFileMangeList = new ArrayList<>();
    /**
     * Rebuilt in place by initFileSortView each time the submenu is prepared.
     */
    private final ArrayList<ItemFileMange> mFileSortMangeList = new ArrayList<>();

    private final boolean isAscSort = SharedPreferencesHelper.get("sort", false);
    /**
     * Copied into the current fragment's mOrderType by getOneFileList before every reload.
     */
    private final FileOrderType mOrderType = FileOrderType.TIME_DESC;
    /**
     * Mirrors the "isListShow" preference; reread each time the menu is built and written when the
     * view mode is toggled.
     */
    public boolean isListShown;

    /**
     * Tab index used for the fragment tag in switchFragment; onItemSelected assigns it together
     * with defaultTitlePos, so the two stay equal.
     */
    private int mTitleFocused = 0;
    private final ArrayList<String> mTitleList = new ArrayList<>();
    public MyHorizontalGridView mTitleListGridView;
    private TitleTabAdapter mTitleAdapter;
    /**
     * Fragment tags, one per tab; the X1 set is chosen when the extra tab exists.
     */
    private String[] mNavBarList;

    public SpaceDirActivity() {
    }

    /**
     * Builds fragments in tab order: positions 0, 1, 4, 5 (and 6) are SpaceDirFragment, 2 is
     * GroupDirFragment, 3 is UsbDirFragment. The casts in every switch below depend on this order.
     */
    private void initData() {
        mFragmentList.clear();
        SpaceDirFragment myFileFragment = new SpaceDirFragment();
        mFragmentList.add(myFileFragment);
        SpaceDirFragment groupSpaceFragment = new SpaceDirFragment();
        mFragmentList.add(groupSpaceFragment);
        GroupDirFragment groupDirFragment = new GroupDirFragment();
        mFragmentList.add(groupDirFragment);
        UsbDirFragment usbDirFragment = new UsbDirFragment();
        mFragmentList.add(usbDirFragment);
        SpaceDirFragment aria2Fragment = new SpaceDirFragment();
        mFragmentList.add(aria2Fragment);
        SpaceDirFragment wanwuFragment = new SpaceDirFragment();
        mFragmentList.add(wanwuFragment);
        // The extra fragment and the longer tag array are chosen together, so mNavBarList has as
        // many tags as mFragmentList has entries.
        if (NewMainActivity.isShowExt){
            SpaceDirFragment extFragment = new SpaceDirFragment();
            mFragmentList.add(extFragment);
            mNavBarList = Constants.TAG_TITLE_BAR_X1;
        }else {
            mNavBarList = Constants.TAG_TITLE_BAR;
        }

        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        // Any fragment the manager already holds under a tab's tag, for example one restored after
        // the activity was re-created, is removed in its own committed transaction. Fragments
        // become visible through switchFragment, which adds them only when isAdded is false.
        for (int i = 0; i < mNavBarList.length; i++) {
            Fragment fragment = fm.findFragmentByTag(mNavBarList[i]);
            if (null != fragment) {
                fm.beginTransaction().remove(fragment).commit();
            }
            ft.add(R.id.layout_space_db, mFragmentList.get(i), mNavBarList[i]);
        }
    }

    @Override
    public int getLayoutResId() {
        return R.layout.activity_space_db;
    }

    @Override
    public void init() {
        // The login session is fetched before the views and fragments are built.
        mLoginSession = LoginManage.getInstance().getLoginSession();
        initView();
    }

    //初始化导航栏
    private void initTitleListGridView() {
        // The label order below must match mFragmentList, since a tab's position is used directly
        // as the fragment index.
        mTitleAdapter = new TitleTabAdapter(this, mTitleList);
        mTitleListGridView = $(R.id.title_list_gridview);
        mTitleListGridView.setAdapter(mTitleAdapter);
        mTitleList.clear();
        mTitleList.add(getString(R.string.item_type_myFile));
        mTitleList.add(getString(R.string.item_type_public));
        mTitleList.add(getString(R.string.item_type_group));
        mTitleList.add(getString(R.string.item_tool_usb));
        mTitleList.add(getString(R.string.item_type_aria2));
        mTitleList.add(getString(R.string.item_tool_wanwu));
        if (NewMainActivity.isShowExt){
            mTitleList.add(getString(R.string.item_tool_storage));
        }
        mTitleListGridView.setHorizontalSpacing(40);
        // Initial focus goes to the tab row, so the first D-pad key acts on the tabs.
        mTitleListGridView.requestFocus();
        mTitleListGridView.setHasFixedSize(true);
        ((GridLayoutManager) mTitleListGridView.getLayoutManager()).setFocusOutAllowed(true, true);
        // Shows the fragment for defaultTitlePos directly, so the first screen does not wait for a
        // selection callback; it also sets mCurNavFragment, which initFileManageView needs next.
        transFragmentByIndex(defaultTitlePos);
        mTitleListGridView.setOnItemListener(new OnItemListener<MyHorizontalGridView>() {
            @Override
            public void onItemPreSelected(MyHorizontalGridView parent, View itemView, int position) {
                Log.e(TAG, "onItemPreSelected ===" + position);
                if (itemView != null){
                    lastViewPosition = position;
                    itemView.animate().scaleX(1.0F).scaleY(1.0F).setDuration(300L).setInterpolator(new BounceInterpolator()).start();
                    TextView tvLine = itemView.findViewById(R.id.tv_line);
                    tvLine.setBackgroundResource(R.drawable.bg_line_focused);
                }

            }

            @Override
            public void onItemSelected(MyHorizontalGridView parent, View itemView, int position) {
                Log.e(TAG, "onItemSelected ===" + position);
                Log.e(TAG, "defaultTitlePos ===" + defaultTitlePos);
                if (itemView != null){
                    // The tab left may have scrolled out of the row (then it has no view).
                    View lastView = mTitleListGridView.getLayoutManager().findViewByPosition(lastViewPosition);
                    if (lastView != null) {
                        TextView ttLine = lastView.findViewById(R.id.tv_line);
                        ttLine.setBackgroundResource(R.color.transparent);
                    }
                    itemView.animate().scaleX(1.2F).scaleY(1.2F).setDuration(300L).setInterpolator(new BounceInterpolator()).start();
                    TextView tvLine = itemView.findViewById(R.id.tv_line);
                    tvLine.setBackgroundResource(R.drawable.bg_line_selected);
                }
                if (defaultTitlePos != position) {
                    // File focus is dropped so the menu for the new tab does not offer file
                    // actions until DPAD_DOWN is pressed again.
                    isFileOnFocus = false;
                    mTitleFocused = defaultTitlePos = position;
                    transFragmentByIndex(defaultTitlePos);
                }
            }
        });
    }

    /**
     * Order matters: initData fills mFragmentList and mNavBarList, the tab row then shows the
     * first fragment and sets mCurNavFragment, initFileManageView casts it for tabs 2 and 3, and
     * initFileSortView creates the grid that onKeyDown and the hide methods read.
     */
    private void initView() {
        initData();
        mFileManageLayout = $(R.id.layout_file_manage);
        mSpaceLine = $(R.id.line_space);
        initTitleListGridView();
        initFileManageView(defaultTitlePos);
        initFileSortView();
    }

    /**
     * Static forwarder that hands the click to the instance method.
     */
    public static void onFileManageItemClick(SpaceDirActivity instance, BaseQuickAdapter<?, ?> adapter, View view, int position) {
        instance.onFileManageItemClick(adapter, view, position);
    }

    /**
     * Dispatches on the clicked menu entry: DELETE_USB asks to remove the drive, ATTR opens file
     * attributes, GRID_VIEW or LIST_VIEW saves the mode and switches the fragment's viewer, and
     * SORT rebuilds and slides out the sort submenu.
     */
    private void onFileManageItemClick(BaseQuickAdapter<?, ?> adapter, View view, int position) {
        FastClickCheckUtil.check(view);
        FileManageAction action = mFileMangeList.get(position).getFileManageAction();
        if (action == FileManageAction.DELETE_USB) {
            showRemoveUsbDialog();
        } else if (action == FileManageAction.ATTR) {
            getCurFileAttr(defaultTitlePos);
        } else if (action == FileManageAction.GRID_VIEW ||
                action == FileManageAction.LIST_VIEW) {
            // The entry names the mode to switch to, because the menu always offers the mode that
            // is not active; clicking LIST_VIEW makes isListShown true.
            isListShown = action == FileManageAction.LIST_VIEW;
            SharedPreferencesHelper.put("isListShow", isListShown);
            switchViewer(defaultTitlePos);
            hideFileManageList();
        } else if (action == FileManageAction.SORT) {
            // Rebuilt before showing so its check mark reflects the order stored most recently.
            initFileSortView();
            showFileSortManageList();
        }
    }

    public static void onFileSortItemClick(SpaceDirActivity instance, BaseQuickAdapter<?, ?> adapter, View view, int position) {
        instance.onFileSortItemClick(adapter, view, position);
    }

    /**
     * Maps the picked entry to a FileOrderType and hands it to FileUtils.updateSort. Update-time
     * entries map to the CTTIME types. Any other action leaves the order untouched but still
     * closes the menu and reloads.
     */
    private void onFileSortItemClick(BaseQuickAdapter<?, ?> adapter, View view, int position) {
        FastClickCheckUtil.check(view);
        FileManageAction action = mFileSortMangeList.get(position).getFileManageAction();
        switch (action) {
            case SORT_SIZE_ASC:
                FileUtils.updateSort(FileOrderType.SIZE_ASC);
                break;
            case SORT_SIZE_DESC:
                FileUtils.updateSort(FileOrderType.SIZE_DESC);
                break;
            case SORT_NAME_ASC:
                FileUtils.updateSort(FileOrderType.NAME_ASC);
                break;
            case SORT_NAME_DESC:
                FileUtils.updateSort(FileOrderType.NAME_DESC);
                break;
            case SORT_UPDATE_ASC:
                FileUtils.updateSort(FileOrderType.CTTIME_ASC);
                break;
            case SORT_UPDATE_DESC:
                FileUtils.updateSort(FileOrderType.CTTIME_DESC);
                break;
            default:
                break;
        }
        // Closing the main menu also closes the submenu when its slide-out ends; the current tab
        // then reloads from the first page.
        hideFileManageList();
        getOneFileList(defaultTitlePos);
    }


    @Override
    public void onBackPressed() {
        if (null != mCurNavFragment) {
            if (defaultTitlePos == 0) {
                SpaceDirFragment dirFragment = (SpaceDirFragment) mCurNavFragment;
                if (!dirFragment.onBackPressed()) {
                    if (this.mTitleListGridView.hasFocus()) {
                        finish();
                        return;
                    }
                    dirFragment.showTopFilePath(false);
                    mTitleListGridView.getLayoutManager().findViewByPosition(defaultTitlePos).requestFocus();
                }
                return;
            } else if (defaultTitlePos == 1) {
                SpaceDirFragment groupSpaceFragment = (SpaceDirFragment) mCurNavFragment;
                if (!groupSpaceFragment.onBackPressed()) {
                    if (this.mTitleListGridView.hasFocus()) {
                        finish();
                        return;
                    }
                    groupSpaceFragment.showTopFilePath(false);
                    mTitleListGridView.getLayoutManager().findViewByPosition(defaultTitlePos).requestFocus();
                }
                return;
            } else if (defaultTitlePos == 2) {
                GroupDirFragment spaceFragment = (GroupDirFragment) mCurNavFragment;
                if (!spaceFragment.onBackPressed()) {
                    if (this.mTitleListGridView.hasFocus()) {
                        finish();
                        return;
                    }
                    spaceFragment.showTopFilePath(false);
                    mTitleListGridView.getLayoutManager().findViewByPosition(defaultTitlePos).requestFocus();
                }
                return;
            } else if (defaultTitlePos == 3) {
                UsbDirFragment usbFragment = (UsbDirFragment) mCurNavFragment;
                if (!usbFragment.onBackPressed()) {
                    if (this.mTitleListGridView.hasFocus()) {
                        finish();
                        return;
                    }
                    usbFragment.showTopFilePath(false);
                    mTitleListGridView.getLayoutManager().findViewByPosition(defaultTitlePos).requestFocus();
                }
                return;
            }else if (defaultTitlePos == 4) {
                SpaceDirFragment spaceFragment = (SpaceDirFragment) mCurNavFragment;
                if (!spaceFragment.onBackPressed()) {
                    if (this.mTitleListGridView.hasFocus()) {
                        finish();
                        return;
                    }
                    spaceFragment.showTopFilePath(false);
                    mTitleListGridView.getLayoutManager().findViewByPosition(defaultTitlePos).requestFocus();
                }
                return;
            }else if (defaultTitlePos == 5) {
                SpaceDirFragment spaceFragment = (SpaceDirFragment) mCurNavFragment;
                if (!spaceFragment.onBackPressed()) {
                    if (this.mTitleListGridView.hasFocus()) {
                        finish();
                        return;
                    }
                    spaceFragment.showTopFilePath(false);
                    mTitleListGridView.getLayoutManager().findViewByPosition(defaultTitlePos).requestFocus();
                }
                return;
            }else if (defaultTitlePos == 6) {
                SpaceDirFragment spaceFragment = (SpaceDirFragment) mCurNavFragment;
                if (!spaceFragment.onBackPressed()) {
                    if (this.mTitleListGridView.hasFocus()) {
                        finish();
                        return;
                    }
                    spaceFragment.showTopFilePath(false);
                    mTitleListGridView.getLayoutManager().findViewByPosition(defaultTitlePos).requestFocus();
                }
                return;
            }
        } else {
            Log.e(TAG, "############ Not NULL ##########");
        }
        super.onBackPressed();
    }

    @Override
    public Resources getResources() {
        // Reapplies AutoSize's global density conversion on every call, so resources are returned
        // with the adapted density even after something resets it.
        AutoSizeCompat.autoConvertDensityOfGlobal(super.getResources());
        return super.getResources();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            if (keyCode == KeyEvent.KEYCODE_MENU && mFileManageLayout.getVisibility() == View.GONE) {
                // The menu is rebuilt each time it opens, so its entries match the current tab,
                // view mode and isFileOnFocus.
                initFileManageView(defaultTitlePos);
                showFileManageList();
            } else if (keyCode == KeyEvent.KEYCODE_MENU && mFileManageLayout.getVisibility() == View.VISIBLE) {
                hideFileManageList();
            }
            if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT && mFileSortManageGridView.getVisibility() == View.VISIBLE) {
                mFileManageGridView.requestFocus();
                // Returning false moves focus without passing the key to the default handling.
                return false;
            }
            if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT && mFileManageLayout.getVisibility() == View.VISIBLE) {
                if (mFileSortManageGridView.getVisibility() != View.VISIBLE) {
                    initFileSortView();
                    showFileSortManageList();
                }
                mFileSortManageGridView.requestFocus();
                // Consumed so the default focus search does not move focus again after the submenu
                // has taken it.
                return true;
            }
            if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN && this.mTitleListGridView.hasFocus()) {
                isFileOnFocus = true;
            }
            // getLastPosition gives -1 for unknown indices, so this fires only when the fragment's
            // remembered item is its first one.
            if (keyCode == KeyEvent.KEYCODE_DPAD_UP && getLastPosition(defaultTitlePos) == 0) {
                focusTitle(defaultTitlePos);
            }
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                // Returning without super.onKeyDown keeps the activity's default back handling
                // from starting, so this press only closes the submenu (or, in the next branch,
                // the menu).
                if (mFileSortManageGridView.getVisibility() == View.VISIBLE && mFileSortManageGridView.hasFocus()) {
                    hideFileSortManageList();
                    mFileManageGridView.requestFocus();
                    return false;
                } else if (mFileManageGridView.getVisibility() == View.VISIBLE && mFileManageGridView.hasFocus()) {
                    hideFileManageList();
                    return false;
                }
                return super.onKeyDown(keyCode, event);
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    //初始化菜单栏
    public void initFileManageView() {
        initFileManageView(false);
    }

    /**
     * Only tabs 2 and 3 can get the reduced menu, based on the fragment's isGroupDir or isUsbDir
     * flag; the other known tabs pass false. For an unknown index it returns without rebuilding.
     * mCurNavFragment must already be the fragment for pos, or the cast throws.
     */
    public void initFileManageView(int pos) {
        boolean isGroupDir = false;
        switch (pos) {
            case 0:
            case 1:
            case 4:
            case 5:
            case 6:
                break;
            case 2:
                GroupDirFragment groupDirFragment = (GroupDirFragment) mCurNavFragment;
                isGroupDir = groupDirFragment.isGroupDir;
                break;
            case 3:
                UsbDirFragment usbDirFragment = (UsbDirFragment) mCurNavFragment;
                isGroupDir = usbDirFragment.isUsbDir;
                break;
            default:
                return;
        }
        initFileManageView(isGroupDir);
    }

    /**
     * With isGroupDir true, tab 2 gets one view toggle and tab 3 gets the toggle plus DELETE_USB
     * when file focus is set; any other tab gets no entries. Otherwise the menu is SORT, the
     * toggle, and ATTR when file focus is set. For example, tab 0 in list mode with a focused file
     * gives SORT, GRID_VIEW, ATTR.
     */
    public void initFileManageView(boolean isGroupDir) {
        // 初始化是否显示列表，首先从缓存里面取得是否显示列表
        isListShown = SharedPreferencesHelper.get("isListShow", true);
        // 将各个fileManageItem加入到mFileMangeList中以便初始化fileManageGridView
        mFileMangeList.clear();
        if (isGroupDir) {
            if (defaultTitlePos == 2) {
                // Tabs 2 and 3 test the flag in opposite order but give the same result: the
                // toggle names the inactive mode.
                if (!isListShown) {
                    mFileMangeList.add(new ItemFileMange(FileManageAction.LIST_VIEW,
                            getString(R.string.file_manage_listview), false));
                } else {
                    mFileMangeList.add(new ItemFileMange(FileManageAction.GRID_VIEW,
                            getString(R.string.file_manage_gridview), false));
                }
            } else if (defaultTitlePos == 3) {
                if (isListShown) {
                    mFileMangeList.add(new ItemFileMange(FileManageAction.GRID_VIEW,
                            getString(R.string.file_manage_gridview), false));
                } else {
                    mFileMangeList.add(new ItemFileMange(FileManageAction.LIST_VIEW,
                            getString(R.string.file_manage_listview), false));
                }
                if (isFileOnFocus)
                    mFileMangeList.add(new ItemFileMange(FileManageAction.DELETE_USB,
                            getString(R.string.file_manage_remove), false));
            }
        } else {
            mFileMangeList.add(new ItemFileMange(FileManageAction.SORT,
                    getString(R.string.file_manage_sort), true, R.drawable.icon_more));
            if (isListShown) {
                mFileMangeList.add(new ItemFileMange(FileManageAction.GRID_VIEW,
                        getString(R.string.file_manage_gridview), false));
            } else {
                mFileMangeList.add(new ItemFileMange(FileManageAction.LIST_VIEW,
                        getString(R.string.file_manage_listview), false));
            }
            if (isFileOnFocus)
                mFileMangeList.add(new ItemFileMange(FileManageAction.ATTR,
                        getString(R.string.file_manage_attr), false));
        }
        // 初始化fileManageGridView
        mFileManageGridView = findViewById(R.id.grid_view_file_manage);
        mFileManageGridView.setHasFixedSize(true);
        mFileManageGridView.setVerticalSpacing(35);
        mFileManageGridView.setOnItemListener(new OnItemListener<MyVerticalGridView>() {
            @Override
            public void onItemPreSelected(MyVerticalGridView parent, View itemView, int position) {
                LinearLayout layout = itemView.findViewById(R.id.layout_item_file_manage);
                layout.setBackgroundResource(R.color.transparent);
                if (mFileSortManageGridView.hasFocus()) {
                    layout.setBackgroundResource(R.drawable.bg_file_manage_radius);
                }
                itemView.animate().scaleX(1.0F).scaleY(1.0F).setDuration(300L).start();
            }

            @Override
            public void onItemSelected(MyVerticalGridView parent, View itemView, int position) {
                LinearLayout layout = itemView.findViewById(R.id.layout_item_file_manage);
                layout.setBackgroundResource(R.drawable.bg_tv_dialog_button_right);
                itemView.animate().scaleX(1.1F).scaleY(1.1F).setDuration(300L).start();
                if (mFileMangeList.get(position).getFileManageAction() != FileManageAction.SORT) {
                    hideFileSortManageList();
                }
            }
        });
        ((GridLayoutManager) mFileManageGridView.getLayoutManager()).setFocusOutAllowed(false, false);
        FileManageAdapter fileManageAdapter = new FileManageAdapter(this, mFileMangeList);
        mFileManageGridView.setAdapter(fileManageAdapter);
        fileManageAdapter.setOnItemClickListener(this::onFileManageItemClick);
    }

    /**
     * Rebuilds the six sort entries from the "order_type" preference, which defaults to the string
     * form of CTTIME_DESC. An entry is checked when the string form of its order equals the stored
     * value. For example, a stored NAME_ASC checks only the name-ascending entry, and with nothing
     * stored the update-time descending entry is checked.
     */
    public void initFileSortView() {
        mFileSortMangeList.clear();

        FileOrderType defaultFileOrderType = FileOrderType.CTTIME_DESC;
        String order = SharedPreferencesHelper.get(
                "order_type", String.valueOf(defaultFileOrderType));

        mFileSortMangeList.add(new ItemFileMange(FileManageAction.SORT_UPDATE_DESC,
                getString(R.string.manage_sort_update_desc),
                String.valueOf(defaultFileOrderType).equals(order), R.drawable.ic_tip_positive));
        mFileSortMangeList.add(new ItemFileMange(FileManageAction.SORT_UPDATE_ASC,
                getString(R.string.manage_sort_update_asc),
                String.valueOf(FileOrderType.CTTIME_ASC).equals(order), R.drawable.ic_tip_positive));

        mFileSortMangeList.add(new ItemFileMange(FileManageAction.SORT_NAME_DESC,
                getString(R.string.manage_sort_name_desc),
                String.valueOf(FileOrderType.NAME_DESC).equals(order), R.drawable.ic_tip_positive));
        mFileSortMangeList.add(new ItemFileMange(FileManageAction.SORT_NAME_ASC,
                getString(R.string.manage_sort_name_asc),
                String.valueOf(FileOrderType.NAME_ASC).equals(order), R.drawable.ic_tip_positive));

        mFileSortMangeList.add(new ItemFileMange(FileManageAction.SORT_SIZE_DESC,
                getString(R.string.manage_sort_size_desc),
                String.valueOf(FileOrderType.SIZE_DESC).equals(order), R.drawable.ic_tip_positive));
        mFileSortMangeList.add(new ItemFileMange(FileManageAction.SORT_SIZE_ASC,
                getString(R.string.manage_sort_size_asc),
                String.valueOf(FileOrderType.SIZE_ASC).equals(order), R.drawable.ic_tip_positive));
        // The adapter and listeners are reattached on each rebuild, like the first-level menu.
        mFileSortManageGridView = $(R.id.grid_view_file_sort);
        mFileSortManageGridView.setHasFixedSize(true);
        mFileSortManageGridView.setVerticalSpacing(15);
        mFileSortManageGridView.setOnItemListener(new OnItemListener<MyVerticalGridView>() {
            @Override
            public void onItemPreSelected(MyVerticalGridView parent, View itemView, int position) {
                LinearLayout layout = itemView.findViewById(R.id.layout_item_file_manage);
                layout.setBackgroundResource(R.color.transparent);
                itemView.animate().scaleX(1.0F).scaleY(1.0F).setDuration(300L).start();
            }

            @Override
            public void onItemSelected(MyVerticalGridView parent, View itemView, int position) {
                LinearLayout layout = itemView.findViewById(R.id.layout_item_file_manage);
                layout.setBackgroundResource(R.drawable.bg_tv_dialog_button_right);
                itemView.animate().scaleX(1.1F).scaleY(1.1F).setDuration(300L).start();
            }
        });
        FileManageAdapter fileSortAdapter = new FileManageAdapter(this, mFileSortMangeList);
        mFileSortManageGridView.setAdapter(fileSortAdapter);
        fileSortAdapter.setOnItemClickListener(this::onFileSortItemClick);
        ((GridLayoutManager) mFileSortManageGridView.getLayoutManager())
                .setFocusOutAllowed(false, false);
    }

    /**
     * Static forwarder for the delayed hide.
     */
    public static void onDelayedHide(SpaceDirActivity instance) {
        instance.onDelayedHide();
    }

    /**
     * Reads the flag before hiding: if the submenu was the last to open (flag true), only the
     * submenu closes and the main menu stays; otherwise the main menu closes too, taking the
     * submenu with it.
     */
    private void onDelayedHide() {
        boolean showSort = hideFileSortManageList; // 是否展示文件排序细节菜单
        hideFileSortManageList();
        if (!showSort) {
            hideFileManageList();
        }
    }

    // 隐藏悬浮菜单
    public void hideFileManageList() {
        // Slides the menu off the left edge by animating its margin from 0 to minus its width over
        // 300 ms. The ViewObj holding the layout and its margin params is the target of the
        // "marginLeft" property. Visibility becomes GONE only when the slide ends, and the submenu
        // is hidden then as well. Does nothing when already hidden.
        ViewGroup.MarginLayoutParams margin = (ViewGroup.MarginLayoutParams) mFileManageLayout.getLayoutParams();
        if (mFileManageLayout.getVisibility() == View.VISIBLE) {
            ObjectAnimator animator = ObjectAnimator.ofObject(new ViewObj(mFileManageLayout, margin),
                    "marginLeft", new IntEvaluator(), 0, -mFileManageLayout.getLayoutParams().width);
            animator.setDuration(300);
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    mFileManageLayout.setVisibility(View.GONE);
                    hideFileSortManageList();
                }
            });
            animator.start();
        }
    }

    // 显示悬浮菜单
    public void showFileManageList() {
        // Made visible before animating so the grid can take focus at once; the margin then goes
        // from minus the width to 0.
        mFileManageLayout.setVisibility(View.VISIBLE);
        mFileManageGridView.setVisibility(View.VISIBLE);
        mFileManageGridView.requestFocus();
        ObjectAnimator animator = ObjectAnimator.ofObject(new ViewObj(mFileManageLayout, (ViewGroup.MarginLayoutParams) mFileManageLayout.getLayoutParams()),
                "marginLeft", new IntEvaluator(), -mFileManageLayout.getLayoutParams().width, 0);
        animator.setDuration(300);
        animator.start();
        // The listener is added after start but still fires, since the animation ends later on the
        // same thread. When it ends, any pending hide is removed before a new one is posted, so
        // only one is queued.
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                hideFileSortManageList = false;
                mHandler.removeCallbacks(mRunnable);
                mHandler.postDelayed(mRunnable, 5000000L);
            }
        });
    }

    // 隐藏排序菜单
    private void hideFileSortManageList() {
        // Same slide-out as the main menu, applied to the submenu; the divider is hidden along
        // with it when the animation ends.
        ViewGroup.MarginLayoutParams margin = (ViewGroup.MarginLayoutParams) mFileSortManageGridView.getLayoutParams();
        if (mFileSortManageGridView.getVisibility() == View.VISIBLE) {
            ObjectAnimator animator = ObjectAnimator.ofObject(new ViewObj(mFileSortManageGridView, margin),
                    "marginLeft", new IntEvaluator(), 0, -mFileSortManageGridView.getLayoutParams().width);
            animator.setDuration(300);
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    mSpaceLine.setVisibility(View.GONE);
                    mFileSortManageGridView.setVisibility(View.GONE);
                }
            });
            animator.start();
        }
    }

    private void showFileSortManageList() {
        // Divider and submenu are shown and focused before the slide-in starts.
        mSpaceLine.setVisibility(View.VISIBLE);
        mFileSortManageGridView.setVisibility(View.VISIBLE);
        mFileSortManageGridView.requestFocus();
        ObjectAnimator animator = ObjectAnimator.ofObject(new ViewObj(mFileSortManageGridView, (ViewGroup.MarginLayoutParams) mFileSortManageGridView.getLayoutParams()),
                "marginLeft", new IntEvaluator(), -mFileSortManageGridView.getLayoutParams().width, 0);
        animator.setDuration(300);
        animator.start();
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // Marks the submenu as last opened, so the delayed hide closes only the submenu.
                hideFileSortManageList = true;
                mHandler.removeCallbacks(mRunnable);
                mHandler.postDelayed(mRunnable, 5000000L);
            }
        });
    }

    /**
     * Static forwarder for the dialog's positive action.
     */
    public static void confirmRemoveUsb(SpaceDirActivity instance, UsbInfo usbInfo, TvDialog tvDialog, DialogAction which) {
        instance.confirmRemoveUsb(usbInfo, tvDialog, which);
    }

    /**
     * Dismisses the dialog before starting the request, so the loading indicator from onStart is
     * not covered.
     */
    private void confirmRemoveUsb(final UsbInfo usbInfo, final TvDialog tvDialog, DialogAction which) {
        tvDialog.dismiss();
        mountUsb(usbInfo.getDir());
    }

    /**
     * Its signature matches the dialog callback, so it can be passed as a method reference.
     */
    static void dismissDialog(TvDialog tvDialog, DialogAction which) {
        tvDialog.dismiss();
    }

    /**
     * Only reached from DELETE_USB, which the menu offers only on tab 3, so the cast matches. The
     * fragment's lastPosition must be a valid index into mUsbInfoList; the drive's name is
     * formatted into the localized confirmation text.
     */
    private void showRemoveUsbDialog() {
        UsbDirFragment fragment = (UsbDirFragment) mCurNavFragment;
        UsbInfo info = fragment.mUsbInfoList.get(fragment.lastPosition);
        String txtRemove = mContext.getResources().getString(R.string.txt_delete_usb);
        String sDeleteFileTips = String.format(txtRemove, info.getName());

        new TvDialog.
                Builder(this).
                content(sDeleteFileTips)
                .positive(R.string.confirm)
                .onPositive((dialog, which) -> confirmRemoveUsb(info, dialog, which))
                .negative(R.string.cancel)
                .onNegative(SpaceDirActivity::dismissDialog)
                .show();
    }

    /**
     * Fetches the session again so the request uses the current login. The listener is attached
     * before action() so every callback is handled: onStart shows loading, success hides it, shows
     * a toast and reloads the tab, and failure hides it and shows a dismissible error dialog.
     */
    private void mountUsb(String drivePath) {
        mLoginSession = LoginManage.getInstance().getLoginSession();
        OneDeviceUsbRemoveApi oneDeviceUsbRemoveApi =
                new OneDeviceUsbRemoveApi(mLoginSession);
        oneDeviceUsbRemoveApi.setListener(new OneDeviceUsbRemoveApi.OnUsbListener() {

            @Override
            public void onSuccess(String path) {
                dismissLoading();
                ToastHelper.showToast(R.string.usb_umount_success);
                // On tab 3 with isUsbDir set, this reloads the drive list instead of a folder.
                getOneFileList(defaultTitlePos);
            }

            @Override
            public void onFailure(String path, int errorCode, String msg) {
                dismissLoading();
                new TvDialog.
                        Builder(SpaceDirActivity.this).
                        setCancelable(true).
                        title(R.string.tips).
                        content(R.string.usb_umount_failed).
                        neutral(R.string.confirm).
                        onNeutral(SpaceDirActivity.this::dismissFailureDialog).
                        show();
            }

            @Override
            public void onStart(String path) {
                showLoading(R.string.umounting);
            }
        });
        oneDeviceUsbRemoveApi.action(drivePath);
    }

    /**
     * Matches the dialog callback signature so it can be used as a method reference.
     */
    private void dismissFailureDialog(TvDialog tvDialog, DialogAction which) {
        tvDialog.dismiss();
    }


    @Override
    public void onResume() {
        super.onResume();
        // Closes the menu when the activity comes back to the front, for example after
        // FileAttrActivity; it does nothing if the menu is already hidden.
        hideFileManageList();
    }

    @Override
    public void onDestroy() {
        // Drops any pending delayed hide, so it cannot run against views after destruction.
        mHandler.removeCallbacks(mRunnable);
        super.onDestroy();
    }

    // 转换fragment
    private FragmentTransaction switchFragment(Fragment targetFragment) {
        // The first time a fragment is shown it is added under the current tab's tag, hiding the
        // old one when there is one; later it is only shown while the old one is hidden.
        // mCurNavFragment is updated before the caller commits. Each switch is put on the back
        // stack.
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (!targetFragment.isAdded()) {
            if (mCurNavFragment != null) {
                transaction.hide(mCurNavFragment);
            }
            transaction.add(R.id.layout_space_db,
                    targetFragment, mNavBarList[mTitleFocused]);
        } else {
            transaction.hide(mCurNavFragment).show(targetFragment);
        }
        transaction.addToBackStack(null);
        mCurNavFragment = targetFragment;
        return transaction;
    }


    /**
     * An index past mFragmentList throws in get() before switchFragment runs, so the exception is
     * logged and mCurNavFragment stays unchanged. commitAllowingStateLoss lets the switch happen
     * even after state has been saved.
     */
    public void transFragmentByIndex(int targetViewId) {
        try {
            FragmentTransaction transaction = switchFragment(mFragmentList.get(targetViewId));
            transaction.commitAllowingStateLoss();
        } catch (Exception e) {
            Log.e(TAG, "Switch Fragment Exception", e);
        }
    }

    /**
     * Hides the path bar of the current fragment; the cast follows the tab order fixed in
     * initData.
     */
    public void focusTitle(int index) {
        switch (index) {
            case 1:
            case 0:
                SpaceDirFragment myFileFrag = (SpaceDirFragment) mCurNavFragment;
                myFileFrag.showTopFilePath(false);
                break;
            case 2:
                GroupDirFragment groupSpaceFrag = (GroupDirFragment) mCurNavFragment;
                groupSpaceFrag.showTopFilePath(false);
                break;
            case 3:
                UsbDirFragment usbDirFrag = (UsbDirFragment) mCurNavFragment;
                usbDirFrag.showTopFilePath(false);
                break;
            case 4:
            case 5:
            case 6:
                SpaceDirFragment aria2Frag = (SpaceDirFragment) mCurNavFragment;
                aria2Frag.showTopFilePath(false);
                break;
            default:
                break;
        }
    }

    /**
     * Returns the current fragment's remembered item index, or -1 for an index outside 0–6.
     */
    public int getLastPosition(int index) {
        switch (index) {
            case 1:
            case 0:
                SpaceDirFragment spaceDirFrag = (SpaceDirFragment) mCurNavFragment;
                return spaceDirFrag.lastPosition;
            case 2:
                GroupDirFragment groupSpaceFrag = (GroupDirFragment) mCurNavFragment;
                return groupSpaceFrag.lastPosition;
            case 3:
                UsbDirFragment usbDirFrag = (UsbDirFragment) mCurNavFragment;
                return usbDirFrag.lastPosition;
            case 4:
            case 5:
            case 6:
                SpaceDirFragment aria2Frag = (SpaceDirFragment) mCurNavFragment;
                return aria2Frag.lastPosition;
        }
        return -1;
    }

    // 切换视图方式
    public void switchViewer(int index) {
        switch (index) {
            case 0: // self
                SpaceDirFragment myFileFrag = (SpaceDirFragment) mCurNavFragment;
                myFileFrag.switchViewer();
                return;
            case 1: // public
                SpaceDirFragment groupFileFrag = (SpaceDirFragment) mCurNavFragment;
                groupFileFrag.switchViewer();
                return;
            case 2: // group
                GroupDirFragment groupSpaceFrag = (GroupDirFragment) mCurNavFragment;
                groupSpaceFrag.switchViewer();
                return;
            case 3: // usb
                UsbDirFragment usbDirFrag = (UsbDirFragment) mCurNavFragment;
                usbDirFrag.switchViewer();
                return;
            case 4: // Aria2
            case 5: // wanwu
            case 6: // ext
                SpaceDirFragment aria2Frag = (SpaceDirFragment) mCurNavFragment;
                aria2Frag.switchViewer();
                return;
            default:
                return;
        }
    }

    /**
     * Before reloading from the first page of curPath, the fragment's mOrderType is set from this
     * activity. On tabs 2 and 3 the group list or drive list is reloaded instead while isGroupDir
     * or isUsbDir is set.
     */
    public void getOneFileList(int index) {
        switch (index) {
            case 1:
            case 0:
                SpaceDirFragment spaceDirFragment = (SpaceDirFragment) mCurNavFragment;
                spaceDirFragment.mOrderType = mOrderType;
                spaceDirFragment.getOneFileList(0, spaceDirFragment.curPath, false);
                break;
            case 2:
                GroupDirFragment groupSpaceFrag = (GroupDirFragment) mCurNavFragment;
                if (groupSpaceFrag.isGroupDir) groupSpaceFrag.getGroupSpace(false);
                else {
                    groupSpaceFrag.mOrderType = mOrderType;
                    groupSpaceFrag.getOneFileList(0, groupSpaceFrag.curPath, false);
                }
                break;
            case 3:
                UsbDirFragment usbDirFrag = (UsbDirFragment) mCurNavFragment;
                if (usbDirFrag.isUsbDir) usbDirFrag.getUsbInfoList(false);
                else {
                    usbDirFrag.mOrderType = mOrderType;
                    usbDirFrag.getOneFileList(0, usbDirFrag.curPath, false);
                }
                break;
            case 4:
            case 5:
            case 6:
                SpaceDirFragment aria2Frag = (SpaceDirFragment) mCurNavFragment;
                aria2Frag.mOrderType = mOrderType;
                aria2Frag.getOneFileList(0, aria2Frag.curPath, false);
                break;
            default:
                break;
        }
    }

    /**
     * Returns early when nothing is selected (lastPosition is -1) or when tab 2 or 3 is showing
     * its group or drive list. Only tab 2 fills groupName; for example, item 3 in a group folder
     * sends mFileList.get(3) with curGroupName set, and the other tabs send an empty name. Both
     * values go to FileAttrActivity in a Bundle.
     */
    public void getCurFileAttr(int index) {
        OneFile curFile = null;
        String groupName = "";
        switch (index) {
            case 1:
            case 0:
                SpaceDirFragment myFileFrag = (SpaceDirFragment) mCurNavFragment;
                if (myFileFrag.lastPosition == -1) return;
                curFile = myFileFrag.mFileList.get(myFileFrag.lastPosition);
                break;
            case 2:
                GroupDirFragment groupSpaceFrag = (GroupDirFragment) mCurNavFragment;
                if (groupSpaceFrag.lastPosition == -1 || groupSpaceFrag.isGroupDir) return;
                groupName = groupSpaceFrag.curGroupName;
                curFile = groupSpaceFrag.mFileList.get(groupSpaceFrag.lastPosition);
                break;
            case 3:
                UsbDirFragment usbDirFrag = (UsbDirFragment) mCurNavFragment;
                if (usbDirFrag.lastPosition == -1 || usbDirFrag.isUsbDir) return;
                curFile = usbDirFrag.mFileList.get(usbDirFrag.lastPosition);
                break;
            case 4:
            case 5:
            case 6:
                SpaceDirFragment aria2Frag = (SpaceDirFragment) mCurNavFragment;
                if (aria2Frag.lastPosition == -1) return;
                curFile = aria2Frag.mFileList.get(aria2Frag.lastPosition);
                break;
        }
        Bundle bundle = new Bundle();
        bundle.putSerializable("itemFile", curFile);
        bundle.putString("curGroupName", groupName);
        jumpActivity(FileAttrActivity.class, bundle);
    }
}
