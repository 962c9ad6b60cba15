/*
 * Routes a click on a dialog view to one of the static click handlers in TvDialogInit or
 * TvDialogInitNew, chosen by the index fixed at construction. The builder and dialog are passed
 * through unchanged, so the handler can read the builder's callbacks and act on the dialog.
 */
package com.lenovo.tv.widget.dialog;

import android.view.View;

public final class ButtonClickListener implements View.OnClickListener {
    public final int index;
    public final TvDialog.Builder builder;
    public final TvDialog dialog;

    public ButtonClickListener(TvDialog.Builder builder, TvDialog dialog, int index) {
        this.index = index;
        this.builder = builder;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        // Indexes 0 to 3 go to TvDialogInit (content, negative, positive, neutral), and 4 and 5 go
        // to TvDialogInitNew's negative and positive handlers. Any other value falls to the
        // default branch, including the 6 that TvDialogInitNew.init uses for its neutral button.
        switch (index) {
            case 0:
                TvDialogInit.onContentClick(builder, dialog, view);
                break;
            case 1:
                TvDialogInit.onNegativeClick(builder, dialog, view);
                break;
            case 2:
                TvDialogInit.onPositiveClick(builder, dialog, view);
                break;
            case 3:
                TvDialogInit.onNeutralClick(builder, dialog, view);
                break;
            case 4:
                TvDialogInitNew.onNegativeClick(builder, dialog, view);
                break;
            case 5:
                TvDialogInitNew.onPositiveClick(builder, dialog, view);
                break;
            default:
                TvDialogInitNew.onNeutralClick(builder, dialog, view);
                break;
        }
    }
}
