/*
 * Defines the URLs of the cloud account server. IS_DEBUG selects staging or release as the base,
 * and each endpoint is that base plus "/oneserver/api/v1" or "/v2". All of these fields are
 * compile-time constant expressions, so Java inlines them into the classes that use them; changing
 * IS_DEBUG takes effect in a caller only after that caller is recompiled.
 */
package com.lenovo.tv.constant;

public class OneServerApi {

    public static final String PREFIX_HTTP = "http://";

    public static final boolean IS_DEBUG = false;

    public static final boolean IS_RC = false;

    // release
    public static final String ONE_SERVER_RELEASE = "https://nas-server.example";

    public static final String ONE_SERVER_STAGING = PREFIX_HTTP + "203.0.113.10:9001";

    /**
     * With IS_DEBUG false, this is ONE_SERVER_RELEASE.
     */
    public static final String ONE_SERVER_IP = IS_DEBUG ? ONE_SERVER_STAGING : ONE_SERVER_RELEASE;

    /**
     * Endpoints are split between v1 (devices, members, device info, token refresh, user info) and
     * v2 (activation, logout, terminals, OAuth, code login).
     */
    private static final String ONE_SERVER_V1 = ONE_SERVER_IP + "/oneserver/api/v1";

    private static final String ONE_SERVER_V2 = ONE_SERVER_IP + "/oneserver/api/v2";

    public static final String ONE_SERVER_DEVICES = ONE_SERVER_V1 + "/user/devices";

    public static final String ONE_SERVER_USERS = ONE_SERVER_V1 + "/user/device/members";

    public static final String ONE_SERVER_DEVICE_INFO = ONE_SERVER_V1 + "/device";

    public static final String ONE_SERVER_REFRESH_TOKEN = ONE_SERVER_V1 + "/user/refresh/token";

    public static final String ONE_SERVER_USER_INFO = ONE_SERVER_V1 + "/user/info";

    public static final String ONE_SERVER_APP_ACTIVE = ONE_SERVER_V2 + "/app/active";

    public static final String ONE_SERVER_USER_LOGOUT = ONE_SERVER_V2 + "/user/logout";

    public static final String ONE_SERVER_TERMINAL = ONE_SERVER_V2 + "/user/terminal";

    public static final String ONE_SERVER_TERMINAL_LIMIT = ONE_SERVER_V2 + "/user/terminal/limit";

    public static final String ONE_SERVER_OAUTH_LENOVO = ONE_SERVER_V2 + "/oauth/lenovo";

    public static final String API_LOGIN_GEN_CODE = ONE_SERVER_V2 + "/auth/gen/code";

    public static final String API_GEN_CODE_DETAIL = ONE_SERVER_V2 + "/auth/code";
}
