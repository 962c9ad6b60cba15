/*
 * Shows all images from the device's media database as a grid grouped by date, loaded 100 per
 * page, newest first, through ListDBAPI. Each page's files are appended to mTotalFileList and
 * turned by notifyRefreshComplete into TimelineSection rows: a date header the first time a date
 * appears, then one picture row carrying its index in mTotalFileList. Clicking a picture opens the
 * viewer over the whole list at that index, and the adapter's load-more callback asks for the page
 * after curPage.
 */
package com.lenovo.tv.ui.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.lenovo.tv.R;
import com.lenovo.tv.adapter.ImagesAdapter;
import com.lenovo.tv.api.APIInfo;
import com.lenovo.tv.api.ListDBAPI;
import com.lenovo.tv.model.OSFile;
import com.lenovo.tv.model.SessionManager;
import com.lenovo.tv.model.TimelineSection;
import com.lenovo.tv.model.UserInfo;
import com.lenovo.tv.ui.MainActivity;
import com.lenovo.tv.utils.FileUtils;
import com.lenovo.tv.utils.ToastHelper;
import com.lenovo.tv.widget.SpacesItemDecoration;
import com.owen.tvrecyclerview.widget.TvRecyclerView;

import java.util.ArrayList;

public class PrivateImagesFragment extends Fragment {
    private static final String TAG = "PrivateImagesFragment";
    private TvRecyclerView focusKeepRecyclerView;
    private ImagesAdapter mAdapter;

    /**
     * The grid's rows, headers and pictures mixed; this list is handed to the adapter at
     * construction, changed in place here, and followed by notifyDataSetChanged.
     */
    private ArrayList<TimelineSection> mFileList = new ArrayList<>();
    private int curPage = 0;
    /**
     * Dates that already have a header, so a date spanning two pages gets only one header.
     */
    private ArrayList<String> titleList = new ArrayList<>();

    private ArrayList<OSFile> mTotalFileList = new ArrayList<>();//数据源
    /**
     * Index the next picture row will carry in mTotalFileList; reset to 0 when page 0 arrives.
     */
    private int fileListPos = 0;
    private MainActivity mCurActivity;
    protected UserInfo userInfo;
    private View emptyView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_images, container, false);
        userInfo = SessionManager.getUserInfo();
        initViews(view);
        getFileList(0);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    public void onChangeFocus() {
        focusKeepRecyclerView.requestFocus();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private void initViews(View view) {
        mCurActivity = (MainActivity) getActivity();
        if (mCurActivity == null) {
            return;
        }
        focusKeepRecyclerView = mCurActivity.$(view, R.id.recycler_view);
        focusKeepRecyclerView.addItemDecoration(new SpacesItemDecoration(5, 5));

        mAdapter = new ImagesAdapter(mCurActivity, userInfo, mFileList);
        mAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // The position counts header rows too, so the section's stored index is used to
                // find the picture in the flat list.
                TimelineSection oneSection = mFileList.get(position);
                int getTotalPos = oneSection.getPosition();
                FileUtils.openOneOSPicture(mCurActivity, getTotalPos, mTotalFileList);
            }
        });
        mAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                getFileList(curPage + 1);
            }
        },focusKeepRecyclerView);
        focusKeepRecyclerView.setAdapter(mAdapter);
    }

    private void getFileList(int currentPage) {
        ListDBAPI api = new ListDBAPI(userInfo);
        api.listener(new ListDBAPI.OnListDBListener() {

            @Override
            public void onStart(APIInfo apiInfo) {

            }

            @Override
            public void onSuccess(APIInfo apiInfo, int pageSize, int pageNo, ArrayList<OSFile> files) {
                // pageSize is compared as a page count: 0 shows the empty view, and with pageSize
                // 3 page 2 meets pageNo >= 2 and ends loading. Page 0 clears all collections first
                // so a reload does not duplicate rows.
                curPage = pageNo;
                Log.d(TAG, "onSuccess: -----" + pageNo + "----" + pageSize);
                if (pageSize == 0) {//空视图
                    emptyView = LayoutInflater.from(mCurActivity).inflate(R.layout.layout_content_empty, (ViewGroup) focusKeepRecyclerView.getParent(), false);
                    TextView txt = mCurActivity.$(emptyView, R.id.txt_content);
                    txt.setText(R.string.image_is_empty);
                    mAdapter.setEmptyView(emptyView);
                    mAdapter.notifyDataSetChanged();
                } else if (pageNo == 0) {//第一页
                    fileListPos = 0;
                    mTotalFileList.clear();
                    mFileList.clear();
                    titleList.clear();
                } else if (pageNo >= pageSize - 1) {
                    mAdapter.loadMoreEnd(true);
                    ToastHelper.showToast(R.string.no_more_to_load);
                } else {
                    mAdapter.loadMoreComplete();
                }
                // Appended before the rows are built so each stored index points at its file.
                mTotalFileList.addAll(files);
                notifyRefreshComplete(files);
            }

            @Override
            public void onFailure(APIInfo apiInfo, int errCode, String message) {
                // Marks the pending load-more as failed so the adapter can offer it again.
                mAdapter.loadMoreFail();
                ToastHelper.showToast(message);
            }
        }).images(100, currentPage, "cttime_desc");
    }

    private void notifyRefreshComplete(ArrayList<OSFile> files) {
        String hearTime = mCurActivity.getResources().getString(R.string.fmt_time_header);

        for (int i = 0; i < files.size(); i++) {
            OSFile curFile = files.get(i);
            // Creation time is scaled from seconds to milliseconds as a long, then formatted with
            // the header pattern resource.
            long dateline = curFile.getCttime() * 1000L;
            String oldStyle = FileUtils.formatTime(dateline, hearTime);
            // A date of "1970-01-01" is grouped under an unknown-time header.
            if(oldStyle!=null && oldStyle.equals("1970-01-01")){
                oldStyle = "未知时间";
            }
            TimelineSection item = new TimelineSection(true, oldStyle);
            if (!titleList.contains(oldStyle)) {
                titleList.add(oldStyle);
                mFileList.add(item);
            }
            TimelineSection pictureItem = new TimelineSection(curFile,fileListPos);
            mFileList.add(pictureItem);
            fileListPos++;
        }
        mAdapter.notifyDataSetChanged();
    }

}
