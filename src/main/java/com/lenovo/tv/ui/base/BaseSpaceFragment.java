/*
 * A fragment base for screens hosted by SpaceDirActivity that keeps the context and the typed host
 * activity.
 */
package com.lenovo.tv.ui.base;

import android.content.Context;

import androidx.annotation.NonNull;

import com.lenovo.tv.ui.cloud.space.SpaceDirActivity;

public abstract class BaseSpaceFragment extends BaseFragment {
    protected Context mContext;
    public SpaceDirActivity mActivity;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        this.mContext = context;
        // The cast throws ClassCastException if the host activity is of any other type.
        mActivity = (SpaceDirActivity) context;
    }
}
