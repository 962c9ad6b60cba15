/*
 * Posts the typed real name as the "realname" field of the signed-in account's info, using its
 * token. When the server answers, it shows a save toast and closes.
 */
package com.lenovo.lsf.lenovoid.ui;

import android.os.Bundle;

import com.lenovo.lsf.lenovoid.common.ResourceHelper;
import com.lenovo.lsf.lenovoid.userauth.NormalSingleUserAuth;

import org.json.JSONObject;

/** Giving the account holder's real name. */
public class RealnameAuthActivity extends FormActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTexts("lenovoid_realname", NormalSingleUserAuth.getUserName(this), "lenovoid_realname");
        button.setText(string("lenovouser_btn_ok"));
    }

    @Override
    void onSubmit(String name) {
        // An empty name is ignored: nothing is posted and the screen stays open.
        if (!name.isEmpty()) {
            post("info/update", "st", NormalSingleUserAuth.getSt(this), "field", "realname", "value", name);
        }
    }

    @Override
    void onAnswer(String path, JSONObject answer) {
        ResourceHelper.showToast(this, "common_save_success");
        finish();
    }
}
