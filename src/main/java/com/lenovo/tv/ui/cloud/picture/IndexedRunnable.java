package com.lenovo.tv.ui.cloud.picture;

/**
 * The target's type must match the kind: 0 GalleryDetailActivity$9, 1 PictureDbFragment$4, 2
 * GalleryDetailActivity, any other PictureDbFragment. index is the page to retry.
 */
public final class IndexedRunnable implements Runnable {
   public final Object target;
   public final int index;
   public final int kind;
   public IndexedRunnable(Object target, int index, int kind) {
      this.kind=kind;
      this.target=target;
      this.index=index;
   }
   @Override
   public final void run() {
      switch(kind){
         case 0: GalleryDetailActivity$9.retryOnFailure((GalleryDetailActivity$9) target,index);break;
         case 1: PictureDbFragment$4.retryLoad((PictureDbFragment$4) target,index);break;
         case 2: GalleryDetailActivity.retryGetOneFileList((GalleryDetailActivity) target,index);break;
         default: PictureDbFragment.retryFileList((PictureDbFragment) target,index);break;
      }
   }
}
