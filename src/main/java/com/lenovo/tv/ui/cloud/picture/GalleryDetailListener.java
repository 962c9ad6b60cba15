/*
 * Routes BaseQuickAdapter click, long-click and load-more callbacks to static
 * GalleryDetailActivity handlers, and kind picks the handler separately in each callback. One
 * instance can therefore reach different views per callback. Kind 2 gives list click, list long
 * click and list load-more. Kind 0 gives list click but grid long click and grid load-more.
 */
package com.lenovo.tv.ui.cloud.picture;

import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;

public final class GalleryDetailListener  implements
        BaseQuickAdapter.OnItemLongClickListener, BaseQuickAdapter.OnItemClickListener, BaseQuickAdapter.RequestLoadMoreListener {
   public final int kind;
   public final GalleryDetailActivity activity;

   public GalleryDetailListener(GalleryDetailActivity activity, int kind) {
      this.kind=kind;
      this.activity=activity;
   }

   @Override
   public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
      switch(kind){
         case 1: GalleryDetailActivity.onFileManageItemClick(activity,adapter,view,position); return;
         case 4: GalleryDetailActivity.onFileSortItemClick(activity,adapter,view,position); return;
         case 5: GalleryDetailActivity.onGridPictureClick(activity,adapter,view,position); return;
         default: GalleryDetailActivity.onListPictureClick(activity,adapter,view,position); return;
      }
   }

   @Override
   public boolean onItemLongClick(BaseQuickAdapter adapter, View view, int position) {
      switch(kind){
         case 0: return GalleryDetailActivity.onGridPictureLongClick(activity,adapter,view,position);
         default: return GalleryDetailActivity.onListPictureLongClick(activity,adapter,view,position);
      }
   }

   @Override
   public void onLoadMoreRequested() {
      switch(kind){
         case 2: GalleryDetailActivity.onListLoadMore(activity); return;
         default: GalleryDetailActivity.onGridLoadMore(activity); return;
      }
   }
}
