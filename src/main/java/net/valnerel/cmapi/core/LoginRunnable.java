/*
 * Runs one login attempt. When VPN permission is missing, it starts the permission activity and
 * VpnCheckCallback later resumes through sendLoginRequest; otherwise it sends at once. The request
 * goes through the core IO's invoke, and the response is handed to CmapiImpl's login-result
 * handling.
 */
package net.valnerel.cmapi.core;

import android.text.TextUtils;

import net.valnerel.cmapi.global.SystemInformation;
import net.valnerel.cmapi.permission.PermissionRequestActivity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录任务
 */
class LoginRunnable implements Runnable {
    final CmapiImpl cmapi;
    final JSONObject requestJson;

    public LoginRunnable(CmapiImpl cmapi, JSONObject requestJson) {
        this.cmapi = cmapi;
        this.requestJson = requestJson;
    }

    @Override
    public void run() {
        if (!CmapiImpl.hasVpnPermissionOf(cmapi, CmapiImpl.contextOf(cmapi))) {
            try {
                // The callback is registered before the activity starts, so the permission result
                // has a receiver.
                PermissionRequestActivity.setCallback(new VpnCheckCallback(this));
                // 11011: request code checked again in VpnCheckCallback
                PermissionRequestActivity.startForVpnRequest(CmapiImpl.contextOf(cmapi), 11011);
            } catch (Exception e) {
                cmapi.logE("vpnPrepare exception:" + e);
                // If the permission activity cannot be started, the attempt ends with login error
                // 2023 and no request is sent.
                CmapiImpl.notifyLoginErrorOf(cmapi, 2023);
            }
        } else {
            sendLoginRequest();
        }
    }

    void sendLoginRequest() {
        // A null request does nothing: no call and no listener notification.
        if (requestJson != null) {
            try {
                String uuid = SystemInformation.loadUUID(CmapiImpl.contextOf(cmapi));
                if (!TextUtils.isEmpty(uuid)) {
                    // device_sn is written into the caller's JSONObject in place; an empty or
                    // missing UUID leaves the key out.
                    requestJson.put("device_sn", uuid);
                }
                cmapi.logD("sdvn-login request--> " + requestJson.toString());
                String response = CmapiImpl.getCoreIo(cmapi).invoke(requestJson.toString());
                CmapiImpl.handleLoginResultOf(cmapi, response);
                cmapi.logD("sdvn-login result-->" + response);
            } catch (JSONException e) {
                e.printStackTrace();
                // A JSONException from put() is reported as error 2017, but only when a login
                // listener is set.
                if (CmapiImpl.getLoginListener(cmapi)!=null)
                CmapiImpl.getLoginListener(cmapi).onError(2017);
            }

        }
    }
}
