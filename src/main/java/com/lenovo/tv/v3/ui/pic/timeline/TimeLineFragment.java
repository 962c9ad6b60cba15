/*
 * Shows the device's media as a leanback timeline, grouping each page of files from MediaFilesAPI
 * into rows by day, with a header row when the day changes and headerless continuation rows of at
 * most six items. Page 0 is fetched in onResume when the adapter is empty, and later pages are
 * requested by intercepting D-pad down once focus is in the last row. mOneFiles keeps every loaded
 * file in load order; the click handler uses it to open the picture viewer or video player, and
 * the selection listener maps the focused item back into it as curPosition. picAdapter is the row
 * currently being filled, and lastHead is the day it belongs to.
 */
package com.lenovo.tv.v3.ui.pic.timeline;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.BaseGridView;
import androidx.leanback.widget.HeaderItem;
import androidx.leanback.widget.ItemBridgeAdapter;
import androidx.leanback.widget.ListRow;
import androidx.leanback.widget.OnChildViewHolderSelectedListener;
import androidx.leanback.widget.OnItemViewClickedListener;
import androidx.leanback.widget.OnItemViewSelectedListener;
import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.Row;
import androidx.leanback.widget.RowPresenter;
import androidx.leanback.widget.VerticalGridView;
import androidx.recyclerview.widget.RecyclerView;

import com.lenovo.tv.R;
import com.lenovo.tv.constant.Constants;
import com.lenovo.tv.constant.HttpErrorNo;
import com.lenovo.tv.constant.MediaType;
import com.lenovo.tv.model.LoginManage;
import com.lenovo.tv.model.LoginSession;
import com.lenovo.tv.model.deviceapi.api.media.MediaFilesAPI;
import com.lenovo.tv.model.deviceapi.bean.OneFile;
import com.lenovo.tv.ui.base.BaseEasyFragment;
import com.lenovo.tv.utils.EmptyUtils;
import com.lenovo.tv.utils.FileUtils;
import com.lenovo.tv.utils.ToastHelper;
import com.lenovo.tv.utils.Utils;
import com.lenovo.tv.v3.presenter.MediaPresenter;
import com.lenovo.tv.v3.presenter.NormalPSelect;
import com.lenovo.tv.v3.ui.pic.PicMainActivity;

import java.util.ArrayList;

import me.jessyan.autosize.internal.CustomAdapt;

public class TimeLineFragment extends BaseEasyFragment implements CustomAdapt {

    private static final String TAG = "TimeLineFragment";
    private PicMainActivity mPicMainActivity;
    private ArrayObjectAdapter picAdapter;
    /**
     * Maximum items per row before a headerless continuation row is started.
     */
    private final int num = 6;
    /**
     * Index in mOneFiles of the focused item, or -1 when indexOf finds no match; the key
     * interceptor compares it with the start of the last row.
     */
    private int curPosition;
    /**
     * Set when a next-page request starts and cleared in checkIsEmpty after success or failure, so
     * holding D-pad down sends only one request at a time.
     */
    private boolean mLoadingMore;
    private final Handler mRetryHandler = new Handler(Looper.getMainLooper());
    /**
     * Kept across pages, so a day that continues into the next page extends the current row
     * instead of getting a second header; cleared when page 0 arrives.
     */
    private String lastHead = "";
    private final String fmtDay = "yyyy年MM月dd日";
    private final ArrayList<OneFile> mOneFiles = new ArrayList<>();

