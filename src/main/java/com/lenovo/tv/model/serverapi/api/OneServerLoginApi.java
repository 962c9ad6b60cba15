/*
 * Logs a user in against the cloud OAuth endpoint, stores the account locally and reports the
 * result; it can also send a logout. Both doLogin overloads build a signed parameter set with the
 * device uuid and optional fields, and send it to the same endpoint, the first by POST and the
 * second by GET with an optional code. Both replies run through the shared httpListener. On
 * success it decodes the user, attaches tokens, expiry values and the nested account credentials,
 * and inserts or updates the local row by uid. It then stores the user in LoginManage and calls
 * onSuccess with whether any device is bound.
 */
package com.lenovo.tv.model.serverapi.api;

import com.google.gson.reflect.TypeToken;
import com.lenovo.tv.R;
import com.lenovo.tv.db.bean.OneServerUserInfo;
import com.lenovo.tv.db.dao.OneServerUserInfoDao;
import com.lenovo.tv.http.OnHttpListener;
import com.lenovo.tv.model.LoginManage;
import com.lenovo.tv.ui.base.MyApplication;
import com.lenovo.tv.utils.EmptyUtils;
import com.lenovo.tv.utils.GsonUtils;
import com.lenovo.tv.utils.UUIDUtils;
import com.lenovo.tv.utils.VerifyUtils;

import java.lang.reflect.Type;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录接口
 */
public class OneServerLoginApi extends OneServerBaseApi {

    private final static String TAG = OneServerLoginApi.class.getSimpleName();

    private String url;
    private OnServerLoginListener onServerLoginListener;

    /**
     * A raw OnHttpListener, so the response arrives as Object; String.valueOf turns null into
     * "null", which fails to parse and ends as code -40002.
     */
    private final OnHttpListener httpListener = new OnHttpListener() {
        @Override
        public void onSuccess(Object response) {
            if (onServerLoginListener != null) {
                try {
                    String resultStr = String.valueOf(response);
                    JSONObject jsonObject = new JSONObject(resultStr);
                    boolean result = jsonObject.getBoolean("result");
                    if (result) {
                        JSONObject data = jsonObject.getJSONObject("data");
                        Type type = new TypeToken<OneServerUserInfo>() {
                        }.getType();
                        // getString turns the nested "user" object back into JSON text, which Gson
                        // decodes into OneServerUserInfo.
                        OneServerUserInfo user = GsonUtils.decodeJSON(data.getString("user"), type);

                        user.setAccessToken(data.getString("access_token"));
                        user.setRefreshToken(data.getString("refresh_token"));
                        // Both expiry values are scaled by 1000, e.g. 7200 is stored as 7200000.
                        user.setAccessTokenTime(data.getLong("at_expires_in") * 1000);
                        user.setRefreshTokenTime(data.getLong("rt_expires_in") * 1000);

                        // getJSONObject throws when the key is absent, so a reply without this
                        // object fails the whole login with -40002.
                        JSONObject memenet = data.getJSONObject("memenet");
                        if (memenet != null) {
                            // 保存Memenet账户密码
                            String user_name = memenet.getString("username");
                            String password = memenet.getString("password");
                            user.setMnetUsername(user_name);
                            user.setMnetmm(password);
                        }
                        // True when the "devices" array has at least one entry; if the key is
                        // missing the call throws and the login fails.
                        Boolean isBinded = data.getJSONArray("devices").length() > 0;

                        // 更新到数据库
                        OneServerUserInfo me = OneServerUserInfoDao.query(user.getUid());
                        if (me == null) {
                            OneServerUserInfoDao.insert(user);
                        } else {
                            me.setAccessToken(user.getAccessToken());
                            me.setRefreshToken(user.getRefreshToken());
                            me.setLoginAt(user.getLoginAt());

                            me.setMnetUsername(user.getMnetUsername());
                            me.setMnetmm(user.getMnetmm());

                            me.setAccessTokenTime(user.getAccessTokenTime());
                            me.setRefreshTokenTime(user.getRefreshTokenTime());

                            me.setAvatar(user.getAvatar());
                            me.setNickname(user.getNickname());
                            OneServerUserInfoDao.update(me);
                        }
                        // LoginManage receives the newly decoded user object, not the stored row
                        // me.
                        LoginManage.getInstance().setOneServerUserInfo(user);
                        onServerLoginListener.onSuccess(url, user, isBinded);
                    } else {
                        String errorMsg = jsonObject.getJSONObject("error").getString("msg");
                        int errorCode = jsonObject.getJSONObject("error").getInt("code");
                        onServerLoginListener.onFailure(url, errorCode, errorMsg);
                    }
                } catch (JSONException e) {
                    // Every missing or wrongly typed key above lands here with the fixed code
                    // -40002 and the localized parameter-error text.
                    onServerLoginListener.onFailure(url, -40002, MyApplication.getAppContext().getResources().getString(R.string.tip_params_error));
                    e.printStackTrace();
                }
            }
        }

        // Transport failures are passed on to onServerLoginListener.
        @Override
        public void onFailure(Throwable error, int errorNo, String strMsg) {
            if (onServerLoginListener != null) {
                onServerLoginListener.onFailure(url, errorNo, strMsg);
            }
        }
    };

