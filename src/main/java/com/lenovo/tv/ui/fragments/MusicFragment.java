/*
 * Shows the user's audio files in a paged TV list, with a side panel describing the selected file.
 * onViewCreated reads the session user, binds views and installs listeners, and both onResume and
 * becoming visible again reload from page 0. getFileList fetches one page through ListDBAPI: page
 * 0 replaces mFileList and the adapter contents, later pages append, and the curPage and totalPage
 * values from the response drive the load-more listener. Selection changes and each successful
 * load fill the panel through initCurFileInfo, and clicks hand the whole list and the position to
 * FileUtils.openOneOSMusic.
 */
package com.lenovo.tv.ui.fragments;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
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

public class MusicFragment extends BaseFragment {
    private static final String TAG = "MusicFragment";
    /**
     * 当前Activity的引用，方便取得View等操作
     */
    private MainActivity mCurActivity;
    /**
     * 文件列表控件
     */
    private TvRecyclerView mTvRecyclerView;
    /**
     * 列表适配器
     */
    private MusicAdapter mAdapter;
    /**
     * 文件列表
     */
    private ArrayList<OSFile> mFileList = new ArrayList<>();
    /**
     * 当前页
     */
    private int curPage = 0;
    /**
     * 总页数
     */
    private int totalPage = 0;
    protected UserInfo userInfo;
    private TextView mCurFileName, mCurFileFmt, mCurFileSpace, mCurFilePlaceTop, mCurFilePlace, mCurFileTime;
    private LinearLayout mCurFileSpaceLayout, mCurFileFmtLayout;
    private EmptyLayout emptyLayout;
    private ImageView mCurFileIcon;
    private ImageView mCurEmptyIcon;


    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        userInfo = SessionManager.getUserInfo();
        initViews(view);
        setListener();
    }


    @Override
    public void onResume() {
        super.onResume();
        // Reloads from the first page every time the fragment resumes.
        getFileList(0);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // mCurActivity is set only in initViews, so no reload happens before views are bound;
        // becoming hidden triggers nothing.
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
     * Lets the host activity move key focus into the list.
     */
    public void onChangeFocus(){
        mTvRecyclerView.requestFocus();
    }

    private void initViews(View view) {
        mCurActivity = (MainActivity) getActivity();
        // Every view lookup goes through the MainActivity's $ helper, so none happen without that
        // activity.
        if(mCurActivity == null){
            return;
        }
        mTvRecyclerView = mCurActivity.$(view, R.id.recycler_view);
        mCurFilePlaceTop = mCurActivity.$(view,R.id.text_left_place);
        LinearLayout layout = mCurActivity.$(view, R.id.nav_right_content);
        layout.setVisibility(View.VISIBLE);
        emptyLayout = mCurActivity.$(view, R.id.layout_empty);
        emptyLayout.setVisibility(View.GONE);
        emptyLayout.setEmptyContent(R.string.audio_is_empty);
        emptyLayout.setEmptyImageShow(View.GONE);
        //初始化文件信息
        mCurFileSpaceLayout = mCurActivity.$(view, R.id.nav_right_space);
        mCurFileFmtLayout = mCurActivity.$(view, R.id.nav_right_fmt);
        mCurFileFmt = mCurActivity.$(view, R.id.text_right_fmt);
        mCurEmptyIcon = mCurActivity.$(view, R.id.iv_right_empty);
        mCurFileIcon = mCurActivity.$(view, R.id.iv_right_image);
        mCurFileName = mCurActivity.$(view, R.id.text_right_name);
        mCurFileTime = mCurActivity.$(view, R.id.text_right_time);
        mCurFileSpace = mCurActivity.$(view, R.id.text_right_space);
        mCurFilePlace = mCurActivity.$(view, R.id.text_right_place);
        mTvRecyclerView.setSpacingWithMargins(Utils.dip2Px(7), 0);

        mAdapter = new MusicAdapter(mCurActivity);
        mTvRecyclerView.setAdapter(mAdapter);
    }

    private void setListener() {
        mTvRecyclerView.setOnItemListener(new SimpleOnItemListener() {
            @Override
            public void onItemPreSelected(TvRecyclerView parent, View itemView, int position) {
                Log.d(TAG, "Remember onItemPreSelected: " + position + " --> ");
                // Restores the normal background on the item losing selection; onItemSelected sets
                // the selected background on the new one.
                itemView.setBackgroundResource(R.drawable.bg_list_item_normal);
            }

            @Override
            public void onItemSelected(TvRecyclerView parent, View itemView, int position) {
                Log.d(TAG, "Remember onItemSelected: " + position + " --> ");
                itemView.setBackgroundResource(R.drawable.bg_list_item_selected);
                //为底部填充文件信息等，position < 0 时显示第一个内容的数据
                if (position < 0) {
                    OSFile mCurFile = mFileList.get(0);
                    initCurFileInfo(mCurFile);
                } else {
                    OSFile mCurFile = mFileList.get(position);
                    initCurFileInfo(mCurFile);
                }
            }

            @Override
            public void onItemClick(TvRecyclerView parent, View itemView, int position) {
                Log.d(TAG, "Remember onItemClick: " + position + " --> ");
                Log.d(TAG, "initViews: mFileList:  " + mFileList);
                // The full list and the clicked index are passed, not just the one file.
                FileUtils.openOneOSMusic(mCurActivity, position, mFileList);
            }
        });

        // Up and right return true, which keeps focus from leaving the list across those edges;
        // left and down fall through to false.
        mTvRecyclerView.setOnInBorderKeyEventListener((direction, focused) -> {
            switch (direction) {
                case View.FOCUS_LEFT:
                    break;
                case View.FOCUS_UP:
                    return true;
                case View.FOCUS_RIGHT:
                    return true;
                case View.FOCUS_DOWN:
                    break;
            }
            return false;
        });
        mTvRecyclerView.setOnLoadMoreListener(() -> {
            Log.i("TAG", "onLoadMore: " + curPage + "=====" + totalPage);
            // Pages count from 0, so the last page is totalPage - 1. With totalPage 3, curPage 2
            // ends loading, while curPage 1 requests page 2.
            if (curPage >= totalPage - 1) {
                // 数据全部加载完毕
                mTvRecyclerView.finishLoadMoreWithNoMore();
            } else {
                // 获取更多数据
                getFileList(curPage + 1);
                mTvRecyclerView.setHasMoreData(true);
            }
        });
    }


    private void initCurFileInfo(OSFile mCurFile) {
        // Format and size rows are shown or hidden on every call because the same views are reused
        // across selections; folders hide both.
        if (mCurFile.isDirectory()) {
            mCurFileFmtLayout.setVisibility(View.GONE);
            mCurFileSpaceLayout.setVisibility(View.GONE);
        } else {
            mCurFileFmtLayout.setVisibility(View.VISIBLE);
            mCurFileSpaceLayout.setVisibility(View.VISIBLE);
        }
        RequestOptions options = new RequestOptions().placeholder(R.drawable.pic_placeholder_grid_item)
                .error(R.drawable.pic_placeholder_grid_item).centerCrop();
        // The panel icon is always the generic audio drawable, whatever the file.
        Glide.with(mCurActivity).load(R.drawable.pic_audio).apply(options).into(mCurFileIcon);
        mCurFileName.setText(mCurFile.getName());
        // Only an exact match of this formatted string is shown as unknown time; any other value
        // is printed as is.
        if (mCurFile.getFmtTime().equals("1970-01-01 08:00:00")) {
            mCurFileTime.setText("未知时间");
        } else
            mCurFileTime.setText(mCurFile.getFmtTime());
        // The extension keeps its dot and is lower-cased, so "Song.MP3" gives ".mp3"; a name with
        // no dot gets the unknown-format label.
        int lastPosition = mCurFile.getName().lastIndexOf(".");
        String format;
        if (lastPosition < 0) {
            format = "未知格式";
        } else {
            format = mCurFile.getName().substring(lastPosition).toLowerCase();
            if (EmptyUtils.isEmpty(format))
                format = "未知格式";
        }
        mCurFileFmt.setText(format);
        mCurFileSpace.setText(Utils.formatSize(mCurFile.getSize()));
        // Both the panel and the top bar show the containing folder, not the full file path.
        mCurFilePlace.setText(getCurFileUrl(mCurFile.getPath()));
        mCurFilePlaceTop.setText(getCurFileUrl(mCurFile.getPath()));
    }


    /**
     * A path whose only slash is the leading one, such as "/a.mp3", maps to the private-folder
     * label. Otherwise the file name is cut off and the first slash is replaced by that label, so
     * "/Music/a.mp3" becomes the label followed by "Music".
     */
    private String getCurFileUrl(String path) {
        if (path.lastIndexOf("/") == 0) {
            return mCurActivity.getString(R.string.dir_name_private);
        } else {
            return path.substring(0, path.lastIndexOf("/")).replaceFirst("/", mCurActivity.getString(R.string.dir_name_private));
        }
    }

    private void getFileList(int page) {
        // Each call builds a new ListDBAPI for the session user; the page index goes to audios at
        // the end of the chain together with the fixed arguments 100 and "name_asc".
        new ListDBAPI(userInfo).listener(new ListDBAPI.OnListDBListener() {
            @Override
            public void onStart(APIInfo api) {
                // 显示加载中
                mCurActivity.showToast(R.string.loading);
            }

            @Override
            public void onSuccess(APIInfo api, int totalPage, int curPage, ArrayList<OSFile> files) {
                // Paging state is taken from the response rather than the requested page, so
                // load-more continues from what the server reported.
                MusicFragment.this.curPage = curPage;
                MusicFragment.this.totalPage = totalPage;
                //如果是第一页，需要清空旧数据
                if (curPage == 0) {
                    mFileList.clear();
                    mAdapter.clearDatas();
                }
                // A page with no files takes the else branch even when it is not the first,
                // switching the panel and empty layout to the empty state.
                if (!EmptyUtils.isEmpty(files)) {
                    emptyLayout.setVisibility(View.GONE);
                    mCurFileIcon.setVisibility(View.VISIBLE);
                    mCurEmptyIcon.setVisibility(View.GONE);
                    //刷新数据
                    mFileList.addAll(files);
                    mAdapter.appendDatas(files);
                    // After each page with data, the top bar and panel reset to the first item of
                    // the whole list, even when a later page was appended.
                    String currentDir = getCurFileUrl(mFileList.get(0).getPath());
                    mCurFilePlaceTop.setText(currentDir);
                    OSFile mCurFile = mFileList.get(0);
                    initCurFileInfo(mCurFile);
                } else {
                    //显示空数据的时候，关闭详情属性
                    mCurFileIcon.setVisibility(View.GONE);
                    mCurEmptyIcon.setVisibility(View.VISIBLE);
                    mCurFileFmtLayout.setVisibility(View.GONE);
                    mCurFileSpaceLayout.setVisibility(View.GONE);
                    mCurFilePlace.setText(R.string.dir_name_audio);
                    mCurFilePlaceTop.setText(R.string.dir_name_audio);
                    mCurFileName.setText(R.string.nav_left_text_audio);
                    mCurFileTime.setText("未知时间");
                    emptyLayout.setVisibility(View.VISIBLE);
                }
                //刷新数据
                mAdapter.notifyDataSetChanged();
                Log.d(TAG, "onSuccess: Files" + mFileList.size());
                // 加载数据完成
                mTvRecyclerView.finishLoadMore();
                // 隐藏加载中
                mCurActivity.dismissLoading();
            }

            @Override
            public void onFailure(APIInfo api, int errorCode, String msg) {
                // Load-more is ended on failure just as on success.
                mTvRecyclerView.finishLoadMore();
                // 隐藏加载中
                mCurActivity.dismissLoading();
                // 显示加载错误
                ToastHelper.showToast(msg);
            }
        }).audios(100, page, "name_asc");
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_music;
    }
}
