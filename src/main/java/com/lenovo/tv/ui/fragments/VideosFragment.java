/*
 * Shows a paged list of video files fetched through ListDBAPI, next to a detail panel for the
 * focused item. onViewCreated binds the views and listeners, and each resume or re-show calls
 * getFileList(0). Each successful response stores the page counters, clears old data on page 0,
 * and appends the results to both mFileList and the adapter in the same order. It then fills the
 * panel from the first item. Later selections refresh the panel through initCurFileInfo, and
 * scrolling to the end asks for curPage + 1 until the last page is reached.
 */
package com.lenovo.tv.ui.fragments;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.lenovo.tv.R;
import com.lenovo.tv.adapter.MusicAdapter;
import com.lenovo.tv.api.APIInfo;
import com.lenovo.tv.api.ListDBAPI;
import com.lenovo.tv.model.OSFile;
import com.lenovo.tv.model.SessionManager;
import com.lenovo.tv.model.UserInfo;
import com.lenovo.tv.ui.MainActivity;
import com.lenovo.tv.utils.EmptyLayout;
import com.lenovo.tv.utils.EmptyUtils;
import com.lenovo.tv.utils.FileUtils;
import com.lenovo.tv.utils.ToastHelper;
import com.lenovo.tv.utils.Utils;
import com.owen.tvrecyclerview.widget.SimpleOnItemListener;
import com.owen.tvrecyclerview.widget.TvRecyclerView;

import java.util.ArrayList;

