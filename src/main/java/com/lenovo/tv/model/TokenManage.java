/*
 * Keeps the OneServer access token fresh. refreshing() starts a background loop that wakes every
 * 90 minutes and estimates how long the current token has left from the stored login time and
 * token lifetime. When that is within the interval, the loop calls refreshToken(), which sends the
 * stored refresh token through OneServerRefreshTokenApi. Through the listener, a success updates
 * or rebuilds the LoginSession, posts the new token to the device and writes the tokens back to
 * the database and LoginManage. A failure sets the flag read by isNeedLogOut(), and stop() ends
 * the loop so a later refreshing() can start a new thread.
 */
package com.lenovo.tv.model;

import com.lenovo.tv.db.bean.DeviceInfo;
import com.lenovo.tv.db.bean.OneServerUserInfo;
import com.lenovo.tv.db.bean.UserInfo;
import com.lenovo.tv.db.dao.DeviceInfoDao;
import com.lenovo.tv.db.dao.OneServerUserInfoDao;
import com.lenovo.tv.db.dao.UserInfoDao;
import com.lenovo.tv.http.HttpRequest;
import com.lenovo.tv.http.RequestBody;
import com.lenovo.tv.model.serverapi.api.OneServerRefreshTokenApi;
import com.lenovo.tv.utils.filelogger.FL;
import com.lenovo.tv.utils.filelogger.LogUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 用户Token管理
 */
public class TokenManage {
    private static final String TAG = TokenManage.class.getSimpleName();

    /**
     * Created eagerly, so getInstance() only builds a new one if this field has been nulled.
     */
    private static TokenManage INSTANCE = new TokenManage();

    private Thread mThread;
    /**
     * Volatile because the loop thread reads it while refreshing() and stop() change it under the
     * object monitor.
     */
    private volatile boolean isRefreshing = false;

    /**
     * Used both as the sleep period and as the refresh threshold. A token found with more than
     * this left still has time remaining at the next wake-up, so it can wait.
     */
    private static final long ACCESS_TOKEN_EXPIRE = 90 * 60 * 1000L;//1h30min=1*60*60*1000+30*60*1000
    /**
     * Set true when a refresh fails and false when one succeeds.
     */
    private boolean needLogOut = false;

    private TokenManage() {
    }