    /**
     * Sends the login by POST without an auth code; phone and nickname are added only when
     * non-empty.
     */
    public void doLogin(String platId, String phone, String nickname) {
        this.url = "https://cloud.example/oneserver/api/v2/oauth/lenovo";
        HashMap<String, String> requestParams = new HashMap<>();
        String nonce = VerifyUtils.random();
        requestParams.put("appid", "YOUR_APP_ID");
        requestParams.put("nonce", nonce);
        requestParams.put("sign", VerifyUtils.sign(nonce));
        requestParams.put("plat_id", platId);
        String uuid = UUIDUtils.getUuid();
        requestParams.put("uuid", uuid);
        // 可选参数，为空时不传
        if (!EmptyUtils.isEmpty(phone)) {
            requestParams.put("plat_phone", phone);
        }
        if (!EmptyUtils.isEmpty(nickname)) {
            requestParams.put("plat_nick", nickname);
        }
        httpUtils.post(url, requestParams, httpListener);
    }

    /**
     * Same parameters plus an optional code, but sent by GET to the same endpoint and handled by
     * the same httpListener.
     */
    public void doLogin(String platId, String phone, String nickname, String code) {
        this.url = "https://cloud.example/oneserver/api/v2/oauth/lenovo";
        HashMap<String, String> requestParams = new HashMap<>();
        String nonce = VerifyUtils.random();
        requestParams.put("appid", "YOUR_APP_ID");
        requestParams.put("nonce", nonce);
        requestParams.put("sign", VerifyUtils.sign(nonce));
        requestParams.put("plat_id", platId);
        String uuid = UUIDUtils.getUuid();
        requestParams.put("uuid", uuid);
        // 可选参数，为空时不传
        if (!EmptyUtils.isEmpty(phone)) {
            requestParams.put("plat_phone", phone);
        }
        if (!EmptyUtils.isEmpty(nickname)) {
            requestParams.put("plat_nick", nickname);
        }
        if (!EmptyUtils.isEmpty(code)) {
            requestParams.put("code", code);
        }
        httpUtils.get(url, requestParams, httpListener);
    }

    /**
     * 退出登录
     */
    public void doLogout(String token) {
        // Sends the logout by POST; the reply and any failure are ignored, so callers learn
        // nothing about the outcome.
        HashMap<String, String> requestParams = new HashMap<>();
        requestParams.put("token", token);
        // POST
        this.url = "https://cloud-service.example/oneserver/api/v2/user/logout";
        httpUtils.post(url, requestParams, new OnHttpListener() {
            @Override
            public void onSuccess(Object response) {

            }

            @Override
            public void onFailure(Throwable error, int errorNo, String strMsg) {

            }
        });
    }

    /**
     * Only one listener is held; it is read when the reply arrives, not when the request is sent.
     */
    public void setOnListener(OnServerLoginListener onServerLoginListener) {
        this.onServerLoginListener = onServerLoginListener;
    }

    public interface OnServerLoginListener {
        void onSuccess(String url, OneServerUserInfo user, boolean isBinded);

        void onFailure(String url, int errorNo, String strMsg);
    }
}
