package com.lenovo.lsf.lenovoid.ui;

import android.content.Intent;
import android.os.Bundle;

/**
 * Finding a password: opens the account page in its find-password mode with the account the
 * caller passed ("current_account"), and hands its result back (8 with "st" and "ttl", or with
 * "UserName" and "Password" when binding).
 */
public class FindPasswordActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            return;
        }
        Intent intent = getIntent();
        String account = intent.getStringExtra("current_account");
        startActivityForResult(new Intent(this, IncludeAreaCodeActivity.class)
                .putExtra("fromFindPwd", true)
                .putExtra("current_account", account == null ? "" : account)
                .putExtra("rid", intent.getStringExtra("rid"))
                .putExtra("appPackageName", intent.getStringExtra("appPackageName"))
                .putExtra("isBinding", intent.getBooleanExtra("isBinding", false)), 1);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        setResult(resultCode, data);
        finish();
    }
}
