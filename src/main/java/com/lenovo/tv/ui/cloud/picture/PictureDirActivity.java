/*
 * Hosts the picture browser: a tab bar on top switches between a picture fragment and, unless the
 * device reports V3 media, a gallery fragment, and a slide-in side menu acts on whichever fragment
 * is current. The MENU key builds and slides in the file-manage menu; its SORT entry or DPAD_RIGHT
 * opens a second sort list beside it. Menu clicks either open file attributes, toggle list/grid
 * view in the fragment, or store a new order and reload the fragment. Both panels share one
 * Handler timeout and the hideFileSortManageList flag, which decides how much a timeout hides. The
 * tab index in defaultTitlePos indexes mTitleList, mFragmentList and the fragment tags alike.
 */
package com.lenovo.tv.ui.cloud.picture;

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
import android.view.ViewGroup.MarginLayoutParams;
import android.view.animation.BounceInterpolator;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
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
import com.lenovo.tv.model.deviceapi.bean.DeviceFeature;
import com.lenovo.tv.model.deviceapi.bean.FileOrderType;
import com.lenovo.tv.model.deviceapi.bean.ItemFileMange;
import com.lenovo.tv.model.deviceapi.bean.OneFile;
import com.lenovo.tv.ui.base.MyBaseActivity;
import com.lenovo.tv.ui.cloud.FileAttrActivity;
import com.lenovo.tv.utils.FastClickCheckUtil;
import com.lenovo.tv.utils.FileUtils;
import com.tv.leanback.GridLayoutManager;
import com.tv.leanback.MyHorizontalGridView;
import com.tv.leanback.MyVerticalGridView;
import com.tv.leanback.OnItemListener;
import com.tv.widget.ViewObj;

import java.util.ArrayList;
import java.util.List;

import me.jessyan.autosize.AutoSize;
import me.jessyan.autosize.AutoSizeCompat;

/**
 * 图片目录选择类
 */
public class PictureDirActivity extends MyBaseActivity {
    private static final String TAG = "PictureDirActivity";
    /**
     * Set from the session's DeviceFeature in init(); when true only the picture tab and fragment
     * exist, so index 1 is never built.
     */
    private boolean isV3Media;
    /**
     * Tab labels, kept parallel by index to mFragmentList.
     */
    private final ArrayList<String> mTitleList = new ArrayList<>();
    /**
     * Set when DPAD_DOWN leaves the tab bar and cleared on a tab change; while true the tab-0 menu
     * gains an ATTR entry.
     */
    public boolean isFileOnFocus = false;

    private final List<Fragment> mFragmentList = new ArrayList<>();
    /**
     * Index of the current tab; used to pick the fragment, the menu content and the target of menu
     * actions.
     */
    public int defaultTitlePos = 0;
    /**
     * Fragment currently shown; the casts in getCurFileAttr, getOneFileList and switchViewer
     * assume it matches defaultTitlePos.
     */
    private Fragment mCurNavFragment;

    private MyHorizontalGridView mTitleListGridView;

    private RelativeLayout mFileManageLayout;
    private MyVerticalGridView mFileManageGridView;
    /**
     * Cached "isImageListShow" preference, reloaded each time initFileManageView runs, so it can
     * lag behind a toggle until the menu is rebuilt.
     */
    public boolean isListShown;
    /**
     * Position of the tab that last lost selection, so onItemSelected can clear its underline.
     */
    private int lastViewPosition;
    /**
     * Time of the last accepted DPAD_DOWN from the tab bar, used to drop repeats within 120 ms in
     * grid mode.
     */
    private long mLastKeyDownTime;
    /**
     * Tab index used to choose the fragment tag when switchFragment adds a fragment; updated
     * together with defaultTitlePos.
     */
    private int mTitleFocused = 0;
    private LinearLayout mSpaceLine;

