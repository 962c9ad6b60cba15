package com.lenovo.tv.widget;

import android.view.KeyEvent;
import android.view.View;

/**
 * Key listener of a row of the play list popup (MusicPopupView), built with the row's position:
 * up on the first row is consumed, so the focus stays in the list. Every other key is left to the
 * grid.
 */
public final class PlayListRowKeyListener implements View.OnKeyListener {
    private final int position;

    public PlayListRowKeyListener(int position) {
        this.position = position;
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        return event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_DPAD_UP && position == 0;
    }
}
