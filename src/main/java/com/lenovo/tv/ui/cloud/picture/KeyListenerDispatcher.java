package com.lenovo.tv.ui.cloud.picture;

import android.view.KeyEvent;
import android.view.View;

import com.tv.leanback.OnChildViewHolderSelectedListener;

/**
 * The listener is cast by kind. 0 needs GalleryDetailActivity$8, 1 needs GalleryFragment$2, and
 * any other kind PictureDbFragment$2. A mismatch throws ClassCastException.
 */
public final class KeyListenerDispatcher implements View.OnKeyListener {
   public final OnChildViewHolderSelectedListener listener;
   public final int kind;
   public KeyListenerDispatcher(OnChildViewHolderSelectedListener listener, int kind) {
      this.kind=kind;
      this.listener=listener;
   }

   @Override
   public final boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
         switch(kind){
            case 0: return GalleryDetailActivity$8.handleChildKey((GalleryDetailActivity$8) listener, view, keyCode, keyEvent);
            case 1: return GalleryFragment$2.handleKeyEvent((GalleryFragment$2) listener, view, keyCode, keyEvent);
            default: return PictureDbFragment$2.handleChildKey((PictureDbFragment$2) listener, view, keyCode, keyEvent);
         }
   }
}
