/*
 * Describes a server account record that travels as JSON through Gson and is also stored as a row
 * of the server_user_info table through ORMLite. The public COLUMNNAME_ constants are referenced
 * by each @DatabaseField, so the same strings can be reused wherever column names are needed. Most
 * fields carry both annotations, so an instance parsed from the server can be saved as-is.
 * aliasName is JSON-only, while the mnet pair and the generated id are table-only. Because the
 * class has an implicit no-arg constructor, Gson runs the field initializers, so any key missing
 * from the payload keeps its default.
 */
package com.lenovo.tv.model.serverapi.bean;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * Column names come from the constants above. Renaming a constant changes the column ORMLite reads
 * and writes, while an existing table keeps the old name unless it is altered to match.
 */
@DatabaseTable(tableName = "server_user_info")
public class OneServerUserInfo {

    /**
     * id
     */
    public static final String COLUMNNAME_ID = "id";
    /**
     * uid
     */
    public static final String COLUMNNAME_UID = "uid";
    /**
     * invitor
     */
    public static final String COLUMNNAME_INVITOR = "invitor";
    /**
     * username
     */
    public static final String COLUMNNAME_USERNAME = "username";

    /**
     * phone
     */
    public static final String COLUMNNAME_PHONE = "phone";

    /**
     * avatar
     */
    public static final String COLUMNNAME_AVATAR = "avatar";

    /**
     * nickname
     */
    public static final String COLUMNNAME_NICKNAME = "nickname";

    /**
     * nation
     */
    public static final String COLUMNNAME_NATION = "nation";

    /**
     * refresh_token
     */
    public static final String COLUMNNAME_REFRESH_TOKEN = "refresh_token";

    /**
     * rt_expires_in
     */
    public static final String COLUMNNAME_REFRESH_TOKEN_EXPIRES = "rt_expires_in";

    /**
     * at_expires_in
     */
    public static final String COLUMNNAME_ACCESS_TOKEN_EXPIRES = "at_expires_in";

    /**
     * access_token
     */
    public static final String COLUMNNAME_ACCESS_TOKEN = "access_token";

    /**
     * auth
     */
    public static final String COLUMNNAME_AUTH = "auth";

    /**
     * createAt
     */
    public static final String COLUMNNAME_CREATE_AT = "create_at";

    /**
     * loginAt
     */
    public static final String COLUMNNAME_LOGIN_AT = "login_at";

    /**
     * updateAt
     */
    public static final String COLUMNNAME_UPDATE_AT = "update_at";

    /**
     * registed
     */
    public static final String COLUMNNAME_REGISTED = "registed";

    /**
     * mnetUsername
     */
    public static final String COLUMNNAME_MNET_USERNAME = "mnet_username";
    /**
     * mnetPassword
     */
    public static final String COLUMNNAME_MNET_PASSWORD = "mnet_password";

    /**
     * mnet的用户信息
     */

    @DatabaseField(columnName = OneServerUserInfo.COLUMNNAME_MNET_USERNAME)
    private String mnetUsername;
    @DatabaseField(columnName = OneServerUserInfo.COLUMNNAME_MNET_PASSWORD)
    private String mnetmm;

    /**
     * id
     */

    @DatabaseField(columnName = OneServerUserInfo.COLUMNNAME_ID, generatedId = true)
    private final Long id = null;

    /**
     * The key matches the uid key in OneServerUserDevice, but the two are separate fields on
     * separate objects, and nothing here keeps them in step.
     */
    @DatabaseField(columnName = OneServerUserInfo.COLUMNNAME_UID)
    @SerializedName("uid")
    private String uid = null;

    @DatabaseField(columnName = OneServerUserInfo.COLUMNNAME_INVITOR)
    @SerializedName("invitor")
    private String invitor = null;

    @DatabaseField(columnName = OneServerUserInfo.COLUMNNAME_USERNAME)
    @SerializedName("username")
    private String username = null;

    @DatabaseField(columnName = OneServerUserInfo.COLUMNNAME_PHONE)
    @SerializedName("phone")
    private String phone = null;

    @DatabaseField(columnName = OneServerUserInfo.COLUMNNAME_AVATAR)
    @SerializedName("avatar")
    private String avatar = null;

    @DatabaseField(columnName = OneServerUserInfo.COLUMNNAME_NICKNAME)
    @SerializedName("nickname")
    private String nickname = null;

