package com.lenovo.tv.ui.cloud.media;

import android.view.KeyEvent;
import android.view.View;

import com.tv.leanback.OnChildViewHolderSelectedListener;

/**
 * kind decides which listener type is cast to, so the listener must be that type. Kind 2 is
 * AudioListFragment$2, and any value past 2 goes to VideoDbActivity$10.
 */
public final class KeyListenerDispatcher implements View.OnKeyListener {
    public final OnChildViewHolderSelectedListener listener;
    public final int kind;

    public KeyListenerDispatcher(OnChildViewHolderSelectedListener listener, int kind) {
        this.kind = kind;
        this.listener = listener;
    }

    @Override
    public final boolean onKey(View view, int keyCode, KeyEvent event) {
        switch (kind) {
            case 0:
                return AudioDbActivity$8.onChildKey((AudioDbActivity$8) listener, view, keyCode, event);
            case 1:
                return AudioFragment$2.dispatchChildKey((AudioFragment$2) listener, view, keyCode, event);
            case 2:
                return AudioListFragment$2.handleKeyEvent((AudioListFragment$2) listener, view, keyCode, event);
            default:
                return VideoDbActivity$10.handleChildKeyEvent((VideoDbActivity$10) listener, view, keyCode, event);
        }
    }
}
