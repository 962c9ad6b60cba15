/*
 * Shows the device's audio files as a paged one-column list or six-column grid in a single
 * MyVerticalGridView, swapping between two adapters that share mFileList. getOneFileList sends a
 * page request, and its AudioDbFileListListener writes mPage and mPages back and appends the
 * items; the load-more callbacks ask for page mPage + 1. A manage menu (sort, view switch,
 * attributes) and a sort menu slide in from the left by animating their left margin, and onKeyDown
 * drives them with MENU, D-pad and BACK. The view mode and sort order are kept in
 * SharedPreferences under "isListShow" and "order_type". initView must build the file grid before
 * the adapters, because switchViewer attaches an adapter to it.
 */
package com.lenovo.tv.ui.cloud.media;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.IntEvaluator;
import android.animation.ObjectAnimator;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.lenovo.tv.R;
import com.lenovo.tv.db.SharedPreferencesHelper;
import com.lenovo.tv.model.LoginManage;
import com.lenovo.tv.model.OneFileType;
import com.lenovo.tv.model.adapter.AudioGridAdapter;
import com.lenovo.tv.model.adapter.AudioListAdapter;
import com.lenovo.tv.model.adapter.FileManageAdapter;
import com.lenovo.tv.model.bean.FileManageAction;
import com.lenovo.tv.model.deviceapi.api.file.OneDeviceListDbApi;
import com.lenovo.tv.model.deviceapi.bean.FileOrderType;
import com.lenovo.tv.model.deviceapi.bean.ItemFileMange;
import com.lenovo.tv.model.deviceapi.bean.OneFile;
import com.lenovo.tv.ui.base.MyBaseActivity;
import com.lenovo.tv.ui.cloud.FileAttrActivity;
import com.lenovo.tv.utils.EmptyUtils;
import com.lenovo.tv.utils.FastClickCheckUtil;
import com.lenovo.tv.utils.FileUtils;
import com.lenovo.tv.widget.CustomLoadMoreView;
import com.tv.leanback.GridLayoutManager;
import com.tv.leanback.MyVerticalGridView;
import com.tv.leanback.OnItemListener;
import com.tv.widget.ViewObj;

import java.util.ArrayList;

import me.jessyan.autosize.AutoSize;

public class AudioDbActivity extends MyBaseActivity {

    private static final String TAG = "AudioDbActivity";

    /**
     * Backing list for both adapters and the response listener: a page-0 reply clears it and every
     * reply appends to it, so positions here are the positions on screen.
     */
    final ArrayList<OneFile> mFileList = new ArrayList<OneFile>();
    private final OneFileType mFileType = OneFileType.AUDIO;
    /**
     * Default order for requests only when "order_type" is unset; initFileSortView marks its
     * checked entry using CTTIME_DESC as its own default.
     */
    private final FileOrderType mOrderType = FileOrderType.NAME_ASC;
    /**
     * mPage is the zero-based page last received and mPages the total page count; only
     * AudioDbFileListListener.onSuccess sets them.
     */
    int mPage = 0;
    int mPages = 0;
    /**
     * Mirrors the "isListShow" preference; it chooses which adapter gets data, load-more state and
     * key handling.
     */
    boolean isListShown;
    private MyVerticalGridView mFileListGridView;
    private MyVerticalGridView mFileSortManageGridView;
    private RelativeLayout mFileManageLayout;
    private LinearLayout mSpaceLine;
    private MyVerticalGridView mFileManageGridView;
    /**
     * Becomes true once a file has been selected or long-pressed, and from then on every rebuilt
     * manage menu includes ATTR.
     */
    private boolean isFileOnFocus = false;
    /**
     * Position of the last selected or opened file, -1 while none; ATTR, focusToFile and the child
     * key listener read it.
     */
    int lastPosition = -1;
    /**
     * Bound to the looper of the creating thread so the auto-hide runnable runs there.
     */
    private final Handler mHandler = new Handler(Looper.myLooper());
    /**
     * True when the sort menu was the last panel whose show animation finished; hideFileMenus
     * reads it.
     */
    private boolean hideFileSortManageList = false;
    /**
     * Posted when a menu's show animation ends and removed in onDestroy.
     */
    private final Runnable mRunnable = this::hideFileMenus;
    private final ArrayList<ItemFileMange> mFileMangeList = new ArrayList<>();
    private final ArrayList<ItemFileMange> mFileSortMangeList = new ArrayList<>();
    private final boolean isAscSort = true;
    AudioListAdapter mListAdapter;
    AudioGridAdapter mGridAdapter;