    @SerializedName("alias_name")
    private String aliasName = null;

    @DatabaseField(columnName = OneServerUserInfo.COLUMNNAME_NATION)
    @SerializedName("nation")
    private String nation = null;

    @DatabaseField(columnName = OneServerUserInfo.COLUMNNAME_REFRESH_TOKEN)
    @SerializedName("refresh_token")
    private String refreshToken = null;

    /**
     * Both expiry values are kept as raw longs with no arithmetic in this class. Whether they are
     * durations or instants is left to the code that reads them, and a missing key leaves 0.
     */
    @DatabaseField(columnName = OneServerUserInfo.COLUMNNAME_REFRESH_TOKEN_EXPIRES)
    @SerializedName("rt_expires_in")
    private long refreshTokenTime = 0;

    @DatabaseField(columnName = OneServerUserInfo.COLUMNNAME_ACCESS_TOKEN_EXPIRES)
    @SerializedName("at_expires_in")
    private long accessTokenTime = 0;

    @DatabaseField(columnName = OneServerUserInfo.COLUMNNAME_ACCESS_TOKEN)
    @SerializedName("access_token")
    private String accessToken = null;

    /**
     * Defaults to 1 rather than 0, so both a new object and a JSON payload without an auth key
     * read 1, and that value is what gets stored.
     */
    @DatabaseField(columnName = OneServerUserInfo.COLUMNNAME_AUTH)
    @SerializedName("auth")
    private int auth = 1;

    /**
     * The three timestamps are copied as given. No code here stamps them on save or login, so each
     * changes only through its setter or through deserialization.
     */
    @DatabaseField(columnName = OneServerUserInfo.COLUMNNAME_CREATE_AT)
    @SerializedName("create_at")
    private long createAt = 0;

    @DatabaseField(columnName = OneServerUserInfo.COLUMNNAME_LOGIN_AT)
    @SerializedName("login_at")
    private long loginAt = 0;

    @DatabaseField(columnName = OneServerUserInfo.COLUMNNAME_UPDATE_AT)
    @SerializedName("update_at")
    private long updateAt = 0;

    /**
     * Defaults to 1 like auth, so a record counts as registered unless the payload or a setter
     * supplies another value.
     */
    @DatabaseField(columnName = OneServerUserInfo.COLUMNNAME_REGISTED)
    @SerializedName("registed")
    private int registed = 1;


    /**
     * Lists the generated id first and the two table-only mnet fields last, and also includes
     * aliasName although it is never persisted. Null references print as the text null.
     */
    @Override
    public String toString() {
        final StringBuffer sb = new StringBuffer("OneServerUserInfo{");
        sb.append("id=").append(id);
        sb.append(", uid='").append(uid).append('\'');
        sb.append(", invitor='").append(invitor).append('\'');
        sb.append(", username='").append(username).append('\'');
        sb.append(", phone='").append(phone).append('\'');
        sb.append(", avatar='").append(avatar).append('\'');
        sb.append(", nickname='").append(nickname).append('\'');
        sb.append(", aliasName='").append(aliasName).append('\'');
        sb.append(", nation='").append(nation).append('\'');
        sb.append(", refreshToken='").append(refreshToken).append('\'');
        sb.append(", refreshTokenTime=").append(refreshTokenTime);
        sb.append(", accessTokenTime=").append(accessTokenTime);
        sb.append(", accessToken='").append(accessToken).append('\'');
        sb.append(", auth=").append(auth);
        sb.append(", createAt=").append(createAt);
        sb.append(", loginAt=").append(loginAt);
        sb.append(", updateAt=").append(updateAt);
        sb.append(", registed=").append(registed);
        sb.append(", mnetUsername='").append(mnetUsername).append('\'');
        sb.append(", mnetmm='").append(mnetmm).append('\'');
        sb.append('}');
        return sb.toString();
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

    /**
     * Returns the raw int. Unlike OneServerUserDevice.isAdmin there is no boolean helper here, so
     * callers compare the value themselves.
     */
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

    /**
     * Each setter writes straight to its field without checks, so null, empty or negative values
     * are kept and persisted exactly as passed.
     */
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

    /**
     * The name set here is what OneServerUserDevice.getUsername returns once this object is
     * attached as that binding's user.
     */
    public void setUsername(String username) {
        this.username = username;
    }
}
