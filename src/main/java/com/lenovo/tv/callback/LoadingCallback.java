/*
 * Gives LoadSir the loading screen: onCreateView returns the dialog loading layout id.
 */
package com.lenovo.tv.callback;

import com.kingja.loadsir.callback.Callback;
import com.lenovo.tv.R;

public class LoadingCallback extends Callback {

    @Override
    public int onCreateView() {
        return R.layout.layout_dialog_loading;
    }
}
