/*
 * Builds and shows a compact form of the TvDialog from layout_tv_dialog_new. Only the content text
 * and the buttons are filled from the builder; there is no title, prompt, text size or content
 * click. Its buttons use FocusStyleListener indexes 3 to 5 and ButtonClickListener indexes 4 to 6,
 * which call back into the public methods here; these delegate to private helpers that behave like
 * those in TvDialogInit. The window wraps its content and is centred, rather than spanning the
 * screen with side padding.
 */
package com.lenovo.tv.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.lenovo.tv.R;
import com.lenovo.tv.widget.dialog.baseDialog.DialogAction;

public class TvDialogInitNew {

    /**
     * Content is set without an emptiness check, so empty content leaves a visible view with no
     * text. Returns the platform Dialog after show(); callbacks get the TvDialog instead.
     */
    public static Dialog init(TvDialog dialog) {
        TvDialog.Builder builder = dialog.builder;
        View customView = LayoutInflater.from(builder.context)
                .inflate(R.layout.layout_tv_dialog_new, null, false);
        customView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        Context context = builder.context;
        TextView negativeView = customView.findViewById(R.id.btn_dialog_left);
        TextView positiveView = customView.findViewById(R.id.btn_dialog_right);
        TextView neutralView = customView.findViewById(R.id.btn_dialog_mid);

        // Positive uses style (3), negative uses tint (4), and neutral uses background (5), which
        // reaches FocusStyleListener's default branch.
        positiveView.setOnFocusChangeListener(new FocusStyleListener(positiveView, context, 3));
        negativeView.setOnFocusChangeListener(new FocusStyleListener(negativeView, context, 4));
        neutralView.setOnFocusChangeListener(new FocusStyleListener(neutralView, context, 5));

        TextView contentView = customView.findViewById(R.id.txt_dialog_content);
        contentView.setText(builder.content);
        if (!builder.hideButton) {
            LinearLayout buttonLayout = customView.findViewById(R.id.layout_button);
            // Confirm mode shows the button row and focuses positive. Otherwise the neutral button
            // alone is shown and focused, and hideButton skips both paths.
            if (builder.confirmMode) {
                buttonLayout.setVisibility(View.VISIBLE);
                positiveView.requestFocus();
                negativeView.setTextColor(builder.negativeTextColor);
                // The builder's background lasts only until the first focus change, when the tint
                // listener swaps in a selector drawable.
                negativeView.setBackgroundResource(builder.negativeBgDrawable);
                negativeView.setText(builder.negativeText);

                negativeView.setOnClickListener(new ButtonClickListener(builder, dialog, 4));

                // Text colours come from the builder, but sizes keep the layout's values, unlike
                // TvDialogInit.
                positiveView.setTextColor(builder.positiveTextColor);
                positiveView.setText(builder.positiveText);

                positiveView.setOnClickListener(new ButtonClickListener(builder, dialog, 5));
            } else {
                buttonLayout.setVisibility(View.GONE);
                neutralView.setVisibility(View.VISIBLE);
                neutralView.requestFocus();
                neutralView.setTextColor(builder.neutralTextColor);
                neutralView.setText(builder.neutralText);

                // Index 6 has no case of its own in ButtonClickListener and reaches onNeutralClick
                // through the default branch.
                neutralView.setOnClickListener(new ButtonClickListener(builder, dialog, 6));

            }
        }
        Dialog androidDialog = new Dialog(builder.context, R.style.LenovoDialogTheme);
        Window window = androidDialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        // Both dimensions wrap content and the gravity below is CENTER, so the layout alone sets
        // the size and the dialog is centred both ways.
        lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);
        androidDialog.setContentView(customView);
        // cancelable controls the back key and touchCancelable controls outside touches, as in
        // TvDialogInit.
        androidDialog.setCancelable(builder.cancelable);
        androidDialog.setCanceledOnTouchOutside(builder.touchCancelable);

