/*
 * Builds a configurable TV dialog. Builder gathers texts, button callbacks, listeners, gravities,
 * colors and text sizes, and build() passes them to TvDialogInit.init through a new TvDialog,
 * which keeps the builder and the platform Dialog that init returns. TvDialog then only wraps that
 * Dialog with show and dismiss calls that check for null and for the showing state. When the
 * Builder receives an Activity, it reads resources through a wrapper that applies AutoSize's
 * global density conversion on every access, so the default text sizes and later resource lookups
 * use the adapted metrics.
 */
package com.lenovo.tv.widget.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.text.Html;
import android.view.View;

import androidx.annotation.ColorInt;
import androidx.annotation.ColorRes;
import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.StringRes;
import androidx.annotation.UiThread;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.content.ContextCompat;

import com.lenovo.tv.R;
import com.lenovo.tv.widget.dialog.baseDialog.DialogAction;
import com.lenovo.tv.widget.dialog.baseDialog.DialogGravity;

import me.jessyan.autosize.AutoSizeCompat;

/**
 * A dialog configured through its {@link Builder}.
 */
public class TvDialog {

    public interface ContentCallback {

        /**
         * The handler receives the TvDialog wrapper, not the platform Dialog, so it can call
         * dismiss or getBuilder on it.
         */
        void onClick(@NonNull TvDialog dialog, @NonNull DialogAction which);

    }

    public interface ListCallback {

        void onSelection(@NonNull TvDialog dialog, View view, int which, CharSequence text);

    }

    public interface SingleButtonCallback {

        void onClick(@NonNull TvDialog dialog, @NonNull DialogAction which);

    }

    public static class Builder {

        protected DialogInterface.OnCancelListener cancelListener;
        protected CharSequence content;
        protected DialogInterface.OnDismissListener dismissListener;
        protected DialogInterface.OnKeyListener keyListener;
        protected CharSequence negativeText;
        protected CharSequence neutralText;
        protected ContentCallback onContentCallback;
        protected SingleButtonCallback onNegativeCallback;
        protected SingleButtonCallback onNeutralCallback;
        protected SingleButtonCallback onPositiveCallback;
        protected CharSequence positiveText;
        protected CharSequence prompt;
        protected DialogInterface.OnShowListener showListener;
        /**
         * This is set only through style(int), which stores the int unchanged; it stays 0 until
         * then.
         */
        protected int style;
        protected CharSequence title;

        /**
         * Once hideButton() sets this, no setter clears it.
         */
        protected boolean hideButton = false;
        /**
         * Starts true and becomes false as soon as neutral(...), neutralColorRes or
         * neutralTextSize is called, even if no neutral text is given.
         */
        protected boolean confirmMode = true;

        /**
         * -1 stands for no list position until setListPosition supplies one.
         */
        protected int listSelectedPos = -1;
        protected Context context;    // 上下文
        protected boolean cancelable; // 点击返回键是否可以取消Dialog
        protected boolean touchCancelable; // 点击外部是否可以取消Dialog
        protected DialogGravity titleGravity; // 标题对齐方式
        protected DialogGravity contentGravity; // 内容对齐方式
        protected DialogGravity hintGravity; // Hint对齐方式
        protected DialogGravity promptGravity; // 前置提示对齐方式
        protected DialogGravity buttonsGravity; // 按钮对齐方式
        protected DialogGravity itemsGravity; // 列表项对齐方式
        protected int widgetColor;    // 控件颜色
        protected int backgroundColor;    // 对话框背景颜色
        protected int titleTextColor;    // 标题文本颜色
        protected int contentTextColor;    // 内容文本颜色
        protected int promptTextColor;    // 前置提示文本颜色
        protected int dividerColor;    // 分割线颜色
        protected ColorStateList positiveTextColor;
        protected ColorStateList negativeTextColor;
        protected ColorStateList neutralTextColor;

        /**
         * Holds a drawable resource id that is not resolved here; it defaults to the left-button
         * selector.
         */
        protected int negativeBgDrawable;//取消键背景

