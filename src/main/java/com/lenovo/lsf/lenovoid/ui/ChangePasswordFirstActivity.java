/*
 * Reuses one input field for two steps, and whether oldPassword is set decides which step runs.
 * The first submit stores the current password and switches the texts to the new-password step.
 * The second checks the new password and sends both with the token to "password/change". The
 * answer then shows the save message and closes the screen.
 */
package com.lenovo.lsf.lenovoid.ui;

import android.os.Bundle;
import android.text.InputType;

import com.lenovo.lsf.lenovoid.common.ResourceHelper;
import com.lenovo.lsf.lenovoid.userauth.NormalSingleUserAuth;

import org.json.JSONObject;

/** Changing the password: the current one first, then the new one. */
public class ChangePasswordFirstActivity extends FormActivity {
    private String oldPassword;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTexts("lenovoid_change_password", getIntent().getStringExtra("current_account"), "login_psw_hint_input");
        input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        button.setText(string("login_entrance_next_text"));
    }

    @Override
    void onSubmit(String text) {
        // Null means the first step is still showing, so this text is the current password.
        if (oldPassword == null) {
            // The current password is taken as typed, without the length check; the server judges
            // it.
            oldPassword = input.getText().toString();
            setTexts("lenovoid_change_password", getIntent().getStringExtra("current_account"), "findpwd_pwd_hint");
            button.setText(string("lenovouser_btn_ok"));
        } else if (!ResourceHelper.isValidPassword(input.getText().toString())) {
            ResourceHelper.showPasswordError(this);
        } else {
            post("password/change", "st", NormalSingleUserAuth.getSt(this), "old", oldPassword,
                    "password", input.getText().toString());
        }
    }

    @Override
    void onAnswer(String path, JSONObject answer) {
        // This screen sends only "password/change", so any answer reaching here ends it.
        ResourceHelper.showToast(this, "common_save_success");
        finish();
    }
}