        androidDialog.getWindow().setGravity(Gravity.CENTER);
        androidDialog.setOnShowListener(builder.showListener);
        androidDialog.setOnDismissListener(builder.dismissListener);
        androidDialog.setOnCancelListener(builder.cancelListener);
        androidDialog.setOnKeyListener(builder.keyListener);

        androidDialog.show();
        return androidDialog;
    }


    public static void focusButtonTint(TextView button, Context context, View view, boolean hasFocus) {
        applyFocusTintStyle(button, context, view, hasFocus);
    }

    public static void focusButtonStyle(TextView button, Context context, View view, boolean hasFocus) {
        applyFocusStyle(button, context, view, hasFocus);

    }

    public static void focusButtonBackground(TextView button, Context context, View view, boolean hasFocus) {
        applyFocusBackground(button, context, view, hasFocus);
    }

    public static void onPositiveClick(TvDialog.Builder builder, TvDialog dialog, View v) {
        handlePositiveClick(builder, dialog, v);
    }

    public static void onNegativeClick(TvDialog.Builder builder, TvDialog dialog, View v) {
        handleNegativeClick(builder, dialog, v);
    }

    public static void onNeutralClick(TvDialog.Builder builder, TvDialog dialog, View v) {
        handleNeutralClick(builder, dialog, v);
    }

    /**
     * Focused buttons get white text on the right selector; unfocused ones get text_main_color on
     * the left selector.
     */
    private static void applyFocusTintStyle(TextView button, Context context, View view, boolean hasFocus) {
        int bgId;
        if (hasFocus) {
            button.setTextColor(ContextCompat.getColor(context, R.color.white));

            bgId = R.drawable.selector_bg_tv_dialog_button_right;
        } else {
            button.setTextColor(ContextCompat.getColor(context, R.color.text_main_color));
            bgId = R.drawable.selector_bg_tv_dialog_button_left;
        }
        button.setBackground(ContextCompat.getDrawable(context, bgId));
    }

    /**
     * Gives the same result as applyFocusTintStyle, with the focused background set before the
     * colour.
     */
    private static void applyFocusStyle(TextView button, Context context, View view, boolean hasFocus) {
        if (hasFocus) {
            button.setBackground(ContextCompat.getDrawable(context, R.drawable.selector_bg_tv_dialog_button_right));

            button.setTextColor(ContextCompat.getColor(context, R.color.white));
        } else {
            button.setTextColor(ContextCompat.getColor(context, R.color.text_main_color));
            button.setBackground(ContextCompat.getDrawable(context, R.drawable.selector_bg_tv_dialog_button_left));
        }

    }

    /**
     * Swaps only the background; the text colour stays as init or the builder set it.
     */
    private static void applyFocusBackground(TextView button, Context context, View view, boolean hasFocus) {
        int bgId;
        if (hasFocus) {
            bgId = R.drawable.selector_bg_tv_dialog_button_right;
        } else {
            bgId = R.drawable.selector_bg_tv_dialog_button_left;
        }
        button.setBackground(ContextCompat.getDrawable(context, bgId));
    }

    /**
     * Without a neutral callback, the click is ignored and the dialog stays open.
     */
    private static void handleNeutralClick(TvDialog.Builder builder, TvDialog dialog, View view) {
        if (builder.onNeutralCallback != null) {
            builder.onNeutralCallback.onClick(dialog, DialogAction.NEUTRAL);
        }

    }

    /**
     * If no negative callback is set, the dialog is dismissed; a set callback takes over that
     * duty.
     */
    private static void handleNegativeClick(TvDialog.Builder builder, TvDialog dialog, View view) {
        if (builder.onNegativeCallback != null) {
            builder.onNegativeCallback.onClick(dialog, DialogAction.NEGATIVE);
        } else {
            dialog.dismiss();
        }
    }

    /**
     * Without a positive callback, the click does nothing.
     */
    private static void handlePositiveClick(TvDialog.Builder builder, TvDialog dialog, View view) {
        if (builder.onPositiveCallback != null) {
            builder.onPositiveCallback.onClick(dialog, DialogAction.POSITIVE);
        }
    }

}
