/*
 * Runs the audio screen for a logged-in session. A horizontal row of title tabs switches between
 * an audio files fragment, which is always present, and an audio list fragment, which is added
 * only when the session's device feature reports media sheet support. The MENU key opens a side
 * menu that slides in from the left with sort, list/grid and attribute actions, and a second-level
 * sort list can open beside it. The actions reach the visible fragment through defaultTitlePos,
 * which indexes the tabs and mFragmentList and decides which fragment type mCurNavFragment is cast
 * to. A shared handler runnable hides whichever menu level was opened last once its delay runs
 * out.
 */
package com.lenovo.tv.ui.cloud.media;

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
import com.chad.library.adapter.base.BaseViewHolder;
import com.lenovo.tv.R;
import com.lenovo.tv.constant.Constants;
import com.lenovo.tv.db.SharedPreferencesHelper;
import com.lenovo.tv.model.LoginManage;
import com.lenovo.tv.model.adapter.FileManageAdapter;
import com.lenovo.tv.model.adapter.TitleTabAdapter;
import com.lenovo.tv.model.bean.FileManageAction;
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

import me.jessyan.autosize.AutoSizeCompat;

/**
 * 音频
 */
public class AudioActivity extends MyBaseActivity {
    private static final String TAG = AudioActivity.class.getSimpleName();
    /**
     * Backing list of mTitleAdapter; it is filled after the adapter is created, so the adapter
     * must keep this same instance rather than a copy.
     */
    private final ArrayList<String> mTitleList = new ArrayList<>();

    private TitleTabAdapter mTitleAdapter;
    public MyHorizontalGridView mTitleListGridView;

    // 菜单栏
    private RelativeLayout mFileManageLayout;        // 根布局
    private MyVerticalGridView mFileManageGridView;

    // 分割线
    private LinearLayout mSpaceLine;

    // 排序
    private final boolean isAscSort = true;


    private MyVerticalGridView mFileSortManageGridView;

    /**
     * Set true when DPAD_DOWN leaves the title row and reset on every tab change; the attribute
     * entry is added to the menu only while this is true.
     */
    public boolean isFileOnFocus = false;    // 默认不在焦点
    /**
     * Re-read from the "isListShow" preference each time the menu is built, with true as the
     * default.
     */
    public boolean isListShown;  // 文件列表显示样式，默认true 列表方式
    // 文件排序
    private FileOrderType mOrderType = FileOrderType.NAME_ASC;

    /**
     * Entry i is the fragment shown for tab i and is added under tag mNavBarList[i].
     */
    private final List<Fragment> mFragmentList = new ArrayList<>();
    /**
     * Index of the selected tab: 0 means mCurNavFragment is an AudioFragment and 1 means an
     * AudioListFragment. The index-based helpers cast on this value.
     */
    public int defaultTitlePos = 0;
    /**
     * Chooses the tag that switchFragment uses, so it must be updated before a switch.
     */
    private int mTitleFocused = 0; // 标题栏tab index
    private String[] mNavBarList; // 标题栏各页面fragment的tag

    /**
     * Fragment currently shown; switchFragment sets it before the transaction is committed.
     */
    private Fragment mCurNavFragment;

    /**
     * Bound to the looper of the thread that constructs the activity; it runs the auto-hide
     * runnable.
     */
    private final Handler mHandler = new Handler(Looper.myLooper());
    /**
     * True when the sort sub-menu was the last panel opened and false when the first-level menu
     * was. onHideOnTimeout reads it to decide how much to close.
     */
    private boolean hideFileSortManageList = false;
    // 菜单显示后延时自动隐藏
    private final Runnable mRunnable = this::onHideOnTimeout;


    /**
     * Rebuilt in place by initFileManageView; click positions index into it, so it must match what
     * the adapter shows.
     */
    private final ArrayList<ItemFileMange> mFileMangeList = new ArrayList<>();
    /**
     * Rebuilt in place by initFileSortView and indexed by sort click positions.
     */
    private final ArrayList<ItemFileMange> mFileSortMangeList = new ArrayList<>();


