package com.lenovo.tv.ui.cloud.space;

import android.view.KeyEvent;
import android.view.View;

import com.tv.leanback.OnChildViewHolderSelectedListener;

public final class DirKeyListener implements View.OnKeyListener {
    public final OnChildViewHolderSelectedListener listener;
    // Selects which listener's key handler the event is forwarded to
    public final int type;

    public DirKeyListener(OnChildViewHolderSelectedListener listener, int type) {
        this.listener = listener;
        this.type = type;
    }

    @Override // android.view.View.OnKeyListener
    public final boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
        // Type 0 goes to the group listener, 1 to the space listener, and every other value to the
        // USB listener. The stored listener must match that class or the cast throws when a key
        // arrives.
        switch (this.type) {
            case 0:
                return GroupDirChildSelectedListener.onChildKeyEvent((GroupDirChildSelectedListener) this.listener, view, keyCode, keyEvent);
            case 1:
                return SpaceDirChildSelectedListener.handleChildKeyEvent((SpaceDirChildSelectedListener) this.listener, view, keyCode, keyEvent);
            default:
                return UsbChildSelectedListener.onChildKey((UsbChildSelectedListener) this.listener, view, keyCode, keyEvent);
        }
    }
}
