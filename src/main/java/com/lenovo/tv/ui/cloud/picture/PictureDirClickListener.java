/*
 * Forwards adapter item clicks to PictureDirActivity's static handlers: kind 0 goes to
 * onFileManageItemClick and any other kind to onFileSortItemClick, with the activity passed
 * through as given.
 */
package com.lenovo.tv.ui.cloud.picture;

import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;

public final class PictureDirClickListener implements BaseQuickAdapter.OnItemClickListener {
   public final PictureDirActivity activity;
   public final int kind;
   public PictureDirClickListener(PictureDirActivity activity, int kind) {
      this.kind=kind;
      this.activity=activity;
   }

   @Override
   public final void onItemClick(BaseQuickAdapter adapter, View view, int position) {
      switch (kind){
         case 0: PictureDirActivity.onFileManageItemClick( activity,adapter,view,position); return;
         default: PictureDirActivity.onFileSortItemClick( activity,adapter,view,position); return;
      }
   }
}
