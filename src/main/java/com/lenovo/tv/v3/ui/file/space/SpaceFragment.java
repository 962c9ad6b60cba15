/*
 * Browses the folders of one storage space on a TV. It pages a directory listing from the device
 * through OneDeviceListDirApi and shows the same items in a six-column grid and in a one-column
 * list, with only one of the two visible. Every load goes through getOneFileList. Its success
 * handler replaces or appends items, then hands off to checkIsEmpty, which sets visibility, focus
 * and the Back callback and ends by running chekPerm. curPath, rootPath and the inherited paging
 * fields (mPage, mPages, mHasMore) are shared state: opening a folder, going back, re-sorting and
 * D-pad paging all change the path or the page and reload through that same method. The sort row
 * and the show-mode row save their choices in SharedPreferences, and the next listing reads them.
 */
package com.lenovo.tv.v3.ui.file.space;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.BaseGridView;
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
import com.lenovo.tv.ui.base.BaseEasyFragment;
import com.lenovo.tv.utils.EmptyUtils;
import com.lenovo.tv.utils.FileUtils;
import com.lenovo.tv.utils.ToastHelper;
import com.lenovo.tv.utils.Utils;
import com.lenovo.tv.v3.presenter.GridFilePresenter;
import com.lenovo.tv.v3.presenter.ListFilePresenter;
import com.lenovo.tv.v3.presenter.StrItemPresenter;
import com.lenovo.tv.v3.ui.file.SpaceMainActivity;

import java.util.ArrayList;

import me.jessyan.autosize.internal.CustomAdapt;

/**
 * Layout scaling comes from CustomAdapt (see isBaseOnWidth and getSizeInDp). The fragment's own
 * onClick handles only the layout_sort header.
 */
public class SpaceFragment extends BaseEasyFragment implements CustomAdapt, View.OnClickListener {
    private static final String TAG = "SpaceFragment";

    private ImageView imgExpand;
    private TextView tvTitle, tvEmpty, tvBack, tvSort;
    /**
     * Host activity, cast in onCreate, so this fragment must be attached to a SpaceMainActivity.
     * It supplies the loading dialog, view lookup, the token-refresh flag and the layout manager's
     * focus rule.
     */
    private SpaceMainActivity mSpaceMainActivity;
    /**
     * Label from the arguments; tvTitle shows it whenever a move brings curPath back to rootPath.
     */
    private String title;
    /**
     * layoutGridView is the collapsible panel that holds the sort and show-mode rows; layoutSort
     * is the header that toggles it.
     */
    private LinearLayout layoutSort, layoutGridView;
    private VerticalGridView listVerticalGridView;
    private ItemBridgeAdapter listItemBridgeAdapter;
    /**
     * Receives the same items as the inherited objectAdapter, in the same order, so switching
     * between grid and list needs no reload and a position in one view is valid in the other.
     */
    private ArrayObjectAdapter listObjectAdapter;
    /**
     * true shows listVerticalGridView and false shows the grid; it is read from and written to the
     * "space_show_mode_list" preference.
     */
    private boolean isList;
    /**
     * Set when a key intercept starts a next-page request and cleared in checkIsEmpty, so repeated
     * DPAD_DOWN presses start at most one request at a time.
     */
    private boolean isLoadingMore;
    /**
     * Column count of the grid, also used to work out which positions form its last row.
     */
    private final int num = 6;
    /**
     * Last selected positions in the sort row (0 time, 1 name, 2 size, the order initView adds
     * them in) and in the show-mode row (0 grid, 1 list).
     */
    private int sortPos, showModePos;

    /**
     * Starts disabled. It is enabled only below rootPath and only while this page is resumed
     * (onResume, checkIsEmpty; onPause disables it), so Back at the root, or on another tab, goes
     * to the activity and Back in a subfolder climbs one level.
     */
    private final OnBackPressedCallback onBackPressedCallback =
            new OnBackPressedCallback(false) {
                @Override
                public void handleOnBackPressed() {
                    checkBack();
                }
            };

