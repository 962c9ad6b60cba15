package com.lenovo.lsf.lenovoid.userauth;

import android.content.Context;

import com.lenovo.lsf.lenovoid.utility.PreferenceStore;

import org.json.JSONObject;

/** Keeps what a sign-in gave: the account, its id, token and time to live. */
public class LoginDataHelper {

    /** The token for one request id (the calling app's realm). */
    public static void saveLoginData(Context context, String rid, String userId, String userName,
            String nickName, String st, String ttl) {
        PreferenceStore store = new PreferenceStore(context);
        store.putString(context, "st_" + rid, st);
        store.putString(context, "ttl_" + rid, ttl);
        if (nickName != null) {
            store.putString(context, "nick_name", nickName);
        }
    }

    /** The signed-in account; thirdType is CountryCodeUtil.getThirdPartyType of its platform. */
    public static void saveAccount(Context context, String userName, String st, String ttl,
            String userId, int thirdType, boolean thirdLogin) {
        PreferenceStore store = new PreferenceStore(context);
        store.putString(context, "UserName", userName);
        store.putString(context, "Userid", userId);
        store.putString(context, "st", st);
        store.putString(context, "ttl", ttl);
        store.putString(context, "thirdType", thirdLogin ? String.valueOf(thirdType) : null);
    }

    /** Keeps the sign-in the server answered (name, userid, st, ttl), for rid too when given. */
    public static void saveSignIn(Context context, String rid, JSONObject answer, int thirdType, boolean thirdLogin) {
        String name = answer.optString("name");
        String userId = answer.optString("userid");
        String st = answer.optString("st");
        String ttl = answer.optString("ttl");
        saveAccount(context, name, st, ttl, userId, thirdType, thirdLogin);
        if (rid != null) {
            saveLoginData(context, rid, userId, name, null, st, ttl);
        }
    }
}
