/*
 * A fragment base for screens hosted by PictureDirActivity that keeps the context and the typed
 * host activity.
 */
package com.lenovo.tv.ui.base;

import android.content.Context;

import androidx.annotation.NonNull;

import com.lenovo.tv.ui.cloud.picture.PictureDirActivity;

public abstract class BasePictureFragment extends BaseFragment {
    protected Context mContext;
    public PictureDirActivity mActivity;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        this.mContext = context;
        // The cast throws ClassCastException if the host activity is of any other type.
        mActivity = (PictureDirActivity) context;
    }
}
