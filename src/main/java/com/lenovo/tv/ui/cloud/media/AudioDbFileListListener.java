/*
 * Handles the result of one page request for AudioDbActivity and writes it into the activity's
 * shared list, paging fields and active adapter. onStart shows loading only while the list is
 * empty, onSuccess stores the page counters, replaces or extends the list and sets load-more
 * state, and onFailure branches on the error number. Each instance keeps its page for a retry
 * after a token refresh.
 */
package com.lenovo.tv.ui.cloud.media;

import android.os.Handler;
import android.os.Looper;

import com.lenovo.tv.constant.HttpErrorNo;
import com.lenovo.tv.model.OneFileType;
import com.lenovo.tv.model.TokenManage;
import com.lenovo.tv.model.deviceapi.api.file.OneDeviceListDbApi;
import com.lenovo.tv.model.deviceapi.bean.OneFile;
import com.lenovo.tv.utils.EmptyUtils;
import com.lenovo.tv.utils.ToastHelper;

import java.util.ArrayList;

class AudioDbFileListListener implements OneDeviceListDbApi.OnFileDbListListener {
    final AudioDbActivity activity;
    /**
     * Page this request asked for; reused when retrying.
     */
    final int page;
    public AudioDbFileListListener(AudioDbActivity audioDbActivity, int page) {
        this.activity = audioDbActivity;
        this.page = page;
    }

    public static void retryFileList(AudioDbFileListListener listener, int page) {
        listener.retryFileList(page);
    }

    private void retryFileList(int page) {
        activity.getOneFileList(page);
    }

    @Override
    public void onFailure(String url, int errorNo, String errorMsg) {
        // The loading state is cleared before branching, so every failure path leaves it.
        activity.showSuccess();
        if (errorNo == HttpErrorNo.ERR_CONNECT_REFUSED || errorNo == HttpErrorNo.ERR_UNABLE_HOST) {
            activity.showNoNetworkDialog();
        } else if (errorNo == HttpErrorNo.ERR_ONE_NO_LOGIN) {
            // After a token refresh the same page is asked for again in 2000 ms, unless the
            // activity is finishing.
            TokenManage.getInstance().refreshToken();
            new Handler(Looper.myLooper()).postDelayed(() -> {
                if (!activity.isFinishing()) {
                    retryFileList(this.page);
                }
            }, 2000);
        } else {
            // Other errors mark load-more as failed on the active adapter and show a device
            // message.
            if (activity.isListShown) {
                activity.mListAdapter.setEnableLoadMore(true);
                activity.mListAdapter.loadMoreFail();
            } else {
                activity.mGridAdapter.setEnableLoadMore(true);
                activity.mGridAdapter.loadMoreFail();
            }
            ToastHelper.showToast(HttpErrorNo.getDeviceMsg(errorNo, errorMsg));
        }
    }

    @Override
    public void onStart(String url) {
        if (EmptyUtils.isEmpty(activity.mFileList)) {
            activity.showLoading();
        }
    }

    @Override
    public void onSuccess(String url, OneFileType type, int totalCount, int totalPage, int currentPage, ArrayList<OneFile> fileItems) {
        activity.mPage = currentPage;
        activity.mPages = totalPage;
        if (activity.isListShown) {
            activity.mListAdapter.setEnableLoadMore(true);
        } else {
            activity.mGridAdapter.setEnableLoadMore(true);
        }
        activity.showSuccess();
        // Page 0 replaces the list instead of appending to it.
        if (activity.mPage == 0) {
            activity.mFileList.clear();
        }
        // Example: mPages 3 and mPage 2 ends paging; a reply with 0 pages also ends it, since 0 >=
        // -1.
        if (activity.mPage >= activity.mPages - 1) {
            if (activity.isListShown) {
                activity.mListAdapter.loadMoreEnd();
            } else {
                activity.mGridAdapter.loadMoreEnd();
            }
        } else if (activity.isListShown) {
            activity.mListAdapter.loadMoreComplete();
        } else {
            activity.mGridAdapter.loadMoreComplete();
        }
        // An empty reply shows the empty state only when no earlier items exist.
        if (!EmptyUtils.isEmpty(fileItems)) {
            activity.mFileList.addAll(fileItems);
            if (activity.isListShown) {
                activity.mListAdapter.setNewData(activity.mFileList);
            } else {
                activity.mGridAdapter.setNewData(activity.mFileList);
            }
        } else if (EmptyUtils.isEmpty(activity.mFileList)) {
            activity.showEmpty();
        }
        if (activity.isListShown) {
            activity.mListAdapter.notifyDataSetChanged();
        } else {
            activity.mGridAdapter.notifyDataSetChanged();
        }
    }
}
