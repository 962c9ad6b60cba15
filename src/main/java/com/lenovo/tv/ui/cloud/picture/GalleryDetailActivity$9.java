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

class GalleryDetailActivity$9 implements OneDeviceListDbApi.OnFileDbListListener {
    final GalleryDetailActivity this$0;
    final int val$page;

    public GalleryDetailActivity$9(GalleryDetailActivity mainActivity, int page) {
        this.this$0 = mainActivity;
        this.val$page = page;
    }

    @Override
    public void onStart(String requestId) {
        // The loading view is shown only for a first or empty load, so it never covers items
        // already shown during load-more.
        if (this.this$0.mFileList.isEmpty()) {
            this.this$0.showLoading();
        }
    }

    @Override
    public void onSuccess(String requestId, OneFileType type, int total, int pages, int page, ArrayList<OneFile> list) {
        BaseQuickAdapter curAdapter;
        // mPage is taken from the response page and not from the requested page, so later
        // load-more checks follow the server.
        this.this$0.mPage = page;
        this.this$0.mPages = pages;
        (this.this$0.isListShown ? this.this$0.mListAdapter : this.this$0.mGridAdapter).setEnableLoadMore(true);
        this.this$0.dismissLoading();
        this.this$0.showSuccess();
        // Page 0 replaces the list. This covers both a fresh load and a reload after re-sorting.
        if (this.this$0.mPage == 0) {
            this.this$0.mFileList.clear();
        }
        if (this.this$0.mPage >= this.this$0.mPages - 1) {
            curAdapter = this.this$0.isListShown ? this.this$0.mListAdapter : this.this$0.mGridAdapter;
            curAdapter.loadMoreEnd();
        } else {
            curAdapter = this.this$0.isListShown ? this.this$0.mListAdapter : this.this$0.mGridAdapter;
            curAdapter.loadMoreComplete();
        }
        if (!EmptyUtils.isEmpty(list)) {
            this.this$0.mFileList.addAll(list);
            curAdapter = this.this$0.isListShown ? this.this$0.mListAdapter : this.this$0.mGridAdapter;
            // The adapter is given the same mFileList instance the activity appends to.
            curAdapter.setNewData(this.this$0.mFileList);
        } else if (EmptyUtils.isEmpty(this.this$0.mFileList)) {
            this.this$0.showEmpty();
        }
        curAdapter = this.this$0.isListShown ? this.this$0.mListAdapter : this.this$0.mGridAdapter;
        curAdapter.notifyDataSetChanged();
    }

    public static void retryOnFailure(GalleryDetailActivity$9 loc, int page) {
        loc.this$0.getOneFileList(page);
    }

    @Override
    public void onFailure(String requestId, int errCode, String errMsg) {
        BaseQuickAdapter curAdapter;
        this.this$0.showSuccess();
        // The code shows the no-network dialog for these two codes, and the load-more footer is
        // left untouched.
        if (errCode == 5001 || errCode == 5004) {
            this.this$0.showNoNetworkDialog();
        } else if (errCode == -40001) {
            TokenManage.getInstance().refreshToken();
            new Handler(Looper.myLooper()).postDelayed(() -> {
                if (!this.this$0.isFinishing()) {
                    this.this$0.getOneFileList(this.val$page);
                }
            }, 2000);
        } else {
            curAdapter = this.this$0.isListShown ? this.this$0.mListAdapter : this.this$0.mGridAdapter;
            curAdapter.setEnableLoadMore(true);
            curAdapter = this.this$0.isListShown ? this.this$0.mListAdapter : this.this$0.mGridAdapter;
            // Marking the footer as failed lets load-more be tried again.
            curAdapter.loadMoreFail();

            ToastHelper.showToast(HttpErrorNo.getDeviceMsg(errCode, errMsg));
        }
    }
}