    /**
     * Empty constructor so the framework can recreate the fragment; arguments arrive through
     * newInstance.
     */
    public SpaceFragment() {
    }

    /**
     * Registers the Back callback with the host's dispatcher and reads the arguments. curPath
     * starts at rootPath, and mPageNum = 60 is the page size sent with every listing request.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mSpaceMainActivity = (SpaceMainActivity) getActivity();
        mSpaceMainActivity.getOnBackPressedDispatcher().addCallback(onBackPressedCallback);
        mPageNum = 60;
        Bundle bundle = getArguments();
        if (bundle != null) {
            mediaType = (MediaType) bundle.getSerializable("media_type");
            rootPath = bundle.getString("root_path");
            curPath = rootPath;
            title = bundle.getString("title");
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_space, container, false);
        initView(view);
        return view;
    }

    /**
     * Loads the first page only when the grid adapter is empty, so returning to a filled page
     * keeps its folder and items. The second flag given to setFocusOutSideAllowed is true when
     * there are items or the page is below its root; checkIsEmpty applies the same rule after each
     * load.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (objectAdapter.size() == 0) {
            getOneFileList(0, curPath, false);
        }
        mSpaceMainActivity.getLayoutManager().setFocusOutSideAllowed(false, objectAdapter.size() != 0 || !rootPath.equals(curPath));
        onBackPressedCallback.setEnabled(!rootPath.equals(curPath));
    }

    @Override
    public void onPause() {
        super.onPause();
        onBackPressedCallback.setEnabled(false);
    }

    /**
     * Does nothing at the root. Below it, moves up one level with FileUtils.getDirectory and
     * reloads page 0 with focus, which the tvBack button and the Back key both rely on.
     */
    private void checkBack() {
        if (!rootPath.equals(curPath)) {
            curPath = FileUtils.getDirectory(curPath);
            String path;
            if (curPath.equals(rootPath)) {
                path = title;
            } else {
                // Shows the last path segment: "/movies/2020".split("/") gives ["", "movies",
                // "2020"], so "2020" is shown. Java's split drops trailing empty strings, so
                // "/movies/2020/" gives the same result.
                path = curPath.split("/")[curPath.split("/").length - 1];
            }
            tvTitle.setText(path);
            getOneFileList(0, curPath, true);
        }
    }

    /**
     * Runs after every listing, successful or not. It brings the views, Back handling and focus in
     * line with the current adapter contents and path, and ends the loading state.
     */
    private void checkIsEmpty(boolean isRequestFocus) {
        boolean isEmpty = objectAdapter.size() == 0;
        // Resets the empty text each time, because setDenyState replaces it with the deny message.
        tvEmpty.setText(R.string.file_empty);
        tvBack.setVisibility(rootPath.equals(curPath) ? View.GONE : View.VISIBLE);
        emptyView.setVisibility(isEmpty ? View.VISIBLE : View.GONE);

        verticalGridView.setVisibility(!isEmpty && !isList ? View.VISIBLE : View.GONE);
        listVerticalGridView.setVisibility(!isEmpty && isList ? View.VISIBLE : View.GONE);
        // isResumed() keeps a page that finished loading in the background from taking Back away
        // from the page on screen.
        onBackPressedCallback.setEnabled(isResumed() && !rootPath.equals(curPath));
        mSpaceMainActivity.getLayoutManager().setFocusOutSideAllowed(false, !isEmpty || !rootPath.equals(curPath));
        mSpaceMainActivity.dismissLoading();
        // Cleared even after a failure, so the next DPAD_DOWN on the last row can try again.
        isLoadingMore = false;
        // When focus is requested, an empty folder below the root focuses tvBack, an empty root
        // leaves focus where it is, and a non-empty folder focuses whichever view isList selects.
        if (isRequestFocus) {
            if (isEmpty) {
                if (!rootPath.equals(curPath)) {
                    tvBack.requestFocus();
                }
            } else {
                if (isList) {
                    listVerticalGridView.requestFocus();
                } else {
                    verticalGridView.requestFocus();
                }
            }
        }
        // Runs last, so its changes to the paths, title and lists override what was just set.
        chekPerm();
    }