    @Override
    public int getLayoutResId() {
        return R.layout.activity_space_db;
    }

    @Override
    public void init() {
        // initData reads the device feature from the session, so without a session the activity
        // finishes before any view is built.
        mLoginSession = LoginManage.getInstance().getLoginSession();
        if (mLoginSession == null) {
            finish();
            return;
        }
        initView();


    }

    /**
     * Builds the fragment list and its tag array together, so that tab index, fragment index and
     * tag index line up. Any fragment already registered under one of the tags, for example one
     * restored after recreation, is removed in its own committed transaction.
     */
    private void initData() {
        mFragmentList.clear();
        AudioFragment audioFragment = new AudioFragment();
        mFragmentList.add(audioFragment);

        // This feature check must agree with the one in initTitleListGridView; otherwise the tab
        // count and the fragment count differ.
        if(mLoginSession.getDeviceFeature().isMediaSheet()){
            AudioListFragment audioListFragment = new AudioListFragment();
            mFragmentList.add(audioListFragment);
            mNavBarList = Constants.TAG_TITLE_AUDIO_LIST_BAR;
        }else{
            mNavBarList = Constants.TAG_TITLE_AUDIO_BAR;
        }

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        for (int i = 0; i < mNavBarList.length; i++) {
            Fragment fragment = fragmentManager.findFragmentByTag(mNavBarList[i]);
            if (fragment != null) {
                fragmentManager.beginTransaction().remove(fragment).commit();
            }

            // The loop indexes mFragmentList by tag index, so the tag array must be no longer than
            // the fragment list or get(i) throws.
            fragmentTransaction.add(R.id.layout_space_db, mFragmentList.get(i), mNavBarList[i]);
        }
    }

    /**
     * Position of the item that last lost selection; onItemSelected clears its underline when
     * another tab becomes selected.
     */
    private int lastViewPosition;

    //TitleBar tab名称列表 横向视图
    private void initTitleListGridView() {
        // The adapter wraps mTitleList before the titles are added, which works because both refer
        // to the same list instance.
        mTitleAdapter = new TitleTabAdapter(this, mTitleList);
        mTitleListGridView = (MyHorizontalGridView) $(R.id.title_list_gridview);
        mTitleListGridView.setAdapter(mTitleAdapter);

        mTitleList.clear();
        // 设置标题tab名称
        mTitleList.add(getString(R.string.item_type_audio));
        if(mLoginSession.getDeviceFeature().isMediaSheet()){
            mTitleList.add(getString(R.string.item_type_audio_list));
        }

        // 设置横向视图的间距
        mTitleListGridView.setHorizontalSpacing(40);
        // Gives the title row the first focus, so DPAD_DOWN from here later marks the file list as
        // focused.
        mTitleListGridView.requestFocus(); // 获取起始焦点
        mTitleListGridView.setHasFixedSize(true);

        // 默认加载第一个tab页
        transFragmentByIndex(defaultTitlePos);


        // Selected tabs grow to 1.2x with a selected underline, and tabs that lose selection
        // shrink back to 1.0x with a focused underline.
        mTitleListGridView.setOnItemListener(new OnItemListener<MyHorizontalGridView>() {
            @Override
            public void onItemPreSelected(MyHorizontalGridView parent, View itemView, int position) {

                Log.e(TAG, "onItemPreSelected ===" + position);
                if (itemView != null) {
                    lastViewPosition = position;
                    itemView.animate().scaleX(1.0f).scaleY(1.0f).setDuration(300).setInterpolator(new BounceInterpolator()).start();
                    TextView tv_line = (TextView) itemView.findViewById(R.id.tv_line);
                    tv_line.setBackgroundResource(R.drawable.bg_line_focused);
                }

            }

            @Override
            public void onItemSelected(MyHorizontalGridView parent, View itemView, int position) {

                Log.e(TAG, "onItemSelected ===" + position);
                Log.e(TAG, "defaultTitlePos ===" + defaultTitlePos);
                if (itemView != null) {

                    // getChildAt takes a child index; this matches the adapter position because
                    // there are at most two tabs, and both are laid out.
                    mTitleListGridView.getChildAt(lastViewPosition).findViewById(R.id.tv_line).setBackgroundResource(R.color.transparent);
                    itemView.animate().scaleX(1.2f).scaleY(1.2f).setDuration(300).setInterpolator(new BounceInterpolator()).start();
                    TextView tv_line = (TextView) itemView.findViewById(R.id.tv_line);
                    tv_line.setBackgroundResource(R.drawable.bg_line_selected);
                }
                // Switching only on a real change avoids committing the same fragment again.
                // Resetting isFileOnFocus hides the attribute entry until focus moves down into
                // the new tab.
                if (defaultTitlePos != position){
                    isFileOnFocus=false;
                    defaultTitlePos = position;
                    mTitleFocused = position;
                    transFragmentByIndex(defaultTitlePos);
                }

            }
        });


        ((GridLayoutManager) mTitleListGridView.getLayoutManager()).setFocusOutAllowed(true, true);
    }

