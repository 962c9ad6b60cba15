/*
 * Takes the outcome of one OneDeviceListDirApi listing and applies it to the fragment that started
 * it. It updates the page counters, mFileList, the load-more state, the loading and empty views,
 * and where focus lands. Every update goes to whichever adapter isListShown selects at that
 * moment. A page 0 replaces the list and later pages append to it. A login error queues a delayed
 * retry, network errors show a dialog, and other errors mark load-more as failed.
 */
package com.lenovo.tv.ui.cloud.space;

import android.os.Handler;
import android.os.Looper;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.lenovo.tv.constant.HttpErrorNo;
import com.lenovo.tv.model.TokenManage;
import com.lenovo.tv.model.deviceapi.api.file.OneDeviceListDirApi;
import com.lenovo.tv.model.deviceapi.bean.OneFile;
import com.lenovo.tv.utils.EmptyUtils;
import com.lenovo.tv.utils.FileUtils;
import com.lenovo.tv.utils.ToastHelper;

import java.util.ArrayList;

/**
 * Result handler for one listing request. The constructor's scroll2Last is the caller's isBackClick.
 */
class SpaceDirFileListListener implements OneDeviceListDirApi.OnFileListListener {

    /**
     * Re-enters getOneFileList with the same arguments, so the hidden, permission and token checks
     * all run again.
     */
    public static void retryListRequest(SpaceDirFileListListener listener, int page, String path, boolean isBackClick) {
        listener.fragment.getOneFileList(page, path, isBackClick);
    }


    final SpaceDirFragment fragment;
    final boolean scroll2Last;
    final int page;
    final String path;

    public SpaceDirFileListListener(SpaceDirFragment fragment, boolean scroll2Last, int page, String path) {
        this.fragment = fragment;
        this.scroll2Last = scroll2Last;
        this.page = page;
        this.path = path;
    }

    @Override
    public void onStart(String url) {

        // The loading view appears only while nothing is listed, so fetching a further page leaves
        // the current entries on screen.
        if (fragment.mFileList.isEmpty()) {
            fragment.showLoading();
        }
    }

    @Override
    public void onSuccess(String url, String folderPath, int totalCount, int pages, int currentPage, ArrayList<OneFile> fileList) {

        // The server's currentPage and pages replace the fragment's counters; loadMoreList and
        // loadMoreGrid compare them to decide whether another page exists.
        fragment.mPage = currentPage;
        fragment.mPages = pages;

        BaseQuickAdapter adapter = fragment.isListShown ? fragment.mListAdapter : fragment.mGridAdapter;
        adapter.setEnableLoadMore(true);

        fragment.mActivity.dismissLoading();
        fragment.showSuccess();

        String showPath = FileUtils.formatPath(fragment.curPath);
        fragment.mTopFilePath.setText(showPath);

        // The list is cleared before the append below, so page 0 replaces it; an empty page 0
        // leaves it empty and the empty state is shown.
        if (fragment.mPage == 0) {
            // 刷新
            fragment.mFileList.clear();
        }

        // Pages are zero-based: with pages 3, currentPage 2 ends load-more and currentPage 1 only
        // completes this round. Pages 0 with page 0 also ends, since 0 >= -1.
        if (fragment.mPage >= fragment.mPages - 1) {
            adapter = fragment.isListShown ? fragment.mListAdapter : fragment.mGridAdapter;
            adapter.loadMoreEnd();
        } else {
            adapter = fragment.isListShown ? fragment.mListAdapter : fragment.mGridAdapter;
            adapter.loadMoreComplete();
        }

        // A null or empty page leaves mFileList untouched and shows the empty state when nothing is listed.
        if (!EmptyUtils.isEmpty(fileList)) {
            fragment.mFileList.addAll(fileList);

            adapter = fragment.isListShown ? fragment.mListAdapter : fragment.mGridAdapter;
            adapter.setNewData(fragment.mFileList);
        } else if (fragment.mFileList.isEmpty()) {
            fragment.showEmpty();
        }

        // A back navigation restores the position stored for this directory when a subdirectory
        // was opened, or 0 if none was stored. Otherwise focus returns to lastPosition, but only
        // while the file area has focus.
        if (scroll2Last) {
            int position = fragment.popClickPosition();
            fragment.focusToFile(position);
        } else if (fragment.mActivity.isFileOnFocus) {
            fragment.focusToFile(fragment.lastPosition);
        }

        adapter = fragment.isListShown ? fragment.mListAdapter : fragment.mGridAdapter;
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onFailure(String url, int code, String msg) {
        switch (code) {
            // The token is refreshed and the same page and path are retried after 2000 ms.
            // scroll2Last is kept, so focus restoring still applies.
            case HttpErrorNo.ERR_ONE_NO_LOGIN:
                TokenManage.getInstance().refreshToken();

                Handler handler = new Handler(Looper.myLooper());
                handler.postDelayed(new DirTaskRunnable(this, page, path, scroll2Last, 1), 2000L);
                break;
            // Connection errors leave the load-more state unchanged and show the no-network dialog
            // instead of a toast.
            case HttpErrorNo.ERR_CONNECT_REFUSED:
            case HttpErrorNo.ERR_UNABLE_HOST:
                fragment.mActivity.dismissLoading();
                fragment.showSuccess();
                fragment.mActivity.showNoNetworkDialog();
                break;
            default:
                fragment.mActivity.dismissLoading();
                fragment.showSuccess();
                // Load-more is re-enabled before loadMoreFail marks this page request as failed on
                // the active adapter.
                BaseQuickAdapter adapter = fragment.isListShown ? fragment.mListAdapter : fragment.mGridAdapter;
                adapter.setEnableLoadMore(true);
                adapter = fragment.isListShown ? fragment.mListAdapter : fragment.mGridAdapter;
                adapter.loadMoreFail();

                ToastHelper.showToast(HttpErrorNo.getDeviceMsg(code, msg));
                break;
        }
    }
}
