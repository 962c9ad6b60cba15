/*
 * Key listener set on item views that forwards each key event to a static handler on the listener
 * object it holds. It returns the handler's result, so true consumes the key and stops Android's
 * default focus movement.
 */
package com.lenovo.tv.ui.cloud.media;

import android.view.KeyEvent;
import android.view.View;

import com.tv.leanback.OnChildViewHolderSelectedListener;

/**
 * kind decides which listener type is cast to, so the listener must be that type. Kind 2 is
 * AudioListChildSelectedListener, and any value past 2 goes to VideoDbChildSelectedListener.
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
        // Kind 0 is sent to AudioDbChildSelectedListener and kind 1 to AudioChildSelectedListener;
        // the cast fails at key time if the listener has another type.
        switch (kind) {
            case 0:
                return AudioDbChildSelectedListener.onChildKey((AudioDbChildSelectedListener) listener, view, keyCode, event);
            case 1:
                return AudioChildSelectedListener.dispatchChildKey((AudioChildSelectedListener) listener, view, keyCode, event);
            case 2:
                return AudioListChildSelectedListener.handleKeyEvent((AudioListChildSelectedListener) listener, view, keyCode, event);
            default:
                return VideoDbChildSelectedListener.handleChildKeyEvent((VideoDbChildSelectedListener) listener, view, keyCode, event);
        }
    }
}
