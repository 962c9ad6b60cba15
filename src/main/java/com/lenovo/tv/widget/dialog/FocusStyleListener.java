/*
 * Restyles a dialog button when its focus changes, forwarding each change to one of the focus
 * helpers in TvDialogInit or TvDialogInitNew, chosen by the index set at construction. The stored
 * TextView is the one restyled; the framework's view argument is forwarded too.
 */
package com.lenovo.tv.widget.dialog;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

public final class FocusStyleListener implements View.OnFocusChangeListener {
    public final int index;
    public final TextView textView;
    public final Context context;

    public FocusStyleListener(TextView textView, Context context, int index) {
        this.index = index;
        this.textView = textView;
        this.context = context;
    }

    @Override
    public final void onFocusChange(View view, boolean b) {
        // Indexes 0 to 2 pick TvDialogInit's style, tint and background helpers, and 3 and 4 pick
        // TvDialogInitNew's style and tint. Any other value, such as the 5 used for the neutral
        // button, picks TvDialogInitNew's background helper.
        switch (index) {
            case 0:
                TvDialogInit.focusButtonStyle(textView, context, view, b);
                break;
            case 1:
                TvDialogInit.focusButtonTint(textView, context, view, b);
                break;
            case 2:
                TvDialogInit.focusButtonBackground(textView, context, view, b);
                break;
            case 3:
                TvDialogInitNew.focusButtonStyle(textView, context, view, b);
                break;
            case 4:
                TvDialogInitNew.focusButtonTint(textView, context, view, b);
                break;
            default:
                TvDialogInitNew.focusButtonBackground(textView, context, view, b);
                break;
        }
    }
}
