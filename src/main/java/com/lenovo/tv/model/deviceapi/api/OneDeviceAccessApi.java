/*
 * Exchanges an access token for a device session, stores the resulting user and device records,
 * and hands the caller a LoginSession. login() posts the token to /oneapi/user, and httpListener
 * parses the reply. On success, genLoginSession upserts UserInfo and DeviceInfo, publishes the
 * session to LoginManage and queries device features. If that query fails with any code but 5008,
 * the version query is tried instead; either successful branch requests permissions and reports
 * the session through OnAccessListener. With no listener set, the HTTP reply is dropped and no
 * session is created.
 */
package com.lenovo.tv.model.deviceapi.api;

import com.lenovo.tv.R;
import com.lenovo.tv.db.bean.DeviceInfo;
import com.lenovo.tv.db.bean.UserInfo;
import com.lenovo.tv.db.dao.DeviceInfoDao;
import com.lenovo.tv.db.dao.UserInfoDao;
import com.lenovo.tv.http.HttpRequest;
import com.lenovo.tv.http.OnHttpListener;
import com.lenovo.tv.http.RequestBody;
import com.lenovo.tv.model.LoginManage;
import com.lenovo.tv.model.LoginSession;
import com.lenovo.tv.model.deviceapi.api.system.OneDeviceVersionApi;
import com.lenovo.tv.model.deviceapi.api.userperm.OneDeviceGetUserPermApi;
import com.lenovo.tv.model.deviceapi.bean.DeviceFeature;
import com.lenovo.tv.model.deviceapi.bean.OneUserPerm;
import com.lenovo.tv.utils.filelogger.LogUtils;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 请求授权
 */
public class OneDeviceAccessApi extends OneDeviceBaseApi {
    private static final String TAG = OneDeviceAccessApi.class.getSimpleName();

    private final String token;
    private final DeviceInfo deviceInfo;

    private OnAccessListener listener;

    public OneDeviceAccessApi(String token, DeviceInfo deviceInfo) {
        // The base API is addressed with the device's WAN IP paired with its LAN port; both are
        // read once here, so later changes to deviceInfo do not move the request target.
        super(deviceInfo.getWanIp(), deviceInfo.getLanPort());
        this.token = token;
        this.deviceInfo = deviceInfo;
    }

    /**
     * Called only from the success branch of httpListener, with currentTime taken once so the user
     * record, device record and session all carry the same timestamp.
     */
    private void genLoginSession(String username, int uid, int gid, int admin, String session, long currentTime) {
        //更新 UserInfo 数据
        UserInfo userInfo = UserInfoDao.getUserInfo(username, deviceInfo.getSn());
        // A user record is keyed by username plus device serial, so the same account on two
        // devices yields two rows.
        if (userInfo == null) {
            userInfo = new UserInfo(username, deviceInfo.getSn(), admin, uid, gid, 0, currentTime,
                                    false, true);
            UserInfoDao.insert(userInfo);
        } else {
            userInfo.setAdmin(admin);
            userInfo.setUid(uid);
            userInfo.setGid(gid);
            userInfo.setTime(currentTime);
            userInfo.setDomain(0);
            userInfo.setLogout(false);
            userInfo.setActive(true);
            UserInfoDao.update(userInfo);
            LogUtils.d(TAG, ">>>> UserInfo: " + userInfo);
        }

        //更新（插入/修改）设备信息
        boolean hasInit = true;
        DeviceInfo oldDeviceInfo = DeviceInfoDao.query(deviceInfo.getSn());
        if (oldDeviceInfo == null) {
            hasInit = false;
            LogUtils.d(TAG, "deviceInfo is null");
            deviceInfo.setTime(currentTime);
            deviceInfo.setAdmin(admin);
            DeviceInfoDao.insert(deviceInfo);
        } else {
            // Copying the stored id makes update() target the existing row instead of leaving this
            // object without an id.
            deviceInfo.setId(oldDeviceInfo.getId());
            deviceInfo.setTime(currentTime);
            deviceInfo.setLan(false);
            deviceInfo.setAdmin(admin);
            DeviceInfoDao.update(deviceInfo);
        }

        LogUtils.d(TAG, String.format("userinfo=%s, deviceInfo=%s, session=%s, isNew=%s", userInfo, deviceInfo, session, hasInit));

        final LoginSession loginSession = new LoginSession(userInfo, deviceInfo, session, currentTime);
        // The session starts with a default DeviceFeature.
        loginSession.setDeviceFeature(new DeviceFeature());

        // The session is published here, before the feature query runs, and is set again on each
        // success branch.
        LoginManage.getInstance().setLoginSession(loginSession);

        getFeature(loginSession);
    }

