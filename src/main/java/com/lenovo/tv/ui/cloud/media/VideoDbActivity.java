/*
 * Shows the videos stored on a network device as either a one-column list or a five-column grid
 * for remote-control navigation, loaded a page at a time through OneDeviceListDbApi into one
 * shared mFileList. A duration filter row and a year filter row (the year row built from the
 * device's monthly timeline) narrow each request. Every filter change, sort change or first resume
 * calls getOneFileList(0), which starts a new request generation so replies to older requests are
 * dropped; load-more callbacks request the next page and append to the list. The Menu key slides
 * in a management panel (sort, list/grid toggle, attributes), and a second sort panel slides in
 * beside it, both by animating their left margins, with a Handler runnable that hides them later.
 * The list/grid choice and the sort order are kept in SharedPreferences under "isVideoListShow"
 * and "order_type" and are read again wherever they are needed.
 */
package com.lenovo.tv.ui.cloud.media;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.IntEvaluator;
import android.animation.ObjectAnimator;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.BounceInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.lenovo.tv.R;
import com.lenovo.tv.constant.HttpErrorNo;
import com.lenovo.tv.db.SharedPreferencesHelper;
import com.lenovo.tv.model.LoginManage;
import com.lenovo.tv.model.OneFileType;
import com.lenovo.tv.model.TokenManage;
import com.lenovo.tv.model.adapter.FileManageAdapter;
import com.lenovo.tv.model.adapter.FilterAdapter;
import com.lenovo.tv.model.adapter.VideoGridAdapter;
import com.lenovo.tv.model.adapter.VideoListAdapter;
import com.lenovo.tv.model.bean.FileManageAction;
import com.lenovo.tv.model.bean.VideoFilter;
import com.lenovo.tv.model.deviceapi.api.OneDeviceTimelineApi;
import com.lenovo.tv.model.deviceapi.api.file.OneDeviceListDbApi;
import com.lenovo.tv.model.deviceapi.bean.FileOrderType;
import com.lenovo.tv.model.deviceapi.bean.ItemFileMange;
import com.lenovo.tv.model.deviceapi.bean.OneFile;
import com.lenovo.tv.model.deviceapi.bean.TimeLineInfo;
import com.lenovo.tv.ui.base.MyBaseActivity;
import com.lenovo.tv.ui.cloud.FileAttrActivity;
import com.lenovo.tv.utils.EmptyUtils;
import com.lenovo.tv.utils.FastClickCheckUtil;
import com.lenovo.tv.utils.FileUtils;
import com.lenovo.tv.utils.ToastHelper;
import com.lenovo.tv.widget.CustomLoadMoreView;
import com.tv.leanback.GridLayoutManager;
import com.tv.leanback.MyHorizontalGridView;
import com.tv.leanback.MyVerticalGridView;
import com.tv.leanback.OnChildViewHolderSelectedListener;
import com.tv.leanback.OnItemListener;
import com.tv.widget.ViewObj;

import java.util.ArrayList;
import java.util.Calendar;

import me.jessyan.autosize.AutoSizeCompat;

/**
 * Keeps all screen state in fields: the filter, paging and sort values are read each time
 * getOneFileList builds a request, so a new query is made by changing one of them and then calling
 * getOneFileList(0).
 */
public class VideoDbActivity extends MyBaseActivity {

    private static final String TAG = VideoDbActivity.class.getSimpleName();
    //文件列表GridView
    private MyVerticalGridView mFileListGridView;
    //文件列表来源
    final ArrayList<OneFile> mFileList = new ArrayList<>();
    //文件类型
    private final OneFileType mFileType = OneFileType.VIDEO;
    //文件排序
    private final FileOrderType mOrderType = FileOrderType.NAME_ASC;
    //当前分页
    int mPage = 0;
    //总分页
    int mPages = 0;
    //请求序号
    private int mRequestSeq = 0;
    //分隔线
    private LinearLayout mSpaceLine;

    //开始时间
    private long mStartTime = 0;
    //结束时间
    private long mEndTime = 0;
    //时间线
    private final ArrayList<TimeLineInfo> mTimeList = new ArrayList<>();
    //播放时长-开始
    private long mDurationStart = 0;
    //播放时长-结束
    private long mDurationEnd = 0;
    //播放时长列表
    private final ArrayList<VideoFilter> mDurationList = new ArrayList<>();
    //年列表
    private final ArrayList<VideoFilter> mYearList = new ArrayList<>();
    //标题 - 播放时长
    private FilterAdapter mDurationAdapter;
    //标题 - 年
    private FilterAdapter mYearAdapter;

    @Override
    public int getLayoutResId() {
        return R.layout.activity_video_db;
    }

    @Override
    public Resources getResources() {
        // Runs AutoSize's global density conversion every time resources are requested, so
        // dimensions read through this activity use the library's adapted density rather than the
        // raw system one.
        AutoSizeCompat.autoConvertDensityOfGlobal(super.getResources());
        return super.getResources();
    }

    @Override
    public void init() {
        // The session and the stored list/grid flag must be set before initView, because
        // initFileManageView branches on isListShown and the adapters are built with
        // mLoginSession.
        mLoginSession = LoginManage.getInstance().getLoginSession();
        isListShown = SharedPreferencesHelper.get("isVideoListShow", false);
        initView();
    }

    private void initView() {
        mFileManageLayout = (RelativeLayout) $(R.id.layout_file_manage);
        mSpaceLine = (LinearLayout) $(R.id.line_space);
        // Order matters: the file grid must exist before initAdapter calls switchViewer to attach
        // an adapter to it, and both adapters must exist before initLoadMore registers their
        // load-more callbacks.
        initFileListGridView();
        initAdapter();
        initLoadMore();
        initDurationFilterView();
        initYearFilterView();
        initFileManageView();
        initFileSortView();
    }

