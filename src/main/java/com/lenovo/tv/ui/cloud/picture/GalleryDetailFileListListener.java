/*
 * Receives the result of one page request of the gallery detail list and writes it into the
 * activity's shared state: the page counters, the file list, and whichever adapter isListShown
 * selects (list or grid). Page 0 replaces the list and later pages append to it. The page counters
 * decide whether load-more ends or stays open. On a login error the token is refreshed and the
 * same page is requested again after a delay. Network errors open a dialog, and other errors mark
 * load-more as failed with a toast.
 */
package com.lenovo.tv.ui.cloud.picture;

import android.os.Handler;
import android.os.Looper;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.lenovo.tv.constant.HttpErrorNo;
import com.lenovo.tv.model.OneFileType;
import com.lenovo.tv.model.TokenManage;
import com.lenovo.tv.model.deviceapi.api.file.OneDeviceListDbApi;
import com.lenovo.tv.model.deviceapi.bean.OneFile;
import com.lenovo.tv.utils.EmptyUtils;
import com.lenovo.tv.utils.ToastHelper;

import java.util.ArrayList;

class GalleryDetailFileListListener implements OneDeviceListDbApi.OnFileDbListListener {
    final GalleryDetailActivity activity;
    final int page;

    public GalleryDetailFileListListener(GalleryDetailActivity activity, int page) {
        this.activity = activity;
        this.page = page;
    }

    @Override
    public void onStart(String url) {
        // The loading view appears only on a first load, while nothing is listed yet.
        if (this.activity.mFileList.isEmpty()) {
            this.activity.showLoading();
        }
    }

    @Override
    public void onSuccess(String url, OneFileType type, int total, int pages, int curPage, ArrayList<OneFile> list) {
        BaseQuickAdapter curAdapter;
        this.activity.mPage = curPage;
        this.activity.mPages = pages;
        (this.activity.isListShown ? this.activity.mListAdapter : this.activity.mGridAdapter).setEnableLoadMore(true);
        this.activity.dismissLoading();
        this.activity.showSuccess();
        // Page 0 is a fresh load, so the old entries are dropped before the new ones are added.
        if (this.activity.mPage == 0) {
            this.activity.mFileList.clear();
        }
        // For example, with 3 pages the answer for page 2 ends load-more, while pages 0 and 1
        // leave it open for the next page.
        if (this.activity.mPage >= this.activity.mPages - 1) {
            curAdapter = this.activity.isListShown ? this.activity.mListAdapter : this.activity.mGridAdapter;
            curAdapter.loadMoreEnd();
        } else {
            curAdapter = this.activity.isListShown ? this.activity.mListAdapter : this.activity.mGridAdapter;
            curAdapter.loadMoreComplete();
        }
        if (!EmptyUtils.isEmpty(list)) {
            this.activity.mFileList.addAll(list);
            curAdapter = this.activity.isListShown ? this.activity.mListAdapter : this.activity.mGridAdapter;
            curAdapter.setNewData(this.activity.mFileList);
        } else if (EmptyUtils.isEmpty(this.activity.mFileList)) {
            this.activity.showEmpty();
        }
        curAdapter = this.activity.isListShown ? this.activity.mListAdapter : this.activity.mGridAdapter;
        curAdapter.notifyDataSetChanged();
    }

    public static void retryOnFailure(GalleryDetailFileListListener listener, int page) {
        listener.activity.getOneFileList(page);
    }

    @Override
    public void onFailure(String url, int errCode, String errMsg) {
        BaseQuickAdapter curAdapter;
        this.activity.showSuccess();
        if (errCode == HttpErrorNo.ERR_CONNECT_REFUSED || errCode == HttpErrorNo.ERR_UNABLE_HOST) {
            this.activity.showNoNetworkDialog();
        } else if (errCode == HttpErrorNo.ERR_ONE_NO_LOGIN) {
            TokenManage.getInstance().refreshToken();
            // The same page is requested again 2 seconds after the refresh, unless the screen is
            // finishing by then.
            new Handler(Looper.myLooper()).postDelayed(() -> {
                if (!this.activity.isFinishing()) {
                    this.activity.getOneFileList(this.page);
                }
            }, 2000);
        } else {
            // Load-more is re-enabled and marked failed, so the list can ask for the page again.
            curAdapter = this.activity.isListShown ? this.activity.mListAdapter : this.activity.mGridAdapter;
            curAdapter.setEnableLoadMore(true);
            curAdapter = this.activity.isListShown ? this.activity.mListAdapter : this.activity.mGridAdapter;
            curAdapter.loadMoreFail();

            ToastHelper.showToast(HttpErrorNo.getDeviceMsg(errCode, errMsg));
        }
    }
}