    private final Handler mHandler = new Handler(Looper.myLooper()); // 创建一个Handler对象
    /**
     * True after the sort list finished sliding in, false after the file-manage menu did;
     * hideListsAfterDelay reads it to hide only the sort list or both panels.
     */
    private boolean hideFileSortManageList = false;// 文件排序目录列表的是否隐藏标记
    /**
     * Single shared timeout task, so each show can cancel the previous pending one with
     * removeCallbacks before reposting.
     */
    private final Runnable mRunnable = this::hideListsAfterDelay;// 创建一个Runnable对象
    private final ArrayList<ItemFileMange> mFileMangeList = new ArrayList<>();
    private final ArrayList<ItemFileMange> mFileSortMangeList = new ArrayList<>();

    private final boolean isAscSort = SharedPreferencesHelper.get("sort", false);
    /**
     * Fixed order pushed into the fragment before every reload in getOneFileList.
     */
    private final FileOrderType mOrderType = FileOrderType.TIME_DESC;
    private MyVerticalGridView mFileSortManageGridView;

    /**
     * 初始化RecyclerView
     */
    private void initTitleListGridView() {
        // Builds one label per available tab, in the same order initData builds fragments.
        mTitleListGridView = (MyHorizontalGridView) $(R.id.title_list_gridview);
        mTitleList.clear();
        mTitleList.add(getString(R.string.item_type_pic));
        if (!isV3Media) {// 如果不是v3端
            mTitleList.add(getString(R.string.item_type_gallery));
        }
        mTitleListGridView.setHorizontalSpacing(33);
        // Gives the tab bar initial focus so the first key press lands on a tab.
        mTitleListGridView.requestFocus();
        mTitleListGridView.setHasFixedSize(true);
        GridLayoutManager gridLayoutManager = (GridLayoutManager) mTitleListGridView.getLayoutManager();
        gridLayoutManager.setFocusOutAllowed(true, true);
        // 设置监听器
        mTitleListGridView.setOnItemListener(new OnItemListener<MyHorizontalGridView>() {
            @Override
            public void onItemPreSelected(@NonNull MyHorizontalGridView parent, @Nullable View itemView, int position) {
                // Called for the item losing selection: shrinks it back to 1.0 and records its
                // position so the next selection can clear its underline.
                if (null != itemView) {
                    lastViewPosition = position;
                    itemView.animate().scaleX(1.0f).scaleY(1.0f)
                            .setDuration(300)
                            .setInterpolator(new BounceInterpolator())
                            .start();
                    TextView lineView = itemView.findViewById(R.id.tv_line);
                    lineView.setBackgroundResource(R.drawable.bg_line_focused);
                }
            }

            @Override
            public void onItemSelected(@NonNull MyHorizontalGridView parent, @Nullable View itemView, int position) {
                // Clears the previous tab's underline, enlarges this tab to 1.2 and switches
                // fragments only when the index really changed, so re-selecting the current tab
                // keeps its fragment and focus state.
                if (null != itemView) {
                    View lastView = mTitleListGridView.getChildAt(lastViewPosition);
                    TextView lastLineView = lastView.findViewById(R.id.tv_line);
                    lastLineView.setBackgroundResource(R.color.transparent);
                    itemView.animate().scaleX(1.2f).scaleY(1.2f)
                            .setDuration(300)
                            .setInterpolator(new BounceInterpolator())
                            .start();
                    TextView lineView = itemView.findViewById(R.id.tv_line);
                    lineView.setBackgroundResource(R.drawable.bg_line_selected);
                    if (defaultTitlePos != position) {
                        isFileOnFocus = false;
                        defaultTitlePos = position;
                        mTitleFocused = position;
                        transFragmentByIndex(defaultTitlePos);
                    }
                }
            }
        });
        TitleTabAdapter titleListAdapter = new TitleTabAdapter(this, mTitleList);
        mTitleListGridView.setAdapter(titleListAdapter);
        titleListAdapter.notifyDataSetChanged();
    }

    private void initView() {
        // Fragments must be created before initTitleListGridView, because tab selection calls
        // transFragmentByIndex on mFragmentList.
        initData();
        mFileManageLayout = (RelativeLayout) $(R.id.layout_file_manage);
        mSpaceLine = (LinearLayout) $(R.id.line_space);
        initTitleListGridView();
        initFileManageView();
        initFileSortView();
        // Shows the initial tab's fragment; defaultTitlePos is 0 at this point.
        transFragmentByIndex(defaultTitlePos);
    }

