package com.lenovo.tv.ui.cloud.media;

import android.view.KeyEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.tv.leanback.OnChildViewHolderSelectedListener;

/**
 * Attaches a key listener to each selected item. Returning true swallows a D-pad move.
 */
class AudioListFragment$2 extends OnChildViewHolderSelectedListener {
    final AudioListFragment this$0;

    public static boolean handleKeyEvent(AudioListFragment$2 listListener, View view, int i, KeyEvent keyEvent) {
        return listListener.onKeyEvent(view, i, keyEvent);
    }

    public AudioListFragment$2(AudioListFragment audioListFragment) {
        super();
        this.this$0 = audioListFragment;
    }

    /**
     * Only ACTION_DOWN is considered. RIGHT is consumed on the last item and always in list mode.
     * LEFT is consumed in list mode. DOWN is consumed on the last item, and in grid mode also at
     * position size - 6 (20 files gives position 14).
     */
    private boolean onKeyEvent(View ignoredView, int keyCode, KeyEvent event) {
        boolean isSpecialKey = false;

        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                if (this.this$0.lastPosition == this.this$0.mFileList.size() - 1) {
                    isSpecialKey = true;
                } else {
                    isSpecialKey = this.this$0.isListShown;
                }
            } else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
                isSpecialKey = this.this$0.isListShown;
            } else if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
                isSpecialKey = false;
            } else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
                if (this.this$0.lastPosition != this.this$0.mFileList.size() - 1) {
                    isSpecialKey = !this.this$0.isListShown && this.this$0.mFileList.size() - 6 == this.this$0.lastPosition;
                } else {
                    isSpecialKey = true;
                }
            }
        }
        return isSpecialKey;
    }

    @Override
    public void onChildViewHolderSelected(
            RecyclerView recyclerView,
            RecyclerView.ViewHolder viewHolder,
            int position, int subPosition) {
        if (viewHolder != null) {
            // Each selection sets a new listener, which replaces any earlier one on that item
            // view.
            viewHolder.itemView.setOnKeyListener(new KeyListenerDispatcher(this, 2));
        }
    }
}
