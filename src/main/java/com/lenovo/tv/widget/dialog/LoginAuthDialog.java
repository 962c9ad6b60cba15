/*
 * Shows a modal dialog with an optional image, prompt and message and a single positive button.
 * Each setter stores its value in a field and, if onCreate has already found the views, also
 * applies it at once; otherwise initData applies the stored values when the dialog is created.
 * Clicking the button, or calling invokePositiveClick, runs the listener and then dismisses the
 * dialog.
 */
package com.lenovo.tv.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.lenovo.tv.R;

public class LoginAuthDialog extends Dialog {

    private ImageView mImageView;
    private TextView prompt;
    private TextView message;
    private Button positiveButton;
    private String promptStr;
    /**
     * -1 means no image, and initData then hides the image view.
     */
    private int imageResource = -1;
    private String messageStr;
    private String yesStr;
    private onYesOnClickListener yesOnclickListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_layout_auth);
        // Outside taps no longer close the dialog; the back key still follows the dialog's
        // cancelable setting.
        setCanceledOnTouchOutside(false);
        // initView must run first, because initData and initEvent dereference the views it looks
        // up.
        initView();
        initData();
        initEvent();
    }

    public LoginAuthDialog(@NonNull Context context) {
        super(context, R.style.DialogScaleStyle);
    }

    private void initView() {
        mImageView = findViewById(R.id.iv_dialog);
        prompt = findViewById(R.id.txt_dialog_prompt);
        message = findViewById(R.id.txt_dialog_message);
        positiveButton = findViewById(R.id.positive_button);
    }

    private void initData() {
        if (imageResource != -1) {
            mImageView.setVisibility(View.VISIBLE);
            mImageView.setImageResource(imageResource);
        } else {
            mImageView.setVisibility(View.GONE);
        }
        // A null string hides its view rather than showing it empty.
        if (messageStr != null) {
            message.setVisibility(View.VISIBLE);
            message.setText(messageStr);
        } else {
            message.setVisibility(View.GONE);
        }
        if (promptStr != null) {
            prompt.setVisibility(View.VISIBLE);
            prompt.setText(promptStr);
        } else {
            prompt.setVisibility(View.GONE);
        }
        // With no custom label, the button keeps the text from the layout.
        if (yesStr != null) {
            positiveButton.setText(yesStr);
        }
    }

    private void initEvent() {
        // Focus starts on the button, so the first confirm key press triggers it.
        positiveButton.requestFocus();
        positiveButton.setOnClickListener(this::handleYesClick);
    }

    /**
     * 设置dialog图片
     */
    public void setDialogImage(int imageResource) {
        this.imageResource = imageResource;
        // The views are null before onCreate, and then only the field is stored. These setters
        // never hide a view, so passing -1 later leaves the old image shown.
        if (mImageView != null && imageResource != -1) {
            mImageView.setVisibility(View.VISIBLE);
            mImageView.setImageResource(imageResource);
        }
    }


    /**
     * 设置message内容
     */
    public void setMessageText(String message) {
        this.messageStr = message;
        if (this.message != null && messageStr != null) {
            this.message.setVisibility(View.VISIBLE);
            this.message.setText(messageStr);
        }
    }

    /**
     * 设置prompt内容
     */
    public void setPromptText(String promptStr) {
        this.promptStr = promptStr;
        if (this.prompt != null && promptStr != null) {
            this.prompt.setVisibility(View.VISIBLE);
            this.prompt.setText(promptStr);
        }
    }

    public void setYesOnclickListener(String str, LoginAuthDialog.onYesOnClickListener onYesOnclickListener) {
        if (str != null) {
            this.yesStr = str;
        }
        // A null str keeps any earlier label, while the listener is always replaced, even by null.
        if (yesStr != null && positiveButton != null) {
            this.positiveButton.setText(yesStr);
        }
        this.yesOnclickListener = onYesOnclickListener;
    }

    public interface onYesOnClickListener {
        void onYesClick();
    }

    public static void invokePositiveClick(LoginAuthDialog instance, View view) {
        instance.handleYesClick(view);
    }

    /**
     * The listener runs before dismiss, so it still sees the dialog showing.
     */
    private void handleYesClick(View view) {
        if (yesOnclickListener != null) {
            yesOnclickListener.onYesClick();
        }
        dismiss();
    }
}
