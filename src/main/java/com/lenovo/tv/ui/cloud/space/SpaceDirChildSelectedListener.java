/*
 * Wires D-pad handling into the SpaceDirFragment file grid. Each time a child is selected, its
 * item view gets a new DirKeyListener with kind 1. The static handleChildKeyEvent works out
 * key-down outcomes from the fragment's lastPosition, the size of mFileList and the current layout
 * mode.
 */
package com.lenovo.tv.ui.cloud.space;

import android.view.KeyEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.tv.leanback.OnChildViewHolderSelectedListener;

class SpaceDirChildSelectedListener extends OnChildViewHolderSelectedListener {

    public static boolean handleChildKeyEvent(SpaceDirChildSelectedListener listener, View itemView, int keyCode, KeyEvent event) {
        // Only key-down is examined; key-up and every other action fall through to false.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {

                // With size 20, lastPosition 19 gives true in either layout. An empty list with
                // lastPosition -1 also matches, since -1 equals 0 - 1.
                if (listener.fragment.lastPosition == listener.fragment.mFileList.size() - 1) {
                    return true;
                }
                return listener.fragment.isListShown;
            } else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {

                return listener.fragment.isListShown;
            } else if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {

                return false;
            } else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {

                // In grid mode, size 20 with lastPosition 14 also returns true. The 6 matches the
                // six grid columns set in switchViewer.
                if (listener.fragment.lastPosition == listener.fragment.mFileList.size() - 1 ||
                        (!listener.fragment.isListShown && listener.fragment.mFileList.size() - 6 == listener.fragment.lastPosition)) {
                    return true;
                }
            }
        }

        return false;
    }


    final SpaceDirFragment fragment;

    public SpaceDirChildSelectedListener(SpaceDirFragment fragment) {
        super();

        this.fragment = fragment;
    }

    @Override
    public void onChildViewHolderSelected(RecyclerView parent, RecyclerView.ViewHolder child, int position, int subposition) {
        if (child != null) {
            child.itemView.setOnKeyListener(new DirKeyListener(this, 1));
        }
    }
}
