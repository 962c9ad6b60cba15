/*
 * Builds and shows the dialog that a TvDialog's builder describes. It inflates layout_tv_dialog,
 * fills or hides the title, content and prompt, and wires either a negative/positive pair or a
 * single neutral button before wrapping the view in a platform Dialog. Focus changes and clicks
 * come back through FocusStyleListener and ButtonClickListener with indexes 0 to 3, which call the
 * public focusButton and on*Click methods; these delegate to private helpers. Each click helper
 * calls the matching builder callback with the TvDialog and a DialogAction, and only the negative
 * one falls back to dismissing.
 */
package com.lenovo.tv.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.lenovo.tv.R;
import com.lenovo.tv.model.glide.DisplayUtil;
import com.lenovo.tv.utils.EmptyUtils;
import com.lenovo.tv.widget.dialog.baseDialog.DialogAction;

/**
 * 初始化对话框
 *
 */

public class TvDialogInit {

    /**
     * Reads every setting from dialog.builder and returns a platform Dialog that is already
     * showing; callbacks get the TvDialog, not this Dialog. When hideButton is true, no button
     * text, style or click listener is set, so the buttons keep whatever the layout declares.
     */
    public static Dialog init(TvDialog dialog) {
        TvDialog.Builder builder = dialog.builder;
        View customView = LayoutInflater.from(builder.context)
                .inflate(R.layout.layout_tv_dialog, null, false);
        customView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        Context context = builder.context;
        TextView titleView = customView.findViewById(R.id.txt_dialog_title);
        TextView negativeView = customView.findViewById(R.id.btn_dialog_left);
        TextView positiveView = customView.findViewById(R.id.btn_dialog_right);
        TextView neutralView = customView.findViewById(R.id.btn_dialog_mid);

        // All three buttons get focus listeners even if they end up hidden. Positive uses index 0
        // (style), negative 1 (tint) and neutral 2 (background), so the neutral button changes
        // only its background on focus, while the other two also switch text colour.
        positiveView.setOnFocusChangeListener(new FocusStyleListener(positiveView, context, 0));
        negativeView.setOnFocusChangeListener(new FocusStyleListener(negativeView, context, 1));
        neutralView.setOnFocusChangeListener(new FocusStyleListener(neutralView, context, 2));

        // An empty title is removed with GONE, so it takes no space. Text sizes are applied as
        // COMPLEX_UNIT_PX, so titleTextSize and the other sizes here must already be in pixels.
        if (EmptyUtils.isEmpty(builder.title)) {
            titleView.setVisibility(View.GONE);
        } else {
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, builder.titleTextSize);
            titleView.setTextColor(builder.titleTextColor);
            titleView.setGravity(builder.titleGravity.getGravity());
            titleView.setText(builder.title);
        }
        TextView contentView = customView.findViewById(R.id.txt_dialog_content);
        if (EmptyUtils.isEmpty(builder.content)) {
            contentView.setVisibility(View.GONE);
        } else {
            LinearLayout.LayoutParams contentLayoutParams = (LinearLayout.LayoutParams) contentView.getLayoutParams();
            // The 23dp top margin is applied only when content is shown, converted to pixels
            // through DisplayUtil.dip2px.
            contentLayoutParams.topMargin = DisplayUtil.dip2px(context, 23f);
            contentView.setLayoutParams(contentLayoutParams);
            contentView.setTextSize(TypedValue.COMPLEX_UNIT_PX, builder.contentTextSize);
            contentView.setTextColor(builder.contentTextColor);
            contentView.setGravity(builder.contentGravity.getGravity());
            contentView.setText(builder.content);

            // Content is clickable only when it is shown; index 0 routes the click to
            // onContentClick.
            contentView.setOnClickListener(new ButtonClickListener(builder, dialog, 0));
        }

