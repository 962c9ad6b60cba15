package com.lenovo.lsf.lenovoid.userauth;

import android.content.Context;

import com.lenovo.lsf.lenovoid.utility.PreferenceStore;

/** The one account signed in through this library in the calling app (null when none). */
public class NormalSingleUserAuth {

    public static String getUserName(Context context) {
        return new PreferenceStore(context).getString(context, "UserName", null);
    }

    public static String getUserId(Context context) {
        return new PreferenceStore(context).getString(context, "Userid", null);
    }

    /** The signed-in account's token. */
    public static String getSt(Context context) {
        return new PreferenceStore(context).getString(context, "st", null);
    }
}
