package com.lenovo.lsf.lenovoid.userauth;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;

import com.lenovo.lsf.lenovoid.STInfo;
import com.lenovo.lsf.lenovoid.utility.CountryCodeUtil;

/**
 * Builds the STInfo handed to the calling app, and reads the accounts the system keeps for the
 * account app (the package that owns the account type).
 */
public class AuthInfoBuilder {

    /** ok: value is the token; otherwise value is the error code. */
    public static STInfo buildSTInfo(boolean ok, String value, String ttl) {
        return ok ? new STInfo(true, value, ttl, null) : new STInfo(false, value, null, value);
    }

    public static STInfo createStInfo(boolean ok, String value, String ttl) {
        return buildSTInfo(ok, value, ttl);
    }

    public static Account getAccount(Context context, String name) {
        for (Account account : getAccounts(context)) {
            if (account.name.equals(name)) {
                return account;
            }
        }
        return null;
    }

    public static String getUserName(Context context) {
        Account[] accounts = getAccounts(context);
        return accounts.length > 0 ? accounts[0].name : null;
    }

    /** 1 when no account is signed in, 2 when one is. */
    public static int getStatus(Context context) {
        return getAccounts(context).length > 0 ? 2 : 1;
    }

    private static Account[] getAccounts(Context context) {
        return AccountManager.get(context).getAccountsByType(CountryCodeUtil.getAccountType(context));
    }
}
