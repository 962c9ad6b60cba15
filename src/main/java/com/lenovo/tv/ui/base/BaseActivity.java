/*
 * An abstract base for activities that adds typed view lookups named $ and wrappers around a
 * shared LoadingView. The $ overloads find a view by id, either in the activity or under a given
 * view, and can also set its visibility or click listener before returning it. The loading view is
 * fetched in onCreate, so the showLoading, dismissLoading and isShown methods work only after
 * that. Each showLoading call first cancels any toast so it does not overlap the loading view.
 */
package com.lenovo.tv.ui.base;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.StringRes;
import androidx.fragment.app.FragmentActivity;

import com.lenovo.tv.utils.ToastHelper;
import com.lenovo.tv.widget.LoadingView;

public abstract class BaseActivity extends FragmentActivity {
    private LoadingView mLoadingView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // LoadingView comes from a getInstance singleton, so one instance serves every activity
        // that extends this class.
        mLoadingView = LoadingView.getInstance();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T $(int id) {
        return (T) super.findViewById(id);
    }

    public void showLoading(@StringRes int stringId) {
        ToastHelper.cancelToast();
        mLoadingView.show(this, stringId);
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T $(int id, int visibility) {
        // Unlike the plain lookup, this overload and the others that set a property throw
        // NullPointerException when the id is not found.
        View view = $(id);
        view.setVisibility(visibility);
        return (T) view;
    }

    public void showLoading(@StringRes int stringId, int timeout, DialogInterface.OnDismissListener listener) {
        ToastHelper.cancelToast();
        mLoadingView.show(this, stringId, timeout, listener);
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T $(int id, View.OnClickListener listener) {
        View view = $(id);
        view.setOnClickListener(listener);
        return (T) view;
    }

    public void showLoading(@StringRes int stringId, boolean cancelable) {
        ToastHelper.cancelToast();
        mLoadingView.show(this, stringId, cancelable);
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T $(int id, View.OnClickListener listener, int visibility) {
        View view = $(id);
        view.setOnClickListener(listener);
        view.setVisibility(visibility);
        return (T) view;
    }

    public void showLoading(@StringRes int stringId, boolean cancelable, DialogInterface.OnDismissListener listener) {
        ToastHelper.cancelToast();
        mLoadingView.show(this, stringId, cancelable, -1, listener);
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T $(View view, int id) {
        return (T) view.findViewById(id);
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T $(View view, int id, int visibility) {
        View v = view.findViewById(id);
        v.setVisibility(visibility);
        return (T) v;
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T $(View view, int id, View.OnClickListener listener) {
        View v = $(view, id);
        v.setOnClickListener(listener);
        return (T) v;
    }


    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void finish() {
        super.finish();
    }

    public void dismissLoading() {
        // Dismisses only when the loading view is showing, so calling this with nothing shown does
        // nothing.
        if (mLoadingView.isShown()) {
            mLoadingView.dismiss();
        }
    }

    public boolean isShown() {
        // Reports the shared loading view's state, not whether this activity is visible.
        return mLoadingView.isShown();
    }

}