    /**
     * Builds the fixed duration row; its bounds are in seconds and are copied into mDurationStart
     * and mDurationEnd when an entry is clicked.
     */
    private void initDurationFilterView() {
        mDurationList.clear();
        // Durations are in seconds: 0 to 300, 301 to 1800, 1801 to 3600, and 3601 to 86400. The
        // first entry spans 0 to 86400, so choosing it still sends a duration range. Only the
        // initial 0/0 state sends none.
        mDurationList.add(new VideoFilter(getString(R.string.title_video_filter), 0, 86400));//默认
        mDurationList.add(new VideoFilter(getString(R.string.txt_video_filter1), 0, 5 * 60));//5分钟内
        mDurationList.add(new VideoFilter(getString(R.string.txt_video_filter2), 5 * 60 + 1, 30 * 60));//5分钟-30分钟
        mDurationList.add(new VideoFilter(getString(R.string.txt_video_filter3), 30 * 60 + 1, 60 * 60));//30分钟-60分钟
        mDurationList.add(new VideoFilter(getString(R.string.txt_video_filter4), 60 * 60 + 1, 86400));//一小时以上
        MyHorizontalGridView mDurationGridView = (MyHorizontalGridView) $(R.id.layout_duration);
        mDurationGridView.setHorizontalSpacing(33);
        //选择默认选中
        mDurationGridView.requestFocus();
        mDurationGridView.setHasFixedSize(true);
        // Allows focus to leave the row past either end, so the D-pad can move out of the row
        // instead of stopping at its first or last entry.
        GridLayoutManager layoutManager = (GridLayoutManager) mDurationGridView.getLayoutManager();
        //释放焦点
        layoutManager.setFocusOutAllowed(true, true);
        // The entry losing focus shrinks back to normal size and keeps the selected underline only
        // if it is the applied filter. The entry gaining focus grows by 20% and shows the focused
        // underline, or the selected one if it is the applied filter.
        mDurationGridView.setOnItemListener(new OnItemListener<MyHorizontalGridView>() {
            @Override
            public void onItemPreSelected(MyHorizontalGridView parent, View itemView, int position) {
                if (itemView != null) {
                    itemView.animate().scaleX(1.0f).scaleY(1.0f).setDuration(300).setInterpolator(new BounceInterpolator()).start();
                    //变更下划线颜色
                    TextView tvLine = itemView.findViewById(R.id.tv_line);
                    tvLine.setBackgroundResource(defaultDurationFilterPos == position ? R.drawable.bg_line_selected : R.color.transparent);
                }
            }

            @Override
            public void onItemSelected(MyHorizontalGridView parent, View itemView, int position) {
                // Focus in a filter row clears the file-focus flag, so a management panel opened
                // from here is built without the attribute entry.
                isFileOnFocus = false;
                if (itemView != null) {
                    durationFilterFocused = position;
                    itemView.animate().scaleX(1.2f).scaleY(1.2f).setDuration(300).setInterpolator(new BounceInterpolator()).start();
                    //变更下划线颜色
                    TextView tvLine = itemView.findViewById(R.id.tv_line);
                    tvLine.setBackgroundResource(defaultDurationFilterPos == durationFilterFocused ? R.drawable.bg_line_selected : R.drawable.bg_line_focused);
                }
            }
        });
        // The adapter holds mDurationList itself, so the list is filled above before the adapter
        // is created.
        mDurationAdapter = new FilterAdapter(VideoDbActivity.this, mDurationList);
        mDurationGridView.setAdapter(mDurationAdapter);
        mDurationAdapter.notifyDataSetChanged();
        // A click applies the chosen range and reloads from page 0.
        mDurationAdapter.setOnItemClickListener(this::durationFilterItemClick);
    }

    /**
     * Sets up the main file grid: focus highlighting per item, plus a per-item key listener that
     * limits where the D-pad can move at the edges of the data.
     */
    private void initFileListGridView() {
        //焦点高亮
        final Drawable focusDrawable = ContextCompat.getDrawable(this, R.drawable.bg_file_grid_radius);
        //默认状态
        final Drawable normalDrawable = ContextCompat.getDrawable(this, R.color.transparent);
        mFileListGridView = (MyVerticalGridView) $(R.id.file_list_grid_view);
        mFileListGridView.setHasFixedSize(true);
        GridLayoutManager layoutManager = (GridLayoutManager) mFileListGridView.getLayoutManager();
        //释放焦点
        layoutManager.setFocusOutAllowed(true, true);
        //滚动
        mFileListGridView.setScrollEnabled(true);
        // Highlights the focused item: in list mode the whole row container gets the rounded
        // background, in grid mode only the thumbnail does; the item losing focus goes back to
        // transparent.
        mFileListGridView.setOnItemListener(new OnItemListener<MyVerticalGridView>() {
            @Override
            public void onItemPreSelected(MyVerticalGridView parent, View itemView, int position) {
                ImageView imageView = itemView.findViewById(R.id.image_view);
                RelativeLayout layoutContainer = itemView.findViewById(R.id.layout_container);
                //当前模式下的视图不存在时不处理
                if (((layoutContainer == null) && isListShown) ||
                        ((imageView == null) && !isListShown)) {
                    // The list layout has layout_container and the grid layout has image_view;
                    // when the view for the current mode is missing, such as a row built from
                    // another layout, nothing is changed, which avoids a null dereference.
                    return;
                }
                if (isListShown) {
                    layoutContainer.setBackground(normalDrawable);
                } else {
                    imageView.setBackground(normalDrawable);
                }
            }

            @Override
            public void onItemSelected(MyVerticalGridView parent, View itemView, int position) {
                // lastPosition records the focused index; it is read by the key handler below, by
                // the attribute action and by focusToFile on resume.
                lastPosition = position;
                isFileOnFocus = true;
                ImageView imageView = itemView.findViewById(R.id.image_view);
                RelativeLayout layoutContainer = itemView.findViewById(R.id.layout_container);
                //当前模式下的视图不存在时不处理
                if (((layoutContainer == null) && isListShown) ||
                        ((imageView == null) && !isListShown)) {
                    return;
                }
                if (isListShown) {
                    layoutContainer.setBackground(focusDrawable);
                } else {
                    imageView.setBackground(focusDrawable);
                }
            }
        });
        mFileListGridView.setOnChildViewHolderSelectedListener(new OnChildViewHolderSelectedListener() {
            @Override
            public void onChildViewHolderSelected(RecyclerView parent, RecyclerView.ViewHolder child, final int position, int subposition) {
                if (child != null) {
                    // A new key listener is installed on each child as it becomes selected,
                    // replacing any earlier one on that view; returning true consumes the key so
                    // the grid does not move.
                    child.itemView.setOnKeyListener(new View.OnKeyListener() {
                        @Override
                        public boolean onKey(View v, int keyCode, KeyEvent event) {
                            return handleChildKeyEvent(v, keyCode, event);
                        }

                        private boolean handleChildKeyEvent(View v, int keyCode, KeyEvent event) {
                            int action = event.getAction();
                            switch (action) {
                                case KeyEvent.ACTION_DOWN:
                                    switch (keyCode) {
                                        // Right is consumed on the last item so focus cannot run
                                        // past the data. In list mode there is one column, so
                                        // right (and left below) are always consumed; in grid mode
                                        // false lets the grid move to the next column.
                                        case KeyEvent.KEYCODE_DPAD_RIGHT:
                                            //是否最后一个
                                            //屏蔽右
                                            if (lastPosition == mFileList.size() - 1) {
                                                return true;
                                            }
                                            return isListShown;
                                        // Left is consumed only in list mode, for the same
                                        // single-column reason as right.
                                        case KeyEvent.KEYCODE_DPAD_LEFT:
                                            return isListShown;
                                        // Up and centre fall through to return false, so the grid
                                        // and the item's click handling process them normally.
                                        case KeyEvent.KEYCODE_DPAD_UP:
                                            break;
                                        // Down is swallowed on the last item. In grid mode it is
                                        // also swallowed on index size - 5 and on every item of
                                        // the last row, which ties to the five columns set in
                                        // switchViewer. With 12 items, that blocks down at
                                        // positions 7, 10 and 11. Both checks read
                                        // lastPosition, set by onItemSelected, not the listener's
                                        // position.
                                        case KeyEvent.KEYCODE_DPAD_DOWN:
                                            //屏蔽下
                                            return lastPosition == mFileList.size() - 1
                                                    || (!isListShown && (mFileList.size() - 5 == lastPosition
                                                            || lastPosition >= (mFileList.size() - 1) / 5 * 5));
                                        case KeyEvent.KEYCODE_DPAD_CENTER:
                                            break;
                                    }
                                    break;
                                case KeyEvent.ACTION_UP:
                                    break;
                            }
                            // Any key not consumed above, including every key-up, is left to the
                            // view's default handling.
                            return false;
                        }
                    });
                }
            }
        });
    }