        /**
         * These sizes hold pixel values. The constructor fills them with Resources.getDimension,
         * while the size setters store their int argument as given, so titleTextSize(30) stores
         * 30.0f.
         */
        protected float titleTextSize; // 标题字体大小
        protected float contentTextSize; // 内容字体大小
        protected float promptTextSize; // 前置提示字体大小
        protected float itemTextSize; // 列表项字体大小
        protected float positiveTextSize; // 确定键字体大小
        protected float neutralTextSize; // 中性键字体大小
        protected float negativeTextSize; // 取消键字体大小

        /**
         * An Activity context is replaced by a wrapper with its own Resources. Any other context,
         * such as an application context, is used as given and gets no density conversion here.
         */
        public Builder(@NonNull Context mContext) {

            //是否为Activity的Context
            if (mContext instanceof Activity) {
                // The Runnable runs at once on the calling thread, so context is assigned before
                // the defaults below read it.
                new Runnable() {
                    @Override
                    public void run() {
                        //转换成自定义ContextWrapper
                        context=new ContextWrapper(mContext){

                            private final Resources mResources;

                            {
                                // Reads the Activity's resources once to build a separate
                                // Resources object from the same assets, display metrics and
                                // configuration, which this wrapper returns from then on.
                                Resources res = super.getResources();
                                mResources = new Resources(res.getAssets(),res.getDisplayMetrics(), res.getConfiguration());
                            }
                            // The conversion repeats on each call, so every lookup through the
                            // wrapper, including the getDimension calls in this constructor, sees
                            // the globally adapted density.
                            @Override
                            public Resources getResources() {
                                //这一步是关键，在自定义的Context里强制转换适配屏幕宽度
                                AutoSizeCompat.autoConvertDensityOfGlobal(mResources);
                                return mResources;
                            }
                        };
                    }
                }.run();
            }else {
                this.context = mContext;
            }


            // By default both the back key and an outside touch cancel the dialog, the text blocks
            // and buttons are centred, and list items are left-aligned.
            this.cancelable = true;
            this.touchCancelable = true;
            this.titleGravity = DialogGravity.CENTER;
            this.contentGravity = DialogGravity.CENTER;
            this.hintGravity = DialogGravity.CENTER;
            this.promptGravity = DialogGravity.CENTER;
            this.buttonsGravity = DialogGravity.CENTER;
            this.itemsGravity = DialogGravity.LEFT;

            // Colors are resolved to ARGB ints here, through the wrapper for an Activity. The
            // button text colors stay ColorStateLists so they can change with focus or press
            // state.
            this.widgetColor = ContextCompat.getColor(context, R.color.white);
            this.backgroundColor = ContextCompat.getColor(context, R.color.white);
            this.titleTextColor = ContextCompat.getColor(context, R.color.white);
            this.contentTextColor = ContextCompat.getColor(context, R.color.white);
            this.promptTextColor = ContextCompat.getColor(context, R.color.white);
            this.dividerColor = ContextCompat.getColor(context, R.color.white80);
            this.positiveTextColor = AppCompatResources.getColorStateList(context, R.color.selector_button_text_white);
            this.negativeTextColor = AppCompatResources.getColorStateList(context, R.color.selector_button_text_black);
            this.neutralTextColor = AppCompatResources.getColorStateList(context, R.color.selector_button_text_white);

            this.negativeBgDrawable = R.drawable.selector_bg_tv_dialog_button_left;

            // Each getDimension call goes through context.getResources(), so for an Activity it
            // runs after the global conversion; for example, a 24 dp dimension at an adapted
            // density of 2.0 yields 48.0 px.
            this.titleTextSize = context.getResources().getDimension(R.dimen.text_size_24);
            this.contentTextSize = context.getResources().getDimension(R.dimen.text_size_23);
            this.promptTextSize = context.getResources().getDimension(R.dimen.text_size_20);
            this.itemTextSize = context.getResources().getDimension(R.dimen.text_size_22);
            this.positiveTextSize = context.getResources().getDimension(R.dimen.text_size_17);
            this.neutralTextSize = context.getResources().getDimension(R.dimen.text_size_17);
            this.negativeTextSize = context.getResources().getDimension(R.dimen.text_size_17);
        }

