package com.lenovo.lsf.lenovoid.ui;


import com.lenovo.lsf.lenovoid.common.UserAccountInfo;

import org.json.JSONObject;

/** Loads the account as the server has it: its name and the deputy account bound to it. */
public class AccountLoadTask extends AccountInfoTask {

    public AccountLoadTask(AccountInfoActivity activity, Void unused) {
        super(activity);
    }

    @Override
    void finished() {
        AccountInfoActivity.setAccountLoadTask(activity, null);
    }

    @Override
    void show(JSONObject answer) {
        String deputy = answer.optString("deputy");
        AccountInfoActivity.setCurAccountName(activity, answer.optString("name"));
        AccountInfoActivity.setUserAccountInfo(activity, new UserAccountInfo(answer.optString("name"),
                deputy.isEmpty() ? null : new UserAccountInfo(deputy, null)));
    }
}