    /**
     * 获取 设备的特性
     */
    private void getFeature(final LoginSession loginSession) {
        OneDeviceFeatureApi featureApi = new OneDeviceFeatureApi(loginSession);
        featureApi.setListener(new OneDeviceFeatureApi.OnFeatureListener() {
            @Override public void onStart(String url) {
            }

            // The session is reported right after the permission request is started, so the
            // permission fields on its DeviceInfo are filled only when that request reports
            // success.
            @Override public void onSuccess(String url) {
                LoginManage.getInstance().setLoginSession(loginSession);

                getUserPerm(loginSession);
                listener.onSuccess(url, loginSession);
            }

            @Override public void onFailure(String url, int statusCode, String reason) {
                // 5008: 设备不支持该接口
                if (5008 == statusCode) {
                    listener.onFailure(url, 5008, reason);
                } else {
                    getVersion(loginSession);
                }
            }
        });
        featureApi.getInfo();
    }

    /**
     * 获取权限
     */
    private void getUserPerm(final LoginSession loginSession) {
        // These three names are the only ones the success handler below maps into DeviceInfo.
        ArrayList<String> permNames = new ArrayList<>();
        permNames.add("private");
        permNames.add("share");
        permNames.add("usbdisk");
        //---------------获取权限
        OneDeviceGetUserPermApi getUserPermApi = new OneDeviceGetUserPermApi(loginSession);
        getUserPermApi.setOnGetUserPermListener(new OneDeviceGetUserPermApi.OnGetUserPermListener() {
            @Override public void onStart(String url) {
            }

            @Override public void onSuccess(String url, ArrayList<OneUserPerm> items) {
                // Entries with other names are skipped, and a repeated name leaves the last value
                // seen.
                for (int i = 0; i < items.size(); i++) {
                    if ("private".equals(items.get(i).getPermName())) {
                        loginSession.getDeviceInfo().setPrivatePerm(items.get(i).getPerm());
                    } else if ("share".equals(items.get(i).getPermName())) {
                        loginSession.getDeviceInfo().setPublicPerm(items.get(i).getPerm());
                    } else if ("usbdisk".equals(items.get(i).getPermName())) {
                        loginSession.getDeviceInfo().setExternalPerm(items.get(i).getPerm());
                    }
                }
            }

            // A failed permission query is silent, leaving the three permission fields at whatever
            // DeviceInfo already held.
            @Override public void onFailure(String url, int statusCode, String reason) {

            }
        });
        getUserPermApi.getPerm(loginSession.getUserInfo().getName(), permNames);
    }

    /**
     * 获取版本号
     */
    private void getVersion(final LoginSession loginSession) {
        // ip and port come from the base class, as set in the constructor.
        OneDeviceVersionApi versionApi = new OneDeviceVersionApi(ip, port, true);
        versionApi.setOnSystemVersionListener(new OneDeviceVersionApi.OnSystemVersionListener() {
            @Override public void onStart(String url) {
            }

            @Override public void onSuccess(String url, String version, int verno) {
                //----- get version

                String strVerno = String.valueOf(verno);
                deviceInfo.setVerNo(strVerno);
                deviceInfo.setVersion(version);

                DeviceInfoDao.update(deviceInfo);

                LoginManage.getInstance().setLoginSession(loginSession);

                getUserPerm(loginSession);
                listener.onSuccess(url, loginSession);
            }

            @Override public void onFailure(String url, int statusCode, String reason) {
                listener.onFailure(url, statusCode, reason);
            }
        });
        versionApi.query();
    }

