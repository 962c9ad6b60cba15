package com.lenovo.tv.ui.cloud.picture;

import android.view.KeyEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.tv.leanback.OnChildViewHolderSelectedListener;

/**
 * Gives each newly selected child a key listener that decides which D-pad presses the child
 * consumes. Returning true stops focus from moving.
 */
class PictureDbFragment$2 extends OnChildViewHolderSelectedListener {
   final PictureDbFragment this$0;

   public PictureDbFragment$2(PictureDbFragment fragment) {
      this.this$0 = fragment;
   }

   @Override
   public void onChildViewHolderSelected(RecyclerView parent, RecyclerView.ViewHolder child, int position, int subposition) {
      if (child != null) {
         // Kind 2 routes KeyListenerDispatcher back to handleChildKey here.
         child.itemView.setOnKeyListener(new KeyListenerDispatcher(this,2));
      }
   }

   // 22: 右, 21: 左, 19: 上, 20: 下
   private boolean handleChildKeyEvent(View view, int keyCode, KeyEvent event) {
      // Only ACTION_DOWN events are judged; key-up events always pass through.
      boolean isDown = event.getAction() == 0;
      boolean handled = false;
      if (isDown) {
         boolean result;
         // Right is consumed on the last item, otherwise only in list mode. Left is consumed only
         // in list mode. Up is never consumed.
         if (keyCode != 22) {
            if (keyCode != 21) {
               if (keyCode != 19) {
                  result = handled;
                  // Down is consumed on the last item. Otherwise in list mode it passes through,
                  // and in grid mode it is consumed only when lastPosition equals size - 5.
                  if (keyCode == 20) {
                     if (this.this$0.lastPosition != this.this$0.mFileList.size() - 1) {
                        if (this.this$0.isListShown) {
                           return false;
                        } else if (this.this$0.mFileList.size() - 5 == this.this$0.lastPosition) {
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
               result = this.this$0.isListShown;
            }
         } else if (this.this$0.lastPosition == this.this$0.mFileList.size() - 1) {
            result = true;
         } else {
            result = this.this$0.isListShown;
         }

         return result;
      } else {
         return false;
      }
   }

   public static boolean handleChildKey(PictureDbFragment$2 listener, View view, int keyCode, KeyEvent event) {
      return listener.handleChildKeyEvent(view, keyCode, event);
   }
}
