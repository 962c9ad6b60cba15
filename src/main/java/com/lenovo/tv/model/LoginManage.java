/*
 * Holds the process-wide LoginSession and an optional OneServerUserInfo, with no synchronization;
 * while a OneServerUserInfo is set, LoginSession.getSession returns its access token instead of
 * the stored session. isLogin requires the session object, its user, its device and its token all
 * to be non-null.
 */
package com.lenovo.tv.model;

import com.lenovo.tv.db.bean.OneServerUserInfo;
import com.lenovo.tv.db.bean.UserInfo;
import com.lenovo.tv.db.dao.UserInfoDao;

public class LoginManage {
    private static final LoginManage INSTANCE = new LoginManage();

    private LoginSession loginSession = null;
    private OneServerUserInfo oneServerUserInfo = null;

    private LoginManage() {
    }

    public static LoginManage getInstance() {
        return INSTANCE;
    }

    public LoginSession getLoginSession() {
        return loginSession;
    }

    public OneServerUserInfo getOneServerUserInfo() {
        return oneServerUserInfo;
    }

    public boolean isLogin() {
        if (loginSession == null) {
            return false;
        }
        return loginSession.getUserInfo() != null
                && loginSession.getDeviceInfo() != null
                && loginSession.getSession() != null;
    }

    /**
     * Does nothing when isLogin is false; otherwise it marks the user as logged out in the
     * database through UserInfoDao, then clears the stored token but keeps the session object.
     */
    public void logout() {
        if (isLogin()) {
            UserInfo userInfo = loginSession.getUserInfo();
            userInfo.setLogout(true);
            UserInfoDao.update(userInfo);
            loginSession.setSession(null);
        }
    }

    public void setLoginSession(LoginSession loginSession) {
        this.loginSession = loginSession;
    }

    public void setOneServerUserInfo(OneServerUserInfo oneServerUserInfo) {
        this.oneServerUserInfo = oneServerUserInfo;
    }
}
