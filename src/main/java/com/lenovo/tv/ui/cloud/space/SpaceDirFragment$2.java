package com.lenovo.tv.ui.cloud.space;

import android.view.KeyEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.tv.leanback.OnChildViewHolderSelectedListener;

class SpaceDirFragment$2 extends OnChildViewHolderSelectedListener {

    /**
     * Returning true consumes the key. Right is blocked on the last entry, and right and left are
     * both blocked in list mode. Up always passes. Down is blocked on the last entry and, in the
     * grid, on the entry six before the end (with 20 files, position 14).
     */
    public static boolean handleChildKeyEvent(SpaceDirFragment$2 loc, View itemView, int keyCode, KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {

                if (loc.fragment.lastPosition == loc.fragment.mFileList.size() - 1) {
                    return true;
                }
                return loc.fragment.isListShown;
            } else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {

                return loc.fragment.isListShown;
            } else if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {

                return false;
            } else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {

                if (loc.fragment.lastPosition == loc.fragment.mFileList.size() - 1 ||
                        (!loc.fragment.isListShown && loc.fragment.mFileList.size() - 6 == loc.fragment.lastPosition)) {
                    return true;
                }
            }
        }

        return false;
    }


    final SpaceDirFragment fragment;

    public SpaceDirFragment$2(SpaceDirFragment f) {
        super();

        fragment = f;
    }

    @Override
    public void onChildViewHolderSelected(RecyclerView parent, RecyclerView.ViewHolder child, int position, int subposition) {
        if (child != null) {
            child.itemView.setOnKeyListener(new DirKeyListener(this, 1));
        }
    }
}
