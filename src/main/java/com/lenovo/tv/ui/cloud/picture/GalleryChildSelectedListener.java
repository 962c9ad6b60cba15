/*
 * When the grid selects a child, a key listener is attached to that child's view, and through
 * handleKeyEvent it consumes left and right D-pad presses while the fragment is in list mode. Each
 * selection installs a new KeyListenerDispatcher with mode 1 on the selected item, which replaces
 * any key listener already set on that view.
 */
package com.lenovo.tv.ui.cloud.picture;

import android.view.KeyEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.tv.leanback.OnChildViewHolderSelectedListener;

/**
 * 列表模式下屏蔽 KEYCODE_DPAD_RIGHT, KEYCODE_DPAD_LEFT 按键。
 */
class GalleryChildSelectedListener extends OnChildViewHolderSelectedListener {

    final GalleryFragment fragment;

    public static boolean handleKeyEvent(
        GalleryChildSelectedListener listener,
        View v, int keyCode, KeyEvent event) {
        return listener.shouldConsumeKey(v, keyCode, event);
    }

    public GalleryChildSelectedListener(GalleryFragment fragment) {
        super();
        this.fragment = fragment;
    }

    private boolean shouldConsumeKey(View v, int keyCode, KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT || keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
                // Only key-down is tested, and the result is the fragment's isListShown. The press
                // is consumed in the one-column list and passed on in grid mode, where sideways
                // moves are needed.
                return fragment.isListShown;
            }
        }
        return false;
    }

    @Override
    public void onChildViewHolderSelected(RecyclerView parent, RecyclerView.ViewHolder child, int position, int subposition) {
        if (child != null) {
            // A null child, such as when nothing is selected, gets no listener.
            child.itemView.setOnKeyListener(new KeyListenerDispatcher(this, 1));
        }
    }

}
