/*
 * Blocks D-pad moves that would leave the file grid at its edges. Whenever the grid selects a
 * child, that child's view gets a key listener. The listener reads the owning UsbDirFragment's
 * lastPosition, mFileList and isListShown, and consumes the key press in the cases below so focus
 * stays where it is.
 */
package com.lenovo.tv.ui.cloud.space;

import android.view.KeyEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.tv.leanback.OnChildViewHolderSelectedListener;

class UsbChildSelectedListener extends OnChildViewHolderSelectedListener {
    final UsbDirFragment usbFragment;

    public UsbChildSelectedListener(UsbDirFragment usbFragment) {
        this.usbFragment = usbFragment;
    }

    @Override
    public void onChildViewHolderSelected(RecyclerView parent, RecyclerView.ViewHolder child, int position, int subposition) {
        if (child != null) {
            // Only the selected child's view gets the listener, and it calls back into the
            // instance method below.
            child.itemView.setOnKeyListener(this::onChildKey);
        }
    }

    public static boolean onChildKey(UsbChildSelectedListener loc, View v, int keyCode, KeyEvent event) {
        return loc.onChildKey(v, keyCode, event);
    }

    private boolean onChildKey(View v, int keyCode, KeyEvent event) {
        int action = event.getAction();
        boolean flag = false;
        // Only key-down is judged, so key-up events always return false and pass through.
        if (action == KeyEvent.ACTION_DOWN) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_DPAD_RIGHT:
                    // In list mode there is one column, so right is always blocked. In grid mode
                    // right is blocked only on the last file.
                    if (usbFragment.lastPosition == usbFragment.mFileList.size() - 1 || usbFragment.isListShown) {
                        flag = true;
                    }
                    break;
                case KeyEvent.KEYCODE_DPAD_LEFT:
                    if (usbFragment.isListShown) {
                        flag = true;
                    }
                    break;
                case KeyEvent.KEYCODE_DPAD_UP:
                    flag = false;
                    break;
                case KeyEvent.KEYCODE_DPAD_DOWN:
                    // Down is blocked on the last file. In the 6-column grid it is also blocked
                    // when lastPosition equals size minus 6; with 20 files that means positions 19
                    // and 14.
                    if ((usbFragment.lastPosition == usbFragment.mFileList.size() - 1)
                            || (!usbFragment.isListShown && usbFragment.lastPosition == usbFragment.mFileList.size() - 6)) {
                        flag = true;
                    }

                    break;
            }
        }
        return flag;
    }
}
