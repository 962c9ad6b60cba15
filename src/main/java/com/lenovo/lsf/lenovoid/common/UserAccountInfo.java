package com.lenovo.lsf.lenovoid.common;

/** An account as the server describes it, with the deputy (second) account bound to it, if any. */
public class UserAccountInfo {
    private final String userName;
    private final UserAccountInfo deputyAccount;

    public UserAccountInfo(String userName, UserAccountInfo deputyAccount) {
        this.userName = userName;
        this.deputyAccount = deputyAccount;
    }

    public String getUserName() {
        return userName;
    }

    public UserAccountInfo getDeputyAccount() {
        return deputyAccount;
    }
}