        @UiThread
        public TvDialog build() {
            // Every call creates a new TvDialog, and its constructor runs TvDialogInit.init at
            // once, so init receives the builder's state as it is at this moment.
            return new TvDialog(this);
        }

        public Builder buttonGravity(@NonNull DialogGravity gravity) {
            this.buttonsGravity = gravity;
            return this;
        }

        public Builder cancelListener(@NonNull DialogInterface.OnCancelListener listener) {
            this.cancelListener = listener;
            return this;
        }

        /**
         * Equivalent to content(contentRes, false), which uses the resource text as it is.
         */
        public Builder content(@StringRes int contentRes) {
            return content(contentRes, false);
        }

        /**
         * In HTML mode raw newlines would collapse, so each one becomes <br/> first and "a\nb"
         * renders on two lines. The text is flattened with toString, so any spans in the resource
         * are dropped before parsing.
         */
        public Builder content(@StringRes int contentRes, boolean html) {
            CharSequence text = context.getText(contentRes);
            return content(html ? Html.fromHtml(text.toString().replace("\n", "<br/>")) : text);
        }

        public Builder content(@NonNull CharSequence content) {
            this.content = content;
            return this;
        }

        /**
         * The result is always parsed as HTML after formatting, so newlines from both the format
         * string and the arguments become line breaks. A boolean second argument selects
         * content(int, boolean) instead, because varargs overloads are tried last.
         */
        public Builder content(@StringRes int contentRes, Object... formatArgs) {

            return content(Html.fromHtml(String.format(context.getString(contentRes),
                    formatArgs).replace("\n", "<br/>")));
        }

        /**
         * Resolves the color resource immediately, unlike negativeBgRes, which keeps a resource
         * id.
         */
        public Builder contentColor(@ColorRes int color) {
            this.contentTextColor = ContextCompat.getColor(context, color);
            return this;
        }

        public Builder contentGravity(@NonNull DialogGravity gravity) {
            this.contentGravity = gravity;
            return this;
        }

        /**
         * Stores the int directly as pixels, with no dimension lookup or density conversion.
         */
        public Builder contentTextSize(@ColorRes int size) {
            this.contentTextSize = size;
            return this;
        }

        public Builder dismissListener(@NonNull DialogInterface.OnDismissListener listener) {
            this.dismissListener = listener;
            return this;
        }

        public final Context getContext() {
            return context;
        }

        public Builder hideButton() {
            this.hideButton = true;
            return this;
        }

        /**
         * The text resource is resolved through the builder's context, which is the wrapper for an
         * Activity.
         */
        public Builder negative(@StringRes int negativeRes) {
            negative(context.getText(negativeRes));
            return this;
        }

        public Builder negative(@NonNull CharSequence negative) {
            this.negativeText = negative;
            return this;
        }

        public Builder negativeBgRes(@DrawableRes int res) {
            this.negativeBgDrawable = res;
            return this;
        }

        public Builder negativeColorRes(@ColorRes int res) {
            this.negativeTextColor = AppCompatResources.getColorStateList(context, res);
            return this;
        }

        /**
         * Like contentTextSize, this stores the value as raw pixels.
         */
        public Builder negativeTextSize(@ColorRes int size) {
            this.negativeTextSize = size;
            return this;
        }

        public Builder neutral(@StringRes int neutralRes) {
            neutral(context.getText(neutralRes));
            return this;
        }

        /**
         * Every neutral setter clears confirmMode, so the dialog leaves confirm mode as soon as
         * any neutral text, color or size is given.
         */
        public Builder neutral(@NonNull CharSequence neutral) {
            this.confirmMode = false;
            this.neutralText = neutral;
            return this;
        }

        public Builder neutralColorRes(@ColorRes int res) {
            this.confirmMode = false;
            this.neutralTextColor = AppCompatResources.getColorStateList(context, res);
            return this;
        }

        public Builder neutralTextSize(@ColorRes int size) {
            this.confirmMode = false;
            this.neutralTextSize = size;
            return this;
        }

        /**
         * Each on... setter keeps only the last callback given; a second call replaces the first.
         */
        public Builder onContent(@NonNull ContentCallback callback) {
            this.onContentCallback = callback;
            return this;
        }