    final void getOneFileList(int page) {
        if (isNeedRefreshToken()) {
            // While the token needs refreshing, the request is retried after 2000 ms through
            // fetchOneFileList, which re-enters this method, so it keeps waiting in 2-second steps
            // until isNeedRefreshToken turns false.
            new Handler(Looper.myLooper()).postDelayed(() -> fetchOneFileList(page), 2000);
            return;
        }
        // The session is read again on every call; if there is none, the request is dropped with
        // no loading, error or empty state shown.
        this.mLoginSession = LoginManage.getInstance().getLoginSession();
        if (mLoginSession == null) {
            return;
        }
        OneDeviceListDbApi deviceApi = new OneDeviceListDbApi(mLoginSession, mFileType);
        // A new listener per request carries the page number, so a retry after a token refresh
        // asks for the same page.
        deviceApi.setOnFileListListener(new AudioDbFileListListener(this, page));
        // A saved sort order takes precedence; mOrderType is used only when nothing is saved.
        deviceApi.setOrder(SharedPreferencesHelper.get("order_type", mOrderType.toString()));
        deviceApi.list(page);
    }

    /**
     * 隐藏文件管理列表
     */
    private void hideFileManageList() {
        // The layout params are the object the margin animation writes into.
        RelativeLayout.MarginLayoutParams p = (RelativeLayout.MarginLayoutParams) mFileManageLayout.getLayoutParams();
        if (mFileManageLayout.getVisibility() == View.VISIBLE) {
            // ObjectAnimator calls setMarginLeft on the ViewObj wrapper, going from 0 to minus the
            // panel width, so the panel slides out past the left edge over 300 ms.
            ObjectAnimator animator = ObjectAnimator.ofObject(new ViewObj(mFileManageLayout, p),
                    "marginLeft",
                    new IntEvaluator(),
                    0,
                    -mFileManageLayout.getLayoutParams().width);
            animator.setDuration(300);
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    // The panel becomes GONE only after the slide, and closing it always closes
                    // the sort panel too, so the sort menu never stays open alone.
                    mFileManageLayout.setVisibility(View.GONE);
                    hideFileSortManageList();
                }
            });
            animator.start();
        }
    }


    /**
     * 隐藏文件排序管理列表
     */
    private void hideFileSortManageList() {
        RelativeLayout.MarginLayoutParams p = (RelativeLayout.MarginLayoutParams) mFileSortManageGridView.getLayoutParams();
        // This check makes the call a no-op when the sort panel is already hidden, so callers may
        // call it unconditionally.
        if (mFileSortManageGridView.getVisibility() == View.VISIBLE) {
            ObjectAnimator animator = ObjectAnimator.ofObject(new ViewObj(mFileSortManageGridView, p),
                    "marginLeft",
                    new IntEvaluator(),
                    0,
                    -mFileSortManageGridView.getLayoutParams().width);
            animator.setDuration(300);
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    // The divider line belongs to the sort panel and is hidden together with it.
                    mSpaceLine.setVisibility(View.GONE);
                    mFileSortManageGridView.setVisibility(View.GONE);
                }
            });
            animator.start();
        }
    }


    /**
     * Both adapters wrap the same mFileList, so switching mode needs no reload; switchViewer then
     * attaches the one matching the saved mode.
     */
    private void initAdapter() {
        mListAdapter = new AudioListAdapter(this, mFileList);
        mListAdapter.setOnItemClickListener(this::onListItemClick);
        mListAdapter.setOnItemLongClickListener(this::onListItemLongClick);
        mGridAdapter = new AudioGridAdapter(mFileList);
        mGridAdapter.setOnItemClickListener(this::onGridItemClick);
        mGridAdapter.setOnItemLongClickListener(this::onGridItemLongClick);
        switchViewer();
    }

    private void initFileListGridView() {
        final Drawable focus = ContextCompat.getDrawable(AudioDbActivity.this, R.drawable.bg_file_grid_radius);
        final Drawable normal = ContextCompat.getDrawable(AudioDbActivity.this, R.color.transparent);
        mFileListGridView = (MyVerticalGridView) $(R.id.file_list_grid_view);
        mFileListGridView.setHasFixedSize(true);
        // The file list takes focus at start so D-pad input begins there.
        mFileListGridView.requestFocus();
        ((GridLayoutManager) mFileListGridView.getLayoutManager()).setFocusOutAllowed(true, true);
        mFileListGridView.setScrollEnabled(true);
        mFileListGridView.setOnItemListener(new OnItemListener<MyVerticalGridView>() {
            @Override
            public void onItemSelected(MyVerticalGridView parent, View itemView, int position) {
                // Selection records the position and enables ATTR in the next manage menu.
                lastPosition = position;
                isFileOnFocus = true;
                RelativeLayout relativeLayout = itemView.findViewById(R.id.layout_container);
                if (relativeLayout == null) {
                    return;
                }
                relativeLayout.setBackground(focus);
            }

            @Override
            public void onItemPreSelected(MyVerticalGridView parent, View itemView, int position) {
                RelativeLayout relativeLayout = itemView.findViewById(R.id.layout_container);
                if (relativeLayout == null) {
                    return;
                }
                relativeLayout.setBackground(normal);
            }
        });

        // The listener adds a key handler to each selected child that holds focus at the edges of
        // the list or grid.
        mFileListGridView.setOnChildViewHolderSelectedListener(new AudioDbChildSelectedListener(this));
    }

    private void initFileManageView() {
        // The menu is rebuilt from scratch on each call; clearing first keeps entries from being
        // added twice.
        mFileMangeList.clear();
        mFileMangeList.add(new ItemFileMange(FileManageAction.SORT, this.getString(R.string.file_manage_sort), true, R.drawable.icon_more));
        // Only the mode not in use is offered: list mode shows a GRID_VIEW entry and grid mode
        // shows LIST_VIEW.
        if (isListShown) {
            mFileMangeList.add(new ItemFileMange(FileManageAction.GRID_VIEW, this.getString(R.string.file_manage_gridview), false));
        } else {
            mFileMangeList.add(new ItemFileMange(FileManageAction.LIST_VIEW, this.getString(R.string.file_manage_listview), false));
        }
        if (isFileOnFocus) {
            mFileMangeList.add(new ItemFileMange(FileManageAction.ATTR, this.getString(R.string.file_manage_attr), false));
        }
        mFileManageGridView = (MyVerticalGridView) $(R.id.grid_view_file_manage);
        mFileManageGridView.setHasFixedSize(true);
        mFileManageGridView.setVerticalSpacing(35);
        mFileManageGridView.setOnItemListener(new OnItemListener<MyVerticalGridView>() {
            @Override
            public void onItemPreSelected(MyVerticalGridView parent, View itemView, int position) {
                LinearLayout linearLayout = itemView.findViewById(R.id.layout_item_file_manage);
                linearLayout.setBackgroundResource(R.color.transparent);
                // When focus has moved right into the sort menu, the entry losing selection keeps
                // a background so the SORT row stays marked.
                if (mFileSortManageGridView.hasFocus()) {
                    linearLayout.setBackgroundResource(R.drawable.bg_file_manage_radius);
                }
                itemView.animate().scaleX(1).scaleY(1).setDuration(300).start();
            }

            @Override
            public void onItemSelected(MyVerticalGridView parent, View itemView, int position) {
                LinearLayout linearLayout = itemView.findViewById(R.id.layout_item_file_manage);
                linearLayout.setBackgroundResource(R.drawable.bg_tv_dialog_button_right);
                itemView.animate().scaleX(1.1f).scaleY(1.1f).setDuration(300).start();
                // Moving onto any entry other than SORT closes the open sort menu.
                if (mFileMangeList.get(position).getFileManageAction() != FileManageAction.SORT) {
                    hideFileSortManageList();
                }
            }
        });
        ((GridLayoutManager) mFileManageGridView.getLayoutManager()).setFocusOutAllowed(false, false);
        // This local adapter hides the mGridAdapter field; the file grid adapter is not affected.
        BaseQuickAdapter<ItemFileMange, BaseViewHolder> mGridAdapter = new FileManageAdapter(AudioDbActivity.this, mFileMangeList);
        mFileManageGridView.setAdapter(mGridAdapter);
        mGridAdapter.setOnItemClickListener(this::handleFileManageClick);
    }


    private void initFileSortView() {
        mFileSortMangeList.clear();
        // CTTIME_DESC is the fallback here, so with nothing saved the update-descending entry is
        // the one marked.
        FileOrderType orderType = FileOrderType.CTTIME_DESC;
        String fileOrderType = SharedPreferencesHelper.get("order_type", String.valueOf(orderType));
        // An entry is checked when the saved string equals its order's string; e.g. a saved
        // NAME_DESC string checks only the third entry.
        mFileSortMangeList.add(new ItemFileMange(FileManageAction.SORT_UPDATE_DESC, this.getString(R.string.manage_sort_update_desc), String.valueOf(orderType).equals(fileOrderType), R.drawable.ic_tip_positive));
        mFileSortMangeList.add(new ItemFileMange(FileManageAction.SORT_UPDATE_ASC, this.getString(R.string.manage_sort_update_asc), String.valueOf(FileOrderType.CTTIME_ASC).equals(fileOrderType), R.drawable.ic_tip_positive));
        mFileSortMangeList.add(new ItemFileMange(FileManageAction.SORT_NAME_DESC, this.getString(R.string.manage_sort_name_desc), String.valueOf(FileOrderType.NAME_DESC).equals(fileOrderType), R.drawable.ic_tip_positive));
        mFileSortMangeList.add(new ItemFileMange(FileManageAction.SORT_NAME_ASC, this.getString(R.string.manage_sort_name_asc), String.valueOf(FileOrderType.NAME_ASC).equals(fileOrderType), R.drawable.ic_tip_positive));
        mFileSortMangeList.add(new ItemFileMange(FileManageAction.SORT_SIZE_DESC, this.getString(R.string.manage_sort_size_desc), String.valueOf(FileOrderType.SIZE_DESC).equals(fileOrderType), R.drawable.ic_tip_positive));
        mFileSortMangeList.add(new ItemFileMange(FileManageAction.SORT_SIZE_ASC, this.getString(R.string.manage_sort_size_asc), String.valueOf(FileOrderType.SIZE_ASC).equals(fileOrderType), R.drawable.ic_tip_positive));
        mFileSortManageGridView = (MyVerticalGridView) $(R.id.grid_view_file_sort);
        mFileSortManageGridView.setHasFixedSize(true);
        mFileSortManageGridView.setVerticalSpacing(15);
        ((GridLayoutManager) mFileSortManageGridView.getLayoutManager()).setFocusOutAllowed(false, false);
        mFileSortManageGridView.setOnItemListener(new OnItemListener<MyVerticalGridView>() {
            @Override
            public void onItemPreSelected(MyVerticalGridView parent, View itemView, int position) {
                LinearLayout linearLayout = itemView.findViewById(R.id.layout_item_file_manage);
                linearLayout.setBackgroundResource(R.color.transparent);
                itemView.animate().scaleX(1).scaleY(1).setDuration(300).start();
            }

            @Override
            public void onItemSelected(MyVerticalGridView parent, View itemView, int position) {
                LinearLayout linearLayout = itemView.findViewById(R.id.layout_item_file_manage);
                linearLayout.setBackgroundResource(R.drawable.bg_tv_dialog_button_right);
                itemView.animate().scaleX(1.1f).scaleY(1.1f).setDuration(300).start();
            }
        });
        // Separate adapter over the sort list; clicks go to handleFileSortClick.
        BaseQuickAdapter<ItemFileMange, BaseViewHolder> mGridAdapter = new FileManageAdapter(AudioDbActivity.this, mFileSortMangeList);
        mFileSortManageGridView.setAdapter(mGridAdapter);
        mGridAdapter.setOnItemClickListener(this::handleFileSortClick);
    }

    private void initLoadMore(){
        // Both adapters get load-more callbacks tied to the same view, so paging works in either
        // mode.
        mListAdapter.setOnLoadMoreListener(this::loadMoreListItems, mFileListGridView);
        mListAdapter.setLoadMoreView(new CustomLoadMoreView());

        mGridAdapter.setOnLoadMoreListener(this::loadMoreGridItems, mFileListGridView);
        mGridAdapter.setLoadMoreView(new CustomLoadMoreView());
        // setLoadSir on the file grid is what lets the listener's showLoading, showSuccess and
        // showEmpty calls apply to it.
        setLoadSir(mFileListGridView);
    }

    /**
     * The panels are looked up first, then the grid, adapters and load-more; the menus are built
     * last.
     */
    private void initView() {
        mFileManageLayout = (RelativeLayout) $(R.id.layout_file_manage);
        mSpaceLine = (LinearLayout) $(R.id.line_space);
        initFileListGridView();
        initAdapter();
        initLoadMore();
        initFileManageView();
        initFileSortView();
    }

    /**
     * Static forwarders like this one pass a call to the instance method of the same name.
     */
    public static void fetchOneFileList(AudioDbActivity instance, int page) {
        instance.fetchOneFileList(page);
    }

    private void fetchOneFileList(int page) {
        getOneFileList(page);
    }

    public static void onGridItemClick(AudioDbActivity instance, BaseQuickAdapter adapter, View view, int position) {
        instance.onGridItemClick(adapter, view, position);
    }

    private void onGridItemClick(BaseQuickAdapter adapter, View view, int position){
        FastClickCheckUtil.check(view);
        lastPosition = position;
        // The player gets the whole file list and the tapped index, not only the one file.
        FileUtils.openOneMusic(mLoginSession, AudioDbActivity.this, position, mFileList);
    }

    public static boolean onGridItemLongClick(AudioDbActivity instance, BaseQuickAdapter adapter, View view, int position) {
        return instance.onGridItemLongClick(adapter, view, position);
    }

    /**
     * isFileOnFocus is set first so the menu built next includes ATTR. Returning true consumes the
     * long click.
     */
    private boolean onGridItemLongClick(BaseQuickAdapter adapter, View view, int position){
        // Long-press opens the manage menu for the pressed file and rebuilds both menus so ATTR
        // and the sort marks are current.
        lastPosition = position;
        isFileOnFocus = true;
        initFileManageView();
        initFileSortView();
        showFileManageList();
        return true;
    }

    public static void onListItemClick(AudioDbActivity instance, BaseQuickAdapter adapter, View view, int position) {
        instance.onListItemClick(adapter, view, position);
    }

    private void onListItemClick(BaseQuickAdapter adapter, View view, int position){
        FastClickCheckUtil.check(view);
        lastPosition = position;
        FileUtils.openOneMusic(mLoginSession, AudioDbActivity.this, position, mFileList);
    }

    public static boolean onListItemLongClick(AudioDbActivity instance, BaseQuickAdapter adapter, View view, int position) {
        return instance.onListItemLongClick(adapter, view, position);
    }

    private boolean onListItemLongClick(BaseQuickAdapter adapter, View view, int position){
        lastPosition = position;
        isFileOnFocus = true;
        initFileManageView();
        initFileSortView();
        showFileManageList();
        return true;
    }

    public static void handleFileManageClick(AudioDbActivity instance, BaseQuickAdapter adapter, View view, int position) {
        instance.handleFileManageClick(adapter, view, position);
    }

    private void handleFileManageClick(BaseQuickAdapter adapter, View view, int position){
        FastClickCheckUtil.check(view);
        // The action is taken from mFileMangeList, so positions must match the menu last built.
        FileManageAction action = mFileMangeList.get(position).getFileManageAction();
        if (action == FileManageAction.GRID_VIEW) {
            // The preference is written before switchViewer, which reads it back to pick the
            // adapter.
            SharedPreferencesHelper.put("isListShow", false);
            switchViewer();
            hideFileManageList();
        } else if (action == FileManageAction.LIST_VIEW) {
            SharedPreferencesHelper.put("isListShow", true);
            switchViewer();
            hideFileManageList();
        } else if (action == FileManageAction.SORT) {
            // Rebuilt before showing so the checked entry matches the saved order.
            initFileSortView();
            showFileSortManageList();
        } else if (action == FileManageAction.ATTR) {
            // Without a selected file there is nothing to show attributes for.
            if (lastPosition == -1) {
                return;
            }
            Bundle bundle = new Bundle();
            // The selected OneFile is passed as a Serializable under "itemFile".
            OneFile video = mFileList.get(lastPosition);
            bundle.putSerializable("itemFile", video);
            jumpActivity(FileAttrActivity.class, bundle);
        }
    }

    public static void handleFileSortClick(AudioDbActivity instance, BaseQuickAdapter adapter, View view, int position) {
        instance.handleFileSortClick(adapter, view, position);
    }

    private void handleFileSortClick(BaseQuickAdapter adapter, View view, int position){
        FastClickCheckUtil.check(view);
        FileManageAction action = mFileSortMangeList.get(position).getFileManageAction();
        FileOrderType orderType;
        // Each case hands its order to FileUtils.updateSort; an unmatched action leaves the order
        // unchanged but still closes the menus and reloads.
        switch (action) {
            case SORT_UPDATE_DESC:
                orderType = FileOrderType.CTTIME_DESC;
                FileUtils.updateSort(orderType);
                break;
            case SORT_UPDATE_ASC:
                orderType = FileOrderType.CTTIME_ASC;
                FileUtils.updateSort(orderType);
                break;
            case SORT_NAME_DESC:
                orderType = FileOrderType.NAME_DESC;
                FileUtils.updateSort(orderType);
                break;
            case SORT_NAME_ASC:
                orderType = FileOrderType.NAME_ASC;
                FileUtils.updateSort(orderType);
                break;
            case SORT_SIZE_DESC:
                orderType = FileOrderType.SIZE_DESC;
                FileUtils.updateSort(orderType);
                break;
            case SORT_SIZE_ASC:
                orderType = FileOrderType.SIZE_ASC;
                FileUtils.updateSort(orderType);
                break;
            default:
        }
        hideFileManageList();
        // Reload from page 0, whose reply clears mFileList, so the list is replaced in the new
        // order instead of being appended to.
        getOneFileList(0);
    }

    public static void loadMoreListItems(AudioDbActivity instance) {
        instance.loadMoreListItems();
    }

    /**
     * Asks for the next page only while pages remain; otherwise loadMoreEnd stops further
     * requests. mPage itself is set from the response. lastPosition is mPage * 100 - 1, e.g. mPage
     * 2 gives 199 and mPage 0 gives -1.
     */
    private void loadMoreListItems(){
        // Example: mPages 3 and mPage 1 asks for page 2; with mPage 2 no page remains, so loading
        // ends.
        if (mPage < mPages - 1) {
            mListAdapter.setEnableLoadMore(true);
            isFileOnFocus = true;
            lastPosition = mPage * 100 - 1;
            getOneFileList(mPage + 1);
        } else {
            mListAdapter.loadMoreEnd();
        }
    }

    public static void loadMoreGridItems(AudioDbActivity instance) {
        instance.loadMoreGridItems();
    }

    /**
     * Same paging rule as loadMoreListItems, applied to the grid adapter.
     */
    private void loadMoreGridItems(){
        if (mPage < mPages - 1) {
            mGridAdapter.setEnableLoadMore(true);
            isFileOnFocus = true;
            lastPosition = mPage * 100 - 1;
            getOneFileList(mPage + 1);
        } else {
            mGridAdapter.loadMoreEnd();
        }
    }

    public static void hideFileMenus(AudioDbActivity instance) {
        instance.hideFileMenus();
    }

    // Hides the sort list; the manage list goes too unless the sort list was the last one shown.
    private void hideFileMenus(){
        // The flag is read before any hiding starts.
        boolean flag = hideFileSortManageList;
        hideFileSortManageList();
        if (!flag) {
            hideFileManageList();
        }
    }

    /**
     * 显示文件管理列表
     */
    private void showFileManageList() {
        // The panel is made visible and focused before the slide so it can animate in from minus
        // its width to 0.
        mFileManageLayout.setVisibility(View.VISIBLE);
        mFileManageGridView.setVisibility(View.VISIBLE);
        mFileManageGridView.requestFocus();
        RelativeLayout.MarginLayoutParams p = (RelativeLayout.MarginLayoutParams) mFileManageLayout.getLayoutParams();
        ObjectAnimator animator = ObjectAnimator.ofObject(new ViewObj(mFileManageLayout, p),
                "marginLeft",
                new IntEvaluator(),
                -mFileManageLayout.getLayoutParams().width,
                0);
        animator.setDuration(300);
        animator.start();
        // The listener is added after start() and still receives the end of the 300 ms run.
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // The manage menu is now the last panel shown, and any earlier auto-hide is
                // replaced by a new one 5,000,000 ms (about 83 minutes) later.
                hideFileSortManageList = false;
                mHandler.removeCallbacks(mRunnable);
                mHandler.postDelayed(mRunnable, 5000000L);
            }
        });
    }


    /**
     * 显示文件排序管理列表
     */
    private void showFileSortManageList() {
        // The divider line appears along with the sort panel.
        mSpaceLine.setVisibility(View.VISIBLE);
        mFileSortManageGridView.setVisibility(View.VISIBLE);
        mFileSortManageGridView.requestFocus();
        RelativeLayout.MarginLayoutParams p = (RelativeLayout.MarginLayoutParams) mFileSortManageGridView.getLayoutParams();
        ObjectAnimator animator = ObjectAnimator.ofObject(new ViewObj(mFileSortManageGridView, p),
                "marginLeft",
                new IntEvaluator(),
                -mFileSortManageGridView.getLayoutParams().width,
                0);
        animator.setDuration(300);
        animator.start();
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // Marks the sort menu as last shown, so the auto-hide closes only the sort menu
                // and leaves the manage menu open.
                hideFileSortManageList = true;
                mHandler.removeCallbacks(mRunnable);
                mHandler.postDelayed(mRunnable, 5000000L);
            }
        });
    }

    /**
     * 切换列表或网格试图
     */
    private void switchViewer() {
        // Defaults to list mode when the preference was never written.
        isListShown = SharedPreferencesHelper.get("isListShow", true);
        if (isListShown) {
            // One column for the list; the grid uses six, which the child key listener's division
            // by 6 assumes.
            mFileListGridView.setNumColumns(1);
            mFileListGridView.setVerticalSpacing(7);
            // The adapter is swapped on the same view; the data is already in the shared
            // mFileList.
            mFileListGridView.setAdapter(mListAdapter);
            mListAdapter.notifyDataSetChanged();
        } else {
            mFileListGridView.setNumColumns(6);
            mFileListGridView.setVerticalSpacing(4);
            mFileListGridView.setHorizontalSpacing(4);
            mFileListGridView.setAdapter(mGridAdapter);
            mGridAdapter.notifyDataSetChanged();
        }
    }


    public void focusToFile(int position) {
        // Negative positions and an empty list are ignored; a position past the end is clamped,
        // e.g. 120 in a 50-item list becomes 49.
        if (position >= 0 && mFileList.size() > 0) {
            if (position >= mFileList.size()) {
                position = mFileList.size() - 1;
            }
            mFileListGridView.requestFocus();
            mFileListGridView.setFocusPosition(position);
            mFileListGridView.setSelectedPosition(position);
            mFileListGridView.scrollToPosition(position);
        }
    }


    @Override
    public int getLayoutResId() {
        return R.layout.activity_audio_db;
    }


    @Override
    public void init() {
        AutoSize.autoConvertDensity(this, 1280, true);
        // The session and the mode are read before initView, so click handlers and the first
        // switchViewer see them.
        mLoginSession = LoginManage.getInstance().getLoginSession();
        isListShown = SharedPreferencesHelper.get("isListShow", true);
        initView();
    }

    @Override
    public void onDestroy() {
        // A pending auto-hide is removed so it cannot run after the activity is destroyed.
        mHandler.removeCallbacks(mRunnable);
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            // MENU opens a freshly built manage menu when it is hidden and closes it when shown,
            // then still falls through to super.
            if (keyCode == KeyEvent.KEYCODE_MENU && mFileManageLayout.getVisibility() == View.GONE) {
                initFileManageView();
                showFileManageList();
            } else if (keyCode == KeyEvent.KEYCODE_MENU && mFileManageLayout.getVisibility() == View.VISIBLE) {
                hideFileManageList();
            }
            // LEFT while the sort menu is showing moves focus back to the manage menu.
            if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT && mFileSortManageGridView.getVisibility() == View.VISIBLE) {
                mFileManageGridView.requestFocus();
                return false;
            }
            // RIGHT in an open manage menu opens the sort menu if needed and focuses it.
            if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT && mFileManageLayout.getVisibility() == View.VISIBLE) {
                if (mFileSortManageGridView.getVisibility() != View.VISIBLE) {
                    initFileSortView();
                    showFileSortManageList();
                }
                mFileSortManageGridView.requestFocus();
                return false;
            }
            // BACK closes the innermost focused panel first; only with no menu focused does it
            // reach super.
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
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onRestart() {
        super.onRestart();
        // The saved view mode is applied again when the activity comes back from the stopped
        // state.
        switchViewer();
    }


    @Override
    public void onResume() {
        super.onResume();
        // Menus start closed; the first resume loads page 0 and later resumes restore focus to the
        // last file.
        hideFileManageList();
        if (EmptyUtils.isEmpty(mFileList)) {
            fetchOneFileList(0);
        } else {
            focusToFile(lastPosition);
        }
    }

}
