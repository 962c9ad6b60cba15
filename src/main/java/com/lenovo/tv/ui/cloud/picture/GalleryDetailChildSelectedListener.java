/*
 * Stops D-pad moves at the edges of the gallery file grid: each selected item view gets a key
 * listener that checks the key against the activity's lastPosition, mFileList size and
 * isListShown. The checks rely on the grid's selection callback keeping lastPosition current.
 */
package com.lenovo.tv.ui.cloud.picture;

import android.view.KeyEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.tv.leanback.OnChildViewHolderSelectedListener;

class GalleryDetailChildSelectedListener extends OnChildViewHolderSelectedListener {
    /**
     * Read for lastPosition, mFileList and isListShown on every key.
     */
    final GalleryDetailActivity activity;

    public GalleryDetailChildSelectedListener(GalleryDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onChildViewHolderSelected(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, int position, int subposition) {
        // The listener is set on each item as it is selected, so whichever item holds focus
        // receives D-pad keys here.
        if (viewHolder != null) {
            viewHolder.itemView.setOnKeyListener(this::onChildKey);
        }
    }

    public static boolean handleChildKey(GalleryDetailChildSelectedListener listener, View view, int keyCode, KeyEvent keyEvent) {
        return listener.onChildKey(view, keyCode, keyEvent);
    }

    /**
     * Returns true to consume a key and stop focus from moving; events other than key-down always
     * pass through.
     */
    private boolean onChildKey(View view, int keyCode, KeyEvent keyEvent) {
        boolean handled = false;
        if (keyEvent.getAction() != KeyEvent.ACTION_DOWN) {
            return false;
        }
        // RIGHT on the last file is consumed; otherwise it falls through to the list-mode rule
        // below.
        if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
            if (this.activity.lastPosition == this.activity.mFileList.size() - 1) {
                return true;
            }
        } else if (keyCode != KeyEvent.KEYCODE_DPAD_LEFT) {
            if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
                return false;
            }
            // 20 is DPAD_DOWN. It is consumed on the last file and, in grid mode, on index size -
            // 5 and on every item of the last row. For example, with 23 files that is index 18
            // and 20 to 22.
            if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
                if (this.activity.lastPosition == this.activity.mFileList.size() - 1 || (!this.activity.isListShown && (this.activity.mFileList.size() - 5 == this.activity.lastPosition
                        || this.activity.lastPosition >= (this.activity.mFileList.size() - 1) / 5 * 5))) {
                    handled = true;
                }
                return handled;
            }
            return false;
        }
        // 左键，以及未到末尾的右键：列表模式下拦截
        return this.activity.isListShown;
    }
}
