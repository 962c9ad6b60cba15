/*
 * The subtitle uses mail or phone wording depending on whether the account contains "@". The field
 * takes digits, and the resend countdown starts at once. A six-digit code opens the final screen
 * with the caller's extras; resend posts a new code request.
 */
package com.lenovo.lsf.lenovoid.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;

import com.lenovo.lsf.lenovoid.common.ResourceHelper;

/**
 * Finding a password, second step: the code sent to the account. The last step sets the new
 * password; its result (3) is handed back.
 */
public class FindPasswordConfirmActivity extends FormActivity {
    private String account;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        account = getIntent().getStringExtra("current_account");
        setTexts("findpwd_title", string(account.contains("@") ? "modify_verifycode_mail" : "modify_verifycode_phone")
                + account, "login_smscode_hint");
        input.setInputType(InputType.TYPE_CLASS_NUMBER);
        button.setText(string("login_entrance_next_text"));
        startCountdown();
    }

    @Override
    void onSubmit(String code) {
        // Only the length is checked here. For example, "12345" is refused locally and no request
        // is sent.
        if (code.length() != 6) {
            ResourceHelper.showToast(this, "string_wrong_captcha");
            return;
        }
        Intent intent = getIntent();
        startActivityForResult(new Intent(this, FindPasswordFinalActivity.class)
                .putExtra("current_account", account)
                .putExtra("captcha", code)
                .putExtra("rid", intent.getStringExtra("rid"))
                .putExtra("appPackageName", intent.getStringExtra("appPackageName"))
                .putExtra("isBinding", intent.getBooleanExtra("isBinding", false)), 1);
    }

    @Override
    void onResend() {
        post("code", "account", account, "for", "account");
        startCountdown();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // On cancel, for example back from the final screen, this screen stays so another code can
        // be entered.
        if (resultCode != Activity.RESULT_CANCELED) {
            setResult(resultCode, data);
            finish();
        }
    }
}
