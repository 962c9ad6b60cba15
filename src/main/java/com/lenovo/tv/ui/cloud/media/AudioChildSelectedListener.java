package com.lenovo.tv.ui.cloud.media;

import android.view.KeyEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.tv.leanback.OnChildViewHolderSelectedListener;

/**
 * Key handling for the selected audio file (KeyListenerDispatcher kind 1); returning true consumes
 * the key, so the focus does not leave the list at its edges.
 */
class AudioChildSelectedListener extends OnChildViewHolderSelectedListener {
    final AudioFragment fragment;

    public static boolean dispatchChildKey(AudioChildSelectedListener listener, View view, int keyCode, KeyEvent event) {
        return listener.handleChildKey(view, keyCode, event);
    }

    public AudioChildSelectedListener(AudioFragment fragment) {
        super();
        this.fragment = fragment;
    }

    /**
     * RIGHT is consumed on the last item, LEFT and RIGHT in list mode. UP always passes. DOWN is
     * consumed on the last item, and in the 6-column grid also at size - 6.
     */
    private boolean handleChildKey(View view, int keyCode, KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT
                    && fragment.lastPosition == fragment.mFileList.size() - 1) {
                return true;
            } else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT || keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                return fragment.isListShown;
            } else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN
                    && (fragment.lastPosition == fragment.mFileList.size() - 1
                    || (!fragment.isListShown && (fragment.mFileList.size() - 6) == fragment.lastPosition))) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onChildViewHolderSelected(RecyclerView parent, RecyclerView.ViewHolder child, int position, int subposition) {
        if (child != null) {
            child.itemView.setOnKeyListener(new KeyListenerDispatcher(this, 1));
        }
    }
}
