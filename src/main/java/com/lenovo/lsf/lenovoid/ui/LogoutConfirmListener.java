/*
 * Only the positive button acts. It reads the token and posts it to logout on a new thread.
 * Without waiting for the post, it clears the stored preferences and finishes the screen.
 */
package com.lenovo.lsf.lenovoid.ui;

import android.content.Context;
import android.content.DialogInterface;

import com.lenovo.lsf.lenovoid.userauth.NormalSingleUserAuth;
import com.lenovo.lsf.lenovoid.utility.NetworkUtil;
import com.lenovo.lsf.lenovoid.utility.PreferenceStore;

/** OK on "log out?": the token is given up, the saved account forgotten and the screen closed. */
public class LogoutConfirmListener implements DialogInterface.OnClickListener {
    private final AccountInfoActivity activity;

    public LogoutConfirmListener(AccountInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (which != DialogInterface.BUTTON_POSITIVE) {
            return;
        }
        // Both are read here, before the preferences are cleared below. The thread holds the
        // application context, not the finishing activity.
        final String st = NormalSingleUserAuth.getSt(activity);
        final Context app = activity.getApplicationContext();
        new Thread(new Runnable() {
            @Override
            public void run() {
                NetworkUtil.post(app, "logout", "st", st);
            }
        }).start();
        new PreferenceStore(activity).clear();
        activity.finish();
    }
}
