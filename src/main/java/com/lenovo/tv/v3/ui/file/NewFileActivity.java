/*
 * Browses a directory on a storage device in an 8-column grid or a 1-column list, with a sort bar
 * and a show-mode bar that open together from a header button. Each OneDeviceListDirApi page goes
 * into mOneFiles, the grid adapter and the list adapter at once, in the same order, so a single
 * index (curPosition) means the same entry in all three. Page 0 replaces the contents and later
 * pages are added to the end; pressing D-pad down on the last row asks for the next page. Clicking
 * a folder, or pressing Back, changes curPath and reloads from page 0, and Back closes the
 * activity once curPath equals rootPath. For USB media with an empty root path, a fixed storage
 * directory is listed first and the directory it returns becomes rootPath.
 */
package com.lenovo.tv.v3.ui.file;

import android.annotation.SuppressLint;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.BaseGridView;
import androidx.leanback.widget.FocusHighlight;
import androidx.leanback.widget.FocusHighlightHelper;
import androidx.leanback.widget.HorizontalGridView;
import androidx.leanback.widget.ItemBridgeAdapter;
import androidx.leanback.widget.OnChildViewHolderSelectedListener;
import androidx.leanback.widget.VerticalGridView;
import androidx.recyclerview.widget.RecyclerView;

import com.lenovo.tv.R;
import com.lenovo.tv.constant.HttpErrorNo;
import com.lenovo.tv.constant.MediaType;
import com.lenovo.tv.db.SharedPreferencesHelper;
import com.lenovo.tv.model.LoginManage;
import com.lenovo.tv.model.OneFileType;
import com.lenovo.tv.model.deviceapi.api.file.OneDeviceListDirApi;
import com.lenovo.tv.model.deviceapi.bean.FileOrderType;
import com.lenovo.tv.model.deviceapi.bean.OneFile;
import com.lenovo.tv.ui.base.MyBaseActivity;
import com.lenovo.tv.utils.EmptyUtils;
import com.lenovo.tv.utils.FileUtils;
import com.lenovo.tv.utils.ToastHelper;
import com.lenovo.tv.utils.Utils;
import com.lenovo.tv.v3.presenter.GridFilePresenter;
import com.lenovo.tv.v3.presenter.ListFilePresenter;
import com.lenovo.tv.v3.presenter.StrItemPresenter;

import java.util.ArrayList;

import me.jessyan.autosize.AutoSizeCompat;
import me.jessyan.autosize.internal.CustomAdapt;

public class NewFileActivity extends MyBaseActivity implements CustomAdapt, View.OnClickListener {
    private static final String TAG = NewFileActivity.class.getSimpleName();

    /**
     * Column count of the grid view; the grid's key intercept also uses it to work out where the
     * last row starts.
     */
    private final int num = 8;

    private TextView tvTitle, tvBack, tvSort, tvEmpty;
    private LinearLayout layoutSort, layoutGridView;
    private ImageView imgExpand;

    private VerticalGridView listVerticalGridView;
    private ArrayObjectAdapter listObjectAdapter;    // 列表数据适配器
    private ItemBridgeAdapter listItemBridgeAdapter; // 列表ItemBridge适配器

    /**
     * True when the single-column list is shown instead of the grid; it is read from the
     * "space_show_mode_list" preference, written by the show-mode bar, and used by checkIsEmpty to
     * pick which view to show and focus.
     */
    private boolean isList;
    /**
     * Set by the key intercepts when a next-page request starts and cleared in checkIsEmpty after
     * success or failure, so repeated D-pad-down presses during one request don't send more
     * requests.
     */
    private boolean isLoadingMore;

    /**
     * sortPos and showModePos hold the selected index in the two horizontal bars; curPosition
     * holds the selected file index in whichever file view is visible, and both opening a file and
     * paging rely on it.
     */
    private int sortPos, showModePos, curPosition;// 焦点索引
    /**
     * rootPath is the lowest level Back can reach; curPath is replaced by the server's dir in
     * every successful listing.
     */
    public String rootPath = "/", curPath = "/";
    private String title;

    /**
     * Kept in the same order as both adapters, so it can go to FileUtils.openOneFile together with
     * curPosition.
     */
    public ArrayList<OneFile> mOneFiles = new ArrayList<>();

