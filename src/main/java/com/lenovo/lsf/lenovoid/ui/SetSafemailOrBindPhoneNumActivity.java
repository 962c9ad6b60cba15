/*
 * Holds two steps in one screen, chosen by whether deputy is null. At first the input takes an
 * address that must look like a mail address or a phone number, and a code is requested for it.
 * The first "code" answer fixes deputy and switches the input to digits. The next submit posts
 * "info/update" with the token, deputy and code, and that answer ends the screen with RESULT_OK.
 */
package com.lenovo.lsf.lenovoid.ui;

import android.app.Activity;
import android.os.Bundle;
import android.text.InputType;

import com.lenovo.lsf.lenovoid.common.ResourceHelper;
import com.lenovo.lsf.lenovoid.userauth.NormalSingleUserAuth;

import org.json.JSONObject;

/**
 * Binding a safe mail address to a phone account, or a phone number to a mail account: the
 * address (given as "bindAccountName" or typed), then the code sent to it. Ends with RESULT_OK.
 */
public class SetSafemailOrBindPhoneNumActivity extends FormActivity {
    /**
     * The address being bound; it stays null until the first code answer arrives.
     */
    private String deputy;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTexts("lenovoid_bind_deputy", getIntent().getStringExtra("current_account"), "login_common_at_hint_account");
        button.setText(string("login_entrance_next_text"));
        String given = getIntent().getStringExtra("bindAccountName");
        if (given != null) {
            input.setText(given);
            // With an address given, the code is requested straight away and the typed step is
            // skipped.
            onSubmit(given);
        }
    }

    @Override
    void onSubmit(String text) {
        if (deputy != null) {
            post("info/update", "st", NormalSingleUserAuth.getSt(this), "field", "deputy", "value", deputy, "code", text);
        } else if (!ResourceHelper.isEmail(text) && !ResourceHelper.isPhoneNumber(text)) {
            ResourceHelper.showToast(this, "lenovouser_login_error7");
        } else {
            post("code", "account", text);
        }
    }

    @Override
    void onResend() {
        // Resends go to the fixed deputy, not to the current input.
        post("code", "account", deputy);
    }

    @Override
    void onAnswer(String path, JSONObject answer) {
        // Checked first: deputy is already set by then, and the code branch below would only
        // restart the countdown.
        if ("info/update".equals(path)) {
            ResourceHelper.showToast(this, "common_save_success");
            setResult(Activity.RESULT_OK);
            finish();
            return;
        }
        if (deputy == null) {
            deputy = input.getText().toString().trim();
            // An address containing "@" gets the mail wording and any other gets the phone
            // wording.
            setTexts("lenovoid_bind_deputy", string(deputy.contains("@") ? "modify_verifycode_mail" : "modify_verifycode_phone")
                    + deputy, "login_smscode_hint");
            input.setInputType(InputType.TYPE_CLASS_NUMBER);
            button.setText(string("lenovouser_btn_ok"));
        }
        startCountdown();
    }
}
