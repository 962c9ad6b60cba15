package com.lenovo.tv.ui.cloud.picture;

/**
 * The target's type must match the kind: 0 GalleryDetailFileListListener, 1 PictureDbFileListListener, 2
 * GalleryDetailActivity, any other PictureDbFragment. page is the page to retry.
 */
public final class IndexedRunnable implements Runnable {
   public final Object target;
   public final int page;
   public final int kind;
   public IndexedRunnable(Object target, int page, int kind) {
      this.kind=kind;
      this.target=target;
      this.page=page;
   }
   @Override
   public final void run() {
      switch(kind){
         case 0: GalleryDetailFileListListener.retryOnFailure((GalleryDetailFileListListener) target,page);break;
         case 1: PictureDbFileListListener.retryLoad((PictureDbFileListListener) target,page);break;
         case 2: GalleryDetailActivity.retryGetOneFileList((GalleryDetailActivity) target,page);break;
         default: PictureDbFragment.retryFileList((PictureDbFragment) target,page);break;
      }
   }
}
