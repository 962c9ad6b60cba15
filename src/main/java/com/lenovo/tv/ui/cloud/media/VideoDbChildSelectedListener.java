package com.lenovo.tv.ui.cloud.media;

import android.view.KeyEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.tv.leanback.OnChildViewHolderSelectedListener;

/**
 * Key handling for the selected video file (KeyListenerDispatcher kinds past 2); returning true
 * consumes the key, so the focus does not leave the list at its edges.
 */
class VideoDbChildSelectedListener extends OnChildViewHolderSelectedListener {
    final VideoDbActivity activity;

    public static boolean handleChildKeyEvent(VideoDbChildSelectedListener listener, View view, int keyCode, KeyEvent event) {
        return listener.onChildKey(view, keyCode, event);
    }

    public VideoDbChildSelectedListener(VideoDbActivity activity) {
        super();
        this.activity = activity;
    }

    /**
     * RIGHT is consumed on the last item, LEFT and RIGHT in list mode. DOWN is consumed on the
     * last item, and in the 5-column grid also at size - 5.
     */
    private boolean onChildKey(View view, int keyCode, KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_DPAD_RIGHT:
                    if (activity.lastPosition == activity.mFileList.size() - 1) {
                        return true;
                    }
                    return activity.isListShown;
                case KeyEvent.KEYCODE_DPAD_LEFT:
                    return activity.isListShown;
                case KeyEvent.KEYCODE_DPAD_DOWN:
                    return activity.lastPosition == activity.mFileList.size() - 1
                            || (!activity.isListShown && (activity.mFileList.size() - 5 == activity.lastPosition));
                default:
                    break;
            }
        }
        return false;
    }

    @Override
    public void onChildViewHolderSelected(RecyclerView parent, RecyclerView.ViewHolder child, int position, int subposition) {
        if (child != null) {
            child.itemView.setOnKeyListener(new KeyListenerDispatcher(this, 3));
        }
    }
}
