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
 * Handles one page request. val$page is the page that was asked for, so a retry repeats exactly
 * that page.
 */
class PictureDbFragment$4 implements OneDeviceListDbApi.OnFileDbListListener {
   final PictureDbFragment this$0;
   final int val$page;

   public PictureDbFragment$4(PictureDbFragment fragment, int page) {
      this.this$0 = fragment;
      this.val$page = page;
   }

   public static void retryLoad(PictureDbFragment$4 listener, int page) {
      listener.reloadFileList(page);
   }

   private void reloadFileList(int page) {
      this.this$0.getOneFileList(page);
   }

   @Override
   public void onFailure(String flag, int code, String message) {
      this.this$0.mActivity.dismissLoading();
      this.this$0.showSuccess();
      // Codes 5001 and 5004 only show the no-network dialog. Load-more is not reset for them.
      if (code != 5001 && code != 5004) {
         // The token is refreshed, then the same page is requested again after 2 s through
         // retryLoad (kind 1).
         if (code == -40001) {
            TokenManage.getInstance().refreshToken();
            Handler handler = new Handler(Looper.myLooper());
            int page = this.val$page;
            handler.postDelayed(new IndexedRunnable(this,page,1), 2000L);
         } else {
            // Load-more is re-enabled before being marked failed, so the adapter can offer a
            // retry.
            if (this.this$0.isListShown) {
               this.this$0.mListAdapter.setEnableLoadMore(true);
            } else {
               this.this$0.mGridAdapter.setEnableLoadMore(true);
            }

            if (this.this$0.isListShown) {
               this.this$0.mListAdapter.loadMoreFail();
            } else {
               this.this$0.mGridAdapter.loadMoreFail();
            }

            ToastHelper.showToast(HttpErrorNo.getDeviceMsg(code, message));
         }
      } else {
         this.this$0.mActivity.showNoNetworkDialog();
      }

   }

   @Override
   public void onSuccess(String flag, OneFileType type, int total, int pages, int index, ArrayList<OneFile> lists) {
      synchronized (this) {
         // The page state comes from the response index, not from the requested page.
         this.this$0.mPage = index;
         this.this$0.mPages = pages;
         this.this$0.mActivity.dismissLoading();
         this.this$0.showSuccess();
         // Page 0 starts over, so a layout switch or refresh never appends to stale data.
         if (this.this$0.mPage == 0) {
            this.this$0.mFileList.clear();
            this.this$0.mFileLists.clear();
            this.this$0.lastPageListSize = 0;
         }

         if (!EmptyUtils.isEmpty(lists)) {
            this.this$0.mFileList.addAll(lists);
            if (this.this$0.isListShown) {
               this.this$0.mListAdapter.setNewData(this.this$0.mFileList);
            } else {
               // 按日期分组
               ConcurrentHashMap<String, ArrayList<OneFile>> map = new ConcurrentHashMap<>();
               for (ArrayList<OneFile> group : this.this$0.mFileLists) {
                  if (!group.isEmpty()) {
                     map.put(FileUtils.fmtTimeByZone(group.get(0).getCttime()), group);
                  }
               }

               for (OneFile oneFile : lists) {
                  String date = FileUtils.fmtTimeByZone(oneFile.getCttime());
                  ArrayList<OneFile> collection = map.get(date);
                  if (collection == null) {
                     collection = new ArrayList<>();
                     this.this$0.mFileLists.add(collection);
                     collection.add(oneFile);
                     map.put(date, collection);
                  } else {
                     collection.add(oneFile);
                  }
               }
            }
         } else if (EmptyUtils.isEmpty(this.this$0.mFileList)) {
            this.this$0.showEmpty();
         }

         if (this.this$0.isListShown) {
            this.this$0.mListAdapter.notifyDataSetChanged();
         } else {
            // If a later page added groups, the previous last group is refreshed and the range
            // from the previous group count is inserted. For example, going from 3 to 5 groups
            // inserts positions 3 and 4. Otherwise the whole adapter is refreshed.
            if (this.this$0.mPage > 0 && this.this$0.mFileLists.size() > this.this$0.lastPageListSize) {
               int start = this.this$0.lastPageListSize;
               if (start > 0) {
                  this.this$0.mGridAdapter.notifyItemChanged(start - 1);
               }
               this.this$0.mGridAdapter.notifyItemRangeInserted(start, this.this$0.mFileLists.size() - start);
            } else {
               this.this$0.mGridAdapter.notifyDataSetChanged();
            }

            this.this$0.lastPageListSize = this.this$0.mFileLists.size();
         }

         // The last page is mPages - 1. A response with 0 pages also ends load-more.
         if (this.this$0.mPage >= this.this$0.mPages - 1) {
            if (this.this$0.isListShown) {
               this.this$0.mListAdapter.loadMoreEnd();
            } else {
               this.this$0.mGridAdapter.loadMoreEnd();
            }
         } else if (this.this$0.isListShown) {
            this.this$0.mListAdapter.loadMoreComplete();
         } else {
            this.this$0.mGridAdapter.loadMoreComplete();
         }
      }

   }

   @Override
   public void onStart(String flag) {
      // The full-screen loading indicator appears for page 0 or while either store is empty, but
      // not for later pages.
      if (this.this$0.mFileList.isEmpty() || this.this$0.mFileLists.isEmpty() || this.val$page == 0) {
         this.this$0.mActivity.showLoading(R.string.loading);
      }

   }
}