    /**
     * The year row starts with an empty mYearList; entries are added later by updateTime once the
     * timeline reply arrives, and the adapter is notified there.
     */
    private void initYearFilterView() {
        MyHorizontalGridView mYearGridView = (MyHorizontalGridView) $(R.id.layout_year);

        mYearAdapter = new FilterAdapter(VideoDbActivity.this, mYearList);
        //设置适配器
        mYearGridView.setAdapter(mYearAdapter);
        mYearGridView.setHorizontalSpacing(33);
        mYearAdapter.notifyDataSetChanged();

        mYearAdapter.setOnItemClickListener(this::yearFilterItemClick);
        // Same focus behaviour as the duration row, using the year row's applied position for the
        // underline.
        mYearGridView.setOnItemListener(new OnItemListener<MyHorizontalGridView>() {
            @Override
            public void onItemPreSelected(MyHorizontalGridView parent, View itemView, int position) {
                if (itemView != null) {
                    itemView.animate().scaleX(1.0f).scaleY(1.0f).setDuration(300).setInterpolator(new BounceInterpolator()).start();
                    //变更下划线颜色
                    TextView tvLine = itemView.findViewById(R.id.tv_line);
                    tvLine.setBackgroundResource(defaultYearFilterPos == position ? R.drawable.bg_line_selected : R.color.transparent);
                }
            }

            @Override
            public void onItemSelected(MyHorizontalGridView parent, View itemView, int position) {
                isFileOnFocus = false;
                if (itemView != null) {
                    yearFilterFocused = position;
                    itemView.animate().scaleX(1.2f).scaleY(1.2f).setDuration(300).setInterpolator(new BounceInterpolator()).start();
                    //变更下划线颜色
                    TextView tvLine = itemView.findViewById(R.id.tv_line);
                    tvLine.setBackgroundResource(defaultYearFilterPos == yearFilterFocused ? R.drawable.bg_line_selected : R.drawable.bg_line_focused);
                }
            }
        });
    }

    //adapter
    VideoListAdapter mListAdapter;
    /**
     * Only one of the two adapters is attached to the file grid at a time; switchViewer picks it
     * from the stored list/grid flag.
     */
    VideoGridAdapter mGridAdapter;

    private void initAdapter() {
        // Both adapters are built on the same mFileList instance, so appending to that list is
        // seen by whichever adapter is attached.
        mListAdapter = new VideoListAdapter(this, mLoginSession, mFileList);
        mListAdapter.setOnItemClickListener(this::listItemClick);
        mListAdapter.setOnItemLongClickListener(this::listItemLongClick);

        mGridAdapter = new VideoGridAdapter(this, mLoginSession, mFileList);
        mGridAdapter.setOnItemClickListener(this::gridItemClick);
        mGridAdapter.setOnItemLongClickListener(this::gridItemLongClick);

        //切换
        switchViewer();
    }

    private void initLoadMore() {
        // Each adapter has its own load-more callback bound to the shared file grid; both
        // callbacks advance the same mPage.
        mListAdapter.setOnLoadMoreListener(this::loadMoreList, mFileListGridView);
        mListAdapter.setLoadMoreView(new CustomLoadMoreView());

        mGridAdapter.setOnLoadMoreListener(this::loadMoreGrid, mFileListGridView);
        mGridAdapter.setLoadMoreView(new CustomLoadMoreView());

        //状态页
        setLoadSir(mFileListGridView);
    }

    /**
     * Rebuilds the panel entries each time it opens: sort always, then the toggle to the other
     * mode, then attributes only when a file had focus. Example: grid mode with a file focused
     * gives SORT, LIST_VIEW, ATTR; list mode from a filter row gives SORT, GRID_VIEW.
     */
    private void initFileManageView() {
        mFileMangeList.clear();
        mFileMangeList.add(new ItemFileMange(FileManageAction.SORT, getString(R.string.file_manage_sort), true, R.drawable.icon_more));
        if (isListShown) {
            mFileMangeList.add(new ItemFileMange(FileManageAction.GRID_VIEW, getString(R.string.file_manage_gridview), false));
        } else {
            mFileMangeList.add(new ItemFileMange(FileManageAction.LIST_VIEW, getString(R.string.file_manage_listview), false));
        }
        if (isFileOnFocus) {
            mFileMangeList.add(new ItemFileMange(FileManageAction.ATTR, getString(R.string.file_manage_attr), false));
        }

        mFileManageGridView = (MyVerticalGridView) $(R.id.grid_view_file_manage);
        mFileManageGridView.setHasFixedSize(true);
        mFileManageGridView.setVerticalSpacing(35);
        //不释放焦点
        GridLayoutManager layoutManager = (GridLayoutManager) mFileManageGridView.getLayoutManager();
        // Focus may not leave the panel through its ends; moving left and right between the panels
        // is routed by onKeyDown instead.
        layoutManager.setFocusOutAllowed(false, false);
        mFileManageGridView.setOnItemListener(new OnItemListener<MyVerticalGridView>() {
            @Override
            public void onItemPreSelected(MyVerticalGridView parent, View itemView, int position) {
                LinearLayout layoutFileManage = itemView.findViewById(R.id.layout_item_file_manage);
                layoutFileManage.setBackgroundResource(R.color.transparent);
                // While the sort panel has focus, the entry losing focus keeps a rounded
                // background, so the sort entry that opened the panel stays marked.
                if (mFileSortManageGridView.hasFocus()) {
                    layoutFileManage.setBackgroundResource(R.drawable.bg_file_manage_radius);
                }
                itemView.animate().scaleX(1.0f).scaleY(1.0f).setDuration(300).start();
            }

            @Override
            public void onItemSelected(MyVerticalGridView parent, View itemView, int position) {
                LinearLayout layoutFileManage = itemView.findViewById(R.id.layout_item_file_manage);
                layoutFileManage.setBackgroundResource(R.drawable.bg_tv_dialog_button_right);
                itemView.animate().scaleX(1.1f).scaleY(1.1f).setDuration(300).start();
                // Moving to any entry other than sort slides the sort panel away.
                if (mFileMangeList.get(position).getFileManageAction() != FileManageAction.SORT) {
                    hideFileSortManageList();
                }
            }
        });
        // A fresh adapter is set on each rebuild, so the panel always shows the list just built
        // above.
        FileManageAdapter mFileManageAdapter = new FileManageAdapter(VideoDbActivity.this, mFileMangeList);
        mFileManageGridView.setAdapter(mFileManageAdapter);
        mFileManageAdapter.setOnItemClickListener(this::fileManageItemClick);
    }

