/*
 * Gives LoadSir the empty-state screen: onCreateView returns the empty_layout resource id.
 */
package com.lenovo.tv.callback;

import com.kingja.loadsir.callback.Callback;
import com.lenovo.tv.R;

public class EmptyCallback extends Callback {
    @Override
    public int onCreateView() {
        return R.layout.empty_layout;
    }
}