    /**
     * 请求成功会调用 LoginManage#setLoginSession(...)，请求失败则不会。
     */
    public void login() {
        // url is kept in the inherited field so every later callback can report the address that
        // was requested.
        url = genOneDeviceApiUrl("/oneapi/user");
        LogUtils.d(TAG, "Access device: " + url);

        HashMap<String, Object> data = new HashMap<>();
        data.put("token", token);

        httpUtils = new HttpRequest<>(10);
        // The body carries the action "access" and a data map holding only the token.
        RequestBody body = new RequestBody("access", "", data);
        httpUtils.postJson(url, body, httpListener);

        // onStart fires after the request has been handed to postJson.
        if (listener != null) {
            listener.onStart(url);
        }
    }

    private final OnHttpListener httpListener = new OnHttpListener<String>() {
        @Override
        public void onSuccess(String data) {
            if (listener == null) {
                return;
            }

            try {
                JSONObject jsRoot = new JSONObject(data);

                // The boolean result field picks between the session branch and the error branch;
                // a missing field throws and ends up as the 5000 failure.
                boolean result = jsRoot.getBoolean("result");
                if (result) {
                    JSONObject jsData = jsRoot.getJSONObject("data");

                    //获取到session、user信息
                    JSONObject jsUser = jsData.getJSONObject("user");
                    String username = jsUser.getString("username");
                    int uid = jsUser.getInt("uid");
                    int gid = jsUser.getInt("gid");
                    int admin = jsUser.getInt("admin");
                    // The session string comes from data, not from data.user, where the numeric
                    // ids are read.
                    String session = jsData.getString("session");
                    long currentTime = System.currentTimeMillis();

                    genLoginSession(username, uid, gid, admin, session, currentTime);
                } else {
                    JSONObject jsError = jsRoot.getJSONObject("error");
                    int code = jsError.getInt("code");
                    String msg = jsError.getString("msg");
                    // When the error reply includes data.server equal to "staging" in any letter
                    // case, the server message is replaced by a localized string.
                    if (jsRoot.has("data")) {
                        JSONObject jsonObjectData = jsRoot.getJSONObject("data");
                        String deviceMode = jsonObjectData.getString("server");
                        if ("staging".equalsIgnoreCase(deviceMode)) {
                            msg = context.getResources().getString(R.string.device_version_error_two);
                        }
                    }
                    listener.onFailure(url, code, msg);
                }
            } catch (JSONException e) {
                // Any missing key or malformed body in either branch, not only unparsable text, is
                // reported with code 5000 and a localized message.
                e.printStackTrace();
                listener.onFailure(url, 5000,
                                   context.getResources().getString(R.string.request_error_json_exception));
            }
        }

        @Override
        public void onFailure(Throwable error, int statusCode, String reason) {
            // parseFailure turns the throwable and raw status into the code passed to the
            // listener, while the reason text is forwarded unchanged.
            statusCode = parseFailure(error, statusCode);
            if (listener != null) {
                listener.onFailure(url, statusCode, reason);
            }
        }
    };

    /**
     * Must be set before login(): the HTTP handler checks for null, but the feature and version
     * callbacks call the listener directly.
     */
    public void setOnLoginListener(OnAccessListener listener) {
        this.listener = listener;
    }

    /**
     * 授权回调监听函数
     */
    public interface OnAccessListener {
        void onStart(String url);
        /**
         * Called once, from whichever of the feature or version queries succeeds, with the session
         * already stored in LoginManage.
         */
        void onSuccess(String url, LoginSession loginSession);
        void onFailure(String url, int statusCode, String reason);
    }
}
