/*
 * Each time show runs, it stores the userid and nickname in preferences, even an empty nickname.
 * The alias view is updated only when there is a nickname to show.
 */
package com.lenovo.lsf.lenovoid.ui;


import com.lenovo.lsf.lenovoid.utility.PreferenceStore;

import org.json.JSONObject;

/** Shows the account's nickname and keeps it for the next time. */
public class InfoLoadTask extends AccountInfoTask {

    public InfoLoadTask(AccountInfoActivity activity, Void unused) {
        super(activity);
    }

    @Override
    void finished() {
        AccountInfoActivity.setInfoLoadTask(activity, null);
    }

    @Override
    void show(JSONObject answer) {
        String nickName = answer.optString("nickname");
        PreferenceStore store = new PreferenceStore(activity);
        store.putString(activity, "Userid", answer.optString("userid"));
        store.putString(activity, "nick_name", nickName);
        if (!nickName.isEmpty()) {
            AccountInfoActivity.getAliasView(activity).setText(nickName);
        }
    }
}