    /**
     * 隐藏文件排序目录列表
     */
    private void hideFileSortManageList() {
        // Slides the sort list left out of view by driving marginLeft from 0 to minus its layout
        // width, e.g. 0 to -300 over 300 ms for a 300-wide list, then hides it and the separator
        // line; does nothing if the list is not visible.
        ViewGroup.MarginLayoutParams params = (MarginLayoutParams) mFileSortManageGridView.getLayoutParams();
        if (mFileSortManageGridView.getVisibility() == View.VISIBLE) {
            ObjectAnimator animator = ObjectAnimator.ofObject(new ViewObj(mFileSortManageGridView, params),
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

    private void initData() {
        // Builds fragments in tab order, so index i matches tag TAG_TITLE_PIC_BAE[i] and
        // mTitleList[i].
        mFragmentList.clear();

        PictureDbFragment pictureDbFragment = new PictureDbFragment();
        mFragmentList.add(pictureDbFragment);
        if (!isV3Media) {// 如果不是v3端
            GalleryFragment galleryFragment = new GalleryFragment();
            mFragmentList.add(galleryFragment);
        }

        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        // One fragment on V3 media, two otherwise, matching the size of mFragmentList.
        final int length = isV3Media ? 1 : 2;
        for (int i = 0; i < length; i++) {
            String tag = Constants.TAG_TITLE_PIC_BAE[i];
            // A fragment left in the manager under the same tag, as after a recreation, is removed
            // so the newly built one is the only fragment with that tag.
            Fragment tagFragment = fm.findFragmentByTag(tag);
            if (tagFragment != null) {
                fm.beginTransaction().remove(tagFragment).commit();
            }
            ft.add(R.id.layout_space_db, mFragmentList.get(i), tag);
        }
    }

    @Override
    public int getLayoutResId() {
        return R.layout.activity_picture_dir;
    }

    @Override
    public void init() {
        // Scales density against a 1280-wide design before any view is inflated by initView.
        AutoSize.autoConvertDensity(this, 1280f, true);
        mLoginSession = LoginManage.getInstance().getLoginSession();
        // Without a login session nothing can be loaded, so the activity closes before any view
        // setup.
        if (mLoginSession == null) {
            finish();
            return;
        }
        DeviceFeature deviceFeature = mLoginSession.getDeviceFeature();
        if (null != deviceFeature) {
            isV3Media = deviceFeature.isV3Media();
        }
        initView();
    }

    public void initFileManageView() {
        // Rebuilds the menu from scratch each call; MENU calls it before every show so the entries
        // follow the current tab, view mode and isFileOnFocus.
        isListShown = SharedPreferencesHelper.get("isImageListShow", false);// 图片列表是否显示
        mFileMangeList.clear();
        // Tab 0 menu: SORT, the toggle to the other view mode, and ATTR when a file has focus. Tab
        // 1 menu: only the view toggle. Example: tab 0 in grid mode with no file focus gives SORT
        // and LIST_VIEW.
        if (defaultTitlePos == 0) {
            mFileMangeList.add(new ItemFileMange(FileManageAction.SORT, getString(R.string.file_manage_sort), true, R.drawable.icon_more));
            if (isListShown) {//是列表界面，显示网格
                mFileMangeList.add(new ItemFileMange(FileManageAction.GRID_VIEW, getString(R.string.file_manage_gridview), false));
            } else {// 网格界面，显示列表
                mFileMangeList.add(new ItemFileMange(FileManageAction.LIST_VIEW, getString(R.string.file_manage_listview), false));
            }
            if (isFileOnFocus) {// 如果文件正在获取焦点，显示文件属性
                mFileMangeList.add(new ItemFileMange(FileManageAction.ATTR, getString(R.string.file_manage_attr), false));
            }

        } else if (defaultTitlePos == 1) {
            if (!isListShown) {// 网格布局，显示列表
                mFileMangeList.add(new ItemFileMange(FileManageAction.LIST_VIEW, getString(R.string.file_manage_listview), false));
            } else {// 列表布局，显示网格
                mFileMangeList.add(new ItemFileMange(FileManageAction.GRID_VIEW, getString(R.string.file_manage_gridview), false));
            }
        }

        mFileManageGridView = findViewById(R.id.grid_view_file_manage);
        mFileManageGridView.setHasFixedSize(true);
        GridLayoutManager gridLayoutManager = (GridLayoutManager) mFileManageGridView.getLayoutManager();
        // Keeps D-pad focus inside the menu; onItemSelected below opens one side only while SORT
        // is selected.
        gridLayoutManager.setFocusOutAllowed(false, false);
        mFileManageGridView.setVerticalSpacing(35);// 设置组件间的垂直间距
        // 设置监听器
        mFileManageGridView.setOnItemListener(new OnItemListener<MyVerticalGridView>() {
            @Override
            public void onItemPreSelected(@NonNull MyVerticalGridView parent, @Nullable View itemView, int position) {
                // Clears the item's background, but keeps a rounded one when focus has moved into
                // the sort list, marking which menu entry owns that list.
                LinearLayout lineLayout = itemView.findViewById(R.id.layout_item_file_manage);
                lineLayout.setBackgroundResource(R.color.transparent);
                if (mFileSortManageGridView.hasFocus()) {
                    lineLayout.setBackgroundResource(R.drawable.bg_file_manage_radius);
                }
                itemView.animate().scaleX(1.0f).scaleY(1.0f).setDuration(300)
                        .setInterpolator(new BounceInterpolator()).start();
            }

            @Override
            public void onItemSelected(@NonNull MyVerticalGridView parent, @Nullable View itemView, int position) {
                LinearLayout lineLayout = itemView.findViewById(R.id.layout_item_file_manage);
                lineLayout.setBackgroundResource(R.drawable.bg_tv_dialog_button_right);
                itemView.animate().scaleX(1.1f).scaleY(1.1f).setDuration(300)
                        .setInterpolator(new BounceInterpolator()).start();
                // 选中项是否为排序
                boolean hasSortManage = mFileMangeList.get(position).getFileManageAction() == FileManageAction.SORT;
                if (!hasSortManage) {
                    hideFileSortManageList();
                }
                GridLayoutManager gridLayoutManager = (GridLayoutManager) mFileManageGridView.getLayoutManager();
                gridLayoutManager.setFocusOutSideAllowed(false, hasSortManage);
            }
        });
        FileManageAdapter adapter = new FileManageAdapter(PictureDirActivity.this, mFileMangeList);
        mFileManageGridView.setAdapter(adapter);
        // 设置item点击事件
        adapter.setOnItemClickListener(this::handleFileManageClick);
    }

    public void initFileSortView() {
        mFileSortMangeList.clear();
        // Stored order defaults to CTTIME_DESC; each entry is checked when the stored string
        // equals the String.valueOf form of its order.
        FileOrderType defaultType = FileOrderType.CTTIME_DESC;
        String orderType = SharedPreferencesHelper.get("order_type", String.valueOf(defaultType));
        // List mode offers six orders with exactly the stored one checked, or none if the stored
        // value matches none of them.
        if (isListShown) {
            mFileSortMangeList.add(new ItemFileMange(FileManageAction.SORT_UPDATE_DESC, getString(R.string.manage_sort_update_desc),
                    String.valueOf(defaultType).equals(orderType), R.drawable.ic_tip_positive));

            mFileSortMangeList.add(new ItemFileMange(FileManageAction.SORT_UPDATE_ASC, getString(R.string.manage_sort_update_asc),
                    String.valueOf(FileOrderType.CTTIME_ASC).equals(orderType), R.drawable.ic_tip_positive));

            mFileSortMangeList.add(new ItemFileMange(FileManageAction.SORT_NAME_DESC, getString(R.string.manage_sort_name_desc),
                    String.valueOf(FileOrderType.NAME_DESC).equals(orderType), R.drawable.ic_tip_positive));

            mFileSortMangeList.add(new ItemFileMange(FileManageAction.SORT_NAME_ASC, getString(R.string.manage_sort_name_asc),
                    String.valueOf(FileOrderType.NAME_ASC).equals(orderType), R.drawable.ic_tip_positive));

            mFileSortMangeList.add(new ItemFileMange(FileManageAction.SORT_SIZE_DESC, getString(R.string.manage_sort_size_desc),
                    String.valueOf(FileOrderType.SIZE_DESC).equals(orderType), R.drawable.ic_tip_positive));

            mFileSortMangeList.add(new ItemFileMange(FileManageAction.SORT_SIZE_ASC, getString(R.string.manage_sort_size_asc),
                    String.valueOf(FileOrderType.SIZE_ASC).equals(orderType), R.drawable.ic_tip_positive));
        } else {
            // Grid mode offers only the two update-time orders; update-desc is checked for any
            // stored value other than CTTIME_ASC, so a stored NAME_ASC shows update-desc as
            // checked.
            FileOrderType defaultTypeAsc = FileOrderType.CTTIME_ASC;
            mFileSortMangeList.add(new ItemFileMange(FileManageAction.SORT_UPDATE_DESC, getString(R.string.manage_sort_update_desc),
                    !String.valueOf(defaultTypeAsc).equals(orderType), R.drawable.ic_tip_positive));

            mFileSortMangeList.add(new ItemFileMange(FileManageAction.SORT_UPDATE_ASC, getString(R.string.manage_sort_update_asc),
                    String.valueOf(defaultTypeAsc).equals(orderType), R.drawable.ic_tip_positive));
        }

        mFileSortManageGridView = (MyVerticalGridView) $(R.id.grid_view_file_sort);
        GridLayoutManager gridLayoutManager = (GridLayoutManager) mFileSortManageGridView.getLayoutManager();
        gridLayoutManager.setFocusOutSideAllowed(false, false);
        mFileSortManageGridView.setHasFixedSize(true);
        mFileSortManageGridView.setVerticalSpacing(15);
        // 设置监听器
        mFileSortManageGridView.setOnItemListener(new OnItemListener<MyVerticalGridView>() {
            @Override
            public void onItemPreSelected(@NonNull MyVerticalGridView parent, @Nullable View itemView, int position) {
                LinearLayout lineLayout = itemView.findViewById(R.id.layout_item_file_manage);
                lineLayout.setBackgroundResource(R.color.transparent);
                itemView.animate().scaleX(1.0f).scaleY(1.0f).setDuration(300)
                        .setInterpolator(new BounceInterpolator()).start();
            }

            @Override
            public void onItemSelected(@NonNull MyVerticalGridView parent, @Nullable View itemView, int position) {
                LinearLayout lineLayout = itemView.findViewById(R.id.layout_item_file_manage);
                lineLayout.setBackgroundResource(R.drawable.bg_tv_dialog_button_right);
                itemView.animate().scaleX(1.1f).scaleY(1.1f).setDuration(300)
                        .setInterpolator(new BounceInterpolator()).start();
            }
        });
        FileManageAdapter adapter = new FileManageAdapter(PictureDirActivity.this, mFileSortMangeList);
        mFileSortManageGridView.setAdapter(adapter);
        // 设置item点击事件
        adapter.setOnItemClickListener(this::handleFileSortClick);
    }

    /**
     * 切换Fragment
     *
     * @param target Fragment
     * @return FragmentTransaction
     */
    private FragmentTransaction switchFragment(Fragment target) {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        // A first-time target is added under the tag of mTitleFocused after hiding the current
        // one; an already added target is shown while the current one is hidden.
        if (!target.isAdded()) {
            if (mCurNavFragment != null) {
                ft.hide(mCurNavFragment);
            }
            ft.add(R.id.layout_space_db, target, Constants.TAG_TITLE_PIC_BAE[mTitleFocused]);
        } else {
            ft.hide(mCurNavFragment).show(target);
        }
        // Each switch goes on the back stack; mCurNavFragment is updated here, before the caller
        // commits.
        ft.addToBackStack(null);
        mCurNavFragment = target;
        return ft;
    }

    /**
     * 获取当前被点击的文件属性
     */
    public void getCurFileAttr(int pos) {
        // Only the picture tab supports attributes. List mode needs a valid lastPosition and reads
        // mFileList; grid mode uses selectedFile, and a null file opens nothing.
        if (pos == 0) {
            PictureDbFragment dbFragment = (PictureDbFragment) mCurNavFragment;
            if (!isListShown || dbFragment.lastPosition != -1) {
                OneFile file = null;
                if (isListShown) {
                    file = dbFragment.mFileList.get(dbFragment.lastPosition);
                } else {
                    file = dbFragment.selectedFile;
                }
                if (null == file) {
                    return;
                }
                Bundle bundle = new Bundle();
                bundle.putSerializable("itemFile", file);
                jumpActivity(FileAttrActivity.class, bundle);
            }
        }
    }

    /**
     * 获取文件集合
     */

    public void getOneFileList(int pos) {
        // Pushes mOrderType into the current fragment, then asks it to reload: the picture
        // fragment through getOneFileList(0), the gallery through getGalleryList.
        if (pos == 0) {
            PictureDbFragment dbFragment = (PictureDbFragment) mCurNavFragment;
            dbFragment.mOrderType = mOrderType;
            dbFragment.getOneFileList(0);
        } else if (pos == 1) {
            GalleryFragment galleryFragment = (GalleryFragment) mCurNavFragment;
            galleryFragment.mOrderType = mOrderType;
            galleryFragment.getGalleryList();
        }
    }

    /**
     * Static entry that forwards to the private menu click handler for callers outside this class.
     */
    public static void onFileManageItemClick(PictureDirActivity instance, BaseQuickAdapter<?, ?> adapter, View view, int position) {
        instance.handleFileManageClick(adapter, view, position);
    }

    /**
     * 文件管理目录的Item点击
     *
     * @param position 文件管理Item点击位置
     */
    private void handleFileManageClick(BaseQuickAdapter<?, ?> adapter, View view, int position) {
        FastClickCheckUtil.check(view);
        // The position indexes mFileMangeList, which must be the list the adapter was built from.
        FileManageAction model = mFileMangeList.get(position).getFileManageAction();
        if (model == FileManageAction.SORT) {
            // 点击排序：显示排序列表
            initFileSortView();
            showFileSortManageList();
        } else if (model == FileManageAction.ATTR) {
            getCurFileAttr(defaultTitlePos);
        } else if (model == FileManageAction.GRID_VIEW || model == FileManageAction.LIST_VIEW) {
            // Stores the chosen mode (true for LIST_VIEW), lets the fragment switch its viewer,
            // then slides the menu away.
            boolean isListView = model == FileManageAction.LIST_VIEW;
            SharedPreferencesHelper.put("isImageListShow", isListView);
            switchViewer(defaultTitlePos);
            hideFileManageList();
        }
    }

    /**
     * Static entry that forwards to the private sort click handler.
     */
    public static void onFileSortItemClick(PictureDirActivity instance, BaseQuickAdapter<?, ?> adapter, View view, int position) {
        instance.handleFileSortClick(adapter, view, position);
    }

    /**
     * 选择图片目录中文件排序目录的Item点击
     *
     * @param position 文件排序Item点击位置
     */
    private void handleFileSortClick(BaseQuickAdapter<?, ?> adapter, View view, int position) {
        FastClickCheckUtil.check(view);
        FileManageAction model = mFileSortMangeList.get(position).getFileManageAction();
        FileOrderType orderType;
        // Maps the sort action to its order and passes it to FileUtils.updateSort; an unmatched
        // action updates nothing but still closes the menu and reloads.
        switch (model) {
            case SORT_NAME_ASC:
                orderType = FileOrderType.NAME_ASC;
                FileUtils.updateSort(orderType);
                break;
            case SORT_NAME_DESC:
                orderType = FileOrderType.NAME_DESC;
                FileUtils.updateSort(orderType);
                break;
            case SORT_UPDATE_ASC:
                orderType = FileOrderType.CTTIME_ASC;
                FileUtils.updateSort(orderType);
                break;
            case SORT_UPDATE_DESC:
                orderType = FileOrderType.CTTIME_DESC;
                FileUtils.updateSort(orderType);
                break;
            case SORT_SIZE_ASC:
                orderType = FileOrderType.SIZE_ASC;
                FileUtils.updateSort(orderType);
                break;
            case SORT_SIZE_DESC:
                orderType = FileOrderType.SIZE_DESC;
                FileUtils.updateSort(orderType);
                break;
            default:
                break;
        }
        // Closing the menu also closes the sort list once the menu's slide-out ends.
        hideFileManageList();
        // 排序
        getOneFileList(defaultTitlePos);
    }

    @Override
    public void onBackPressed() {
        // With a fragment shown, back from the tab bar exits; from anywhere else it returns focus
        // to the current tab instead.
        if (mCurNavFragment != null) {
            if (mTitleListGridView.hasFocus()) {
                finish();
            } else {
                View view = mTitleListGridView.getChildAt(defaultTitlePos);
                view.requestFocus();
            }
        } else {
            Log.e(TAG, "############ Not NULL ##########");
            super.onBackPressed();
        }
    }

    /**
     * 隐藏文件管理目录列表
     */
    public void hideFileManageList() {
        // Slides the whole menu panel left off screen by driving marginLeft from 0 to minus its
        // width; on end it hides the panel and then the sort list. Does nothing when already
        // hidden.
        MarginLayoutParams params = (MarginLayoutParams) mFileManageLayout.getLayoutParams();
        if (mFileManageLayout.getVisibility() == View.VISIBLE) {
            ObjectAnimator animator = ObjectAnimator.ofObject(new ViewObj(mFileManageLayout, params),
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

    /**
     * 展示文件管理列表
     */
    public void showFileManageList() {
        // Makes the panel visible and focused first, then slides it in from minus its width to
        // margin 0.
        mFileManageLayout.setVisibility(View.VISIBLE);
        mFileManageGridView.setVisibility(View.VISIBLE);
        mFileManageGridView.requestFocus();
        MarginLayoutParams params = (MarginLayoutParams) mFileManageLayout.getLayoutParams();
        ObjectAnimator animator = ObjectAnimator.ofObject(new ViewObj(mFileManageLayout, params), "marginLeft", new IntEvaluator(),
                -mFileManageLayout.getLayoutParams().width, 0);
        animator.setDuration(300);
        animator.start();
        // Added right after start, which still catches the end because the animation cannot finish
        // before this call returns.
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // Marks the menu as the last opened panel and restarts the shared timeout at
                // 5,000,000 ms, about 83 minutes.
                hideFileSortManageList = false;
                mHandler.removeCallbacks(mRunnable);
                mHandler.postDelayed(mRunnable, 5000000L);
            }
        });
    }

    /**
     * Static entry that runs the timeout hiding for a given instance.
     */
    public static void hideListsOnTimeout(PictureDirActivity instance) {
        instance.hideListsAfterDelay();
    }

    /**
     * 隐藏文件管理和排序目录列表
     */
    private void hideListsAfterDelay() {
        // The flag is read before hiding: if the sort list was opened last only it closes and the
        // menu stays; otherwise the menu closes too.
        boolean hasHidden = hideFileSortManageList;
        hideFileSortManageList();
        if (!hasHidden) {
            hideFileManageList();
        }
    }

    private void showFileSortManageList() {
        // Shows the separator and sort list, then slides the list in from minus its width to
        // margin 0.
        mSpaceLine.setVisibility(View.VISIBLE);
        mFileSortManageGridView.setVisibility(View.VISIBLE);
        mFileSortManageGridView.requestFocus();
        ObjectAnimator animator = ObjectAnimator.ofObject(new ViewObj(mFileSortManageGridView, (MarginLayoutParams)
                        mFileSortManageGridView.getLayoutParams()), "marginLeft", new IntEvaluator(),
                -mFileSortManageGridView.getLayoutParams().width, 0);
        animator.setDuration(300);
        animator.start();
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // Marks the sort list as the last opened panel, so the next timeout closes only
                // it, and restarts the shared timeout.
                hideFileSortManageList = true;
                mHandler.removeCallbacks(mRunnable);
                mHandler.postDelayed(mRunnable, 5000000L);
            }
        });
    }

