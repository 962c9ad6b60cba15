/*
 * Holds one user-to-device binding read from server JSON through Gson, mapping snake_case keys
 * such as create_at and access_at onto camelCase fields, plus two disk counters that carry no
 * explicit key name. Getters and setters pass values through unchanged. Only getUsername and
 * isAdmin derive anything: getUsername reads through the nested OneServerUserInfo and guards
 * against it being absent, and isAdmin turns the int flag into a boolean.
 */
package com.lenovo.tv.model.serverapi.bean;

import com.google.gson.annotations.SerializedName;

/**
 * 用户和设备的绑定关系
 */
public class OneServerUserDevice {
    /**
     * 设备唯一标识
     */
    @SerializedName("uid")
    private String uid = null;

    @SerializedName("domain")
    private String domain = null;

    @SerializedName("name")
    private String name = null;

    @SerializedName("sn")
    private String sn = null;

    /**
     * 首次绑定时间
     */
    @SerializedName("create_at")
    private long createAt = 0;

    /**
     * 是否为管理员
     */
    @SerializedName("admin")
    private int admin = 0;

    /**
     * 最后一次访问时间
     */
    @SerializedName("access_at")
    private long accessAt = 0;

    /**
     * 设备绑定的用户信息
     */
    @SerializedName("user")
    private OneServerUserInfo userInfo = null;


    /**
     * 硬盘已经使用的容量
     */
    private long used = 0;
    /**
     * 硬盘总容量
     */
    private long space = 0;


    public long getAccessAt() {
        return accessAt;
    }

    public int getAdmin() {
        return admin;
    }

    public long getCreateAt() {
        return createAt;
    }

    public String getDomain() {
        return domain;
    }

    public String getName() {
        return name;
    }

    public String getSn() {
        return sn;
    }

    public long getSpace() {
        return space;
    }

    public String getUid() {
        return uid;
    }

    public long getUsed() {
        return used;
    }

    public OneServerUserInfo getUserInfo() {
        return userInfo;
    }

    /**
     * Returns "" only when no user object is attached; if the user object exists but its username
     * is null, null is returned. For example, a binding parsed from JSON without a user key gives
     * "".
     */
    public String getUsername(){
        return userInfo == null ? "" : userInfo.getUsername();
    }

    /**
     * Only the exact value 1 counts as admin. The default 0, or any other value such as 2, gives
     * false.
     */
    public boolean isAdmin(){
        return admin == 1;
    }

    public void setAccessAt(long accessAt) {
        this.accessAt = accessAt;
    }

    public void setAdmin(int admin) {
        this.admin = admin;
    }

    public void setCreateAt(long createAt) {
        this.createAt = createAt;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setSn(String sn) {
        this.sn = sn;
    }

    public void setSpace(long space) {
        this.space = space;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setUsed(long used) {
        this.used = used;
    }

    public void setUserInfo(OneServerUserInfo userInfo) {
        this.userInfo = userInfo;
    }

    /**
     * Appends every field in declaration order and nests userInfo through its own toString; a null
     * reference appears as the text null because StringBuffer.append(Object) writes it that way.
     */
    @Override
    public String toString() {
        final StringBuffer sb = new StringBuffer("OneServerUserDevice{");
        sb.append("uid='").append(uid).append('\'');
        sb.append(", domain='").append(domain).append('\'');
        sb.append(", name='").append(name).append('\'');
        sb.append(", sn='").append(sn).append('\'');
        sb.append(", createAt=").append(createAt);
        sb.append(", admin=").append(admin);
        sb.append(", accessAt=").append(accessAt);
        sb.append(", userInfo=").append(userInfo);
        sb.append(", used=").append(used);
        sb.append(", space=").append(space);
        sb.append('}');
        return sb.toString();
    }

}
