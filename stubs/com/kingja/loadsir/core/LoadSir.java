/*
 * Stand-in for LoadSir (com.kingja.loadsir, not served by any registry): holds the states
 * (callbacks) the app registers once, and wraps a target view in a LoadService that shows them.
 */
package com.kingja.loadsir.core;

import android.view.View;

import com.kingja.loadsir.callback.Callback;

import java.util.ArrayList;
import java.util.List;

public class LoadSir {

    private static volatile LoadSir sDefault;

    private final List<Callback> mCallbacks;

    private LoadSir(List<Callback> callbacks) {
        this.mCallbacks = callbacks;
    }

    public static LoadSir getDefault() {
        if (sDefault == null) {
            synchronized (LoadSir.class) {
                if (sDefault == null) {
                    sDefault = new LoadSir(new ArrayList<Callback>());
                }
            }
        }
        return sDefault;
    }

    public static Builder beginBuilder() {
        return new Builder();
    }

    /** Puts the target in a frame where the registered states can be laid over it. */
    public LoadService register(View target, Callback.OnReloadListener onReloadListener) {
        return new LoadService(target, mCallbacks, onReloadListener);
    }

    public static class Builder {

        private final List<Callback> mCallbacks = new ArrayList<>();

        public Builder addCallback(Callback callback) {
            mCallbacks.add(callback);
            return this;
        }

        /** Makes these the states of the default LoadSir. */
        public void commit() {
            synchronized (LoadSir.class) {
                sDefault = new LoadSir(mCallbacks);
            }
        }
    }
}
