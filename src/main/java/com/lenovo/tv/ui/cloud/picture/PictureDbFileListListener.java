/*
 * Applies the result of one page request to PictureDbFragment: the page counters, the flat file
 * list and, in grid mode, the same files grouped by day in mFileLists. The adapter that
 * isListShown selects is notified, and its load-more is ended or kept open from the page counters.
 * lastPageListSize carries the group count from one page to the next, so the grid adapter can
 * insert only the new groups. On failure, a login error refreshes the token and posts a retry of
 * the same page, a network error opens a dialog, and other errors mark load-more as failed.
 */
package com.lenovo.tv.ui.cloud.picture;

import android.os.Handler;
import android.os.Looper;

import com.lenovo.tv.R;
import com.lenovo.tv.constant.HttpErrorNo;
import com.lenovo.tv.model.OneFileType;
import com.lenovo.tv.model.TokenManage;
import com.lenovo.tv.model.deviceapi.api.file.OneDeviceListDbApi;
import com.lenovo.tv.model.deviceapi.bean.OneFile;
import com.lenovo.tv.utils.EmptyUtils;
import com.lenovo.tv.utils.FileUtils;
import com.lenovo.tv.utils.ToastHelper;

import java.util.concurrent.ConcurrentHashMap;

import java.util.ArrayList;

/**
 * Handles one page request. page is the page that was asked for, so a retry repeats exactly
 * that page.
 */
class PictureDbFileListListener implements OneDeviceListDbApi.OnFileDbListListener {
   final PictureDbFragment fragment;
   final int page;

   public PictureDbFileListListener(PictureDbFragment fragment, int page) {
      this.fragment = fragment;
      this.page = page;
   }

   public static void retryLoad(PictureDbFileListListener listener, int page) {
      listener.reloadFileList(page);
   }

   private void reloadFileList(int page) {
      this.fragment.getOneFileList(page);
   }

   @Override
   public void onFailure(String url, int code, String message) {
      // Loading is dismissed and the content view restored before any error case is handled.
      this.fragment.mActivity.dismissLoading();
      this.fragment.showSuccess();
      if (code != HttpErrorNo.ERR_CONNECT_REFUSED && code != HttpErrorNo.ERR_UNABLE_HOST) {
         if (code == HttpErrorNo.ERR_ONE_NO_LOGIN) {
            TokenManage.getInstance().refreshToken();
            Handler handler = new Handler(Looper.myLooper());
            int page = this.page;
            // The retry is posted on the current looper 2 seconds after the token refresh and
            // carries this request's page.
            handler.postDelayed(new IndexedRunnable(this,page,1), 2000L);
         } else {
            // Load-more is re-enabled and marked failed on the visible adapter, so scrolling can
            // ask for the page again.
            if (this.fragment.isListShown) {
               this.fragment.mListAdapter.setEnableLoadMore(true);
            } else {
               this.fragment.mGridAdapter.setEnableLoadMore(true);
            }

            if (this.fragment.isListShown) {
               this.fragment.mListAdapter.loadMoreFail();
            } else {
               this.fragment.mGridAdapter.loadMoreFail();
            }

            ToastHelper.showToast(HttpErrorNo.getDeviceMsg(code, message));
         }
      } else {
         this.fragment.mActivity.showNoNetworkDialog();
      }

   }

   @Override
   public void onSuccess(String url, OneFileType type, int total, int pages, int index, ArrayList<OneFile> lists) {
      synchronized (this) {
         this.fragment.mPage = index;
         this.fragment.mPages = pages;
         this.fragment.mActivity.dismissLoading();
         this.fragment.showSuccess();
         // Page 0 starts over: the flat list, the day groups and the remembered group count are
         // all reset, so the grid update below does a full refresh.
         if (this.fragment.mPage == 0) {
            this.fragment.mFileList.clear();
            this.fragment.mFileLists.clear();
            this.fragment.lastPageListSize = 0;
         }

         if (!EmptyUtils.isEmpty(lists)) {
            this.fragment.mFileList.addAll(lists);
            // List mode hands the flat list to its adapter. Grid mode only extends mFileLists, and
            // the grid adapter is notified about that below.
            if (this.fragment.isListShown) {
               this.fragment.mListAdapter.setNewData(this.fragment.mFileList);
            } else {
               // 按日期分组
               ConcurrentHashMap<String, ArrayList<OneFile>> map = new ConcurrentHashMap<>();
               // The day-to-group map is rebuilt from the existing groups, keyed by the day of
               // each group's first file, so a page can extend a day begun on an earlier page.
               for (ArrayList<OneFile> group : this.fragment.mFileLists) {
                  if (!group.isEmpty()) {
                     map.put(FileUtils.fmtTimeByZone(group.get(0).getCttime()), group);
                  }
               }

               for (OneFile oneFile : lists) {
                  String date = FileUtils.fmtTimeByZone(oneFile.getCttime());
                  ArrayList<OneFile> collection = map.get(date);
                  // A day not seen yet gets a new group appended at the end, so groups keep the
                  // order in which their days first appear. For example, days A, A, B on page 0
                  // and B, C on page 1 give groups [A A], [B B], [C].
                  if (collection == null) {
                     collection = new ArrayList<>();
                     this.fragment.mFileLists.add(collection);
                     collection.add(oneFile);
                     map.put(date, collection);
                  } else {
                     collection.add(oneFile);
                  }
               }
            }
         } else if (EmptyUtils.isEmpty(this.fragment.mFileList)) {
            this.fragment.showEmpty();
         }

         if (this.fragment.isListShown) {
            this.fragment.mListAdapter.notifyDataSetChanged();
         } else {
            // If a later page added groups, the previous last group is refreshed and the range
            // from the previous group count is inserted. For example, going from 3 to 5 groups
            // inserts positions 3 and 4. Otherwise the whole adapter is refreshed.
            if (this.fragment.mPage > 0 && this.fragment.mFileLists.size() > this.fragment.lastPageListSize) {
               int start = this.fragment.lastPageListSize;
               if (start > 0) {
                  // The old last group may have gained files from this page, so it is redrawn too.
                  this.fragment.mGridAdapter.notifyItemChanged(start - 1);
               }
               this.fragment.mGridAdapter.notifyItemRangeInserted(start, this.fragment.mFileLists.size() - start);
            } else {
               this.fragment.mGridAdapter.notifyDataSetChanged();
            }

            this.fragment.lastPageListSize = this.fragment.mFileLists.size();
         }

         // For example, with 4 pages index 3 ends load-more, and lower indexes keep it open.
         if (this.fragment.mPage >= this.fragment.mPages - 1) {
            if (this.fragment.isListShown) {
               this.fragment.mListAdapter.loadMoreEnd();
            } else {
               this.fragment.mGridAdapter.loadMoreEnd();
            }
         } else if (this.fragment.isListShown) {
            this.fragment.mListAdapter.loadMoreComplete();
         } else {
            this.fragment.mGridAdapter.loadMoreComplete();
         }
      }

   }

   @Override
   public void onStart(String url) {
      // Loading is shown on a first load or whenever page 0 is asked for, which is a refresh.
      if (this.fragment.mFileList.isEmpty() || this.fragment.mFileLists.isEmpty() || this.page == 0) {
         this.fragment.mActivity.showLoading(R.string.loading);
      }

   }
}
