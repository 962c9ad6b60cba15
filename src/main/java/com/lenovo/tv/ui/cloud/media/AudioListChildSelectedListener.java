/*
 * Leanback selection listener for AudioListFragment that, whenever a child is selected, puts a key
 * listener on that child's view. Key events then come back through KeyListenerDispatcher kind 2
 * into onKeyEvent. That method reads the fragment's lastPosition, mFileList size and isListShown
 * to decide which D-pad presses to swallow.
 */
package com.lenovo.tv.ui.cloud.media;

import android.view.KeyEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.tv.leanback.OnChildViewHolderSelectedListener;

class AudioListChildSelectedListener extends OnChildViewHolderSelectedListener {
    final AudioListFragment fragment;

    /**
     * Static entry point that lets KeyListenerDispatcher reach the private handler.
     */
    public static boolean handleKeyEvent(AudioListChildSelectedListener listener, View view, int keyCode, KeyEvent keyEvent) {
        return listener.onKeyEvent(view, keyCode, keyEvent);
    }

    public AudioListChildSelectedListener(AudioListFragment audioListFragment) {
        super();
        this.fragment = audioListFragment;
    }

    /**
     * Returns true to consume the key, which stops Android from moving focus with it. Only
     * key-down events are handled; key-up and other keys return false.
     */
    private boolean onKeyEvent(View ignoredView, int keyCode, KeyEvent event) {
        boolean isSpecialKey = false;

        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                // A right press is consumed on the last item. With an empty list, size - 1 is -1
                // and the initial lastPosition of -1 matches, so the press is consumed too.
                if (this.fragment.lastPosition == this.fragment.mFileList.size() - 1) {
                    isSpecialKey = true;
                } else {
                    isSpecialKey = this.fragment.isListShown;
                }
            } else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
                isSpecialKey = this.fragment.isListShown;
            } else if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
                // Up is never consumed, so focus can always move up.
                isSpecialKey = false;
            } else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
                if (this.fragment.lastPosition != this.fragment.mFileList.size() - 1) {
                    // Off the last item, grid mode consumes down only at size - 6. For example,
                    // with 20 files and lastPosition 14 the press is consumed; list mode lets it
                    // through.
                    isSpecialKey = !this.fragment.isListShown && this.fragment.mFileList.size() - 6 == this.fragment.lastPosition;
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
        // A null holder means the selection was cleared, so there is no view to attach to.
        // Otherwise a new dispatcher is set on each selection, replacing any listener already on
        // that view.
        if (viewHolder != null) {
            viewHolder.itemView.setOnKeyListener(new KeyListenerDispatcher(this, 2));
        }
    }
}