    /**
     * Acts only for SPACE_MY and SPACE_PUBLIC. When Utils.checkPrivateN or Utils.checkPublicN
     * returns true for the current session, it resets the title, curPath and rootPath to that
     * space's root ("/" or "public/") and calls setDenyState. When the check returns false, or for
     * any other media type, nothing changes.
     */
    private void chekPerm() {
        switch (mediaType) {
            case SPACE_MY:
                if (Utils.checkPrivateN(LoginManage.getInstance().getLoginSession())) {
                    tvTitle.setText(R.string.tab_space_my);
                    curPath = "/";
                    rootPath = "/";
                } else {
                    return;
                }
                break;
            case SPACE_PUBLIC:
                if (Utils.checkPublicN(LoginManage.getInstance().getLoginSession())) {
                    tvTitle.setText(R.string.tab_space_public);
                    curPath = "public/";
                    rootPath = "public/";
                } else {
                    return;
                }
                break;
            default:
                return;
        }
        setDenyState();
    }

    /**
     * Static entry that reruns a load on the given instance with the same arguments getOneFileList
     * takes.
     */
    public static void retryGetOneFileList(SpaceFragment instance, int page, String path, boolean isRequestFocus) {
        instance.getOneFileList(page, path, isRequestFocus);
    }

    /**
     * Requests one page of path from the device; page 0 replaces the shown items and later pages
     * append. While the host reports a pending token refresh, the call is reposted every 2000 ms
     * on the calling thread's looper and checks again each time. The session is read fresh for
     * each real request.
     */
    private void getOneFileList(int page, String path, boolean isRequestFocus) {
        if (mSpaceMainActivity.isNeedRefreshToken()) {
            // retry once the token has been refreshed
            Handler handler = new Handler(Looper.myLooper());
            handler.postDelayed(() -> getOneFileList(page, path, isRequestFocus), 2000);
            return;
        }
        mLoginSession = LoginManage.getInstance().getLoginSession();
        OneDeviceListDirApi listDirApi = new OneDeviceListDirApi(mLoginSession, path);
        listDirApi.setOnFileListListener(new OneDeviceListDirApi.OnFileListListener() {
            @Override
            public void onStart(String currentDir) {
                mSpaceMainActivity.showLoading(R.string.loading, false);
            }

            @Override
            public void onSuccess(String req_dir, String cur_path, int total, int mPages, int mPage, ArrayList<OneFile> oneFiles) {
                // Paging state comes from the response. mHasMore holds while a further zero-based
                // page exists: mPage 0 of mPages 3 gives 1 < 3, true, and mPage 2 gives 3 < 3,
                // false.
                SpaceFragment.this.mPage = mPage;
                SpaceFragment.this.mPages = mPages;
                SpaceFragment.this.mHasMore = (mPage + 1) < SpaceFragment.this.mPages;
                // curPath takes the path the device reports, and the next Back climbs from that
                // path.
                curPath = cur_path;
                // Page 0 comes from a new folder, a new sort or a first load, so the file list and
                // both adapters are emptied before filling. Later pages are appended at the
                // current end.
                if (mPage == 0) {
                    mOneFiles.clear();
                    objectAdapter.clear();
                    listObjectAdapter.clear();
                }
                if (!EmptyUtils.isEmpty(oneFiles)) {
                    // The three collections receive the same items in the same order, so
                    // curPosition indexes into each of them.
                    mOneFiles.addAll(oneFiles);
                    objectAdapter.addAll(objectAdapter.size(), oneFiles);
                    listObjectAdapter.addAll(listObjectAdapter.size(), oneFiles);
                }
                checkIsEmpty(isRequestFocus);
            }

            @Override
            public void onFailure(String req_dir, int code, String message) {
                ToastHelper.showToast(HttpErrorNo.getDeviceMsg(code, message));
                checkIsEmpty(isRequestFocus);
            }
        });
        // The order comes from the "order_type_space" preference that the sort row writes, with
        // TIME_DESC as the default. Each request asks for mPageNum items.
        String order = SharedPreferencesHelper.get("order_type_space", String.valueOf(FileOrderType.TIME_DESC));
        listDirApi.setOrder(order);
        listDirApi.list(page, mPageNum, "all");
    }

