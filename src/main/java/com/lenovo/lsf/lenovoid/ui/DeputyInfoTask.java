package com.lenovo.lsf.lenovoid.ui;


import com.lenovo.lsf.lenovoid.common.ResourceHelper;

import org.json.JSONObject;

/** Fills the safe phone and mail rows: the account itself in its own row, the bound deputy (or "unbound") in the other. */
public class DeputyInfoTask extends AccountInfoTask {

    public DeputyInfoTask(AccountInfoActivity activity, Void unused) {
        super(activity);
    }

    @Override
    void finished() {
        AccountInfoActivity.setDeputyInfoTask(activity, null);
    }

    @Override
    void show(JSONObject answer) {
        String name = answer.optString("name");
        String deputy = answer.optString("deputy");
        String other = deputy.isEmpty() ? activity.getString(ResourceHelper.getIdentifier(activity, "string", "info_unbind"))
                : AccountInfoActivity.maskAccountName(activity, deputy);
        boolean mail = name.contains("@");
        AccountInfoActivity.getSafeMailState(activity).setText(mail ? name : other);
        AccountInfoActivity.getSafePhoneState(activity).setText(mail ? other : AccountInfoActivity.maskAccountName(activity, name));
    }
}
