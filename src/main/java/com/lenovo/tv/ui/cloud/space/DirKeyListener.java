package com.lenovo.tv.ui.cloud.space;

import android.view.KeyEvent;
import android.view.View;

import com.tv.leanback.OnChildViewHolderSelectedListener;

/**
 * Forwards key events to one of three selection listeners. The listener's class must match type,
 * since each case casts it.
 */
public final class DirKeyListener implements View.OnKeyListener {
    public final OnChildViewHolderSelectedListener listener;
    // Selects which listener's key handler the event is forwarded to
    public final int type;

    public DirKeyListener(OnChildViewHolderSelectedListener onChildViewHolderSelectedListener, int i) {
        this.listener = onChildViewHolderSelectedListener;
        this.type = i;
    }

    @Override // android.view.View.OnKeyListener
    public final boolean onKey(View view, int i, KeyEvent keyEvent) {
        switch (this.type) {
            case 0:
                return GroupDirFragment$2.onChildKeyEvent((GroupDirFragment$2) this.listener, view, i, keyEvent);
            case 1:
                return SpaceDirFragment$2.handleChildKeyEvent((SpaceDirFragment$2) this.listener, view, i, keyEvent);
            default:
                return UsbChildSelectedListener.onChildKey((UsbChildSelectedListener) this.listener, view, i, keyEvent);
        }
    }
}
