/*
 * Holds two steps in one screen, chosen by whether account is null. At first the input takes the
 * account; onSubmit validates it and requests a code "for" "new". The first answer fixes the
 * account and turns the input into a code field. The next submit opens the third step with the
 * account, the code, the caller's rid and package. An OK result from that step is passed straight
 * back as this screen's result. byMail switches validation, hints and input type between phone and
 * mail.
 */
package com.lenovo.lsf.lenovoid.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;

import com.lenovo.lsf.lenovoid.common.ResourceHelper;

import org.json.JSONObject;

/**
 * Registering: the phone number (the account to be), then the code sent to it; the last step
 * (RegistByPhoneActivityThirdStep) sets the password. Its result ("ret", "st", "ttl") is handed
 * back.
 */
public class RegistByPhoneActivity extends FormActivity {
    /**
     * Stays null until the server answers the first code request; whether it is null decides which
     * step onSubmit handles.
     */
    private String account;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        askAccount();
    }

    /** Registers a mail address rather than a phone number. */
    boolean byMail() {
        return false;
    }

    private void askAccount() {
        account = null;
        setTexts("regist", "", byMail() ? "login_common_et_hint_email" : "login_common_et_hint_phone");
        input.setInputType(byMail() ? InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS | InputType.TYPE_CLASS_TEXT
                : InputType.TYPE_CLASS_PHONE);
        button.setText(string("login_entrance_next_text"));
    }

    @Override
    void onSubmit(String text) {
        if (account != null) {
            startActivityForResult(new Intent(this, RegistByPhoneActivityThirdStep.class)
                    .putExtra("current_account", account)
                    .putExtra("captcha", text)
                    .putExtra("rid", getIntent().getStringExtra("rid"))
                    .putExtra("appPackageName", getIntent().getStringExtra("appPackageName")), 1);
        } else if (byMail() ? !ResourceHelper.isValidEmail(text) : !ResourceHelper.isValidPhone(text)) {
            // An account that fails the phone or mail check is refused with a toast and no request
            // is made.
            ResourceHelper.showToast(this, "lenovouser_login_error7");
        } else {
            post("code", "account", text, "for", "new");
        }
    }

    @Override
    void onResend() {
        // Resends go to the fixed account, not to whatever is now in the input.
        post("code", "account", account, "for", "new");
    }

    @Override
    void onAnswer(String path, JSONObject answer) {
        // Only the first answer fixes the account and swaps the texts. Later answers, from
        // resends, only restart the countdown.
        if (account == null) {
            account = input.getText().toString().trim();
            setTexts("regist", string(byMail() ? "modify_verifycode_mail" : "modify_verifycode_phone") + account,
                    "login_smscode_hint");
            input.setInputType(InputType.TYPE_CLASS_NUMBER);
        }
        startCountdown();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or failed third step leaves this screen open on the code step.
        if (resultCode == RESULT_OK) {
            setResult(resultCode, data);
            finish();
        }
    }
}
