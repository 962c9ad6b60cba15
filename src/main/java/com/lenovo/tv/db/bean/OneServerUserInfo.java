/*
 * Holds an account's profile and tokens both as a Gson-mapped JSON object and as an ORMLite row in
 * server_user_info. @SerializedName gives each field's JSON key and @DatabaseField its column. For
 * most fields both use the same snake_case string, so a parsed response can be saved without
 * renaming. aliasName is read from JSON but never stored, while the two mnet fields are stored but
 * have no JSON key of their own. The COLUMNNAME constants repeat the column strings.
 */
package com.lenovo.tv.db.bean;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * 用户信息表
 */
@DatabaseTable(tableName = "server_user_info")
public class OneServerUserInfo {

    /**
     * Declared final with no setter, so application code can only read it. generatedId marks it as
     * the column the database fills with the row key.
     */
    @DatabaseField(columnName = "id", generatedId = true)
    private final Long id = null;
    /**
     * Like every string field below it, uid starts null and stays null when the parsed JSON has no
     * such key.
     */
    @SerializedName("uid")
    @DatabaseField(columnName = "uid")
    private String uid = null;
    @SerializedName("invitor")
    @DatabaseField(columnName = "invitor")
    private String invitor = null;
    @SerializedName("username")
    @DatabaseField(columnName = "username")
    private String username = null;
    @SerializedName("phone")
    @DatabaseField(columnName = "phone")
    private String phone = null;
    @SerializedName("avatar")
    @DatabaseField(columnName = "avatar")
    private String avatar = null;
    @SerializedName("nickname")
    @DatabaseField(columnName = "nickname")
    private String nickname = null;
    @SerializedName("alias_name")
    private String aliasName = null;
    @SerializedName("nation")
    @DatabaseField(columnName = "nation")
    private String nation = null;
    @SerializedName("refresh_token")
    @DatabaseField(columnName = "refresh_token")
    private String refreshToken = null;
    /**
     * refreshTokenTime and accessTokenTime hold the rt_expires_in and at_expires_in values as
     * delivered, with no conversion, and stay 0 if the keys are absent.
     */
    @SerializedName("rt_expires_in")
    @DatabaseField(columnName = "rt_expires_in")
    private long refreshTokenTime = 0;
    @SerializedName("at_expires_in")
    @DatabaseField(columnName = "at_expires_in")
    private long accessTokenTime = 0;
    @SerializedName("access_token")
    @DatabaseField(columnName = "access_token")
    private String accessToken = null;
    /**
     * Starts at 1 and stays 1 when the JSON has no auth key. Gson builds the object through the
     * implicit no-argument constructor, so initializers run and only keys present in the JSON
     * overwrite fields.
     */
    @SerializedName("auth")
    @DatabaseField(columnName = "auth")
    private int auth = 1;
    /**
     * create_at, login_at and update_at are copied as received and default to 0.
     */
    @SerializedName("create_at")
    @DatabaseField(columnName = "create_at")
    private long createAt = 0;
    @SerializedName("login_at")
    @DatabaseField(columnName = "login_at")
    private long loginAt = 0;
    @SerializedName("update_at")
    @DatabaseField(columnName = "update_at")
    private long updateAt = 0;
    /**
     * Same defaulting as auth: 1 unless the response sets registed.
     */
    @SerializedName("registed")
    @DatabaseField(columnName = "registed")
    private int registed = 1;
    @DatabaseField(columnName = "mnet_username")
    private String mnetUsername;
    /**
     * Field mnetmm backs column mnet_password, the name held in COLUMNNAME_MNET_PASSWORD.
     */
    @DatabaseField(columnName = "mnet_password")
    private String mnetmm;

    /**
     * Concatenates every field, including the unpersisted aliasName; numbers print bare and
     * strings in single quotes.
     */
    @Override
    public String toString() {
        return "OneServerUserInfo{" +
                "id=" + id +
                ", uid='" + uid + '\'' +
                ", invitor='" + invitor + '\'' +
                ", username='" + username + '\'' +
                ", phone='" + phone + '\'' +
                ", avatar='" + avatar + '\'' +
                ", nickname='" + nickname + '\'' +
                ", aliasName='" + aliasName + '\'' +
                ", nation='" + nation + '\'' +
                ", refreshToken='" + refreshToken + '\'' +
                ", refreshTokenTime=" + refreshTokenTime +
                ", accessTokenTime=" + accessTokenTime +
                ", accessToken='" + accessToken + '\'' +
                ", auth=" + auth +
                ", createAt=" + createAt +
                ", loginAt=" + loginAt +
                ", updateAt=" + updateAt +
                ", registed=" + registed +
                ", mnetUsername='" + mnetUsername + '\'' +
                ", mnetmm='" + mnetmm + '\'' +
                '}';
    }