    /**
     * 切换图片视图样式
     *
     * @param position 视图样式的位置
     */
    public void switchViewer(int position) {
        // Delegates the list/grid toggle to the fragment of the given tab; the cast assumes
        // mCurNavFragment belongs to that tab.
        if (position == 0) {
            PictureDbFragment dbFragment = (PictureDbFragment) mCurNavFragment;
            dbFragment.switchViewer();
        } else if (position == 1) {
            GalleryFragment galleryFragment = (GalleryFragment) mCurNavFragment;
            galleryFragment.switchViewer();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (event.getAction() != KeyEvent.ACTION_DOWN) {
            return super.onKeyDown(keyCode, event);
        }
        // MENU rebuilds and opens the menu when hidden and closes it when visible, then falls
        // through to the later checks and super.
        if (keyCode == KeyEvent.KEYCODE_MENU && mFileManageLayout.getVisibility() == View.GONE) {
            initFileManageView();
            showFileManageList();
        } else if (keyCode == KeyEvent.KEYCODE_MENU && mFileManageLayout.getVisibility() == View.VISIBLE) {
            hideFileManageList();
        }
        // DPAD_LEFT from an open sort list moves focus back to the menu.
        if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT && mFileSortManageGridView.getVisibility() == View.VISIBLE) {
            mFileManageGridView.requestFocus();
            return false;
        }
        // DPAD_RIGHT while the menu is open opens the sort list, or only refocuses it if it is
        // already open, and consumes the key.
        if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT && mFileManageLayout.getVisibility() == View.VISIBLE) {
            if (mFileSortManageGridView.getVisibility() != View.VISIBLE) {
                initFileSortView();
                showFileSortManageList();
            } else {
                mFileSortManageGridView.requestFocus();
            }
            return true;
        }
        // Leaving the tab bar downward marks a file as focused. In grid mode repeats within 120 ms
        // are dropped, e.g. presses at 1000 and 1080 ms accept only the first; list mode accepts
        // every press.
        if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN && mTitleListGridView.hasFocus()) {
            long currentTime = System.currentTimeMillis();
            if (isListShown || currentTime - mLastKeyDownTime > 120) {
                mLastKeyDownTime = currentTime;
                isFileOnFocus = true;
            } else {
                return true;
            }
        }
        // BACK first closes the focused sort list, returning focus to the menu, or else the
        // focused menu, and returns without calling super so that press goes no further.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (mFileSortManageGridView.getVisibility() == View.VISIBLE && mFileSortManageGridView.hasFocus()) {
                hideFileSortManageList();
                mFileManageGridView.requestFocus();
                return false;
            }
            if (mFileManageGridView.getVisibility() == View.VISIBLE && mFileManageGridView.hasFocus()) {
                hideFileManageList();
                return false;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Switches to the fragment at the given tab index and commits allowing state loss; any
     * exception, such as an index with no fragment, is logged instead of thrown.
     */
    public void transFragmentByIndex(int position) {
        try {
            FragmentTransaction fragmentTransaction = switchFragment(mFragmentList.get(position));
            fragmentTransaction.commitAllowingStateLoss();
        } catch (Exception e) {
            Log.e(TAG, "Switch Fragment Exception", e);
        }
    }

    @Override
    public void onRestart() {
        super.onRestart();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume slides away a menu left open; nothing happens if it is already hidden.
        hideFileManageList();
    }

    @Override
    public void onDestroy() {
        // Cancels the pending timeout so it cannot run against a destroyed activity.
        mHandler.removeCallbacks(mRunnable);
        super.onDestroy();
    }

    @Override
    public Resources getResources() {
        // Reapplies the auto-size density on every resource lookup, so values read later use the
        // same scaling that init set up.
        AutoSizeCompat.autoConvertDensityOfGlobal(super.getResources());
        return super.getResources();
    }
}
