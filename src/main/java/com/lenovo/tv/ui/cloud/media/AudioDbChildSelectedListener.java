package com.lenovo.tv.ui.cloud.media;

import android.view.KeyEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.tv.leanback.OnChildViewHolderSelectedListener;

/**
 * Key handling for the selected file item; returning true consumes the key.
 */
class AudioDbChildSelectedListener extends OnChildViewHolderSelectedListener {
    final AudioDbActivity activity;
    public AudioDbChildSelectedListener(AudioDbActivity audioDbActivity) {
        this.activity = audioDbActivity;
    }

    public static boolean onChildKey(AudioDbChildSelectedListener listener, View child, int keyCode, KeyEvent event) {
        return listener.onChildKey(child, keyCode, event);
    }

    // Returns true to consume a D-pad key, keeping focus from leaving the file list at its edges.
    private boolean onChildKey(View child, int keyCode, KeyEvent event) {
        int action = event.getAction();

        boolean flag = false;
        if (action == KeyEvent.ACTION_DOWN) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_DPAD_UP:
                    if (activity.isListShown) {
                        break;
                    }
                    return false;
                case KeyEvent.KEYCODE_DPAD_DOWN:
                    // DOWN is consumed on the last item. In grid mode (6 columns) it is also consumed
                    // at size - 5 and on every item of the last row, e.g. 96 to 99 of 100 files.
                    if (activity.lastPosition == activity.mFileList.size() - 1) {
                        flag = true;
                    }
                    if (!activity.isListShown && (activity.mFileList.size() - 5 == activity.lastPosition
                            || activity.lastPosition >= (activity.mFileList.size() - 1) / 6 * 6)) {
                        flag = true;
                    }
                    break;
                case KeyEvent.KEYCODE_DPAD_LEFT:
                    // LEFT is always consumed in list mode and passes through in grid mode.
                    return activity.isListShown;
                case KeyEvent.KEYCODE_DPAD_RIGHT:
                    // RIGHT is consumed on the last item in both modes.
                    if (activity.lastPosition == activity.mFileList.size() - 1) {
                        return true;
                    }
                    return activity.isListShown;
                default:
                    break;
            }
        }

        return flag;
    }

    @Override
    public void onChildViewHolderSelected(RecyclerView parent, RecyclerView.ViewHolder child, int position, int subposition) {
        // The key listener is attached to each newly selected child; a null child is skipped.
        if (child != null) {
            child.itemView.setOnKeyListener(this::onChildKey);
        }
    }
}
