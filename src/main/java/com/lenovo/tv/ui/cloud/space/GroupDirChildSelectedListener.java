package com.lenovo.tv.ui.cloud.space;

import android.view.KeyEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.tv.leanback.OnChildViewHolderSelectedListener;

/**
 * Key handling for the selected entry of the group file list (DirKeyListener type 0); returning
 * true consumes the key.
 */
class GroupDirChildSelectedListener extends OnChildViewHolderSelectedListener {

    /**
     * Right is consumed on the last entry, and right and left always in list mode (one column).
     * Down is consumed on the last entry and, in the 6-column grid, on entry size - 6.
     */
    public static boolean onChildKeyEvent(GroupDirChildSelectedListener listener, View itemView, int keyCode, KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_DPAD_RIGHT:
                    if (listener.fragment.lastPosition == listener.fragment.mFileList.size() - 1)
                        return true;
                    return listener.fragment.isListShown;
                case KeyEvent.KEYCODE_DPAD_LEFT:
                    return listener.fragment.isListShown;
                case KeyEvent.KEYCODE_DPAD_DOWN:
                    return listener.fragment.lastPosition == listener.fragment.mFileList.size() - 1
                            || (!listener.fragment.isListShown && (listener.fragment.mFileList.size() - 6) == listener.fragment.lastPosition);
                default:
                    return false;
            }
        }
        return false;
    }

    final GroupDirFragment fragment;

    public GroupDirChildSelectedListener(GroupDirFragment fragment) {
        super();
        this.fragment = fragment;
    }

    @Override
    public void onChildViewHolderSelected(RecyclerView parent, RecyclerView.ViewHolder child, int position, int subposition) {
        if (child != null) {
            child.itemView.setOnKeyListener(new DirKeyListener(this, 0));
        }
    }
}