    public String getAccessToken() {
        return accessToken;
    }

    public long getAccessTokenTime() {
        return accessTokenTime;
    }

    public String getAliasName() {
        return aliasName;
    }

    public int getAuth() {
        return auth;
    }

    public String getAvatar() {
        return avatar;
    }

    public long getCreateAt() {
        return createAt;
    }

    public String getInvitor() {
        return invitor;
    }

    public long getLoginAt() {
        return loginAt;
    }

    public String getMnetUsername() {
        return mnetUsername;
    }

    public String getMnetmm() {
        return mnetmm;
    }

    public String getNation() {
        return nation;
    }

    public String getNickname() {
        return nickname;
    }

    public String getPhone() {
        return phone;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    public long getRefreshTokenTime() {
        return refreshTokenTime;
    }

    public int getRegisted() {
        return registed;
    }

    public String getUid() {
        return uid;
    }

    public long getUpdateAt() {
        return updateAt;
    }

    public String getUsername() {
        return username;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public void setAccessTokenTime(long accessTokenTime) {
        this.accessTokenTime = accessTokenTime;
    }

    public void setAliasName(String aliasName) {
        this.aliasName = aliasName;
    }

    public void setAuth(int auth) {
        this.auth = auth;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public void setCreateAt(long createAt) {
        this.createAt = createAt;
    }

    public void setInvitor(String invitor) {
        this.invitor = invitor;
    }

    public void setLoginAt(long loginAt) {
        this.loginAt = loginAt;
    }

    public void setMnetUsername(String mnetUsername) {
        this.mnetUsername = mnetUsername;
    }

    public void setMnetmm(String mnetmm) {
        this.mnetmm = mnetmm;
    }

    public void setNation(String nation) {
        this.nation = nation;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setRefreshToken(String refreshToken) {
        this.refreshToken = refreshToken;
    }

    public void setRefreshTokenTime(long refreshTokenTime) {
        this.refreshTokenTime = refreshTokenTime;
    }

    public void setRegisted(int registed) {
        this.registed = registed;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setUpdateAt(long updateAt) {
        this.updateAt = updateAt;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    // Database field name for the ORM-lite
    public static final String COLUMNNAME_ID = "id";
    public static final String COLUMNNAME_UID = "uid";
    public static final String COLUMNNAME_INVITOR = "invitor";
    public static final String COLUMNNAME_USERNAME = "username";
    public static final String COLUMNNAME_PHONE = "phone";
    public static final String COLUMNNAME_AVATAR = "avatar";
    public static final String COLUMNNAME_NICKNAME = "nickname";
    public static final String COLUMNNAME_NATION = "nation";
    public static final String COLUMNNAME_REFRESH_TOKEN = "refresh_token";
    /**
     * These two constants name the columns behind refreshTokenTime and accessTokenTime, whose
     * field names differ from their column names.
     */
    public static final String COLUMNNAME_REFRESH_TOKEN_EXPIRES = "rt_expires_in";
    public static final String COLUMNNAME_ACCESS_TOKEN_EXPIRES = "at_expires_in";
    public static final String COLUMNNAME_ACCESS_TOKEN = "access_token";
    public static final String COLUMNNAME_AUTH = "auth";
    public static final String COLUMNNAME_CREATE_AT = "create_at";
    public static final String COLUMNNAME_LOGIN_AT = "login_at";
    public static final String COLUMNNAME_UPDATE_AT = "update_at";
    public static final String COLUMNNAME_REGISTED = "registed";
    // mnet的用户名和密码
    public static final String COLUMNNAME_MNET_USERNAME = "mnet_username";
    public static final String COLUMNNAME_MNET_PASSWORD = "mnet_password";
}
