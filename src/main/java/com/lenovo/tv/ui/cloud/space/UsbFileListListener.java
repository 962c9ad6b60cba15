/*
 * Handles the result of one directory-page request from UsbDirFragment.getOneFileList and writes
 * it back into that fragment. It keeps the request's page, path and back-navigation flag, so a
 * not-logged-in failure can refresh the token and repeat the same request after 2000 ms. Success
 * updates the paging state, replaces or extends mFileList, and restores focus.
 */
package com.lenovo.tv.ui.cloud.space;

import android.os.Handler;
import android.os.Looper;

import com.lenovo.tv.constant.HttpErrorNo;
import com.lenovo.tv.model.TokenManage;
import com.lenovo.tv.model.deviceapi.api.file.OneDeviceListDirApi;
import com.lenovo.tv.model.deviceapi.bean.OneFile;
import com.lenovo.tv.utils.EmptyUtils;
import com.lenovo.tv.utils.FileUtils;
import com.lenovo.tv.utils.ToastHelper;

import java.util.ArrayList;

class UsbFileListListener implements OneDeviceListDirApi.OnFileListListener {
    final UsbDirFragment usbFragment;
    /**
     * The request's isDirectoryBack flag. When true, focus goes to the entry popped from
     * mClickMap.
     */
    final boolean scroll2Last;
    final int page;
    final String path;

    public UsbFileListListener(UsbDirFragment usbFragment, boolean scroll2Last, int page, String path) {
        this.usbFragment = usbFragment;
        this.scroll2Last = scroll2Last;
        this.page = page;
        this.path = path;
    }

    @Override
    public void onFailure(String url, int errorNo, String error) {
        // Connection refused or unknown host ends loading and shows the no-network dialog instead
        // of a toast.
        if (errorNo == HttpErrorNo.ERR_CONNECT_REFUSED || errorNo == HttpErrorNo.ERR_UNABLE_HOST) {
            usbFragment.mActivity.dismissLoading();
            usbFragment.showSuccess();
            usbFragment.mActivity.showNoNetworkDialog();
        } else if (errorNo == HttpErrorNo.ERR_ONE_NO_LOGIN) {
            TokenManage.getInstance().refreshToken();
            new Handler(Looper.myLooper()).postDelayed(() -> retryOneFileList(page, path, scroll2Last), 2000);
        } else {
            // Other errors mark the current layout's load-more as failed while leaving it enabled,
            // so it can be retried.
            usbFragment.mActivity.dismissLoading();
            usbFragment.showSuccess();
            (usbFragment.isListShown ? usbFragment.mListAdapter : usbFragment.mGridAdapter).setEnableLoadMore(true);
            (usbFragment.isListShown ? usbFragment.mListAdapter : usbFragment.mGridAdapter).loadMoreFail();
            ToastHelper.showToast(HttpErrorNo.getDeviceMsg(errorNo, error));
        }
    }

    @Override
    public void onStart(String url) {
        usbFragment.showLoading();
    }

    @Override
    public void onSuccess(String url, String dir, int total, int pages, int page, ArrayList<OneFile> fileEntityList) {
        usbFragment.mPage = page;
        usbFragment.mPages = pages;
        (usbFragment.isListShown ? usbFragment.mListAdapter : usbFragment.mGridAdapter).setEnableLoadMore(true);
        usbFragment.mActivity.dismissLoading();
        usbFragment.showSuccess();

        // The header shows the fragment's curPath, not the request path or the response dir. This
        // local variable hides the field of the same name.
        String path = FileUtils.formatPath(usbFragment.curPath);
        usbFragment.mTopFilePath.setText(path);
        // Page 0 means a fresh directory or a reload, so earlier entries are dropped; later pages
        // append.
        if (usbFragment.mPage == 0) {
            usbFragment.mFileList.clear();
        }
        // With pages 3, page 2 ends load-more, while page 0 or 1 marks it complete so another
        // request can follow.
        if (usbFragment.mPage >= usbFragment.mPages - 1) {
            (usbFragment.isListShown ? usbFragment.mListAdapter : usbFragment.mGridAdapter).loadMoreEnd();
        } else {
            (usbFragment.isListShown ? usbFragment.mListAdapter : usbFragment.mGridAdapter).loadMoreComplete();
        }

        if (!EmptyUtils.isEmpty(fileEntityList)) {
            usbFragment.mFileList.addAll(fileEntityList);
            (usbFragment.isListShown ? usbFragment.mListAdapter : usbFragment.mGridAdapter).setNewData(usbFragment.mFileList);
        } else if (EmptyUtils.isEmpty(usbFragment.mFileList)) {
            usbFragment.showEmpty();
        }
        // Going back restores focus to the entry that was clicked to enter the folder. Otherwise
        // focus goes to the lastPosition the caller set.
        if (scroll2Last) {
            int lastPosition = usbFragment.popClickPosition();
            usbFragment.focusToFile(lastPosition);
        } else {
            usbFragment.focusToFile(usbFragment.lastPosition);
        }
        (usbFragment.isListShown ? usbFragment.mListAdapter : usbFragment.mGridAdapter).notifyDataSetChanged();
    }

    public static void retryOneFileList(UsbFileListListener loc, int retryPage, String retryPath, boolean retryDirectoryback) {
        loc.retryOneFileList(retryPage, retryPath, retryDirectoryback);
    }

    private void retryOneFileList(int retryPage, String retryPath, boolean retryDirectoryback) {
        // Repeats the original request, so getOneFileList runs its permission and token checks
        // again.
        usbFragment.getOneFileList(retryPage, retryPath, retryDirectoryback);
    }
}
