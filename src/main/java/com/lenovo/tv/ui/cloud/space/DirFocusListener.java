package com.lenovo.tv.ui.cloud.space;

import android.view.View;

import com.lenovo.tv.ui.base.BaseSpaceFragment;

public final class DirFocusListener implements View.OnFocusChangeListener {
    public final BaseSpaceFragment fragment;
    // Selects which fragment's handler the focus change is forwarded to
    public final int type;

    public DirFocusListener(BaseSpaceFragment fragment, int i) {
        this.fragment = fragment;
        this.type = i;
    }

    @Override // android.view.View.OnFocusChangeListener
    public final void onFocusChange(View view, boolean z) {
        // Type 0 expects a GroupDirFragment, 1 a SpaceDirFragment, and any other value a
        // UsbDirFragment. The cast happens only here, so a fragment of the wrong class throws
        // ClassCastException on the first focus change, not when the listener is built.
        switch (this.type) {
            case 0:
                GroupDirFragment.onFileListFocusChange((GroupDirFragment) this.fragment, view, z);
                return;
            case 1:
                SpaceDirFragment.onGridViewFocusChange((SpaceDirFragment) this.fragment, view, z);
                return;
            default:
                UsbDirFragment.onGridFocusChanged((UsbDirFragment) this.fragment, view, z);
                return;
        }
    }
}
