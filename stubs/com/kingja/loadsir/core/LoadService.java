/*
 * Stand-in for LoadSir (com.kingja.loadsir, not served by any registry): the target view moved
 * into a frame in its place (same layout params); showCallback lays the state's layout over it
 * (a click on it calls the reload listener), showSuccess takes it away again.
 */
package com.kingja.loadsir.core;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.kingja.loadsir.callback.Callback;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LoadService {

    private final FrameLayout mFrame;
    private final List<Callback> mCallbacks;
    private final Callback.OnReloadListener mOnReloadListener;
    private final Map<Class<? extends Callback>, View> mViews = new HashMap<>();

    LoadService(View target, List<Callback> callbacks, Callback.OnReloadListener onReloadListener) {
        this.mCallbacks = callbacks;
        this.mOnReloadListener = onReloadListener;
        this.mFrame = new FrameLayout(target.getContext());
        ViewGroup parent = (ViewGroup) target.getParent();
        if (parent != null) {
            int index = parent.indexOfChild(target);
            ViewGroup.LayoutParams params = target.getLayoutParams();
            parent.removeViewAt(index);
            parent.addView(mFrame, index, params);
        }
        mFrame.addView(target, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /** Shows the state registered under this class over the target (and hides any other). */
    public void showCallback(Class<? extends Callback> callback) {
        View shown = null;
        for (Callback registered : mCallbacks) {
            if (registered.getClass() == callback) {
                shown = viewOf(registered);
            }
        }
        if (shown == null) {
            throw new IllegalArgumentException("No LoadSir callback registered for " + callback.getName());
        }
        for (View view : mViews.values()) {
            view.setVisibility(view == shown ? View.VISIBLE : View.GONE);
        }
    }

    /** Shows the target alone. */
    public void showSuccess() {
        for (View view : mViews.values()) {
            view.setVisibility(View.GONE);
        }
    }

    private View viewOf(Callback callback) {
        View view = mViews.get(callback.getClass());
        if (view == null) {
            view = LayoutInflater.from(mFrame.getContext()).inflate(callback.getLayoutId(), mFrame, false);
            view.setOnClickListener(v -> {
                if (mOnReloadListener != null) {
                    mOnReloadListener.onReload(v);
                }
            });
            mFrame.addView(view);
            mViews.put(callback.getClass(), view);
        }
        return view;
    }
}