        TextView promptView = customView.findViewById(R.id.txt_dialog_prompt);
        if (EmptyUtils.isEmpty(builder.prompt)) {
            promptView.setVisibility(View.GONE);
        } else {
            LinearLayout.LayoutParams promptLayoutParams = (LinearLayout.LayoutParams) promptView.getLayoutParams();
            // The prompt sits 10dp below the content and is never clickable.
            promptLayoutParams.topMargin = DisplayUtil.dip2px(context, 10f);
            promptView.setLayoutParams(promptLayoutParams);
            promptView.setTextSize(TypedValue.COMPLEX_UNIT_PX, builder.promptTextSize);
            promptView.setTextColor(builder.promptTextColor);
            promptView.setGravity(builder.promptGravity.getGravity());
            promptView.setText(builder.prompt);
        }
        if (!builder.hideButton) {
            LinearLayout buttonLayout = customView.findViewById(R.id.layout_button);
            // Confirm mode shows the button row and asks for initial focus on the positive button.
            // Otherwise the row is hidden and the neutral button is made visible and focused
            // instead.
            if (builder.confirmMode) {
                buttonLayout.setVisibility(View.VISIBLE);
                positiveView.requestFocus();
                negativeView.setTextSize(TypedValue.COMPLEX_UNIT_PX, builder.negativeTextSize);
                negativeView.setTextColor(builder.negativeTextColor);
                // This background holds only until the negative button's first focus change, when
                // the tint listener replaces it with one of the selector drawables.
                negativeView.setBackgroundResource(builder.negativeBgDrawable);
                negativeView.setText(builder.negativeText);

                negativeView.setOnClickListener(new ButtonClickListener(builder, dialog, 1));

                positiveView.setTextSize(TypedValue.COMPLEX_UNIT_PX, builder.positiveTextSize);
                positiveView.setTextColor(builder.positiveTextColor);
                positiveView.setText(builder.positiveText);

                positiveView.setOnClickListener(new ButtonClickListener(builder, dialog, 2));
            } else {
                buttonLayout.setVisibility(View.GONE);
                neutralView.setVisibility(View.VISIBLE);
                neutralView.requestFocus();
                neutralView.setTextSize(TypedValue.COMPLEX_UNIT_PX, builder.neutralTextSize);
                neutralView.setTextColor(builder.neutralTextColor);
                neutralView.setText(builder.neutralText);

                neutralView.setOnClickListener(new ButtonClickListener(builder, dialog, 3));

            }
        }
        // The decor view gets 300dp padding on each side and the window is MATCH_PARENT wide. On a
        // screen 960dp wide, for example, the content is left 960 - 2 * 300 = 360dp.
        Dialog androidDialog = new Dialog(builder.context, R.style.LenovoDialogTheme);
        Window window = androidDialog.getWindow();
        window.getDecorView().setPadding(DisplayUtil.dip2px(context, 300f), 0, DisplayUtil.dip2px(context, 300f), 0);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);
        androidDialog.setContentView(customView);
        // cancelable covers the back key; touchCancelable covers touches outside the window.
        androidDialog.setCancelable(builder.cancelable);
        androidDialog.setCanceledOnTouchOutside(builder.touchCancelable);

        androidDialog.getWindow().setGravity(Gravity.CENTER_VERTICAL);
        // Listeners are copied from the builder as they stand, so each one must be set on the
        // builder before init runs.
        androidDialog.setOnShowListener(builder.showListener);
        androidDialog.setOnDismissListener(builder.dismissListener);
        androidDialog.setOnCancelListener(builder.cancelListener);
        androidDialog.setOnKeyListener(builder.keyListener);

        // The dialog is shown before it is returned, so the caller receives an open dialog.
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

    public static void onContentClick(TvDialog.Builder builder, TvDialog dialog, View v) {
        handleContentClick(builder, dialog, v);
    }

    /**
     * Focused buttons get white text on the right-button selector; unfocused ones get
     * text_main_color on the left-button selector. The view argument is unused.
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
     * Gives the same result as applyFocusTintStyle and differs only in setting background before
     * colour when focused.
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
     * Changes only the background, so the text keeps the colour init gave it.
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
     * Without a neutral callback, the click does nothing and the dialog stays open.
     */
    private static void handleNeutralClick(TvDialog.Builder builder, TvDialog dialog, View view) {
        if (builder.onNeutralCallback != null) {
            builder.onNeutralCallback.onClick(dialog, DialogAction.NEUTRAL);
        }

    }

    /**
     * A negative callback replaces the default dismiss, so the callback must close the dialog
     * itself if that is wanted.
     */
    private static void handleNegativeClick(TvDialog.Builder builder, TvDialog dialog, View view) {
        if (builder.onNegativeCallback != null) {
            builder.onNegativeCallback.onClick(dialog, DialogAction.NEGATIVE);
        } else {
            dialog.dismiss();
        }
    }

    /**
     * Without a positive callback, the click is ignored and the dialog stays open.
     */
    private static void handlePositiveClick(TvDialog.Builder builder, TvDialog dialog, View view) {
        if (builder.onPositiveCallback != null) {
            builder.onPositiveCallback.onClick(dialog, DialogAction.POSITIVE);
        }
    }

    /**
     * Reached only when content is non-empty, because init attaches the listener only then.
     */
    private static void handleContentClick(TvDialog.Builder builder, TvDialog dialog, View view) {
        if (builder.onContentCallback != null) {
            builder.onContentCallback.onClick(dialog, DialogAction.CONTENT);
        }
    }

}
