/*
 * Logs in to a device over its LAN IP on port 80 using a token, then builds and publishes a
 * LoginSession. A successful "access" reply causes the user and device to be inserted or updated
 * in the local database. The session gets a fresh DeviceFeature, and then OneDeviceFeatureApi is
 * queried. If that query fails with any code except 5008, a version query is used instead. Either
 * success path starts a permission lookup and reports onSuccess with the session. Set the listener
 * before calling login, because the callbacks after session creation call it without a null check.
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

public class OneDeviceLanIpAccessApi extends OneDeviceBaseApi {

    private static final String TAG = OneDeviceLanIpAccessApi.class.getSimpleName();
    /**
     * Sent as "token" in the access request body.
     */
    private final String token;
    /**
     * The caller's DeviceInfo. During login it is mutated (id, time, admin, LAN flag, version) and
     * saved.
     */
    private final DeviceInfo deviceInfo;
    private OnAccessListener listener;

    public interface OnAccessListener {

        void onStart(String url);

        void onSuccess(String url, LoginSession loginSession);

        void onFailure(String url, int code, String msg);
    }

    public OneDeviceLanIpAccessApi(String token, DeviceInfo deviceInfo) {
        // The base URL is built from the device's LAN IP and port 80, so deviceInfo must be
        // non-null with a LAN IP.
        super(deviceInfo.getLanIp(), "80");
        this.deviceInfo = deviceInfo;
        this.token = token;
    }

    /**
     * Shared HTTP callback for login. With no listener set, a successful response is not parsed at
     * all, so no session is created.
     */
    private final OnHttpListener<String> httpListener = new OnHttpListener<String>() {

        @Override
        public void onSuccess(String s) {
            if (listener != null) {
                try {
                    JSONObject jo = new JSONObject(s);
                    boolean result = jo.getBoolean("result");
                    if (result) {
                        JSONObject data = jo.getJSONObject("data");
                        JSONObject jo_user = data.getJSONObject("user");
                        String name = jo_user.getString("username");
                        int uid = jo_user.getInt("uid");
                        int gid = jo_user.getInt("gid");
                        int admin = jo_user.getInt("admin");
                        // The session string from the reply becomes the LoginSession token. The
                        // timestamp is the local clock.
                        String session = data.getString("session");
                        long time = System.currentTimeMillis();
                        genLoginSession(name, uid, gid, admin, session, time);
                    }else{
                        JSONObject jo_error = jo.getJSONObject("error");
                        int code = jo_error.getInt("code");
                        String msg = jo_error.getString("msg");
                        // If the error carries data.server, the value "staging" replaces the
                        // message with a localized string. If data exists but "server" is missing,
                        // the parse fails and reports 5000.
                        if (jo.has("data")) {
                            JSONObject dataJo = jo.getJSONObject("data");
                            //测试版本
                            String server = dataJo.getString("server");
                            if ("release".equalsIgnoreCase(server)) {
                                // release servers keep the device's message
                            } else if ("staging".equalsIgnoreCase(server)) {
                                msg = context.getResources().getString(R.string.device_version_error_two);
                            }
                        }

                        listener.onFailure(url, code, msg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    listener.onFailure(url, 5000,context.getResources().getString(R.string.request_error_json_exception));
                }
            }
        }

        @Override
        public void onFailure(Throwable t, int errno, String strMsg) {
            // parseFailure derives the reported code from the throwable and the original code
            // before it is forwarded.
            errno = parseFailure(t, errno);
            if (listener != null) {
                listener.onFailure(url, errno, strMsg);
            }
        }

    };
    private void genLoginSession(String name, int uid, int gid, int admin, String session, long time) {
        boolean isNew = false;
        // Users are keyed by name plus device serial. An existing row is refreshed: domain reset
        // to 0, marked logged-in and active, with the new uid, gid, admin and time.
        UserInfo userInfo = UserInfoDao.getUserInfo(name,deviceInfo.getSn());
        if(userInfo==null){
            userInfo = new UserInfo(name,deviceInfo.getSn(),admin,uid,gid,0,time,false,true);
            UserInfoDao.insert(userInfo);
        }else{
            userInfo.setAdmin(admin);
            userInfo.setUid(uid);
            userInfo.setGid(gid);
            userInfo.setTime(time);
            userInfo.setDomain(0);
            userInfo.setLogout(false);
            userInfo.setActive(true);
            UserInfoDao.update(userInfo);
            LogUtils.d(TAG,">>>> UserInfo: "+userInfo);
        }
        // Devices are keyed by serial. For an existing row its id is copied so the update targets
        // the same record, and the LAN flag is set. A new device is inserted with only time and
        // admin set.
        DeviceInfo lastDevices = DeviceInfoDao.query(this.deviceInfo.getSn());
        if (lastDevices == null) {
            LogUtils.d(TAG, "deviceInfo is null");
            this.deviceInfo.setTime(time);
            this.deviceInfo.setAdmin(admin);
            DeviceInfoDao.insert(this.deviceInfo);
        }else{
            this.deviceInfo.setId(lastDevices.getId());
            this.deviceInfo.setTime(time);
            this.deviceInfo.setLan(true);
            this.deviceInfo.setAdmin(admin);
            DeviceInfoDao.update(this.deviceInfo);
            isNew = true;
        }

        LogUtils.d(TAG, String.format("userinfo=%s, deviceInfo=%s, session=%s, isNew=%s", userInfo, deviceInfo, session, isNew));
        LoginSession loginSession = new LoginSession(userInfo, this.deviceInfo, session, time);
        // Starting from an empty DeviceFeature lets the feature query fill it from scratch.
        // Publishing before getFeature is required because OneDeviceFeatureApi reads the session
        // from LoginManage.
        loginSession.setDeviceFeature(new DeviceFeature());
        LoginManage.getInstance().setLoginSession(loginSession);
        getFeature(loginSession);
    }

    private void getFeature(final LoginSession loginSession) {
        OneDeviceFeatureApi deviceFeatureApi = new OneDeviceFeatureApi(loginSession);
        deviceFeatureApi.setListener(new OneDeviceFeatureApi.OnFeatureListener() {
            @Override
            public void onStart(String url) {

            }

            @Override
            public void onSuccess(String url) {
                loginSession.getUserInfo().getName();
                int admin = loginSession.getUserInfo().getAdmin();
                LoginManage.getInstance().setLoginSession(loginSession);
                // The permission lookup is asynchronous. onSuccess fires right away, and the
                // session's DeviceInfo permissions are filled in later when that reply arrives.
                getUserPerm(loginSession);
                listener.onSuccess(url, loginSession);
            }

            @Override
            public void onFailure(String url, int code, String msg) {
                // A serial-number mismatch ends the login with 5008. Any other failure, including
                // 5000 parse errors, falls back to a plain version query.
                if(5008==code){
                    listener.onFailure(url, 5008, msg);
                }else {
                    getVersion(loginSession);
                }
            }
        });
        deviceFeatureApi.getInfo();
    }

    private void getUserPerm(LoginSession loginSession) {
        // Permission names are matched against these three paths. Other names in the reply are
        // ignored, and a failed lookup leaves the permissions as they were.
        ArrayList<String> paths = new ArrayList<>();
        paths.add("private");
        paths.add("share");
        paths.add("usbdisk");
        OneDeviceGetUserPermApi getUserPermApi = new OneDeviceGetUserPermApi(loginSession);
        getUserPermApi.setOnGetUserPermListener(new OneDeviceGetUserPermApi.OnGetUserPermListener() {
            @Override
            public void onStart(String url) {

            }

            @Override
            public void onSuccess(String url, ArrayList<OneUserPerm> perms) {
                for (int i=0; i<perms.size(); i++){
                    if ("private".equals(perms.get(i).getPermName())){
                        loginSession.getDeviceInfo().setPrivatePerm(perms.get(i).getPerm());
                    }else if ("share".equals(perms.get(i).getPermName())){
                        loginSession.getDeviceInfo().setPublicPerm(perms.get(i).getPerm());
                    }else if ("usbdisk".equals(perms.get(i).getPermName())){
                        loginSession.getDeviceInfo().setExternalPerm(perms.get(i).getPerm());
                    }
                }
            }

            @Override
            public void onFailure(String url, int code, String msg) {
            }
        });
        getUserPermApi.getPerm(loginSession.getUserInfo().getName(), paths);
    }

    private void getVersion(final LoginSession loginSession) {
        OneDeviceVersionApi api = new OneDeviceVersionApi(ip, port, true);
        api.setOnSystemVersionListener(new OneDeviceVersionApi.OnSystemVersionListener() {
            @Override
            public void onStart(String url) {

            }

            @Override
            public void onSuccess(String url, String version, int verno) {
                // The integer build number is stored as a string. The saved update reaches the
                // right row because genLoginSession already set the id for known devices.
                String versionNo = String.valueOf(verno);
                OneDeviceLanIpAccessApi.this.deviceInfo.setVerNo(versionNo);
                OneDeviceLanIpAccessApi.this.deviceInfo.setVersion(version);
                DeviceInfoDao.update(deviceInfo);
                loginSession.getUserInfo().getName();
                int admin = loginSession.getUserInfo().getAdmin();
                LoginManage.getInstance().setLoginSession(loginSession);
                getUserPerm(loginSession);
                listener.onSuccess(url, loginSession);
            }

            @Override
            public void onFailure(String url, int code, String msg) {
                listener.onFailure(url, code, msg);
            }
        });
        api.query();
    }

    public void login() {
        url = genOneDeviceApiUrl("/oneapi/user");
        LogUtils.d(TAG,"Access device: "+url);
        HashMap<String, Object> additional = new HashMap<>();
        additional.put("token", token);
        // A new request client is created for each login instead of reusing the inherited one.
        httpUtils = new HttpRequest<>(10);
        // The session field is empty because no session exists yet. The token travels in the
        // additional parameters.
        httpUtils.postJson(url, new RequestBody("access", "", additional), httpListener);
        if (listener != null) {
            listener.onStart(url);
        }
    }

    /**
     * Must be called before login; see the overview.
     */
    public void setOnLoginListener(OnAccessListener listener) {
        this.listener = listener;
    }
}
