/*
 * Routes a view's focus changes to a static handler chosen by mode: 0 goes to AudioFragment, and
 * any other value goes to AudioListFragment.
 */
package com.lenovo.tv.ui.cloud.media;

import android.view.View;

import com.lenovo.tv.ui.base.BaseAudioFragment;

/**
 * 焦点变化监听器：按类型分发到对应 Fragment 处理
 */
public final class AudioFocusListener implements View.OnFocusChangeListener {

    public final int mode;
    public final BaseAudioFragment fragment;

    public AudioFocusListener(BaseAudioFragment fragment, int mode) {
        this.mode = mode;
        this.fragment = fragment;
    }

    @Override
    public final void onFocusChange(View v, boolean hasFocus) {
        // Each branch casts the stored fragment to that branch's subclass, so a mismatched
        // fragment throws ClassCastException the first time focus changes.
        switch (mode) {
            case 0:
                AudioFragment.handleGridFocusChange((AudioFragment) fragment, v, hasFocus);
                break;
            default:
                AudioListFragment.onGridFocusChanged((AudioListFragment) fragment, v, hasFocus);
                break;
        }
    }
}
