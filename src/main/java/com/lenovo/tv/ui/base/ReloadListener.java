/*
 * LoadSir reload callback chosen by kind: 0 reloads through BaseFragment, and any other value goes
 * to MyBaseActivity.onLoadRetry. It also implements Serializable.
 */
package com.lenovo.tv.ui.base;

import android.view.View;

import com.kingja.loadsir.callback.Callback;

import java.io.Serializable;

public final class ReloadListener implements Callback.OnReloadListener, Serializable {
    public final int kind;

    public ReloadListener(int kind) {
        this.kind = kind;
    }

    @Override
    public final void onReload(View v) {
        switch (kind) {
            case 0:
                BaseFragment.reloadFragment(v);
                break;
            default:
                MyBaseActivity.onLoadRetry(v);
                break;
        }
    }
}
