/*
 * Decides which D-pad presses on the PictureDbFragment grid view are swallowed. On each selection
 * it attaches a key listener to the selected item view. That listener checks the key against the
 * fragment's lastPosition, mFileList size and isListShown, and returns true to consume it.
 */
package com.lenovo.tv.ui.cloud.picture;

import android.view.KeyEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.tv.leanback.OnChildViewHolderSelectedListener;

class PictureDbChildSelectedListener extends OnChildViewHolderSelectedListener {
   final PictureDbFragment fragment;

   public PictureDbChildSelectedListener(PictureDbFragment fragment) {
      this.fragment = fragment;
   }

   @Override
   public void onChildViewHolderSelected(RecyclerView parent, RecyclerView.ViewHolder child, int position, int subposition) {
      if (child != null) {
         // A fresh dispatcher is set on every selection, replacing any earlier key listener on
         // that view; a null child is skipped.
         child.itemView.setOnKeyListener(new KeyListenerDispatcher(this,2));
      }
   }

   // 22: 右, 21: 左, 19: 上, 20: 下
   private boolean handleChildKeyEvent(View view, int keyCode, KeyEvent event) {
      boolean isDown = event.getAction() == KeyEvent.ACTION_DOWN;
      boolean handled = false;
      if (isDown) {
         boolean result;
         if (keyCode != KeyEvent.KEYCODE_DPAD_RIGHT) {
            if (keyCode != KeyEvent.KEYCODE_DPAD_LEFT) {
               if (keyCode != KeyEvent.KEYCODE_DPAD_UP) {
                  result = handled;
                  if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
                     // Down is consumed on the last item, and in grid mode also when lastPosition
                     // equals size minus 5. With 20 files, position 15 blocks down while 14 lets
                     // focus move. With an empty list both sides start at -1, so down is consumed.
                     if (this.fragment.lastPosition != this.fragment.mFileList.size() - 1) {
                        if (this.fragment.isListShown) {
                           return false;
                        } else if (this.fragment.mFileList.size() - 5 == this.fragment.lastPosition) {
                           result = true;
                        }
                     } else {
                        result = true;
                     }
                  }
               } else {
                  result = false;
               }
            } else {
               result = this.fragment.isListShown;
            }
         } else if (this.fragment.lastPosition == this.fragment.mFileList.size() - 1) {
            result = true;
         } else {
            result = this.fragment.isListShown;
         }

         return result;
      } else {
         return false;
      }
   }

   public static boolean handleChildKey(PictureDbChildSelectedListener listener, View view, int keyCode, KeyEvent event) {
      return listener.handleChildKeyEvent(view, keyCode, event);
   }
}