    private MyVerticalGridView mFileManageGridView;
    //文件管理操作集合
    private final ArrayList<ItemFileMange> mFileMangeList = new ArrayList<>();
    //文件排序操作集合
    private final ArrayList<ItemFileMange> mFileSortMangeList = new ArrayList<>();


    /**
     * Builds the six sort entries; the boolean passed to each is true only for the entry whose
     * FileOrderType string equals the stored "order_type", which defaults to CTTIME_DESC. It is
     * rebuilt each time the panel is shown so the mark follows the latest stored choice.
     */
    private void initFileSortView() {
        mFileSortMangeList.clear();

        FileOrderType defaultOrder = FileOrderType.CTTIME_DESC;
        String selectedOrder = SharedPreferencesHelper.get("order_type", String.valueOf(defaultOrder));
        mFileSortMangeList.add(new ItemFileMange(FileManageAction.SORT_UPDATE_DESC, getString(R.string.manage_sort_update_desc), String.valueOf(defaultOrder).equals(selectedOrder), R.drawable.ic_tip_positive));
        mFileSortMangeList.add(new ItemFileMange(FileManageAction.SORT_UPDATE_ASC, getString(R.string.manage_sort_update_asc), String.valueOf(FileOrderType.CTTIME_ASC).equals(selectedOrder), R.drawable.ic_tip_positive));
        mFileSortMangeList.add(new ItemFileMange(FileManageAction.SORT_NAME_DESC, getString(R.string.manage_sort_name_desc), String.valueOf(FileOrderType.NAME_DESC).equals(selectedOrder), R.drawable.ic_tip_positive));
        mFileSortMangeList.add(new ItemFileMange(FileManageAction.SORT_NAME_ASC, getString(R.string.manage_sort_name_asc), String.valueOf(FileOrderType.NAME_ASC).equals(selectedOrder), R.drawable.ic_tip_positive));
        mFileSortMangeList.add(new ItemFileMange(FileManageAction.SORT_SIZE_DESC, getString(R.string.manage_sort_size_desc), String.valueOf(FileOrderType.SIZE_DESC).equals(selectedOrder), R.drawable.ic_tip_positive));
        mFileSortMangeList.add(new ItemFileMange(FileManageAction.SORT_SIZE_ASC, getString(R.string.manage_sort_size_asc), String.valueOf(FileOrderType.SIZE_ASC).equals(selectedOrder), R.drawable.ic_tip_positive));

        mFileSortManageGridView = (MyVerticalGridView) $(R.id.grid_view_file_sort);
        mFileSortManageGridView.setHasFixedSize(true);
        mFileSortManageGridView.setVerticalSpacing(15);
        //不释放焦点
        GridLayoutManager layoutManager = (GridLayoutManager) mFileSortManageGridView.getLayoutManager();
        // Focus is kept inside the sort panel; left returns to the management panel through
        // onKeyDown.
        layoutManager.setFocusOutAllowed(false, false);
        mFileSortManageGridView.setOnItemListener(new OnItemListener<MyVerticalGridView>() {
            @Override
            public void onItemPreSelected(MyVerticalGridView parent, View itemView, int position) {
                LinearLayout layoutFileManage = itemView.findViewById(R.id.layout_item_file_manage);
                layoutFileManage.setBackgroundResource(R.color.transparent);
                itemView.animate().scaleX(1.0f).scaleY(1.0f).setDuration(300).start();
            }

            @Override
            public void onItemSelected(MyVerticalGridView parent, View itemView, int position) {
                LinearLayout layoutFileManage = itemView.findViewById(R.id.layout_item_file_manage);
                layoutFileManage.setBackgroundResource(R.drawable.bg_tv_dialog_button_right);
                itemView.animate().scaleX(1.1f).scaleY(1.1f).setDuration(300).start();
            }
        });
        FileManageAdapter mFileManageAdapter = new FileManageAdapter(VideoDbActivity.this, mFileSortMangeList);
        mFileSortManageGridView.setAdapter(mFileManageAdapter);
        mFileManageAdapter.setOnItemClickListener(this::fileSortItemClick);
    }

