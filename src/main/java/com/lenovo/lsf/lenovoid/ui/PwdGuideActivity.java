package com.lenovo.lsf.lenovoid.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

/**
 * Changing the account name or bound address needs a safe question first: this says so and
 * leads to setting one (IdAuthActivty: a code to the account, then the question).
 */
public class PwdGuideActivity extends FormActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTexts("idauth_title", string("lenovoid_set_question_first"), "idauth_title");
        input.setVisibility(View.GONE);
        button.setText(string("login_entrance_next_text"));
    }

    @Override
    void onSubmit(String text) {
        startActivity(new Intent(this, IdAuthActivty.class)
                .putExtra("current_account", getIntent().getStringExtra("current_account"))
                .putExtra("subUname", getIntent().getStringExtra("subUname")));
        finish();
    }
}