    /**
     * Hides the top file path of the current fragment. The cast follows defPos, so defPos must
     * match the fragment actually shown or a ClassCastException follows; any other value does
     * nothing.
     */
    public void focusTitle(int defPos) {
        if (defPos == 0) {
            AudioFragment fragment = (AudioFragment) mCurNavFragment;
            fragment.showTopFilePath(false);
        } else if (defPos == 1) {
            AudioListFragment fragment = ((AudioListFragment) mCurNavFragment);
            fragment.showTopFilePath(false);
        }
    }

    /**
     * Returns the current fragment's lastPosition, or -1 for an index other than 0 or 1. onKeyDown
     * treats 0 as focus being on the first item.
     */
    public int getLastPosition(int defPos) {
        if (defPos == 0) {
            AudioFragment fragment = (AudioFragment) mCurNavFragment;
            return fragment.lastPosition;
        } else if (defPos == 1) {
            AudioListFragment fragment = ((AudioListFragment) mCurNavFragment);
            return fragment.lastPosition;
        }
        return -1;
    }

    /**
     * initData must run before initTitleListGridView, because that method immediately calls
     * transFragmentByIndex, which needs mFragmentList and mNavBarList. mFileManageLayout is looked
     * up before any menu code uses it.
     */
    private void initView() {
        initData();

        mFileManageLayout = (RelativeLayout) $(R.id.layout_file_manage);
        mSpaceLine = (LinearLayout) $(R.id.line_space);
        initTitleListGridView();
        // Tab 0 needs no cast to build its menu, so this call is valid before any tab has been
        // selected.
        initFileManageView(0); // 按第一个tab页构建菜单
        initFileSortView(); // 加载排序列表


    }