    //当前选中
    int lastPosition = -1;
    /**
     * Created with the looper of the thread building the activity; it runs the delayed auto-hide
     * of the panels.
     */
    private final Handler mHandler = new Handler(Looper.myLooper());
    //是否列表模式
    boolean isListShown;
    //是否选中文件
    private boolean isFileOnFocus = false;
    //升序
    private final boolean isAscSort = true;
    /**
     * Set to true when the sort panel finishes sliding in and to false when the management panel
     * finishes sliding in; hideManagePanelsDelayed reads it to decide how much to hide.
     */
    private boolean hideFileSortManageList = false;
    /**
     * One fixed Runnable instance, so removeCallbacks can cancel the pending auto-hide before a
     * new one is posted.
     */
    private final Runnable mRunnable = this::hideManagePanelsDelayed;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            //菜单
            if (keyCode == KeyEvent.KEYCODE_MENU) {
                // Menu toggles the panel, rebuilding its entries first so the attribute entry
                // matches the current file-focus flag.
                if (mFileManageLayout.getVisibility() == View.GONE) {
                    initFileManageView();
                    showFileManageList();
                } else if (mFileManageLayout.getVisibility() == View.VISIBLE) {
                    hideFileManageList();
                }
            }
            //左
            if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT && mFileSortManageGridView.getVisibility() == View.VISIBLE) {
                // Left while the sort panel is visible moves focus back to the management panel
                // and returns false without calling the base handler.
                mFileManageGridView.requestFocus();
                return false;
            }
            //右
            if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT && mFileManageLayout.getVisibility() == View.VISIBLE) {
                // Right while the management panel is visible opens the sort panel if it is hidden
                // (rebuilding its entries first) and moves focus into it.
                if (mFileSortManageGridView.getVisibility() != View.VISIBLE) {
                    initFileSortView();
                    showFileSortManageList();
                }
                mFileSortManageGridView.requestFocus();
                return false;
            }
            //返回
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                // Back closes one level at a time: the focused sort panel first, then the focused
                // management panel, and only otherwise the default back behaviour.
                if (mFileSortManageGridView.getVisibility() == View.VISIBLE && mFileSortManageGridView.hasFocus()) {
                    hideFileSortManageList();
                    mFileManageGridView.requestFocus();
                    return false;
                }
                if (mFileManageGridView.getVisibility() == View.VISIBLE && mFileManageGridView.hasFocus()) {
                    hideFileManageList();
                    return false;
                }
                return super.onKeyDown(keyCode, event);
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * On each resume the panel is hidden and the timeline is fetched again; data is loaded from
     * page 0 only when the list is still empty, otherwise focus returns to the last focused file.
     */
    @Override
    public void onResume() {
        super.onResume();
        //隐藏管理功能窗体
        hideFileManageList();
        //获取时间线
        getTimeLine();
        //首次加载时
        if (EmptyUtils.isEmpty(mFileList)) {
            //加载数据
            getOneFileList(0);
        } else {
            //重新定位，焦点在列表上
            focusToFile(lastPosition);
        }
    }

    /**
     * Runs before onResume when the screen comes back from another activity; it rereads the stored
     * list/grid flag and attaches the matching adapter.
     */
    @Override
    public void onRestart() {
        super.onRestart();
        switchViewer();
    }

    /**
     * Static forwarder to the instance method on the given activity; the other static methods
     * below follow the same pattern.
     */
    public static void callGetOneFileList(VideoDbActivity instance, int page) {
        instance.getOneFileList(page);
    }

    //获取分页数据
    final void getOneFileList(int page) {
        // While a token refresh is pending, the same page is retried every 2 seconds until the
        // screen closes. Each retry uses a new Handler on the calling thread's Looper.
        if (isNeedRefreshToken()) {
            //Token 需要刷新，稍后重试
            Handler checkHandler = new Handler(Looper.myLooper());
            checkHandler.postDelayed(() -> {
                if (!isFinishing()) {
                    getOneFileList(page);
                }
            }, 2000L);
            return;
        }
        // The session is read again on every request; with no session the call ends without any
        // loading, error or empty state.
        mLoginSession = LoginManage.getInstance().getLoginSession();
        if (mLoginSession == null) {
            return;
        }
        // Only page 0 starts a new generation. Example: a filter click raises mRequestSeq from 2
        // to 3, so the reply to an earlier page-1 request still carrying 2 is ignored, while later
        // load-more requests reuse 3 and are accepted.
        if (page == 0) {
            mRequestSeq++;
        }
        final int requestSeq = mRequestSeq;
        OneDeviceListDbApi oneDeviceListDbApi = new OneDeviceListDbApi(mLoginSession, mFileType);
        oneDeviceListDbApi.setOnFileListListener(new OneDeviceListDbApi.OnFileDbListListener() {
            @Override
            public void onStart(String tag) {
                // The loading view appears only when nothing is shown yet, so loading further
                // pages does not cover the list.
                if (EmptyUtils.isEmpty(mFileList)) {
                    showLoading();
                }
            }

            @Override
            public void onSuccess(String tag, OneFileType fileType, int totalNum, int totalPage, int index, ArrayList<OneFile> list) {
                // A reply from an older generation changes nothing.
                if (requestSeq != mRequestSeq) {
                    return;
                }
                dismissLoading();
                // Paging follows the reply: mPage is the page index returned and mPages the
                // reported total.
                mPage = index;
                mPages = totalPage;
                if (isListShown) {
                    mListAdapter.setEnableLoadMore(true);
                } else {
                    mGridAdapter.setEnableLoadMore(true);
                }
                showSuccess();
                // Page 0 replaces the list; later pages append to it.
                if (mPage == 0) {
                    mFileList.clear();
                }
                // Example: with totalPage 3, index 0 or 1 marks the footer complete so more can
                // load, and index 2 ends loading. With totalPage 0, index 0 is not below -1, so
                // loading also ends.
                if (mPage >= mPages - 1) {
                    if (isListShown) {
                        mListAdapter.loadMoreEnd();
                    } else {
                        mGridAdapter.loadMoreEnd();
                    }
                } else {
                    if (isListShown) {
                        mListAdapter.loadMoreComplete();
                    } else {
                        mGridAdapter.loadMoreComplete();
                    }
                }
                // An empty page leaves the list as it is; the empty view is shown only if the list
                // is still empty afterwards.
                if (!EmptyUtils.isEmpty(list)) {
                    mFileList.addAll(list);
                    if (isListShown) {
                        mListAdapter.setNewData(mFileList);
                    } else {
                        mGridAdapter.setNewData(mFileList);
                    }
                } else {
                    if (EmptyUtils.isEmpty(mFileList)) {
                        showEmpty();
                    }
                }
                if (isListShown) {
                    mListAdapter.notifyDataSetChanged();
                } else {
                    mGridAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onFailure(String tag, int errCode, String errorContent) {
                if (requestSeq != mRequestSeq) {
                    return;
                }
                // The loading state is cleared before the error is handled, so the list area does
                // not stay on the loading view.
                showSuccess();
                if ((errCode == HttpErrorNo.ERR_CONNECT_REFUSED)
                        || (errCode == HttpErrorNo.ERR_UNABLE_HOST)) {
                    // Connection errors show the no-network dialog and leave paging and the footer
                    // as they are.
                    showNoNetworkDialog();
                    return;
                }
                // After the refresh request, the same page is requested again in 2 seconds. This
                // repeats for as long as this code comes back and the screen is open.
                if (errCode == HttpErrorNo.ERR_ONE_NO_LOGIN) {
                    //token 过期
                    TokenManage.getInstance().refreshToken();
                    //等待刷新后重试
                    Handler checkHandler = new Handler(Looper.myLooper());
                    checkHandler.postDelayed(() -> {
                        if (!isFinishing()) {
                            getOneFileList(page);
                        }
                    }, 2000L);
                    return;
                }
                // Undoes the page advance from load-more. Example: with mPage 1, load-more sets
                // mPage to 2 and requests page 2; on failure mPage goes back to 1, so the next
                // attempt asks for page 2 again.
                if (page > 0) {
                    mPage = page - 1;
                }
                if (isListShown) {
                    mListAdapter.setEnableLoadMore(true);
                    mListAdapter.loadMoreFail();
                } else {
                    mGridAdapter.setEnableLoadMore(true);
                    mGridAdapter.loadMoreFail();
                }
                ToastHelper.showToast(HttpErrorNo.getDeviceMsg(errCode, errorContent));
            }
        });
        //筛选时间
        if ((mStartTime != 0) || (mEndTime != 0)) {
            //转换成 s
            oneDeviceListDbApi.setTime(mStartTime / 1000, mEndTime / 1000);
        }
        //筛选时长
        if ((mDurationStart != 0) || (mDurationEnd != 0)) {
            // The duration bounds are already in seconds, unlike the year bounds, which are
            // milliseconds and divided by 1000 above.
            oneDeviceListDbApi.setDuration(mDurationStart, mDurationEnd);
        }
        //排序
        String order = SharedPreferencesHelper.get("order_type", String.valueOf(FileOrderType.CTTIME_DESC));
        // Uses the same preference key and default as initFileSortView, so the checked sort entry
        // and the order sent agree.
        oneDeviceListDbApi.setOrder(order);
        //加载数据
        oneDeviceListDbApi.list(page);
    }


    public static void callGetTimeLine(VideoDbActivity instance) {
        instance.getTimeLine();
    }

    /**
     * Fetches the month-level video timeline; on success it replaces mTimeList and rebuilds the
     * year row through updateTime, and on failure it only shows a toast.
     */
    private void getTimeLine() {
        if (isNeedRefreshToken()) {
            //Token 需要刷新，稍后重试
            Handler checkHandler = new Handler(Looper.myLooper());
            // While a token refresh is pending, the call is retried every 2 seconds.
            checkHandler.postDelayed(this::getTimeLine, 2000L);
            return;
        }
        OneDeviceTimelineApi disposeFileListApi = new OneDeviceTimelineApi(mLoginSession);
        disposeFileListApi.setOnListener(new OneDeviceTimelineApi.OnListListener() {
            @Override
            public void onStart(String tag) {
            }

            @Override
            public void onSuccess(String tag, ArrayList<TimeLineInfo> timeLineInfos) {
                mTimeList.clear();
                mTimeList.addAll(timeLineInfos);
                updateTime();
            }

            @Override
            public void onFailure(String tag, int errCode, String errorContent) {
                ToastHelper.showToast(HttpErrorNo.getDeviceMsg(errCode, errorContent));
            }
        });
        // Asks for month granularity; updateTime then merges the months into whole years.
        disposeFileListApi.list("month", OneFileType.getServerTypeName(OneFileType.VIDEO));
    }

    public static void listItemClick(VideoDbActivity instance, BaseQuickAdapter adapter, View view, int position) {
        instance.listItemClick(adapter, view, position);
    }

    /**
     * Opens the video at the clicked index, passing the full list and the index to
     * FileUtils.openOneVideo, and remembers the index so focus returns there on resume.
     */
    private void listItemClick(BaseQuickAdapter adapter, View view, int position) {
        FastClickCheckUtil.check(view);
        lastPosition = position;
        FileUtils.openOneVideo(mLoginSession, this, mFileList.get(position), mFileList, position);
    }

    public static boolean listItemLongClick(VideoDbActivity instance, BaseQuickAdapter adapter, View view, int position) {
        return instance.listItemLongClick(adapter, view, position);
    }

    /**
     * A long press marks a file as focused and rebuilds both panels, so the management panel opens
     * with the attribute entry for this file.
     */
    private boolean listItemLongClick(BaseQuickAdapter adapter, View view, int position) {
        lastPosition = position;
        isFileOnFocus = true;
        initFileManageView();
        initFileSortView();
        showFileManageList();
        // Returning true consumes the long press, so no click is delivered after it.
        return true;
    }

    public static void gridItemClick(VideoDbActivity instance, BaseQuickAdapter adapter, View view, int position) {
        instance.gridItemClick(adapter, view, position);
    }

    /**
     * Grid mode uses the same open path as list mode.
     */
    private void gridItemClick(BaseQuickAdapter adapter, View view, int position) {
        FastClickCheckUtil.check(view);
        lastPosition = position;
        FileUtils.openOneVideo(mLoginSession, this, mFileList.get(position), mFileList, position);
    }

    public static boolean gridItemLongClick(VideoDbActivity instance, BaseQuickAdapter adapter, View view, int position) {
        return instance.gridItemLongClick(adapter, view, position);
    }

    private boolean gridItemLongClick(BaseQuickAdapter adapter, View view, int position) {
        lastPosition = position;
        isFileOnFocus = true;
        initFileManageView();
        initFileSortView();
        showFileManageList();
        return true;
    }

    public static void durationFilterItemClick(VideoDbActivity instance, BaseQuickAdapter adapter, View view, int position) {
        instance.durationFilterItemClick(adapter, view, position);
    }

    /**
     * Applies the clicked duration range and reloads from page 0. Example: clicking index 2 sets
     * 1801 to 3600 seconds and makes index 2 the applied entry for the underline.
     */
    private void durationFilterItemClick(BaseQuickAdapter adapter, View view, int position) {
        durationFilterFocused = position;
        if (durationFilterFocused != defaultDurationFilterPos) {
            defaultDurationFilterPos = position;
        }
        VideoFilter videoFilter = mDurationList.get(durationFilterFocused);
        mDurationStart = videoFilter.getStart();
        mDurationEnd = videoFilter.getEnd();
        // The applied and focused positions are equal here, so the adapter marks one entry.
        mDurationAdapter.setSelectedPosition(defaultDurationFilterPos, durationFilterFocused);
        mDurationAdapter.notifyDataSetChanged();
        getOneFileList(0);
    }

    public static void fileManageItemClick(VideoDbActivity instance, BaseQuickAdapter adapter, View view, int position) {
        instance.fileManageItemClick(adapter, view, position);
    }

    /**
     * Handles the management panel entries: attributes opens the file details screen, the view
     * toggles store the new mode and switch adapters, and sort opens the sort panel.
     */
    private void fileManageItemClick(BaseQuickAdapter adapter, View view, int position) {
        FastClickCheckUtil.check(view);
        FileManageAction fileManageAction = mFileMangeList.get(position).getFileManageAction();
        //文件属性
        if (fileManageAction == FileManageAction.ATTR) {
            Bundle bundle = new Bundle();
            // Without a focused file (lastPosition still -1) the attribute entry does nothing.
            if (lastPosition == -1) {
                return;
            }
            OneFile item = mFileList.get(lastPosition);
            bundle.putSerializable("itemFile", item);
            jumpActivity(FileAttrActivity.class, bundle);
            return;
        }
        //列表样式
        if (fileManageAction == FileManageAction.LIST_VIEW) {
            // The flag is written first because switchViewer reads it back from the preferences.
            SharedPreferencesHelper.put("isVideoListShow", true);
            switchViewer();
            hideFileManageList();
            return;
        }
        //宫格样式
        if (fileManageAction == FileManageAction.GRID_VIEW) {
            SharedPreferencesHelper.put("isVideoListShow", false);
            switchViewer();
            hideFileManageList();
            return;
        }
        // The sort entry keeps the management panel open and slides the sort panel in beside it.
        if (fileManageAction == FileManageAction.SORT) {
            initFileSortView();
            showFileSortManageList();
        }
    }

    public static void fileSortItemClick(VideoDbActivity instance, BaseQuickAdapter adapter, View view, int position) {
        instance.fileSortItemClick(adapter, view, position);
    }

    /**
     * Maps the chosen entry to its FileOrderType, closes the panels and reloads from page 0 with
     * the new order.
     */
    private void fileSortItemClick(BaseQuickAdapter adapter, View view, int position) {
        FastClickCheckUtil.check(view);
        FileManageAction fileManageAction = mFileSortMangeList.get(position).getFileManageAction();
        switch (fileManageAction) {
            case SORT_UPDATE_DESC: {
                FileUtils.updateSort(FileOrderType.CTTIME_DESC);
                break;
            }
            case SORT_UPDATE_ASC: {
                FileUtils.updateSort(FileOrderType.CTTIME_ASC);
                break;
            }
            case SORT_NAME_DESC: {
                FileUtils.updateSort(FileOrderType.NAME_DESC);
                break;
            }
            case SORT_NAME_ASC: {
                FileUtils.updateSort(FileOrderType.NAME_ASC);
                break;
            }
            case SORT_SIZE_DESC: {
                FileUtils.updateSort(FileOrderType.SIZE_DESC);
                break;
            }
            case SORT_SIZE_ASC: {
                FileUtils.updateSort(FileOrderType.SIZE_ASC);
                break;
            }
        }
        // Hiding the management panel also hides the sort panel when its animation ends.
        hideFileManageList();
        getOneFileList(0);
    }

    public static void loadMoreGrid(VideoDbActivity instance) {
        instance.loadMoreGrid();
    }

    private void loadMoreGrid() {
        // Only requests when a further page exists. Example: with mPage 0 and mPages 3 it requests
        // page 1; at mPage 2 it only ends the footer.
        if (mPage < mPages - 1) {
            mGridAdapter.setEnableLoadMore(true);
            isFileOnFocus = true;
            lastPosition = 100 * mPage - 1;
            mPage = mPage + 1;
            getOneFileList(mPage);
        } else {
            mGridAdapter.loadMoreEnd();
        }
    }

    public static void loadMoreList(VideoDbActivity instance) {
        instance.loadMoreList();
    }

    /**
     * Same paging rule as loadMoreGrid, applied to the list adapter.
     */
    private void loadMoreList() {
        if (mPage < mPages - 1) {
            mListAdapter.setEnableLoadMore(true);
            isFileOnFocus = true;
            lastPosition = 100 * mPage - 1;
            mPage = mPage + 1;
            getOneFileList(mPage);
        } else {
            mListAdapter.loadMoreEnd();
        }
    }

    //默认下标
    private int defaultDurationFilterPos = 0;
    //默认第一个下标
    private int defaultYearFilterPos = 0;
    //获取选中的下标
    private int durationFilterFocused = 0;
    //获取选中的下标
    private int yearFilterFocused = 0;

    public static void yearFilterItemClick(VideoDbActivity instance, BaseQuickAdapter adapter, View view, int position) {
        instance.yearFilterItemClick(adapter, view, position);
    }

    /**
     * Applies the clicked year range and reloads from page 0; the first entry is 0/0, so no time
     * filter is sent for it.
     */
    private void yearFilterItemClick(BaseQuickAdapter adapter, View view, int position) {
        yearFilterFocused = position;
        if (yearFilterFocused != defaultYearFilterPos) {
            defaultYearFilterPos = position;
        }
        VideoFilter videoFilter = mYearList.get(position);
        // These bounds are milliseconds from getYearTime; getOneFileList divides them by 1000
        // before sending.
        mStartTime = videoFilter.getStart();
        mEndTime = videoFilter.getEnd();
        mYearAdapter.setSelectedPosition(yearFilterFocused, defaultYearFilterPos);
        mYearAdapter.notifyDataSetChanged();
        getOneFileList(0);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Removes any pending auto-hide so it does not run after the activity is destroyed.
     */
    @Override
    public void onDestroy() {
        mHandler.removeCallbacks(mRunnable);
        super.onDestroy();
    }

    public static void hideManagePanelsDelayed(VideoDbActivity instance) {
        instance.hideManagePanelsDelayed();
    }

    /**
     * The flag is read before the sort panel is hidden: if the sort panel was the last one opened,
     * only it closes and the management panel stays; otherwise both close.
     */
    private void hideManagePanelsDelayed() {
        boolean isHidden = hideFileSortManageList;
        hideFileSortManageList();
        if (!isHidden) {
            hideFileManageList();
        }
    }

    /**
     * Slides the management panel out by animating its left margin from 0 to minus its width over
     * 300 ms; it does nothing when the panel is not visible. Any pending auto-hide is cancelled
     * first.
     */
    private void hideFileManageList() {
        ViewGroup.MarginLayoutParams mLPLayout = (ViewGroup.MarginLayoutParams) mFileManageLayout.getLayoutParams();
        //已经显示
        if (mFileManageLayout.getVisibility() == View.VISIBLE) {
            mHandler.removeCallbacks(mRunnable);
            // ObjectAnimator sets the "marginLeft" property by reflection on the ViewObj wrapper,
            // which holds both the view and its layout params.
            ObjectAnimator mWidthAnimator = ObjectAnimator.ofObject(new ViewObj(mFileManageLayout, mLPLayout), "marginLeft", new IntEvaluator(), 0, -mFileManageLayout.getLayoutParams().width);
            mWidthAnimator.setDuration(300L);
            mWidthAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    // Only once off-screen is the panel set to GONE, and the sort panel is hidden
                    // with it.
                    mFileManageLayout.setVisibility(View.GONE);
                    hideFileSortManageList();
                }
            });
            mWidthAnimator.start();
        }
    }


    /**
     * Slides the sort panel out the same way and, at the end, hides it along with the divider
     * line; it does nothing when the panel is not visible.
     */
    private void hideFileSortManageList() {
        ViewGroup.MarginLayoutParams mLPGridView = (ViewGroup.MarginLayoutParams) mFileSortManageGridView.getLayoutParams();
        //已经显示
        if (mFileSortManageGridView.getVisibility() == View.VISIBLE) {
            ObjectAnimator mWidthAnimator = ObjectAnimator.ofObject(new ViewObj(mFileSortManageGridView, mLPGridView), "marginLeft", new IntEvaluator(), 0, -mFileSortManageGridView.getLayoutParams().width);
            mWidthAnimator.setDuration(300L);
            mWidthAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    mSpaceLine.setVisibility(View.GONE);
                    mFileSortManageGridView.setVisibility(View.GONE);
                }
            });
            mWidthAnimator.start();
        }
    }

    //文件操作区
    private RelativeLayout mFileManageLayout;

    /**
     * The panel is made visible and focused first, so it can start at minus its width and slide to
     * a margin of 0.
     */
    private void showFileManageList() {
        mFileManageLayout.setVisibility(View.VISIBLE);

        mFileManageGridView.setVisibility(View.VISIBLE);
        mFileManageGridView.requestFocus();
        ViewGroup.MarginLayoutParams mLPLayout = (ViewGroup.MarginLayoutParams) mFileManageLayout.getLayoutParams();
        ObjectAnimator mWidthAnimator = ObjectAnimator.ofObject(new ViewObj(mFileManageLayout, mLPLayout), "marginLeft", new IntEvaluator(), -mFileManageLayout.getLayoutParams().width, 0);
        mWidthAnimator.setDuration(300L);
        mWidthAnimator.start();
        // The listener is added after start(), which still works because the animation ends on a
        // later frame.
        mWidthAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                hideFileSortManageList = false;
                mHandler.removeCallbacks(mRunnable);
                // After sliding in, any earlier auto-hide is cancelled and a new one is posted, so
                // only one is pending at a time.
                mHandler.postDelayed(mRunnable, 5000000L);
            }
        });
    }

    private MyVerticalGridView mFileSortManageGridView;

    /**
     * Shows the divider line and the sort panel, focuses the panel and slides it in like the
     * management panel.
     */
    private void showFileSortManageList() {
        mSpaceLine.setVisibility(View.VISIBLE);

        mFileSortManageGridView.setVisibility(View.VISIBLE);
        mFileSortManageGridView.requestFocus();

        ViewGroup.MarginLayoutParams mLPGridView = (ViewGroup.MarginLayoutParams) mFileSortManageGridView.getLayoutParams();
        ObjectAnimator mWidthAnimator = ObjectAnimator.ofObject(new ViewObj(mFileSortManageGridView, mLPGridView), "marginLeft", new IntEvaluator(), -mFileSortManageGridView.getLayoutParams().width, 0);
        mWidthAnimator.setDuration(300L);
        mWidthAnimator.start();
        mWidthAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // Marks the sort panel as last opened, so the auto-hide closes only it.
                hideFileSortManageList = true;
                mHandler.removeCallbacks(mRunnable);
                mHandler.postDelayed(mRunnable, 5000000L);
            }
        });
    }

    /**
     * Applies the stored list/grid choice: one column with 7 spacing and the list adapter, or five
     * columns with the grid adapter.
     */
    private void switchViewer() {
        isListShown = SharedPreferencesHelper.get("isVideoListShow", false);
        if (isListShown) {
            mFileListGridView.setNumColumns(1);
            mFileListGridView.setVerticalSpacing(7);
            mFileListGridView.setAdapter(mListAdapter);
            mListAdapter.notifyDataSetChanged();
        } else {
            // The five-column count is what the down-key rule in initFileListGridView uses to find
            // the last row.
            mFileListGridView.setNumColumns(5);
            mFileListGridView.setVerticalSpacing(20);
            mFileListGridView.setHorizontalSpacing(1);
            mFileListGridView.setAdapter(mGridAdapter);
            mGridAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Rebuilds the year row from the timeline, turning each month entry into a whole-year range.
     */
    private void updateTime() {
        mYearList.clear();
        // The first entry has 0/0 bounds, which getOneFileList treats as no time filter.
        mYearList.add(new VideoFilter(getString(R.string.txt_video_year), 0, 0));
        for (TimeLineInfo info : mTimeList) {
            String timeTemp = info.getTime();
            String[] array = timeTemp.split("-");
            // Time strings must split into exactly two parts on "-"; anything else is skipped, and
            // parts that are not numbers make Integer.parseInt throw.
            if (array.length == 2) {
                String year = array[0];
                String month = array[1];
                VideoFilter item = new VideoFilter(year, getYearTime(Integer.parseInt(year), Integer.parseInt(month), true), getYearTime(Integer.parseInt(year), Integer.parseInt(month), false));
                // Months of the same year produce the same bounds; List.contains uses
                // VideoFilter.equals to decide whether an entry is already present.
                if (!mYearList.contains(item)) {
                    mYearList.add(item);
                }
            }
            mYearAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 获取选中的年的起始时间
     *
     * @param year      获取选中的年
     * @param month     获取选中的月
     * @param startTime 开始时间或者结束时间
     * @return 毫秒 ： 开始时间或者结束时间
     */
    private long getYearTime(int year, int month, boolean startTime) {
        // Uses the default time zone, so the bounds are local midnights.
        Calendar tmpC = Calendar.getInstance();
        if (startTime) {
            tmpC.set(year, 0, 1, 0, 0, 0);
        } else {
            tmpC.set(year + 1, 0, 1, 0, 0, 0);
        }
        // Calendar.set with fields does not clear milliseconds carried over from the current time,
        // so they are zeroed here; the result is midnight at the start of the year, or at the
        // start of the next year for the end bound.
        tmpC.set(Calendar.MILLISECOND, 0);
        return tmpC.getTime().getTime();
    }

    /**
     * 定位到指定的文件
     *
     * @param position 文件下标
     */
    public void focusToFile(int position) {
        // A negative position, such as -1 before any file was focused, is ignored, as is an empty
        // list.
        if (position >= 0) {
            if (mFileList.size() > 0) {
                // Positions past the end are clamped. Example: with 10 files, position 15 becomes
                // 9.
                if (position >= mFileList.size()) {
                    position = mFileList.size() - 1;
                }
                mFileListGridView.requestFocus();
                mFileListGridView.setFocusPosition(position);
                mFileListGridView.setSelectedPosition(position);
                mFileListGridView.scrollToPosition(position);
            }
        }
    }
}