    public static TokenManage getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new TokenManage();
        }
        return INSTANCE;
    }

    /**
     * Runs on mThread until isRefreshing turns false or the sleep is interrupted.
     */
    private void refreshLoop() {
        while (isRefreshing) {
            try {
                //get LoginManage
                LoginManage instance = LoginManage.getInstance();
                OneServerUserInfo userInfo = instance.getOneServerUserInfo();
                // No logged-in server user means nothing to refresh, so the loop only sleeps.
                if (userInfo == null) {
                } else {
                    long accessTokenTime = userInfo.getAccessTokenTime();
                    // loginAt is stored in seconds and is scaled here to milliseconds to match
                    // currentTimeMillis().
                    long loginAt = userInfo.getLoginAt() * 1000L;
                    long lastToken = System.currentTimeMillis() - loginAt;
                    // Example: accessTokenTime 7,200,000 and login 40 minutes ago gives lastToken
                    // 2,400,000 and nextTime 4,800,000, which is at most 5,400,000, so a refresh
                    // runs now.
                    long nextTime = accessTokenTime - lastToken;

                    LogUtils.d(TAG, "next refresh token time is " + nextTime);
                    if (nextTime <= ACCESS_TOKEN_EXPIRE)
                        refreshToken();
                }

                // The check comes before the sleep, so the first check happens as soon as the
                // thread starts.
                Thread.sleep(ACCESS_TOKEN_EXPIRE);
            } catch (InterruptedException e) {
                e.printStackTrace();
                return;
            }
        }
    }


    public boolean isNeedLogOut() {
        return needLogOut;
    }

    /**
     * 刷新Token
     */
    public synchronized void refreshToken() {

        //get LoginManage
        LoginManage instance = LoginManage.getInstance();
        OneServerUserInfo userInfo = instance.getOneServerUserInfo();
        // Falls back to the last user stored in the database when LoginManage holds none.
        if (userInfo == null) {
            userInfo = OneServerUserInfoDao.lastUser();
        }
        synchronized (userInfo) {
            String refreshToken = userInfo.getRefreshToken();

            OneServerRefreshTokenApi serverRefreshTokenApi = new OneServerRefreshTokenApi(refreshToken);
            serverRefreshTokenApi.setOnRefreshListener(new OneServerRefreshTokenApi.OnRefreshListener() {
                @Override
                public void onStart(String data) {

                }

                @Override
                public void onSuccess(String data, String refreshToken, String accessToken, long at, long rt) {
                    // A successful refresh clears any earlier logout request.
                    needLogOut = false;
                    LoginSession session = LoginManage.getInstance().getLoginSession();
                    // With a live session, the new token replaces the session's one and is posted
                    // to the device's /oneapi/user endpoint with no response callback.
                    if (session != null) {
                        LogUtils.d(TAG, "session is not null, refresh token...");
                        session.setSession(accessToken);
                        session.setTime(System.currentTimeMillis());
                        Map<String, Object> busBody = new HashMap<>();
                        busBody.put("token", accessToken);
                        HttpRequest req = new HttpRequest();
                        String REFRESH_USERINFO_URL = "http://" + session.getIp() + ":" + session.getPort() + "/oneapi/user";
                        RequestBody params = new RequestBody("access", "", busBody);
                        req.postJson(REFRESH_USERINFO_URL, params, null);
                    } else {
                        // Without a session, a new one is built from the last stored user and its
                        // device, looked up by serial number. If no user is stored, it returns
                        // before anything is saved.
                        LogUtils.d(TAG, "session is null, refresh user info...");
                        UserInfo info = UserInfoDao.lastUser();
                        if (info == null) return;
                        String sn = info.getSn();
                        String userName = info.getName();
                        DeviceInfo lastDevice = DeviceInfoDao.query(sn);
                        session = new LoginSession(info, lastDevice, accessToken, System.currentTimeMillis());
                    }

                    LoginManage.getInstance().setLoginSession(session);
                    // Looks up the stored server user by the session user's name and saves the new
                    // tokens and lifetimes there.
                    OneServerUserInfo userInfo = OneServerUserInfoDao.query(session.getUserInfo().getName());
                    if (userInfo != null) {
                        FL.d(TAG, "last server userInfo is not null ");
                        userInfo.setAccessToken(accessToken);
                        userInfo.setRefreshToken(refreshToken);
                        userInfo.setAccessTokenTime(at);
                        userInfo.setRefreshTokenTime(rt);
                        // Saved in seconds because refreshLoop multiplies loginAt by 1000.
                        userInfo.setLoginAt(System.currentTimeMillis() / 1000);
                        OneServerUserInfoDao.update(userInfo);
                        LoginManage.getInstance().setOneServerUserInfo(userInfo);
                    } else {
                        FL.d(TAG, "last server userInfo is null ");
                    }
                    LogUtils.d(TAG, "Refresh token userInfo success");
                }

                @Override
                public void onFailure(String data, int code, String e) {
                    // Failure only raises the flag; the next attempt waits for the loop's next
                    // wake-up or another direct call.
                    needLogOut = true;
                }


            });
            // Starts the request while both this object's monitor and the user object's monitor
            // are held.
            serverRefreshTokenApi.refresh();
        }
    }

    /**
     * 启动刷新loop
     */
    public synchronized void refreshing() {
        // The thread is created once and kept until stop() clears it, since a Java Thread can be
        // started only once.
        if (mThread == null) {
            mThread = new Thread(() -> {
                refreshLoop();
            });
        }
        // The isRefreshing guard keeps start() from being called twice on the same thread while
        // the loop is running.
        if (!isRefreshing) {
            isRefreshing = true;
            if (mThread != null) {
                try {
                    mThread.start();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Interrupting wakes the loop from its sleep. Clearing mThread lets the next refreshing()
     * create a fresh thread.
     */
    public synchronized void stop() {
        if (isRefreshing) {
            mThread.interrupt();
            mThread = null;
            isRefreshing = false;
        }
    }
}