    // 构建文件管理列表
    public void initFileManageView(int defPos) {

        // Only the list tab can report a root page; the files tab always gets SORT, and it gets
        // ATTR whenever a file has focus.
        boolean rootPage = false;
        if (defPos == 1) {
            rootPage = ((AudioListFragment) mCurNavFragment).isRootPage();
        }
        isListShown = SharedPreferencesHelper.get("isListShow", true);
        mFileMangeList.clear();

        if (!rootPage) {
            mFileMangeList.add(new ItemFileMange(FileManageAction.SORT, getString(R.string.file_manage_sort), true, R.drawable.icon_more));
        }

        // 按列表还是网格展示
        if (isListShown) {
            mFileMangeList.add(new ItemFileMange(FileManageAction.GRID_VIEW, getString(R.string.file_manage_gridview), false));
        } else {
            mFileMangeList.add(new ItemFileMange(FileManageAction.LIST_VIEW, getString(R.string.file_manage_listview), false));
        }

        // 是否显示属性
        if (isFileOnFocus) {
            if (!rootPage) {
                mFileMangeList.add(new ItemFileMange(FileManageAction.ATTR, getString(R.string.file_manage_attr), false));
            }
        }


        // The listener and adapter are replaced on every call, and this runs on each MENU press
        // that opens the menu.
        mFileManageGridView = (MyVerticalGridView) findViewById(R.id.grid_view_file_manage);

        mFileManageGridView.setHasFixedSize(true);
        mFileManageGridView.setVerticalSpacing(35);
        mFileManageGridView.setOnItemListener(new OnItemListener<MyVerticalGridView>() {
            @Override
            public void onItemPreSelected(MyVerticalGridView parent, View itemView, int position) {
                LinearLayout view = (LinearLayout) itemView.findViewById(R.id.layout_item_file_manage);
                view.setBackgroundResource(R.color.transparent);
                // While the sort sub-menu holds focus, the item losing selection keeps a rounded
                // background, so the entry that opened the sub-menu stays marked.
                if (mFileSortManageGridView.hasFocus()){
                    view.setBackgroundResource(R.drawable.bg_file_manage_radius);
                }
                itemView.animate().scaleX(1.0f).scaleY(1.0f).setDuration(300).start();

            }

            @Override
            public void onItemSelected(MyVerticalGridView parent, View itemView, int position) {
                LinearLayout view = (LinearLayout) itemView.findViewById(R.id.layout_item_file_manage);
                view.setBackgroundResource(R.drawable.bg_tv_dialog_button_right);
                itemView.animate().scaleX(1.1f).scaleY(1.1f).setDuration(300).start();
                // Moving the selection to any entry other than SORT closes an open sort sub-menu.
                if (mFileMangeList.get(position).getFileManageAction() != FileManageAction.SORT) {
                    hideFileSortManageList();
                }
            }
        });

        BaseQuickAdapter<ItemFileMange, BaseViewHolder> adapter = new FileManageAdapter(this, mFileMangeList);
        mFileManageGridView.setAdapter(adapter);

        adapter.setOnItemClickListener(this::onManageItemClick);

        ((GridLayoutManager) mFileManageGridView.getLayoutManager()).setFocusOutAllowed(false, false);
    }

    /**
     * Static entry point that forwards to the private click handler of the given instance.
     */
    public static void handleManageItemClick(AudioActivity instance, BaseQuickAdapter adapter, View view, int position) {
        instance.onManageItemClick(adapter, view, position);
    }

    /**
     * The action is looked up by position in mFileMangeList, which must be the list the clicked
     * adapter was built from.
     */
    private void onManageItemClick(BaseQuickAdapter adapter, View view, int position) {
        FastClickCheckUtil.check(view);
        FileManageAction action = mFileMangeList.get(position).getFileManageAction();
        if (action == FileManageAction.ATTR) {
            // 查看属性
            getCurFileAttr(defaultTitlePos);
        } else if (action == FileManageAction.LIST_VIEW) {
            // 列表显示
            isListShown = true;
            // Stores the choice under the same key initFileManageView reads, so the next menu
            // build offers the opposite toggle.
            SharedPreferencesHelper.put("isListShow", isListShown);
            switchViewer(defaultTitlePos);
            hideFileManageList();
        } else if (action == FileManageAction.GRID_VIEW) {
            // 网格显示
            isListShown = false;
            SharedPreferencesHelper.put("isListShow", isListShown);
            switchViewer(defaultTitlePos);
            hideFileManageList();
        } else if (action == FileManageAction.SORT) {
            // The sort list is rebuilt before it is shown, so its check marks reflect the order
            // type stored at that moment.
            initFileSortView();
            showFileSortManageList();
        }
    }