    /**
     * Builds the header controls (title, Back, sort toggle), then the sort row, the show-mode row,
     * the grid and list file views, and finally the empty view. Both file views are created and
     * wired; visibility alone decides which one shows.
     */
    private void initView(View view) {
        tvTitle = (TextView) mSpaceMainActivity.$(view, R.id.tv_title);
        tvTitle.setText(title);
        tvSort = (TextView) mSpaceMainActivity.$(view, R.id.tv_sort);
        tvBack = (TextView) mSpaceMainActivity.$(view, R.id.tv_back, View.GONE);
        tvBack.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                tvBack.setTextColor(getResources().getColor(hasFocus ? R.color.focus_color_text : R.color.white));
            }
        });
        tvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same handler as the Back key, so the on-screen button also climbs one level.
                checkBack();
            }
        });
        imgExpand = (ImageView) mSpaceMainActivity.$(view, R.id.img_expand);
        // Starts unselected to match layoutGridView, which is hidden below.
        imgExpand.setSelected(false);
        layoutSort = (LinearLayout) mSpaceMainActivity.$(view, R.id.layout_sort, this);
        layoutSort.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                tvSort.setTextColor(getResources().getColor(hasFocus ? R.color.focus_color_text : R.color.white60));
            }
        });
        layoutGridView = (LinearLayout) mSpaceMainActivity.$(view, R.id.layout_grid_view);
        layoutGridView.setVisibility(View.GONE);
        StrItemPresenter strItemPresenter = new StrItemPresenter(mSpaceMainActivity);
        ArrayObjectAdapter arrayObjectAdapter = new ArrayObjectAdapter(strItemPresenter);
        ItemBridgeAdapter bridgeAdapter = new ItemBridgeAdapter(arrayObjectAdapter);
        // On a sort item click, sortPos picks the key and its two labels and order types. If the
        // active label (the presenter's view tag) is this key's desc or asc label, the click is on
        // the active item and flips its direction. Otherwise the clicked item's own tag decides
        // which order is applied.
        bridgeAdapter.setAdapterListener(new ItemBridgeAdapter.AdapterListener() {
            @Override
            public void onCreate(ItemBridgeAdapter.ViewHolder viewHolder) {
                viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        TextView tvName = v.findViewById(R.id.tv_name);
                        String tag = (String) v.getTag();
                        //日期
                        String desc = getString(R.string.manage_sort_update_desc);
                        String asc = getString(R.string.manage_sort_update_asc);
                        FileOrderType orderTypeDesc = FileOrderType.TIME_DESC;
                        FileOrderType orderTypeAsc = FileOrderType.TIME_ASC;
                        if (sortPos == 2) {
                            //大小
                            desc = getString(R.string.manage_sort_size_desc);
                            asc = getString(R.string.manage_sort_size_asc);
                            orderTypeDesc = FileOrderType.SIZE_DESC;
                            orderTypeAsc = FileOrderType.SIZE_ASC;
                        } else if (sortPos == 1) {
                            //名称
                            desc = getString(R.string.manage_sort_name_desc);
                            asc = getString(R.string.manage_sort_name_asc);
                            orderTypeDesc = FileOrderType.NAME_DESC;
                            orderTypeAsc = FileOrderType.NAME_ASC;
                        }

                        // Example: the active label is the name-desc text and the user clicks the
                        // name item (sortPos 1). The first branch matches, the item's tag becomes
                        // the name-asc text and NAME_ASC is saved. Clicking the size item instead
                        // matches neither active label, so its own tag, size-desc, saves
                        // SIZE_DESC.
                        if (desc.equals(strItemPresenter.getViewTag())) {
                            v.setTag(asc);
                            FileUtils.updateSort("order_type_space", orderTypeAsc);
                        } else if (asc.equals(strItemPresenter.getViewTag())) {
                            v.setTag(desc);
                            FileUtils.updateSort("order_type_space", orderTypeDesc);
                        } else if (desc.equals(tag)) {
                            FileUtils.updateSort("order_type_space", orderTypeDesc);
                        } else if (asc.equals(tag)) {
                            FileUtils.updateSort("order_type_space", orderTypeAsc);
                        }
                        // The clicked item then shows its tag and becomes the presenter's active
                        // item, and page 0 is reloaded so the device returns the folder in the new
                        // order.
                        tvName.setText(String.valueOf(v.getTag()));
                        strItemPresenter.setViewTag(v.getTag());
                        strItemPresenter.updateLastView();
                        getOneFileList(0, curPath, true);
                    }
                });
            }
        });

        HorizontalGridView gridViewSort = view.findViewById(R.id.grid_view_sort);
        gridViewSort.setHorizontalSpacing(Utils.dip2Px(20));
        gridViewSort.setAdapter(bridgeAdapter);
        // The click handler reads sortPos, the last selected position, rather than the clicked
        // holder's own position.
        gridViewSort.setOnChildViewHolderSelectedListener(new OnChildViewHolderSelectedListener() {
            @Override
            public void onChildViewHolderSelected(@NonNull RecyclerView parent, @Nullable RecyclerView.ViewHolder child, int position, int subposition) {
                sortPos = position;
            }
        });
        // Zoom factor 1 is leanback's ZOOM_FACTOR_SMALL; false turns off dimming.
        FocusHighlightHelper.setupBrowseItemFocusHighlight(bridgeAdapter, 1, false);
        // Fills the three sort items from the saved order. The saved key shows its saved direction
        // and the other two show their desc label, and the saved label becomes the presenter's
        // active tag. If the stored value matches none of the six order types, no items are added.
        String orderType = SharedPreferencesHelper.get("order_type_space", String.valueOf(FileOrderType.TIME_DESC));
        if (String.valueOf(orderType).equals(String.valueOf(FileOrderType.TIME_DESC))) {
            String tag = getString(R.string.manage_sort_update_desc);
            strItemPresenter.setViewTag(tag);
            arrayObjectAdapter.add(tag);
            arrayObjectAdapter.add(getString(R.string.manage_sort_name_desc));
            arrayObjectAdapter.add(getString(R.string.manage_sort_size_desc));
        } else if (String.valueOf(orderType).equals(String.valueOf(FileOrderType.TIME_ASC))) {
            strItemPresenter.setViewTag(getString(R.string.manage_sort_update_asc));
            arrayObjectAdapter.add(getString(R.string.manage_sort_update_asc));
            arrayObjectAdapter.add(getString(R.string.manage_sort_name_desc));
            arrayObjectAdapter.add(getString(R.string.manage_sort_size_desc));
        } else if (String.valueOf(orderType).equals(String.valueOf(FileOrderType.NAME_DESC))) {
            strItemPresenter.setViewTag(getString(R.string.manage_sort_name_desc));
            arrayObjectAdapter.add(getString(R.string.manage_sort_update_desc));
            arrayObjectAdapter.add(getString(R.string.manage_sort_name_desc));
            arrayObjectAdapter.add(getString(R.string.manage_sort_size_desc));
        } else if (String.valueOf(orderType).equals(String.valueOf(FileOrderType.NAME_ASC))) {
            strItemPresenter.setViewTag(getString(R.string.manage_sort_name_asc));
            arrayObjectAdapter.add(getString(R.string.manage_sort_update_desc));
            arrayObjectAdapter.add(getString(R.string.manage_sort_name_asc));
            arrayObjectAdapter.add(getString(R.string.manage_sort_size_desc));
        } else if (String.valueOf(orderType).equals(String.valueOf(FileOrderType.SIZE_DESC))) {
            strItemPresenter.setViewTag(getString(R.string.manage_sort_size_desc));
            arrayObjectAdapter.add(getString(R.string.manage_sort_update_desc));
            arrayObjectAdapter.add(getString(R.string.manage_sort_name_desc));
            arrayObjectAdapter.add(getString(R.string.manage_sort_size_desc));
        } else if (String.valueOf(orderType).equals(String.valueOf(FileOrderType.SIZE_ASC))) {
            strItemPresenter.setViewTag(getString(R.string.manage_sort_size_asc));
            arrayObjectAdapter.add(getString(R.string.manage_sort_update_desc));
            arrayObjectAdapter.add(getString(R.string.manage_sort_name_desc));
            arrayObjectAdapter.add(getString(R.string.manage_sort_size_asc));
        }

        // The show-mode presenter starts with the saved mode's label as its active tag. Items are
        // added grid first and list second, so showModePos 1 means list.
        isList = SharedPreferencesHelper.get("space_show_mode_list", false);
        HorizontalGridView gridViewShowMode = view.findViewById(R.id.grid_view_show_mode);
        StrItemPresenter showModeItemPresenter = new StrItemPresenter(mSpaceMainActivity, isList ? getString(R.string.show_mode_list) : getString(R.string.show_mode_grid));
        ArrayObjectAdapter showModeAdapter = new ArrayObjectAdapter(showModeItemPresenter);
        ItemBridgeAdapter showModeBridgeAdapter = new ItemBridgeAdapter(showModeAdapter);
        showModeBridgeAdapter.setAdapterListener(new ItemBridgeAdapter.AdapterListener() {
            @Override
            public void onCreate(ItemBridgeAdapter.ViewHolder viewHolder) {
                viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The mode follows showModePos and is saved at once. Both views already
                        // hold the items, so only visibility and the focus-down target change.
                        isList = showModePos == 1;
                        verticalGridView.setVisibility(isList ? View.GONE : View.VISIBLE);
                        listVerticalGridView.setVisibility(isList ? View.VISIBLE : View.GONE);
                        v.setNextFocusDownId(isList ? R.id.vertical_grid_view_list : R.id.vertical_grid_view);
                        SharedPreferencesHelper.put("space_show_mode_list", isList);
                        showModeItemPresenter.setViewTag(v.getTag());
                        showModeItemPresenter.updateLastView();
                    }
                });
            }
        });
        gridViewShowMode.setHorizontalSpacing(Utils.dip2Px(20));
        gridViewShowMode.setAdapter(showModeBridgeAdapter);
        gridViewShowMode.setOnChildViewHolderSelectedListener(new OnChildViewHolderSelectedListener() {
            @Override
            public void onChildViewHolderSelected(@NonNull RecyclerView parent, @Nullable RecyclerView.ViewHolder child, int position, int subposition) {
                // Each newly selected item points focus down at the file view for the current
                // mode.
                showModePos = position;
                if (child != null) {
                    child.itemView.setNextFocusDownId(isList ? R.id.vertical_grid_view_list : R.id.vertical_grid_view);
                }
            }
        });
        FocusHighlightHelper.setupBrowseItemFocusHighlight(showModeBridgeAdapter, 1, false);
        showModeAdapter.add(getString(R.string.show_mode_grid));
        showModeAdapter.add(getString(R.string.show_mode_list));

        // Grid adapter (an inherited field). onResume, checkIsEmpty and setDenyState test or clear
        // it.
        objectAdapter = new ArrayObjectAdapter(new GridFilePresenter(mSpaceMainActivity, mLoginSession, mediaType));
        itemBridgeAdapter = new ItemBridgeAdapter(objectAdapter);
        itemBridgeAdapter.setAdapterListener(new ItemBridgeAdapter.AdapterListener() {
            @Override
            public void onCreate(ItemBridgeAdapter.ViewHolder viewHolder) {
                viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Uses the clicked holder's position and keeps curPosition in step with it.
                        // The bounds check keeps it inside the adapter.
                        int position = viewHolder.getAdapterPosition();
                        if (position >= 0 && position < objectAdapter.size()) {
                            curPosition = position;
                        }
                        Object o = objectAdapter.get(curPosition);
                        if (o instanceof OneFile) {
                            openOneFile((OneFile) o);
                        }
                    }
                });
            }
        });
        verticalGridView = view.findViewById(R.id.vertical_grid_view);
        verticalGridView.setNumColumns(num);
        verticalGridView.setVerticalSpacing(Utils.dip2Px(28));
        verticalGridView.setAdapter(itemBridgeAdapter);
        // Keeps curPosition on the focused item; the key intercept below uses it to tell whether
        // focus is on the last row.
        verticalGridView.setOnChildViewHolderSelectedListener(new OnChildViewHolderSelectedListener() {
            @Override
            public void onChildViewHolderSelected(@NonNull RecyclerView parent, @Nullable RecyclerView.ViewHolder child, int position, int subposition) {
                if (position >= 0 && position < objectAdapter.size()) {
                    curPosition = position;
                }
            }
        });
        // load the next page when pressing down on the last row
        verticalGridView.setOnKeyInterceptListener(new BaseGridView.OnKeyInterceptListener() {
            @Override
            public boolean onInterceptKeyEvent(@NonNull KeyEvent event) {
                // curPage is the number of items in the grid's last row: size % num, or num when
                // the size divides evenly. With 60 items it is 6, so positions 54 to 59 qualify;
                // with 63 items it is 3, so positions 60 to 62 qualify.
                int curPage = objectAdapter.size() % num == 0 ? num : objectAdapter.size() % num;
                // DPAD_DOWN on the last row while more pages exist starts one next-page load and
                // is consumed, so focus stays in the grid. Other keys and other rows fall through
                // to normal navigation.
                if (mHasMore && curPosition >= objectAdapter.size() - curPage) {
                    if (event.getAction() == KeyEvent.ACTION_DOWN) {
                        if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_DOWN) {
                            if (!isLoadingMore) {
                                isLoadingMore = true;
                                getOneFileList(mPage + 1, curPath, true);
                            }
                            // Returns true even while a load is running, so repeated presses are
                            // swallowed instead of moving focus.
                            return true;
                        }
                    }
                }
                return false;
            }
        });
        FocusHighlightHelper.setupBrowseItemFocusHighlight(itemBridgeAdapter, 1, false);

        // List adapter, filled and cleared together with objectAdapter.
        listObjectAdapter = new ArrayObjectAdapter(new ListFilePresenter(mSpaceMainActivity, mLoginSession, mediaType));
        listItemBridgeAdapter = new ItemBridgeAdapter(listObjectAdapter);
        listItemBridgeAdapter.setAdapterListener(new ItemBridgeAdapter.AdapterListener() {
            @Override
            public void onCreate(ItemBridgeAdapter.ViewHolder viewHolder) {
                viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Same bounds check as the grid: a holder with no adapter position reports
                        // -1, and curPosition is then left as it was.
                        int position = viewHolder.getAdapterPosition();
                        if (position >= 0 && position < listObjectAdapter.size()) {
                            curPosition = position;
                        }
                        Object object = listObjectAdapter.get(curPosition);
                        if (object instanceof OneFile) {
                            openOneFile((OneFile) object);
                        }
                    }
                });
            }
        });
        listVerticalGridView = view.findViewById(R.id.vertical_grid_view_list);
        listVerticalGridView.setNumColumns(1);
        listVerticalGridView.setVerticalSpacing(Utils.dip2Px(20));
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
                // Only the final item counts as the last row here. objectAdapter is compared
                // because it holds the same number of items as listObjectAdapter.
                if (mHasMore && curPosition >= objectAdapter.size() - 1) {
                    if (event.getAction() == KeyEvent.ACTION_DOWN) {
                        if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_DOWN) {
                            if (!isLoadingMore) {
                                isLoadingMore = true;
                                getOneFileList(mPage + 1, curPath, true);
                            }
                            return true;
                        }
                    }
                }
                return false;
            }
        });
        // 4 is leanback's ZOOM_FACTOR_XSMALL, a lighter zoom than the grid's factor of 1.
        FocusHighlightHelper.setupBrowseItemFocusHighlight(listItemBridgeAdapter, 4, false);

        // Only one file view shows at start, chosen by the saved mode; checkIsEmpty hides both
        // when a folder is empty.
        verticalGridView.setVisibility(isList ? View.GONE : View.VISIBLE);
        listVerticalGridView.setVisibility(isList ? View.VISIBLE : View.GONE);

        // Inherited empty view, used both for an empty folder and for the deny message.
        emptyView = view.findViewById(R.id.layout_empty);
        ImageView imgEmpty = emptyView.findViewById(R.id.img_empty);
        imgEmpty.setImageResource(R.drawable.icon_empty_doc);
        tvEmpty = emptyView.findViewById(R.id.tv_empty);
    }

    /**
     * Packs the space type, root path and root title under the keys onCreate reads. rootPath must
     * be non-null, because the lifecycle methods call rootPath.equals.
     */
    public static SpaceFragment newInstance(MediaType mediaType, String rootPath, String title) {
        Bundle args = new Bundle();
        args.putSerializable("media_type", mediaType);
        args.putString("root_path", rootPath);
        args.putString("title", title);
        SpaceFragment fragment = new SpaceFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Folders open in place: curPath, the title and a page 0 load change together, and checkBack
     * undoes them one level at a time.
     */
    private void openOneFile(OneFile oneFile) {
        if (oneFile.isDirectory()) {
            curPath = oneFile.getPath();
            tvTitle.setText(oneFile.getName());
            getOneFileList(0, curPath, true);
        } else {
            // Files go to FileUtils.openOneFile with curPosition and the whole mOneFiles list,
            // which holds every page loaded so far. OneFileType.PRIVATE is passed for either media
            // type.
            FileUtils.openOneFile(mLoginSession, mSpaceMainActivity, curPosition, mOneFiles, OneFileType.PRIVATE);
        }
    }

    /**
     * Empties the file list and both adapters, passes false as the second flag to
     * setFocusOutSideAllowed, and swaps the empty text for the deny message.
     */
    private void setDenyState() {
        mOneFiles.clear();
        objectAdapter.clear();
        listObjectAdapter.clear();
        mSpaceMainActivity.getLayoutManager().setFocusOutSideAllowed(false, false);
        tvEmpty.setText(R.string.tip_perm_deny);
    }

    /**
     * Tells autosize to scale this page against the screen width.
     */
    @Override
    public boolean isBaseOnWidth() {
        return true;
    }

    /**
     * Design width in dp that the screen width is mapped to.
     */
    @Override
    public float getSizeInDp() {
        return 960;
    }

    /**
     * Toggles the sort panel from the layoutSort header; other ids are ignored. Expanding selects
     * the arrow, shows the panel and sends focus down into the sort row. Collapsing hides the
     * panel and sends focus down to the file view of the current mode.
     */
    @SuppressLint("NonConstantResourceId")
    @Override
    public void onClick(View v) {
        int i = v.getId();
        if (i == R.id.layout_sort) {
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
        }
    }
}
