/*
 * Sends a code to the account passed as "current_account" as soon as the screen opens, and
 * restarts the countdown on each resend. The code the user types is submitted as an update of the
 * "activated" field. Only the answer to that update shows the save message and ends the screen;
 * the answer to a code request leaves it open.
 */
package com.lenovo.lsf.lenovoid.ui;

import android.os.Bundle;
import android.text.InputType;

import com.lenovo.lsf.lenovoid.common.ResourceHelper;
import com.lenovo.lsf.lenovoid.userauth.NormalSingleUserAuth;

import org.json.JSONObject;

/** Activating the account with a code sent to it (its phone number or mail address). */
public class ActivationbyPhoneActivity extends FormActivity {
    private String account;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The extra must be present: it is read with contains and appended to the message below.
        account = getIntent().getStringExtra("current_account");
        // An account containing "@" gets the mail wording, any other the phone wording, and the
        // account itself follows that text.
        setTexts("lenovoid_activate", string(account.contains("@") ? "modify_verifycode_mail" : "modify_verifycode_phone")
                + account, "login_smscode_hint");
        input.setInputType(InputType.TYPE_CLASS_NUMBER);
        button.setText(string("lenovouser_btn_ok"));
        // The first code is requested here, so the user does not need to tap resend.
        onResend();
    }

    @Override
    void onResend() {
        post("code", "account", account, "for", "account");
        startCountdown();
    }

    @Override
    void onSubmit(String code) {
        post("info/update", "st", NormalSingleUserAuth.getSt(this), "field", "activated", "code", code);
    }

    @Override
    void onAnswer(String path, JSONObject answer) {
        // Answers to "code" requests reach this method too and are ignored here.
        if ("info/update".equals(path)) {
            ResourceHelper.showToast(this, "common_save_success");
            finish();
        }
    }
}
