/*
 * Shows the new account name passed as "newAccountname" on a form with no input. The button
 * returns to the account page and closes this screen.
 */
package com.lenovo.lsf.lenovoid.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

/** The account name has been changed: shows the new one and goes back to the account page. */
public class UpdateAccountNameActivityStepForth extends FormActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String name = getIntent().getStringExtra("newAccountname");
        // A name containing "@" is titled as a mail change; any other name is titled as a phone
        // change.
        setTexts(name.contains("@") ? "modify_mail_title" : "modify_phone_title",
                string("lenovoid_account_changed") + name, "modify_mail_title");
        input.setVisibility(View.GONE);
        button.setText(string("lenovouser_btn_ok"));
    }

    @Override
    void onSubmit(String text) {
        // CLEAR_TOP with SINGLE_TOP reuses an account page already in the task and drops the
        // screens above it.
        startActivity(new Intent(this, AccountInfoActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP));
        finish();
    }
}
