/*
 * Stand-in for LoadSir (com.kingja.loadsir, not served by any registry): one state a LoadService
 * can lay over its target (loading, empty, ...), given by its layout.
 */
package com.kingja.loadsir.callback;

import android.view.View;

public abstract class Callback {

    /** The layout shown for this state. */
    protected abstract int onCreateView();

    /** Gets the state's layout id (for LoadService). */
    public final int getLayoutId() {
        return onCreateView();
    }

    /** Told when the user clicks a shown state, to load again. */
    public interface OnReloadListener {
        void onReload(View v);
    }
}