    public static TimeLineFragment newInstance() {
        TimeLineFragment fragment = new TimeLineFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Runs at the end of every response, successful or failed: it swaps between the empty view and
     * the grid, passes whether there is content to the activity's layout manager focus setting,
     * hides the loading indicator and re-enables paging.
     */
    private void checkIsEmpty() {
        boolean isEmpty = objectAdapter.size() == 0;
        emptyView.setVisibility(isEmpty ? View.VISIBLE : View.GONE);
        verticalGridView.setVisibility(!isEmpty ? View.VISIBLE : View.GONE);
        mPicMainActivity.getLayoutManager().setFocusOutSideAllowed(false, !isEmpty);
        mPicMainActivity.dismissLoading();
        mLoadingMore = false;
    }

    /**
     * cttime is in seconds and is multiplied by 1000 for formatting. A null file, an empty
     * formatted string, or a date containing the 1970 text (for example cttime 0) all map to the
     * unknown-date header.
     */
    private String getHead(OneFile oneFile) {
        if (oneFile == null) {
            return Constants.PHOTO_DATE_UNKNOWN;
        }
        String dateStr = FileUtils.formatTime(oneFile.getCttime() * 1000L, fmtDay);
        return EmptyUtils.isEmpty(dateStr) || dateStr.contains(mPicMainActivity.getString(R.string.txt_1970)) ? Constants.PHOTO_DATE_UNKNOWN : dateStr;
    }

    /**
     * While a token refresh is pending, the same page is retried every 2 seconds with no retry
     * limit, until the view is destroyed.
     */
    private void getMediaFiles(final int page) {
        if (mPicMainActivity.isNeedRefreshToken()) {
            mRetryHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    getMediaFiles(page);
                }
            }, 2000);
        } else {
            // The session is read again on every call, so a retry after a token refresh uses the
            // new session.
            mLoginSession = LoginManage.getInstance().getLoginSession();
            MediaFilesAPI mediaFilesAPI = new MediaFilesAPI(mLoginSession);
            mediaFilesAPI.setOnGetMediaFilesListener(new MediaFilesAPI.OnGetMediaFilesListener() {
                @Override
                public void onFailure(String url, int code, String errMsg) {
                    ToastHelper.showToast(HttpErrorNo.getDeviceMsg(code, errMsg));
                    checkIsEmpty();
                }

                @Override
                public void onStart(String url) {
                    mPicMainActivity.showLoading(R.string.loading, false);
                }

                @Override
                public void onSuccess(String url, boolean hasMore, int page, ArrayList<OneFile> fileList) {
                    // Stored for the key interceptor, which requests mPage + 1 while mHasMore is
                    // true.
                    mHasMore = hasMore;
                    mPage = page;
                    // Page 0 is a fresh load, so rows, the flat list and the last header are all
                    // reset before new rows are built.
                    if (page == 0) {
                        lastHead = "";
                        objectAdapter.clear();
                        mOneFiles.clear();
                    }
                    if (!EmptyUtils.isEmpty(fileList)) {
                        mOneFiles.addAll(fileList);
                        for (int i = 0; i < fileList.size(); i++) {
                            OneFile oneFile = fileList.get(i);
                            String head = getHead(oneFile);
                            // Example: eight files from day A followed by one from day B give a
                            // headed row A with six items, a headerless row with two, then a
                            // headed row B.
                            if (!head.equals(lastHead)) {
                                //新的标题，需要添加新的Row
                                lastHead = head;
                                picAdapter = new ArrayObjectAdapter(new MediaPresenter(mPicMainActivity, mLoginSession, MediaType.PIC_TIMELINE));
                                // The header and row id is the file's index within this page, not
                                // within mOneFiles.
                                HeaderItem headerItem = new HeaderItem(i, head);
                                ListRow listRow = new ListRow(i, headerItem, picAdapter);
                                objectAdapter.add(listRow);

                            } else {
                                if (picAdapter.size() == num) {
                                    //一行最多显示6个
                                    picAdapter = new ArrayObjectAdapter(new MediaPresenter(mPicMainActivity, mLoginSession, MediaType.PIC_TIMELINE));
                                    // A continuation row for the same day, created only after the
                                    // current row reaches num items.
                                    ListRow listRow = new ListRow(null, picAdapter);
                                    objectAdapter.add(listRow);
                                }
                            }

                            picAdapter.add(oneFile);
                        }
                    }
                    checkIsEmpty();
                }
            });
            // Page size is mPageNum, which onCreate sets to 180.
            mediaFilesAPI.setNum(mPageNum);
            mediaFilesAPI.setOrder(orderType);
            mediaFilesAPI.getMediaFileList(MediaType.PIC, page);
        }
    }

    private void initView(View view) {
        // objectAdapter holds ListRows; NormalPSelect chooses the presenter for each row, and
        // every newly created view holder gets its click and select listeners through the adapter
        // listener.
        objectAdapter = new ArrayObjectAdapter();
        itemBridgeAdapter = new ItemBridgeAdapter(objectAdapter, new NormalPSelect());
        itemBridgeAdapter.setAdapterListener(new ItemBridgeAdapter.AdapterListener() {
            @Override
            public void onCreate(ItemBridgeAdapter.ViewHolder viewHolder) {
                setItemOnClickAndSelected(viewHolder);
            }
        });
        verticalGridView = (VerticalGridView) mPicMainActivity.$(view, R.id.vertical_grid_view);
        verticalGridView.setVerticalSpacing(Utils.dip2Px(28));
        verticalGridView.setAdapter(itemBridgeAdapter);
        verticalGridView.setOnChildViewHolderSelectedListener(new OnChildViewHolderSelectedListener() {
            // Remembers the highlighted row so it can be cleared before the new one is
            // highlighted, leaving only one row selected.
            private ItemBridgeAdapter.ViewHolder selectedViewHolder;

            @Override
            public void onChildViewHolderSelected(RecyclerView parent, RecyclerView.ViewHolder child, int position, int subposition) {
                ItemBridgeAdapter.ViewHolder viewHolder = (ItemBridgeAdapter.ViewHolder) child;
                if (viewHolder != null && viewHolder.getPresenter() instanceof RowPresenter) {
                    if (selectedViewHolder != null)
                        setRowViewSelected(selectedViewHolder, false);
                    selectedViewHolder = viewHolder;
                    setRowViewSelected(viewHolder, true);
                }
            }
        });
        //往下按的过程中，拦截事件，加载新的数据
        verticalGridView.setOnKeyInterceptListener(new BaseGridView.OnKeyInterceptListener() {
            @Override
            public boolean onInterceptKeyEvent(@NonNull KeyEvent event) {
                // Fires when focus is at or past the first item of the last row: with 180 files
                // loaded and 4 in the last row, it fires from curPosition 176. The key is consumed
                // even while a request is pending, so focus stays put instead of moving, and
                // mLoadingMore blocks a duplicate request.
                if (mHasMore && curPosition >= mOneFiles.size() - picAdapter.size()
                        && event.getAction() == KeyEvent.ACTION_DOWN
                        && event.getKeyCode() == KeyEvent.KEYCODE_DPAD_DOWN) {
                    if (!mLoadingMore) {
                        mLoadingMore = true;
                        getMediaFiles(mPage + 1);
                    }
                    return true;
                }
                return false;
            }
        });
        // The shared empty layout is given the picture icon and the empty-pictures message.
        emptyView = view.findViewById(R.id.layout_empty);
        ImageView imgEmpty = emptyView.findViewById(R.id.img_empty);
        imgEmpty.setImageResource(R.drawable.icon_empty_pic);
        TextView tvEmpty = emptyView.findViewById(R.id.tv_empty);
        tvEmpty.setText(R.string.pic_empty);

    }

    /**
     * Listeners are attached per row view holder when it is created, not per bind, so they read
     * mOneFiles at click time and see pages loaded later.
     */
    private void setItemOnClickAndSelected(ItemBridgeAdapter.ViewHolder viewHolder) {
        if (viewHolder.getPresenter() instanceof RowPresenter) {
            RowPresenter rowPresenter = (RowPresenter) viewHolder.getPresenter();
            RowPresenter.ViewHolder rowViewHolder = rowPresenter.getRowViewHolder(viewHolder.getViewHolder());
            if (rowViewHolder != null) {
                rowViewHolder.setOnItemViewClickedListener(new OnItemViewClickedListener() {
                    @Override
                    public void onItemClicked(Presenter.ViewHolder itemViewHolder, Object item, RowPresenter.ViewHolder rowViewHolder, Row row) {
                        if (item instanceof OneFile) {
                            OneFile oneFile = (OneFile) item;
                            // The viewer gets only the picture files, so the start index is the
                            // clicked file's position in that filtered list, not in mOneFiles.
                            if (oneFile.isPicture()) {
                                ArrayList<OneFile> picList = new ArrayList<>();
                                for (OneFile file : mOneFiles) {
                                    if (file.isPicture()) {
                                        picList.add(file);
                                    }
                                }
                                FileUtils.gotoPicView(mLoginSession, mPicMainActivity, picList.indexOf(oneFile), picList);
                            } else if (oneFile.isVideo()) {
                                // Videos get the full mixed list with start index 0.
                                FileUtils.gotoVideo(mLoginSession, mPicMainActivity, oneFile, mOneFiles, 0);
                            }
                        }
                    }
                });
                rowViewHolder.setOnItemViewSelectedListener(new OnItemViewSelectedListener() {
                    @Override
                    public void onItemSelected(Presenter.ViewHolder itemViewHolder, Object item, RowPresenter.ViewHolder rowViewHolder, Row row) {
                        // indexOf relies on OneFile equality.
                        if (item instanceof OneFile)
                            curPosition = mOneFiles.indexOf(item);
                    }
                });
            }
        }
    }

    /**
     * The cast is only reached for holders whose presenter was already checked to be a
     * RowPresenter in the selection listener.
     */
    private void setRowViewSelected(ItemBridgeAdapter.ViewHolder viewHolder, boolean select) {
        RowPresenter presenter = (RowPresenter) viewHolder.getPresenter();
        RowPresenter.ViewHolder rowVH = presenter.getRowViewHolder(viewHolder.getViewHolder());
        presenter.setRowViewSelected(rowVH, select);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mPicMainActivity = (PicMainActivity) getActivity();
        // 180 files per page fills 30 rows of six when they share a day.
        mPageNum = 180;//时间线视图每页加载数量
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_meida, container, false);
        initView(view);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Loads only when nothing is shown, so coming back to the fragment keeps the pages already
        // loaded.
        if (objectAdapter.size() == 0) {
            getMediaFiles(0);
        }
        // Repeats the focus setting from checkIsEmpty for the current content, because no request
        // may run on this resume.
        mPicMainActivity.getLayoutManager().setFocusOutSideAllowed(false, objectAdapter.size() != 0);
    }

    @Override
    public void onDestroyView() {
        // Drops any pending token-refresh retry so getMediaFiles does not run after the view is
        // gone.
        mRetryHandler.removeCallbacksAndMessages(null);
        super.onDestroyView();
    }

    @Override
    public boolean isBaseOnWidth() {
        return true;
    }

    @Override
    public float getSizeInDp() {
        return 960;
    }

}