    // 构建文件排序列表
    public void initFileSortView() {
        mFileSortMangeList.clear();
        // orderValue is reused as the comparison string for each entry in turn; orderType is read
        // only once.
        String orderValue = String.valueOf(FileOrderType.CTTIME_DESC);
        String orderType = SharedPreferencesHelper.get("order_type", orderValue);
        mFileSortMangeList.add(new ItemFileMange(
                FileManageAction.SORT_UPDATE_DESC,
                getString(R.string.manage_sort_update_desc),
                orderValue.equals(orderType),
                R.drawable.ic_tip_positive
        ));
        orderValue = String.valueOf(FileOrderType.CTTIME_ASC);
        mFileSortMangeList.add(new ItemFileMange(FileManageAction.SORT_UPDATE_ASC, getString(R.string.manage_sort_update_asc), orderValue.equals(orderType), R.drawable.ic_tip_positive));
        orderValue = String.valueOf(FileOrderType.NAME_DESC);
        mFileSortMangeList.add(new ItemFileMange(FileManageAction.SORT_NAME_DESC, getString(R.string.manage_sort_name_desc), orderValue.equals(orderType), R.drawable.ic_tip_positive));
        orderValue = String.valueOf(FileOrderType.NAME_ASC);
        mFileSortMangeList.add(new ItemFileMange(FileManageAction.SORT_NAME_ASC, getString(R.string.manage_sort_name_asc), orderValue.equals(orderType), R.drawable.ic_tip_positive));
        orderValue = String.valueOf(FileOrderType.SIZE_DESC);
        mFileSortMangeList.add(new ItemFileMange(FileManageAction.SORT_SIZE_DESC, getString(R.string.manage_sort_size_desc), orderValue.equals(orderType), R.drawable.ic_tip_positive));
        orderValue = String.valueOf(FileOrderType.SIZE_ASC);
        mFileSortMangeList.add(new ItemFileMange(FileManageAction.SORT_SIZE_ASC, getString(R.string.manage_sort_size_asc), orderValue.equals(orderType), R.drawable.ic_tip_positive));
        // The view is looked up again and its listener and adapter are replaced each time the list
        // is rebuilt.
        mFileSortManageGridView = (MyVerticalGridView) $(R.id.grid_view_file_sort);
        mFileSortManageGridView.setHasFixedSize(true);
        mFileSortManageGridView.setVerticalSpacing(15);
        mFileSortManageGridView.setOnItemListener(new OnItemListener<MyVerticalGridView>() {
            @Override
            public void onItemPreSelected(MyVerticalGridView parent, View itemView, int position) {
                LinearLayout view = itemView.findViewById(R.id.layout_item_file_manage);
                view.setBackgroundResource(R.color.transparent);
                itemView.animate().scaleX(1.0f).scaleY(1.0f).setDuration(300).start();
            }

            @Override
            public void onItemSelected(MyVerticalGridView parent, View itemView, int position) {
                LinearLayout view = itemView.findViewById(R.id.layout_item_file_manage);
                view.setBackgroundResource(R.drawable.bg_tv_dialog_button_right);
                itemView.animate().scaleX(1.1f).scaleY(1.1f).setDuration(300).start();
            }
        });

        BaseQuickAdapter<ItemFileMange, BaseViewHolder> adapter = new FileManageAdapter(this, mFileSortMangeList);
        mFileSortManageGridView.setAdapter(adapter);

        adapter.setOnItemClickListener(this::onSortItemClick);

        ((GridLayoutManager) mFileSortManageGridView.getLayoutManager()).setFocusOutAllowed(false, false);
    }

    /**
     * Static entry point that forwards to the private sort click handler of the given instance.
     */
    public static void handleSortItemClick(AudioActivity instance, BaseQuickAdapter adapter, View view, int position) {
        instance.onSortItemClick(adapter, view, position);
    }

    /**
     * Maps the clicked action to a FileOrderType and records it through FileUtils.updateSort; an
     * unmatched action records nothing. It then closes the whole menu and reloads the current tab,
     * which receives the mOrderType field rather than the local orderType.
     */
    private void onSortItemClick(BaseQuickAdapter adapter, View view, int position) {
        FastClickCheckUtil.check(view);
        FileManageAction action = mFileSortMangeList.get(position).getFileManageAction();
        FileOrderType orderType;
        switch (action) {
            case SORT_SIZE_DESC: // 大小↓
                orderType = FileOrderType.SIZE_DESC;
                FileUtils.updateSort(orderType);
                break;
            case SORT_SIZE_ASC:
                orderType = FileOrderType.SIZE_ASC;
                FileUtils.updateSort(orderType);
                break;
            case SORT_UPDATE_DESC: // 日期 ↓
                orderType = FileOrderType.CTTIME_DESC;
                FileUtils.updateSort(orderType);
                break;
            case SORT_UPDATE_ASC:
                orderType = FileOrderType.CTTIME_ASC;
                FileUtils.updateSort(orderType);
                break;
            case SORT_NAME_DESC: // 名称 ↓
                orderType = FileOrderType.NAME_DESC;
                FileUtils.updateSort(orderType);
                break;
            case SORT_NAME_ASC:
                orderType = FileOrderType.NAME_ASC;
                FileUtils.updateSort(orderType);
                break;
            default:
                break;
        }

        // 隐藏排序菜单
        hideFileManageList();
        // 排序列表
        getOneFileList(defaultTitlePos);
    }