public class VideosFragment extends BaseFragment {
    private static final String TAG = "VideosFragment";
    protected UserInfo userInfo;
    private MainActivity mCurActivity;
    private MusicAdapter mAdapter;
    private EmptyLayout emptyLayout;
    private TvRecyclerView focusKeepRecyclerView;
    /**
     * Holds the same items as the adapter, in the same order, so a selection position can index
     * straight into it.
     */
    private ArrayList<OSFile> mFileList = new ArrayList<>();
    /**
     * curPage is the zero-based index of the last page loaded and totalPage is the page count the
     * server reported; only onSuccess changes them.
     */
    private int curPage = 0, totalPage = 0;
    private TextView mCurFilePlaceTop, mCurFileName, mCurFileTime, mCurFileSpace, mCurFileFmt, mCurFilePlace;
    private ImageView mCurFileIcon, mCurEmptyIcon;
    private LinearLayout mCurFileSpaceLayout, mCurFileFmtLayout;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_videos;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        userInfo = SessionManager.getUserInfo();
        initViews(view);
        setListener();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads from the first page each time the fragment resumes.
        getFileList(0);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // mCurActivity is only set once the views exist. Showing the fragment again reloads from
        // the first page, since a hide/show change does not call onResume.
        if (mCurActivity != null && !hidden) {
            getFileList(0);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Needs initViews to have run, because the list view is only bound there.
     */
    public void onChangeFocus() {
        focusKeepRecyclerView.requestFocus();
    }

    private void initViews(View view) {
        mCurActivity = (MainActivity) getActivity();
        // Without an attached activity nothing is bound and mCurActivity stays null, which
        // onHiddenChanged checks before reloading.
        if (mCurActivity == null) {
            return;
        }
        focusKeepRecyclerView = mCurActivity.$(view, R.id.recycler_view);
        mCurFilePlaceTop = mCurActivity.$(view, R.id.text_left_place);

        LinearLayout leftNav = mCurActivity.$(view, R.id.nav_right_content);
        leftNav.setVisibility(View.VISIBLE);

        emptyLayout = mCurActivity.$(view, R.id.layout_empty);
        emptyLayout.setVisibility(View.GONE);
        // Stays hidden until a load returns no items, and then shows only its text because the
        // image is suppressed.
        emptyLayout.setEmptyContent(R.string.video_is_empty);
        emptyLayout.setEmptyImageShow(View.GONE);

        mCurFileSpaceLayout = mCurActivity.$(view, R.id.nav_right_space);
        mCurFileFmtLayout = mCurActivity.$(view, R.id.nav_right_fmt);

        mCurFileFmt = mCurActivity.$(view, R.id.text_right_fmt);
        mCurEmptyIcon = mCurActivity.$(view, R.id.iv_right_empty);
        mCurFileIcon = mCurActivity.$(view, R.id.iv_right_image);
        mCurFileName = mCurActivity.$(view, R.id.text_right_name);
        mCurFileTime = mCurActivity.$(view, R.id.text_right_time);
        mCurFileSpace = mCurActivity.$(view, R.id.text_right_space);
        mCurFilePlace = mCurActivity.$(view, R.id.text_right_place);
        // Spacing of 7 dp between items, converted to pixels for this screen's density.
        focusKeepRecyclerView.setSpacingWithMargins(Utils.dip2Px(7), 0);
        // This one adapter instance gets every page through appendDatas, and page 0 empties it
        // first.
        mAdapter = new MusicAdapter(mCurActivity);
        focusKeepRecyclerView.setAdapter(mAdapter);
    }

    private void setListener() {
        focusKeepRecyclerView.setOnItemListener(new SimpleOnItemListener() {
            @Override
            public void onItemPreSelected(TvRecyclerView parent, View itemView, int position) {
                Log.d(TAG, "Remember onItemPreSelected: " + position + " --> ");
                // Resets the item that is losing selection to the normal background before the
                // next one is highlighted.
                itemView.setBackgroundResource(R.drawable.bg_list_item_normal);
            }

            @Override
            public void onItemSelected(TvRecyclerView parent, View itemView, int position) {
                Log.d(TAG, "Remember onItemSelected: " + position + " --> ");
                itemView.setBackgroundResource(R.drawable.bg_list_item_selected);
                // A negative position is treated as the first entry.
                if (position < 0) {
                    OSFile file = mFileList.get(0);
                    initCurFileInfo(file);
                } else {
                    OSFile file = mFileList.get(position);
                    initCurFileInfo(file);
                }
            }

            @Override
            public void onItemClick(TvRecyclerView parent, View itemView, int position) {
                Log.d(TAG, "Remember onItemClick: " + position + " --> ");
                // Reads from the adapter, while selection reads from mFileList; onSuccess appends
                // the same results to both, so a position gives the same file either way.
                OSFile entity = (OSFile) (mAdapter.getItem(position));
                FileUtils.openOSFile(mCurActivity, userInfo, entity);
            }
        });
        // Returning true consumes a border key press so focus stays in the list for up and right;
        // left and down return false and are left to the framework.
        focusKeepRecyclerView.setOnInBorderKeyEventListener((direction, focused) -> {
            if (direction == View.FOCUS_LEFT) {
                // Left border key is not consumed here
            } else if (direction == View.FOCUS_UP) {
                return true;
            } else if (direction == View.FOCUS_RIGHT) {
                return true;
            }
            return false;
        });

        VideosFragment fragment = this;
        focusKeepRecyclerView.setOnLoadMoreListener(() -> {
            Log.i("TAG", "onLoadMore: " + fragment.curPage + "=====" + fragment.totalPage);
            // Pages are zero-based, so with totalPage 3 the pages are 0, 1 and 2, and at curPage 2
            // the test 2 >= 2 stops loading. Before any response both are 0, and 0 >= -1 also
            // reports no more.
            if (fragment.curPage >= fragment.totalPage - 1) {
                fragment.focusKeepRecyclerView.finishLoadMoreWithNoMore();
            } else {
                fragment.getFileList(fragment.curPage + 1);
                fragment.focusKeepRecyclerView.setHasMoreData(true);
            }
        });
    }

    private void initCurFileInfo(OSFile file) {
        if (file.isDirectory()) {
            mCurFileFmtLayout.setVisibility(View.GONE);
            mCurFileSpaceLayout.setVisibility(View.GONE);
        } else {
            mCurFileFmtLayout.setVisibility(View.VISIBLE);
            mCurFileSpaceLayout.setVisibility(View.VISIBLE);
        }
        // The grid placeholder shows while the thumbnail loads, and the video drawable replaces it
        // if loading fails.
        RequestOptions options = new RequestOptions()
                .placeholder(R.drawable.pic_placeholder_grid_item)
                .error(R.drawable.video).centerCrop();
        Glide.with(mCurActivity).load(file.thumbnail(userInfo)).apply(options).into(mCurFileIcon);
        mCurFileName.setText(file.getName());
        // Compared as text against one fixed timestamp string; a match shows the unknown-time
        // label instead of the date.
        if (file.getFmtTime().equals("1970-01-01 08:00:00")) {
            mCurFileTime.setText("未知时间");
        } else {
            mCurFileTime.setText(file.getFmtTime());
        }
        // The extension keeps its dot: for "Movie.MP4" last is 5, and substring gives ".MP4",
        // lowercased to ".mp4". A name with no dot keeps the unknown-format label.
        int last = file.getName().lastIndexOf(".");
        String fmt = "未知格式";
        if (last < 0) {
        } else {
            fmt = file.getName().substring(last).toLowerCase();
            if (EmptyUtils.isEmpty(fmt)) {
                fmt = "未知格式";
            }
        }
        mCurFileFmt.setText(fmt);
        mCurFileSpace.setText(Utils.formatSize(file.getSize()));
        mCurFilePlace.setText(getCurFileUrl(file.getPath()));
        mCurFilePlaceTop.setText(getCurFileUrl(file.getPath()));
    }

    /**
     * Turns a file path into the display location of its parent folder. For "/clips/a.mp4" the
     * last slash is at 7, so urlLast is "/clips", and its leading slash is replaced by the
     * private-folder name followed by "clips". A file at the root ("/a.mp4", last slash at 0)
     * shows just the private-folder name. replaceFirst treats its second argument as regex
     * replacement text.
     */
    private String getCurFileUrl(String url) {
        if (url.lastIndexOf("/") == 0) {
            return mCurActivity.getString(R.string.dir_name_private);
        } else {
            String urlLast = url.substring(0, url.lastIndexOf("/"));
            String curUrl = urlLast.replaceFirst("/", mCurActivity.getString(R.string.dir_name_private));
            return curUrl;
        }
    }

    /**
     * Asks for the video category in pages of 100, sorted by name ascending. pageIndex is
     * zero-based and matches curPage.
     */
    private void getFileList(int pageIndex) {
        ListDBAPI listApi = new ListDBAPI(userInfo);
        listApi.listener(new ListDBAPI.OnListDBListener() {
            @Override
            public void onStart(APIInfo apiInfo) {
                // Both onSuccess and onFailure call dismissLoading to end this loading state.
                mCurActivity.showToast(R.string.loading);
            }

            @Override
            public void onSuccess(APIInfo apiInfo, int pageCount, int page, ArrayList<OSFile> result) {
                VideosFragment.this.curPage = page;
                VideosFragment.this.totalPage = pageCount;
                // Page 0 replaces everything shown, while later pages are appended after what is
                // already loaded.
                if (page == 0) {
                    mFileList.clear();
                    mAdapter.clearDatas();
                }
                if (!EmptyUtils.isEmpty(result)) {
                    emptyLayout.setVisibility(View.GONE);
                    mCurFileIcon.setVisibility(View.VISIBLE);
                    mCurEmptyIcon.setVisibility(View.GONE);
                    mFileList.addAll(result);
                    mAdapter.appendDatas(result);
                    // The panel and top location line are always reset to the first item of the
                    // whole list, even when a later page was appended.
                    String url = getCurFileUrl((mFileList.get(0)).getPath());
                    mCurFilePlaceTop.setText(url);
                    OSFile file = mFileList.get(0);
                    initCurFileInfo(file);
                } else {
                    // An empty result sets the panel to the video-folder placeholders instead of
                    // file details.
                    emptyLayout.setVisibility(View.VISIBLE);
                    mCurFileIcon.setVisibility(View.GONE);
                    mCurEmptyIcon.setVisibility(View.VISIBLE);
                    mCurFileFmtLayout.setVisibility(View.GONE);
                    mCurFileSpaceLayout.setVisibility(View.GONE);
                    mCurFilePlace.setText(R.string.dir_name_video);
                    mCurFilePlaceTop.setText(R.string.dir_name_video);
                    mCurFileName.setText(R.string.nav_left_text_video);
                    mCurFileTime.setText("未知时间");
                }
                // Runs after both branches so the list redraws whether items were cleared,
                // appended or both.
                mAdapter.notifyDataSetChanged();
                Log.d(TAG, "onSuccess: Files" + mFileList.size());
                // Ends the load-more state so the next scroll to the end can fire onLoadMore
                // again.
                focusKeepRecyclerView.finishLoadMore();
                mCurActivity.dismissLoading();
            }

            @Override
            public void onFailure(APIInfo apiInfo, int errCode, String errMsg) {
                // curPage is not advanced on failure, so the next load-more asks for the same page
                // again.
                focusKeepRecyclerView.finishLoadMore();
                mCurActivity.dismissLoading();
                ToastHelper.showToast(errMsg);
            }
        }).videos(100, pageIndex, "name_asc");
    }
}
