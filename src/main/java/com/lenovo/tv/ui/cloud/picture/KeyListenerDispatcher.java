/*
 * Lets one View.OnKeyListener class serve three child-selection listeners by calling the static
 * key handler that matches kind, passing its boolean back so that true consumes the key.
 */
package com.lenovo.tv.ui.cloud.picture;

import android.view.KeyEvent;
import android.view.View;

import com.tv.leanback.OnChildViewHolderSelectedListener;

/**
 * The listener is cast by kind. 0 needs GalleryDetailChildSelectedListener, 1 needs GalleryChildSelectedListener, and
 * any other kind PictureDbChildSelectedListener. A mismatch throws ClassCastException.
 */
public final class KeyListenerDispatcher implements View.OnKeyListener {
   public final OnChildViewHolderSelectedListener listener;
   /**
    * PictureDbChildSelectedListener installs instances with kind 2, which falls to the default
    * branch.
    */
   public final int kind;
   public KeyListenerDispatcher(OnChildViewHolderSelectedListener listener, int kind) {
      this.kind=kind;
      this.listener=listener;
   }

   @Override
   public final boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
         // The cast happens on every key, so a wrong pairing fails only when a key arrives, not at
         // construction.
         switch(kind){
            case 0: return GalleryDetailChildSelectedListener.handleChildKey((GalleryDetailChildSelectedListener) listener, view, keyCode, keyEvent);
            case 1: return GalleryChildSelectedListener.handleKeyEvent((GalleryChildSelectedListener) listener, view, keyCode, keyEvent);
            default: return PictureDbChildSelectedListener.handleChildKey((PictureDbChildSelectedListener) listener, view, keyCode, keyEvent);
         }
   }
}