    /**
     * Static entry point that runs the timeout handling on the given instance.
     */
    public static void hideOnTimeout(AudioActivity instance) {
        instance.onHideOnTimeout();
    }

    /**
     * The flag is read before any hiding starts. Example: if the sort sub-menu was opened last
     * (flag true), only the sub-menu closes and the first-level menu stays. If the first-level
     * menu was opened last, both close.
     */
    private void onHideOnTimeout() {
        boolean show = hideFileSortManageList;
        hideFileSortManageList();
        if (!show) {
            hideFileManageList();
        }
    }

    /**
     * Sets the field order to TIME_ASC, reloads the current tab with it and closes the menu.
     */
    private void onFileSort() {
        mOrderType = FileOrderType.TIME_ASC;
        getOneFileList(defaultTitlePos);
        hideFileManageList();
    }


    // 隐藏菜单栏
    public void hideFileManageList() {
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) mFileManageLayout.getLayoutParams();
        if (mFileManageLayout.getVisibility() == View.VISIBLE) {
            ObjectAnimator animator = ObjectAnimator.ofObject(new ViewObj(mFileManageLayout, params), "marginLeft", new IntEvaluator(), 0, -mFileManageLayout.getLayoutParams().width);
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

    // 显示菜单栏
    public void showFileManageList() {
        // The panel is made visible and focused before it slides in, so it is seen moving in from
        // -width to 0.
        mFileManageLayout.setVisibility(View.VISIBLE);
        mFileManageGridView.setVisibility(View.VISIBLE);
        mFileManageGridView.requestFocus();
        ObjectAnimator animator = ObjectAnimator.ofObject(new ViewObj(mFileManageLayout, (ViewGroup.MarginLayoutParams) mFileManageLayout.getLayoutParams()), "marginLeft", new IntEvaluator(), -mFileManageLayout.getLayoutParams().width, 0);
        animator.setDuration(300);
        // The listener is added after start but still receives the end callback, because the
        // animation ends 300 ms later on the same thread.
        animator.start();
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // Marks the first-level menu as opened last and restarts the auto-hide timer,
                // which has a delay of 5000000 ms, about 83 minutes.
                hideFileSortManageList = false;
                mHandler.removeCallbacks(mRunnable);
                mHandler.postDelayed(mRunnable, 5000000);
            }
        });
    }

    // 隐藏子菜单栏
    private void hideFileSortManageList() {
        // Slides the sort sub-menu off to the left in the same way as the first-level menu. When
        // the animation ends, it hides both the sub-menu and the divider line.
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) mFileSortManageGridView.getLayoutParams();
        if (mFileSortManageGridView.getVisibility() == View.VISIBLE) {
            ObjectAnimator animator = ObjectAnimator.ofObject(new ViewObj(mFileSortManageGridView, params), "marginLeft", new IntEvaluator(), 0, -mFileSortManageGridView.getLayoutParams().width);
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

    // 显示子菜单栏
    private void showFileSortManageList() {
        // The divider line is shown together with the sub-menu and is hidden again only at the end
        // of the hide animation.
        mSpaceLine.setVisibility(View.VISIBLE);
        mFileSortManageGridView.setVisibility(View.VISIBLE);
        mFileSortManageGridView.requestFocus();
        ObjectAnimator animator = ObjectAnimator.ofObject(new ViewObj(mFileSortManageGridView, (ViewGroup.MarginLayoutParams) mFileSortManageGridView.getLayoutParams()), "marginLeft", new IntEvaluator(), -mFileSortManageGridView.getLayoutParams().width, 0);
        animator.setDuration(300);
        animator.start();
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // Marks the sub-menu as opened last, so the timeout closes only the sub-menu.
                hideFileSortManageList = true;
                mHandler.removeCallbacks(mRunnable);
                mHandler.postDelayed(mRunnable, 5000000);
            }
        });
    }


    /**
     * Builds a transaction but does not commit it. A target not yet added is added under the tag
     * mNavBarList[mTitleFocused] while the current fragment is hidden; an added target is simply
     * shown in place of the current one. Every switch is pushed onto the back stack.
     * mCurNavFragment is updated before the commit, so casts by tab index see the new fragment.
     */
    private FragmentTransaction switchFragment(Fragment targetFragment) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        if (!targetFragment.isAdded()) { // 判断当前fragment是否已经添加到事务中
            if (mCurNavFragment != null) {
                transaction.hide(mCurNavFragment);
            }
            transaction.add(R.id.layout_space_db, targetFragment, mNavBarList[mTitleFocused]);
        } else {
            transaction.hide(mCurNavFragment).show(targetFragment);
        }
        transaction.addToBackStack(null);
        mCurNavFragment = targetFragment;
        return transaction;
    }

    /**
     * Commits with state loss allowed, so a switch after the state is saved still applies but is
     * not kept across a restore. An out-of-range index or any other failure is logged, and
     * mCurNavFragment stays unchanged.
     */
    public void transFragmentByIndex(int position) {
        try {
            Fragment target = mFragmentList.get(position);
            FragmentTransaction transaction = switchFragment(target);
            transaction.commitAllowingStateLoss();
        } catch (Exception e) {
            Log.e(TAG, "Switch Fragment Exception", e);
        }
    }

    /**
     * On the files tab, BACK finishes the activity when the title row has focus; otherwise it
     * hides the top path and moves focus to the tab. On the list tab, the fragment first gets to
     * consume BACK, and the same rule applies only if it declines. super runs only when no
     * fragment is shown or the index is neither 0 nor 1.
     */
    @Override
    public void onBackPressed() {
        if (null != mCurNavFragment) {
            if (defaultTitlePos == 0) {
                AudioFragment fragment = (AudioFragment) mCurNavFragment;
                if (mTitleListGridView.hasFocus()) {
                    finish();
                    return;
                }

                fragment.showTopFilePath(false);
                // getChildAt uses the tab index as a child index; with at most two laid-out tabs,
                // these are the same.
                mTitleListGridView.getChildAt(defaultTitlePos).requestFocus();
                return;
            } else if (defaultTitlePos == 1) {
                AudioListFragment fragment = (AudioListFragment) mCurNavFragment;
                if (!fragment.onBackPressed()) {
                    if (mTitleListGridView.hasFocus()) {
                        finish();
                        return;
                    }
                    fragment.showTopFilePath(false);
                    mTitleListGridView.getChildAt(defaultTitlePos).requestFocus();
                }
                return;
            }
        } else {
            Log.e(TAG, "############ Not NULL ##########");
        }
        super.onBackPressed();
    }

    // 获取当前一个文件的属性信息
    public void getCurFileAttr(int defPos) {
        OneFile oneFile = null;
        if (defPos == 0) {
            AudioFragment fragment = (AudioFragment) mCurNavFragment;
            int curPos = fragment.lastPosition;
            if (curPos == -1) return;
            oneFile = fragment.mFileList.get(curPos);
        } else if (defPos == 1) {
            AudioListFragment fragment = ((AudioListFragment) mCurNavFragment);
            int curPos = fragment.lastPosition;
            if (curPos == -1) return;
            oneFile = fragment.mFileList.get(curPos);
        }

        Bundle bundle = new Bundle();
        // The file is passed to FileAttrActivity under the key "itemFile".
        bundle.putSerializable("itemFile", oneFile);
        jumpActivity(FileAttrActivity.class, bundle);
    }

    // 按当前排序重新获取文件列表
    public void getOneFileList(int defPos) {
        if (defPos == 0) {
            AudioFragment fragment = (AudioFragment) mCurNavFragment;
            fragment.mOrderType = mOrderType;
            fragment.getOneFileList(0);
        } else if (defPos == 1) {
            AudioListFragment fragment = ((AudioListFragment) mCurNavFragment);
            fragment.mOrderType = mOrderType;
            fragment.getMediaList();
        }


    }

    /**
     * Lets the current fragment redraw itself in the list or grid mode it tracks; indexes other
     * than 0 and 1 do nothing.
     */
    public void switchViewer(int defPos) {
        if (defPos == 0) {
            AudioFragment fragment = (AudioFragment) mCurNavFragment;
            fragment.switchViewer();
        } else if (defPos == 1) {
            AudioListFragment fragment = ((AudioListFragment) mCurNavFragment);
            fragment.switchViewer();
        }
    }

    /**
     * Handles only key-down actions. MENU toggles the menu and rebuilds its entries on each
     * opening, so SORT and ATTR follow the current focus and root-page state. DPAD_LEFT with the
     * sub-menu open moves focus back to the first level and returns false. DPAD_RIGHT with the
     * menu open opens or focuses the sub-menu and consumes the key.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            if (keyCode == KeyEvent.KEYCODE_MENU && mFileManageLayout.getVisibility() == View.GONE) {
                initFileManageView(defaultTitlePos); // 每次点击MENU都重新刷新一遍菜单选项
                showFileManageList();
            } else if (keyCode == KeyEvent.KEYCODE_MENU && mFileManageLayout.getVisibility() == View.VISIBLE) {
                hideFileManageList();
            }

            if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT && mFileSortManageGridView.getVisibility() == View.VISIBLE) {
                // 按左键焦点回到一级菜单
                mFileManageGridView.requestFocus();
                return false;
            } else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT && mFileManageLayout.getVisibility() == View.VISIBLE) {
                if (mFileSortManageGridView.getVisibility() != View.VISIBLE) {
                    initFileSortView();
                    showFileSortManageList();
                }else {
                    mFileSortManageGridView.requestFocus();
                }
                return true;
            }

            // DOWN from the title row means focus is entering the file list, which enables the
            // attribute entry the next time the menu is built.
            if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN && mTitleListGridView.hasFocus()) {
                isFileOnFocus = true;
            }

            // UP while the current fragment's lastPosition is 0 hides that fragment's top file
            // path before focus leaves the first item.
            if(keyCode == KeyEvent.KEYCODE_DPAD_UP && getLastPosition(defaultTitlePos) == 0){
                focusTitle(defaultTitlePos);
            }

            // BACK closes the innermost open menu level that holds focus: the sub-menu first, then
            // the first-level menu. Both cases return false without calling super.
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                if (mFileSortManageGridView.getVisibility() == View.VISIBLE && mFileSortManageGridView.hasFocus()) {
                    // 按返回键隐藏二级菜单
                    hideFileSortManageList();
                    mFileManageGridView.requestFocus();
                    return false;
                }
                if (mFileManageGridView.getVisibility() == View.VISIBLE && mFileManageGridView.hasFocus()) {
                    // 按返回键隐藏一级菜单
                    hideFileManageList();
                    return false;
                }
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Closes the menu on every resume; if it is already GONE, this does nothing.
     */
    @Override
    public void onResume() {
        super.onResume();
        hideFileManageList();
    }

    /**
     * Removes any pending auto-hide runnable so it cannot touch views after the activity is
     * destroyed.
     */
    @Override
    public void onDestroy() {
        mHandler.removeCallbacks(mRunnable);
        super.onDestroy();
    }


    /**
     * Applies the AutoSize global density conversion on every call, so each caller gets resources
     * with the adapted density.
     */
    @Override
    public Resources getResources() {
        AutoSizeCompat.autoConvertDensityOfGlobal(super.getResources());
        return super.getResources();
    }
}
