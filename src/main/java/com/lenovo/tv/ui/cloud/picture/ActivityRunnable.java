/*
 * Defers one of three activity callbacks through a single Runnable: kinds 0 and 1 run
 * GalleryDetailActivity handlers, and any other kind runs the PictureDirActivity timeout handler.
 */
package com.lenovo.tv.ui.cloud.picture;

import com.lenovo.tv.ui.base.MyBaseActivity;

public final class ActivityRunnable implements Runnable {
   public final MyBaseActivity activity;
   public final int kind;
   public ActivityRunnable(MyBaseActivity activity, int kind) {
      this.kind=kind;
      this.activity=activity;
   }

   @Override
   public final void run() {
      // The cast follows kind, so a mismatched activity throws ClassCastException when the
      // runnable runs.
      switch(kind){
         case 0: GalleryDetailActivity.callShowEmpty((GalleryDetailActivity) activity);  return;
         case 1: GalleryDetailActivity.onHideRunnableRun((GalleryDetailActivity) activity);  return;
         default: PictureDirActivity.hideListsOnTimeout((PictureDirActivity) activity);  return;
      }
   }
}