    @Override
    public void init() {
        // Page size sent with each listing request; 80 entries are ten full rows of num columns.
        mPageNum = 80;
        mLoginSession = LoginManage.getInstance().getLoginSession();
        mediaType = (MediaType) getIntent().getSerializableExtra("media_type");

        // Both paths start equal, so the Back button starts hidden and Back closes the activity
        // until a folder is opened.
        rootPath = curPath = getIntent().getStringExtra("root_path");

        title = getIntent().getStringExtra("title");

        initView();
    }

    @Override
    public int getLayoutResId() {
        return R.layout.activity_file;
    }

    private void initView() {
        tvTitle = (TextView) $(R.id.tv_title);
        tvTitle.setText(title);

        tvSort = (TextView) $(R.id.tv_sort);

        // 返回
        tvBack = (TextView) $(R.id.tv_back, View.GONE);
        tvBack.setOnFocusChangeListener((v, hasFocus) -> tvBack.setTextColor(getResources().getColor(hasFocus ? R.color.focus_color_text : R.color.white)));
        tvBack.setOnClickListener(v -> checkBack());

        // 展开
        imgExpand = (ImageView) $(R.id.img_expand);
        // Not selected matches the sort/show bars, which start hidden below.
        imgExpand.setSelected(false);
        layoutSort = (LinearLayout) $(R.id.layout_sort, this);
        layoutSort.setOnFocusChangeListener((v, hasFocus) -> tvSort.setTextColor(getResources().getColor(hasFocus ? R.color.focus_color_text : R.color.white60)));
        // 排序和展示方式
        layoutGridView = (LinearLayout) $(R.id.layout_grid_view);
        layoutGridView.setVisibility(View.GONE);

        // 排序
        StrItemPresenter sortStrItemPresenter = new StrItemPresenter(this);
        ArrayObjectAdapter sortObjectAdapter = new ArrayObjectAdapter(sortStrItemPresenter);
        ItemBridgeAdapter sortItemBridgeAdapter = new ItemBridgeAdapter(sortObjectAdapter);
        sortItemBridgeAdapter.setAdapterListener(new ItemBridgeAdapter.AdapterListener() {
            @Override
            public void onCreate(ItemBridgeAdapter.ViewHolder viewHolder) {
                viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        TextView tvName = v.findViewById(R.id.tv_name);
                        String tag = (String) v.getTag();
                        String desc = getString(R.string.manage_sort_update_desc);
                        String asc = getString(R.string.manage_sort_update_asc);
                        FileOrderType orderTypeDesc = FileOrderType.TIME_DESC;
                        FileOrderType orderTypeAsc = FileOrderType.TIME_ASC;
                        // sortPos is the selected index: 0 time, 1 name, 2 size, the order in
                        // which the items are added below. It picks which label pair and order
                        // types this click compares against.
                        if (sortPos == 2) {
                            desc = getString(R.string.manage_sort_size_desc);
                            asc = getString(R.string.manage_sort_size_asc);
                            orderTypeDesc = FileOrderType.SIZE_DESC;
                            orderTypeAsc = FileOrderType.SIZE_ASC;
                        } else if (sortPos == 1) {
                            desc = getString(R.string.manage_sort_name_desc);
                            asc = getString(R.string.manage_sort_name_asc);
                            orderTypeDesc = FileOrderType.NAME_DESC;
                            orderTypeAsc = FileOrderType.NAME_ASC;
                        }
                        // Clicking the active item flips its direction. For example, if "name
                        // desc" is active and the name item (sortPos 1) is clicked, the active
                        // label equals desc, so the tag becomes the asc label and NAME_ASC is
                        // saved. Clicking the size item while "time desc" is active matches
                        // neither active label; its own tag "size desc" equals desc, so SIZE_DESC
                        // is saved and the label stays the same.
                        if (desc.equals(sortStrItemPresenter.getViewTag())) {
                            v.setTag(asc);
                            FileUtils.updateSort("order_type_space", orderTypeAsc);
                        } else if (asc.equals(sortStrItemPresenter.getViewTag())) {
                            v.setTag(desc);
                            FileUtils.updateSort("order_type_space", orderTypeDesc);
                        } else if (desc.equals(tag)) {
                            FileUtils.updateSort("order_type_space", orderTypeDesc);
                        } else if (asc.equals(tag)) {
                            FileUtils.updateSort("order_type_space", orderTypeAsc);
                        }
                        tvName.setText(String.valueOf(v.getTag()));
                        // Marks the clicked item as the active one and redraws the item that was
                        // active before.
                        sortStrItemPresenter.setViewTag(v.getTag());
                        sortStrItemPresenter.updateLastView();

                        // Page 0 so the listing restarts in the new order; onSuccess clears the
                        // old entries when pageNum is 0.
                        getData(0, curPath, true);
                    }
                });
            }
        });

        HorizontalGridView gridViewSort = (HorizontalGridView) $(R.id.grid_view_sort);
        gridViewSort.setHorizontalSpacing(Utils.dip2Px(20f));
        gridViewSort.setAdapter(sortItemBridgeAdapter);
        gridViewSort.setOnChildViewHolderSelectedListener(new OnChildViewHolderSelectedListener() {
            @Override
            public void onChildViewHolderSelected(@NonNull RecyclerView parent, @Nullable RecyclerView.ViewHolder child, int position, int subposition) {
                sortPos = position;
            }
        });
        FocusHighlightHelper.setupBrowseItemFocusHighlight(sortItemBridgeAdapter, FocusHighlight.ZOOM_FACTOR_SMALL, false);

        // 默认按更新时间降序
        String order = SharedPreferencesHelper.get("order_type_space", String.valueOf(FileOrderType.TIME_DESC));
        if (String.valueOf(FileOrderType.TIME_DESC).equals(order)) {
            sortStrItemPresenter.setViewTag(getString(R.string.manage_sort_update_desc));
            sortObjectAdapter.add(getString(R.string.manage_sort_update_desc));
            sortObjectAdapter.add(getString(R.string.manage_sort_name_desc));
            sortObjectAdapter.add(getString(R.string.manage_sort_size_desc));
        } else if (String.valueOf(FileOrderType.TIME_ASC).equals(order)) {
            sortStrItemPresenter.setViewTag(getString(R.string.manage_sort_update_asc));
            sortObjectAdapter.add(getString(R.string.manage_sort_update_asc));
            sortObjectAdapter.add(getString(R.string.manage_sort_name_desc));
            sortObjectAdapter.add(getString(R.string.manage_sort_size_desc));
        } else if (String.valueOf(FileOrderType.NAME_DESC).equals(order)) {
            sortStrItemPresenter.setViewTag(getString(R.string.manage_sort_name_desc));
            sortObjectAdapter.add(getString(R.string.manage_sort_update_desc));
            sortObjectAdapter.add(getString(R.string.manage_sort_name_desc));
            sortObjectAdapter.add(getString(R.string.manage_sort_size_desc));
        } else if (String.valueOf(FileOrderType.NAME_ASC).equals(order)) {
            sortStrItemPresenter.setViewTag(getString(R.string.manage_sort_name_asc));
            sortObjectAdapter.add(getString(R.string.manage_sort_update_desc));
            sortObjectAdapter.add(getString(R.string.manage_sort_name_asc));
            sortObjectAdapter.add(getString(R.string.manage_sort_size_desc));
        } else if (String.valueOf(FileOrderType.SIZE_DESC).equals(order)) {
            sortStrItemPresenter.setViewTag(getString(R.string.manage_sort_size_desc));
            sortObjectAdapter.add(getString(R.string.manage_sort_update_desc));
            sortObjectAdapter.add(getString(R.string.manage_sort_name_desc));
            sortObjectAdapter.add(getString(R.string.manage_sort_size_desc));
        } else if (String.valueOf(FileOrderType.SIZE_ASC).equals(order)) {
            sortStrItemPresenter.setViewTag(getString(R.string.manage_sort_size_asc));
            sortObjectAdapter.add(getString(R.string.manage_sort_update_desc));
            sortObjectAdapter.add(getString(R.string.manage_sort_name_desc));
            sortObjectAdapter.add(getString(R.string.manage_sort_size_asc));
        }

        isList = SharedPreferencesHelper.get("space_show_mode_list", false);

        // 展示方式
        HorizontalGridView gridViewShow = (HorizontalGridView) $(R.id.grid_view_show_mode);
        // The presenter gets the current mode's label so that item starts marked as active.
        StrItemPresenter showStrItemPresenter = new StrItemPresenter(this, isList ? getString(R.string.show_mode_list) : getString(R.string.show_mode_grid));
        ArrayObjectAdapter showObjectAdapter = new ArrayObjectAdapter(showStrItemPresenter);
        ItemBridgeAdapter showItemBridgeAdapter = new ItemBridgeAdapter(showObjectAdapter);
        showItemBridgeAdapter.setAdapterListener(new ItemBridgeAdapter.AdapterListener() {
            @Override
            public void onCreate(ItemBridgeAdapter.ViewHolder viewHolder) {
                viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // showModePos is the selected index, 0 grid and 1 list, matching the add
                        // order below; with the D-pad the clicked item is the selected one.
                        isList = showModePos == 1;
                        verticalGridView.setVisibility(isList ? View.GONE : View.VISIBLE);
                        listVerticalGridView.setVisibility(isList ? View.VISIBLE : View.GONE);
                        // Moving down from the bar goes into whichever file view was just made
                        // visible.
                        v.setNextFocusDownId(isList ? R.id.vertical_grid_view_list : R.id.vertical_grid_view);

                        SharedPreferencesHelper.put("space_show_mode_list", isList);

                        showStrItemPresenter.setViewTag(v.getTag());
                        showStrItemPresenter.updateLastView();
                    }
                });
            }
        });

        gridViewShow.setHorizontalSpacing(Utils.dip2Px(20f));
        gridViewShow.setAdapter(showItemBridgeAdapter);
        gridViewShow.setOnChildViewHolderSelectedListener(new OnChildViewHolderSelectedListener() {
            @Override
            public void onChildViewHolderSelected(@NonNull RecyclerView parent, @Nullable RecyclerView.ViewHolder child, int position, int subposition) {
                showModePos = position;
                if (child != null) {
                    // Updated on every selection, so down from any mode item goes to the file view
                    // that is currently shown.
                    child.itemView.setNextFocusDownId(isList ? R.id.vertical_grid_view_list : R.id.vertical_grid_view);
                }
            }
        });
        FocusHighlightHelper.setupBrowseItemFocusHighlight(showItemBridgeAdapter, FocusHighlight.ZOOM_FACTOR_SMALL, false);
        showObjectAdapter.add(getString(R.string.show_mode_grid));
        showObjectAdapter.add(getString(R.string.show_mode_list));

        // 数据列表
        objectAdapter = new ArrayObjectAdapter(new GridFilePresenter(this, mLoginSession, mediaType));
        itemBridgeAdapter = new ItemBridgeAdapter(objectAdapter);
        itemBridgeAdapter.setAdapterListener(new ItemBridgeAdapter.AdapterListener() {
            @Override
            public void onCreate(ItemBridgeAdapter.ViewHolder viewHolder) {
                viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Opens the clicked view's own position and keeps curPosition in step with it.
                        // curPosition stays inside the adapter range.
                        int position = viewHolder.getAdapterPosition();
                        if (position >= 0 && position < objectAdapter.size()) {
                            curPosition = position;
                        }
                        // When the adapter position is invalid, curPosition keeps the last
                        // selected index and that entry is opened.
                        Object item = objectAdapter.get(curPosition);
                        if (item instanceof OneFile) {
                            openOneFile((OneFile) item);
                        }
                    }
                });
            }
        });
        verticalGridView = (VerticalGridView) $(R.id.vertical_grid_view);
        verticalGridView.setNumColumns(num);
        verticalGridView.setVerticalSpacing(Utils.dip2Px(28f));
        verticalGridView.setAdapter(itemBridgeAdapter);
        verticalGridView.setOnChildViewHolderSelectedListener(new OnChildViewHolderSelectedListener() {
            @Override
            public void onChildViewHolderSelected(@NonNull RecyclerView parent, @Nullable RecyclerView.ViewHolder child, int position, int subposition) {
                if (position >= 0 && position < objectAdapter.size()) {
                    curPosition = position;
                }
            }
        });
        verticalGridView.setOnKeyInterceptListener(new BaseGridView.OnKeyInterceptListener() {
            @Override
            public boolean onInterceptKeyEvent(@NonNull KeyEvent event) {
                // Finds the first index of the last grid row. With 83 items, the remainder is 3,
                // so the threshold is 80; with 80 items, the remainder is 0, so the threshold is
                // 80 - 8 = 72. D-pad down from that row, while more pages exist, loads the next
                // page.
                int remainder = objectAdapter.size() % num;
                if (mHasMore && curPosition >= objectAdapter.size() - (remainder != 0 ? remainder : num) && event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_DPAD_DOWN) {
                    if (!isLoadingMore) {
                        isLoadingMore = true;
                        // The next page is added after the current entries because onSuccess
                        // clears only when pageNum is 0.
                        getData(mPage + 1, curPath, true);
                    }
                    // The key is consumed even while a load is running, so focus stays on the last
                    // row instead of moving out of the grid.
                    return true;
                }
                return false;
            }
        });
        FocusHighlightHelper.setupBrowseItemFocusHighlight(itemBridgeAdapter, FocusHighlight.ZOOM_FACTOR_SMALL, false);

        // Receives the same files as the grid adapter in every callback, so its indexes match
        // objectAdapter and mOneFiles.
        listObjectAdapter = new ArrayObjectAdapter(new ListFilePresenter(this, mLoginSession, mediaType));
        listItemBridgeAdapter = new ItemBridgeAdapter(listObjectAdapter);
        listItemBridgeAdapter.setAdapterListener(new ItemBridgeAdapter.AdapterListener() {
            @Override
            public void onCreate(ItemBridgeAdapter.ViewHolder viewHolder) {
                viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int position = viewHolder.getAdapterPosition();
                        if (position >= 0 && position < listObjectAdapter.size()) {
                            curPosition = position;
                        }
                        Object item = listObjectAdapter.get(curPosition);
                        if (item instanceof OneFile) {
                            openOneFile((OneFile) item);
                        }
                    }
                });
            }
        });
        listVerticalGridView = (VerticalGridView) $(R.id.vertical_grid_view_list);
        listVerticalGridView.setNumColumns(1);
        listVerticalGridView.setVerticalSpacing(Utils.dip2Px(20f));
        listVerticalGridView.setAdapter(listItemBridgeAdapter);
        listVerticalGridView.setOnChildViewHolderSelectedListener(new OnChildViewHolderSelectedListener() {
            @Override
            public void onChildViewHolderSelected(@NonNull RecyclerView parent, @Nullable RecyclerView.ViewHolder child, int position, int subposition) {
                if (position >= 0 && position < listObjectAdapter.size()) {
                    curPosition = position;
                }
            }
        });
        listVerticalGridView.setOnKeyInterceptListener(new BaseGridView.OnKeyInterceptListener() {
            @Override
            public boolean onInterceptKeyEvent(@NonNull KeyEvent event) {
                // In the single-column list the last row is the last item, so the threshold is
                // size - 1, for example 79 when 80 items are loaded.
                if (mHasMore && curPosition >= objectAdapter.size() - 1 && event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_DPAD_DOWN) {
                    if (!isLoadingMore) {
                        isLoadingMore = true;
                        getData(mPage + 1, curPath, true);
                    }
                    return true;
                }
                return false;
            }
        });
        FocusHighlightHelper.setupBrowseItemFocusHighlight(listItemBridgeAdapter, FocusHighlight.ZOOM_FACTOR_XSMALL, false);

        // Applies the saved mode before any data arrives; checkIsEmpty applies it again once a
        // listing finishes.
        verticalGridView.setVisibility(isList ? View.GONE : View.VISIBLE);
        listVerticalGridView.setVisibility(isList ? View.VISIBLE : View.GONE);

        emptyView = (RelativeLayout) $(R.id.layout_empty);
        ImageView imgEmpty = emptyView.findViewById(R.id.img_empty);
        imgEmpty.setImageResource(R.drawable.icon_empty_doc);
        tvEmpty = emptyView.findViewById(R.id.tv_empty);
    }

    @SuppressLint("NonConstantResourceId")
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_sort:
                // Collapsing sends D-pad down from the header back to the visible file view;
                // expanding sends it into the sort bar.
                if (layoutGridView.getVisibility() == View.VISIBLE) {
                    imgExpand.setSelected(false);
                    tvSort.setText(R.string.sort_collapse);
                    layoutGridView.setVisibility(View.GONE);
                    layoutSort.setNextFocusDownId(isList ? R.id.vertical_grid_view_list : R.id.vertical_grid_view);
                } else {
                    imgExpand.setSelected(true);
                    tvSort.setText(R.string.sort_expand);
                    layoutGridView.setVisibility(View.VISIBLE);
                    layoutGridView.setNextFocusDownId(R.id.grid_view_sort);
                    layoutSort.setNextFocusDownId(R.id.grid_view_sort);
                }
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Back moves up one level through checkBack and only closes the activity at rootPath.
        checkBack();
    }

    /**
     * Leaves the bundle empty and skips super, so no view or fragment state is saved for
     * recreation.
     */
    @SuppressLint("MissingSuperCall")
    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {

    }

    /**
     * Design width in dp that AutoSize scales layouts against, based on screen width.
     */
    public static final int DESIGN_WIDTH_IN_DP = 960;

    @Override
    public Resources getResources() {
        // Runs the density conversion on every resources lookup, so sizes and colours read through
        // this activity use the 960 dp design width.
        AutoSizeCompat.autoConvertDensity(super.getResources(), DESIGN_WIDTH_IN_DP, true);
        return super.getResources();
    }

    @Override
    public boolean isBaseOnWidth() {
        return true;
    }

    @Override
    public float getSizeInDp() {
        return DESIGN_WIDTH_IN_DP;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Loads only when nothing is shown, so returning from an opened file keeps the current
        // folder, its pages and curPosition; an empty folder is listed again.
        if (objectAdapter.size() == 0) {
            getData(0, curPath, false);
        }
    }

    private void getData(int page, String path, boolean requestFocus) {
        // A USB source without a root path first finds its root with checkExt; after checkExt sets
        // rootPath, later calls list directly.
        if (MediaType.SPACE_USB == mediaType && EmptyUtils.isEmpty(rootPath)) {
            checkExt();
        } else {
            getOneFileList(page, path, requestFocus);
        }
    }

    /**
     * Static entry point that lets other code with an instance run the private listing call.
     */
    public static void invokeGetOneFileList(NewFileActivity instance, int page, String path, boolean requestFocus) {
        instance.getOneFileList(page, path, requestFocus);
    }

    private void getOneFileList(int page, String path, boolean requestFocus) {
        // While the token needs refreshing, the same request is retried every 2 seconds on the
        // current thread's looper until it can go out.
        if (isNeedRefreshToken()) {
            new Handler(Looper.myLooper()).postDelayed(() -> getOneFileList(page, path, requestFocus), 2000L);
            return;
        }

        // The session is read again because a refresh may have replaced it.
        mLoginSession = LoginManage.getInstance().getLoginSession();
        OneDeviceListDirApi oneDeviceListDirApi = new OneDeviceListDirApi(mLoginSession, path);
        oneDeviceListDirApi.setOnFileListListener(new OneDeviceListDirApi.OnFileListListener() {
            @Override
            public void onStart(String apiUrl) {
                showLoading(R.string.loading, false);
            }

            @Override
            public void onSuccess(String apiUrl, String dir, int total, int pages, int pageNum, ArrayList<OneFile> files) {
                mPage = pageNum;
                mPages = pages;
                // pageNum counts from 0: with pages = 3, pageNum 1 gives 2 < 3, so more remain;
                // pageNum 2 gives 3 < 3, false.
                mHasMore = (mPage + 1) < mPages;
                // curPath takes the server's form of the directory, so Back and the rootPath
                // checks compare against that form.
                curPath = dir;
                if (mPage == 0) {
                    mOneFiles.clear();
                    objectAdapter.clear();
                    listObjectAdapter.clear();
                }
                if (!EmptyUtils.isEmpty(files)) {
                    mOneFiles.addAll(files);
                    objectAdapter.addAll(objectAdapter.size(), files);
                    listObjectAdapter.addAll(listObjectAdapter.size(), files);
                }
                checkIsEmpty(requestFocus);
            }

            @Override
            public void onFailure(String apiUrl, int code, String msg) {
                ToastHelper.showToast(HttpErrorNo.getDeviceMsg(code, msg));
                // Existing entries stay on failure; checkIsEmpty still hides the loading view and
                // clears isLoadingMore so paging can be tried again.
                checkIsEmpty(requestFocus);
            }
        });
        // The order is read from the same preference key the sort bar writes, so a sort change
        // applies to the next request.
        oneDeviceListDirApi.setOrder(SharedPreferencesHelper.get("order_type_space", String.valueOf(FileOrderType.TIME_DESC)));
        oneDeviceListDirApi.list(page, mPageNum, "all");
    }

    private void checkIsEmpty(boolean requestFocus) {
        // Judged on the grid adapter alone, since the list adapter always receives the same files.
        boolean isEmpty = objectAdapter.size() == 0;
        tvEmpty.setText(R.string.file_empty);

        // 非根目录显示返回按钮
        tvBack.setVisibility(rootPath.equals(curPath) ? View.GONE : View.VISIBLE);

        emptyView.setVisibility(isEmpty ? View.VISIBLE : View.GONE);
        // Both file views are hidden when empty; otherwise only the one matching isList is shown.
        verticalGridView.setVisibility(isEmpty || isList ? View.GONE : View.VISIBLE);
        listVerticalGridView.setVisibility(isEmpty || !isList ? View.GONE : View.VISIBLE);

        dismissLoading();
        isLoadingMore = false;
        // As in SpaceFragment: into the folder just opened, or onto Back when it is empty.
        if (requestFocus) {
            if (!isEmpty) {
                (isList ? listVerticalGridView : verticalGridView).requestFocus();
            } else if (!rootPath.equals(curPath)) {
                tvBack.requestFocus();
            }
        }
    }

    private void checkBack() {
        // Moves curPath to FileUtils.getDirectory(curPath) and shows its last path segment as the
        // title. For example, "/a/b/" splits into "", "a", "b" (trailing empty strings are
        // dropped), giving "b". At rootPath the title from the intent is shown again.
        if (rootPath.equals(curPath)) {
            finish();
        } else {
            curPath = FileUtils.getDirectory(curPath);
            String text = title;
            if (!curPath.equals(rootPath)) {
                String[] ss = curPath.split("/");
                text = ss[ss.length - 1];
            }
            tvTitle.setText(text);
            getData(0, curPath, true);
        }
    }

    private void openOneFile(OneFile oneFile) {
        // A folder opens in place from page 0. A file goes to FileUtils.openOneFile with the whole
        // loaded list and curPosition, which indexes mOneFiles because both are filled in the same
        // order.
        if (oneFile.isDirectory()) {
            curPath = oneFile.getPath();
            tvTitle.setText(oneFile.getName());
            getData(0, curPath, true);
        } else {
            FileUtils.openOneFile(mLoginSession, this, curPosition, mOneFiles, OneFileType.PRIVATE);
        }
    }

    /**
     * Lists the fixed storage directory, page 0 only, sorted by name ascending and with no loading
     * view. The directory returned for page 0 becomes rootPath, so later getData calls list it
     * directly.
     */
    private void checkExt() {
        if (isNeedRefreshToken()) {
            new Handler(Looper.myLooper()).postDelayed(() -> checkExt(), 2000L);
            return;
        }

        mLoginSession = LoginManage.getInstance().getLoginSession();
        OneDeviceListDirApi oneDeviceListDirApi = new OneDeviceListDirApi(mLoginSession, "/sata/storagedisk/");
        oneDeviceListDirApi.setOnFileListListener(new OneDeviceListDirApi.OnFileListListener() {
            @Override
            public void onStart(String apiUrl) {

            }

            @Override
            public void onSuccess(String apiUrl, String dir, int total, int pages, int pageNum, ArrayList<OneFile> files) {
                mPage = pageNum;
                mPages = pages;
                mHasMore = (mPage + 1) < mPages;
                curPath = dir;
                if (mPage == 0) {
                    // Both paths become the returned dir, so the Back button stays hidden and Back
                    // at this level closes the activity.
                    rootPath = dir;
                    mOneFiles.clear();
                    objectAdapter.clear();
                    listObjectAdapter.clear();
                }
                if (!EmptyUtils.isEmpty(files)) {
                    mOneFiles.addAll(files);
                    objectAdapter.addAll(objectAdapter.size(), files);
                    listObjectAdapter.addAll(listObjectAdapter.size(), files);
                }
                // Focus is always requested here, moving it into the discovered root's entries.
                checkIsEmpty(true);
            }

            @Override
            public void onFailure(String apiUrl, int code, String msg) {
                ToastHelper.showToast(HttpErrorNo.getDeviceMsg(code, msg));
                checkIsEmpty(true);
            }
        });
        oneDeviceListDirApi.setOrder(FileOrderType.NAME_ASC.toString());
        // getData is the only caller and runs this only for SPACE_USB, so the value passed here is
        // always 0.
        oneDeviceListDirApi.setShowHide(MediaType.SPACE_USB == mediaType ? 0 : 1);
        oneDeviceListDirApi.list(0, "all");
    }

    /**
     * Empties the list and both adapters and sets the empty text to the permission-denied message;
     * it doesn't change visibility or loading state, which checkIsEmpty handles.
     */
    private void setDenyState() {
        mOneFiles.clear();
        objectAdapter.clear();
        listObjectAdapter.clear();
        tvEmpty.setText(R.string.tip_perm_deny);
    }
}