        public Builder onNegative(@NonNull SingleButtonCallback callback) {
            this.onNegativeCallback = callback;
            return this;
        }

        public Builder onNeutral(@NonNull SingleButtonCallback callback) {
            this.onNeutralCallback = callback;
            return this;
        }

        public Builder onPositive(@NonNull SingleButtonCallback callback) {
            this.onPositiveCallback = callback;
            return this;
        }

        public Builder positive(@StringRes int positiveRes) {
            positive(context.getText(positiveRes));
            return this;
        }

        public Builder positive(@NonNull CharSequence positive) {
            this.positiveText = positive;
            return this;
        }

        public Builder positiveColorRes(@ColorRes int res) {
            this.positiveTextColor = AppCompatResources.getColorStateList(context, res);
            return this;
        }

        public Builder positiveTextSize(@ColorRes int size) {
            this.positiveTextSize = size;
            return this;
        }

        public Builder prompt(@StringRes int promptRes) {
            prompt(context.getText(promptRes));
            return this;
        }

        public Builder prompt(@NonNull CharSequence prompt) {
            this.prompt = prompt;
            return this;
        }

        /**
         * Takes a color int directly; promptColorRes resolves a resource first and forwards it
         * here.
         */
        public Builder promptColor(@ColorInt int color) {
            this.promptTextColor = color;
            return this;
        }

        public Builder promptColorRes(@ColorRes int color) {
            promptColor(ContextCompat.getColor(context, color));
            return this;
        }

        public Builder promptGravity(@NonNull DialogGravity gravity) {
            this.promptGravity = gravity;
            return this;
        }

        public Builder promptTextSize(@ColorRes int size) {
            this.promptTextSize = size;
            return this;
        }

        /**
         * This covers the back key; outside touches are governed separately by setTouchCancelable.
         */
        public Builder setCancelable(boolean cancelable) {

            this.cancelable = cancelable;
            return this;
        }

        public Builder setListPosition(int position) {
            this.listSelectedPos = position;
            return this;
        }

        public Builder setTouchCancelable(boolean Touch) {
            this.touchCancelable = Touch;
            return this;
        }

        /**
         * Builds a fresh TvDialog on every call, so calling show twice on one builder yields two
         * dialogs that share this builder.
         */
        @UiThread
        public TvDialog show() {
            TvDialog dialog = build();
            dialog.show();
            return dialog;
        }

        public Builder showListener(@NonNull DialogInterface.OnShowListener listener) {
            this.showListener = listener;
            return this;
        }

        /**
         * Stores the int unchanged for later use by the dialog setup.
         */
        public Builder style(@StringRes int layout) {
            this.style = layout;
            return this;
        }

        public Builder title(@StringRes int titleRes) {
            title(context.getText(titleRes));
            return this;
        }

        public Builder title(@NonNull CharSequence title) {
            this.title = title;
            return this;
        }

        public Builder titleColor(@ColorInt int color) {
            this.titleTextColor = color;
            return this;
        }

        public Builder titleColorRes(@ColorRes int color) {
            titleColor(ContextCompat.getColor(context, color));
            return this;
        }

        public Builder titleGravity(@NonNull DialogGravity gravity) {
            this.titleGravity = gravity;
            return this;
        }

        public Builder titleTextSize(@ColorRes int size) {
            this.titleTextSize = size;
            return this;
        }
    }

    final Builder builder;
    protected Dialog dialog;

    /**
     * The builder is assigned before init runs because init receives this wrapper and reads the
     * builder through it; show and dismiss still check dialog for null.
     */
    public TvDialog(Builder builder) {
        this.builder = builder;
        this.dialog = TvDialogInit.init(this);
    }

    /**
     * Does nothing when there is no dialog or it is not showing, so repeated calls have no effect.
     */
    @UiThread
    public void dismiss() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    public final Builder getBuilder() {
        return builder;
    }

    public final Dialog getDialog() {
        return dialog;
    }

    /**
     * Shows only a dialog that exists and is not already visible; after dismiss, the same Dialog
     * can be shown again through this method.
     */
    @UiThread
    public void show() {
        if (dialog != null && !dialog.isShowing()) {//防止重复多次弹出Dialog
            dialog.show();
        }
    }
}
