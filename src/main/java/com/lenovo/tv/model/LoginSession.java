/*
 * Groups the logged-in user, the device, optional device features, the session token and a time
 * value, and derives the device's address from whether the device is on the LAN. getIp, getPort
 * and getUrl return null when no DeviceInfo is set.
 */
package com.lenovo.tv.model;

import com.lenovo.tv.db.bean.DeviceInfo;
import com.lenovo.tv.db.bean.UserInfo;
import com.lenovo.tv.model.deviceapi.bean.DeviceFeature;

public class LoginSession {
    private UserInfo userInfo;
    private DeviceInfo deviceInfo;
    private DeviceFeature deviceFeature;
    private String session;
    private long time;


    public LoginSession(UserInfo userInfo, DeviceInfo deviceInfo, String session, long time) {
        this.userInfo = userInfo;
        this.deviceInfo = deviceInfo;
        this.session = session;
        this.time = time;
    }

    public DeviceFeature getDeviceFeature() {
        return deviceFeature;
    }

    public DeviceInfo getDeviceInfo() {
        return deviceInfo;
    }

    /**
     * 返回内网或外网的IP地址
     */
    public String getIp() {
        if (deviceInfo == null) {
            return null;
        }

        if (deviceInfo.isLan()) {
            return deviceInfo.getLanIp();
        } else {
            return deviceInfo.getWanIp();
        }
    }

    /**
     * 返回内网或外网的端口
     */
    public String getPort() {
        if (deviceInfo == null) {
            return null;
        }
        // On the LAN the port is fixed at "80"; off the LAN the value of DeviceInfo.getLanPort is
        // used.
        if (deviceInfo.isLan()) {
            return "80";
        } else {
            return deviceInfo.getLanPort();
        }
    }

    /**
     * A token held by OneServerUserInfo takes precedence over the stored field, so setSession does
     * not change the result while one is set.
     */
    public String getSession() {
        if (LoginManage.getInstance().getOneServerUserInfo() != null){
            return LoginManage.getInstance().getOneServerUserInfo().getAccessToken();
        }
        return session;
    }

    public long getTime() {
        return time;
    }

    /**
     * 返回url头部信息，如：http://192.168.0.1:80，固定是http协议
     */
    public String getUrl() {
        DeviceInfo deviceInfo = this.deviceInfo;
        if (deviceInfo != null) {
            String ip;
            if (this.deviceInfo.isLan()) {
                ip = this.deviceInfo.getLanIp();
            } else {
                ip = this.deviceInfo.getWanIp();
            }
            return "http://" + ip + ":" + getPort();
        } else {
            return null;
        }
    }

    public UserInfo getUserInfo() {
        return userInfo;
    }

    public boolean isAdmin() {
        // Dereferences userInfo, so it needs a user; only an admin value of exactly 1 counts as
        // admin.
        return userInfo.getAdmin() == 1;
    }

    public void setDeviceFeature(DeviceFeature deviceFeature) {
        this.deviceFeature = deviceFeature;
    }

    public void setDeviceInfo(DeviceInfo deviceInfo) {
        this.deviceInfo = deviceInfo;
    }

    public void setSession(String session) {
        this.session = session;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public void setUserInfo(UserInfo userInfo) {
        this.userInfo = userInfo;
    }
}
