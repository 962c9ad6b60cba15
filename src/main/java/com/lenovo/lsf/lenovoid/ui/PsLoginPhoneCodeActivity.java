/*
 * Runs an SMS-code sign-in on the FormActivity form. onCreate shows the account passed in and asks
 * for a code at once through onResend. onSubmit posts the typed code with the request id. onAnswer
 * acts only on the "login" reply: it saves the sign-in and ends the screen with the token extras.
 */
package com.lenovo.lsf.lenovoid.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;

import com.lenovo.lsf.lenovoid.common.ResourceHelper;
import com.lenovo.lsf.lenovoid.userauth.LoginDataHelper;
import com.lenovo.lsf.lenovoid.utility.CountryCodeUtil;

import org.json.JSONObject;

/**
 * Signing in with a code sent by SMS instead of the password. Ends with RESULT_OK and "ret",
 * "st", "ttl", "name" like the password login.
 */
public class PsLoginPhoneCodeActivity extends FormActivity {
    private String phone;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The country code is stripped, so the bare phone number is what is both shown and posted
        // in every request.
        phone = CountryCodeUtil.removeCountryCode(getIntent().getStringExtra("current_account"));
        setTexts("login_smscode", string("modify_verifycode_phone") + phone, "login_smscode_hint");
        input.setInputType(InputType.TYPE_CLASS_NUMBER);
        button.setText(ResourceHelper.getResourceId(this, "string", "login_common_button_login"));
        // The first code is requested as soon as the screen opens, without the user asking.
        onResend();
    }

    @Override
    void onResend() {
        post("code", "account", phone, "for", "account");
        startCountdown();
    }

    @Override
    void onSubmit(String code) {
        post("login", "account", phone, "code", code, "rid", getIntent().getStringExtra("rid"));
    }

    @Override
    void onAnswer(String path, JSONObject answer) {
        // The reply to a "code" request also arrives here and must not end the screen, so it is
        // ignored.
        if (!"login".equals(path)) {
            return;
        }
        // The sign-in is stored under the same request id that was posted with the login call.
        LoginDataHelper.saveSignIn(this, getIntent().getStringExtra("rid"), answer, 0, false);
        setResult(Activity.RESULT_OK, new Intent().putExtra("ret", true).putExtra("st", answer.optString("st"))
                .putExtra("ttl", answer.optString("ttl")).putExtra("name", answer.optString("name")));
        finish();
    }
}
