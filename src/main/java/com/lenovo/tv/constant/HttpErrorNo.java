/*
 * Maps numeric error codes from HTTP calls to user-facing text. There are two lookups:
 * getDeviceMsg for device codes and getServerMsg for account-server codes. Each logs the code and
 * message through FL, switches on the code, and returns a string resource read through one
 * application context held in a static field. Some codes share a value but are read differently by
 * the two methods, so callers must choose the method that matches where the error came from. Any
 * code a switch does not handle falls to its default and returns the caller's own message
 * unchanged.
 */
package com.lenovo.tv.constant;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;

import com.lenovo.tv.R;
import com.lenovo.tv.ui.base.MyApplication;
import com.lenovo.tv.utils.filelogger.FL;

public class HttpErrorNo {
    // constant for error status
    public static final int ERR_DEFAULT = 5006;

    public static final int ERR_NETWORK = 5003;

    //json数据异常
    public static final int ERR_JSON_EXCEPTION = 5000;

    /**
     * Uses the HTTP status value 404, while the 500x codes around it lie outside the HTTP status
     * range and so cannot be confused with a real status.
     */
    public static final int ERR_CONNECT_FAILED = 404;

    public static final int ERR_CONNECT_REFUSED = 5001;

    public static final int ERR_SN_CHANGE = 5008;

    public static final int ERR_TIME_OUT = 504;

    // token 超时
    public static final int ERR_TOKEN_TIMEOUT = 401;

    public static final int ERR_UNABLE_HOST = 5004;

    public static final int ILLEGAL_ARGUMENT = 5005;

    // 未登录
    public static final int ERR_ONE_NO_LOGIN = -40001;

    // 参数错误
    private static final int ERR_ONE_PARAM = -40002;

    // 无操作权限
    public static final int ERR_ONE_PERMISSION = -40003;

    // 文件不存在
    public static final int ERR_ONE_NO_FOUND = -40004;

    // 文件已存在或名称重复
    private static final int ERR_ONE_EXISTED = -40005;

    // 解绑设备
    private static final int ERR_UNBIND_DEVICE = -40110;

    // 移除备份跟目录
    public static final int ERR_REMOVE_BACKUP_ROOT = -40120;

    //数据库错误-打开数据库文件出错或备份列表备份元数据出错，请稍后重试
    private static final int ERR_DATA_SQL = -40013;

    //数据库错误-查询数据库文件出错或获取备份列表备份元数据出错，请稍后重试
    private static final int ERR_DATA_SQL_QUERY = -40014;

    /**
     * -40000 is also the value of ERR_ONE_SERVER_REQUEST; both switches handle it under this name
     * and split on whether errMsg contains "rename".
     */
    private static final int ERR_ONE_REQUEST = -40000;

    //秘钥或当前任务已失效，请重新尝试 (分享码错误)
    public static final int ERR_TASK_PID = -42010;

    // 请求超时
    private static final int ERR_ONE_SERVER_REQUEST_TIMEOUT = -40008;

    // 用户未注册
    public static final int ERR_ONE_NO_USERNAME = -41001;

    // 密码错误
    private static final int ERR_ONE_PASSWORD = -41002;

    //传输的偏移与服务器不同步 (文件大小改变)
    public static final int ERR_TRANS_OFFSET_ERROR = -42012;

    public static final int ERR_ONE_UPLOAD_TMP_NOT_EXIST = -42011;

    // 密码错误
    private static final int ERR_PASSWORD_ERROR = -42017;

    // 密码和旧密码相同
    private static final int ERR_PASSWORD_SAME = -42015;

    // 空间不足
    public static final int ERR_ONE_DISK_SPACE = -42025;

    // 操作用户空间不足
    private static final int ERR_ONE_USER_SPACE = -41004;

    // 用户账号已注册
    private static final int ERR_ONE_SERVER_USER_EXIST = -41003;

    /**
     * Same value as ERR_ONE_REQUEST; a Java switch rejects two case labels with one value, so only
     * one of them can appear in a given switch.
     */
    private static final int ERR_ONE_SERVER_REQUEST = -40000;

    // 参数错误
    private static final int ERR_ONE_SERVER_PARAM = -40002;

    // 无操作权限
    private static final int ERR_ONE_SERVER_PERMISSION = -40003;

    /**
     * Equals ERR_ONE_NO_USERNAME (-41001); both lookups map it to tip_user_no_exist.
     */
    private static final int ERR_ONE_SERVER_NO_USER = -41001;

    // 用户密码错误
    private static final int ERR_ONE_SERVER_PASSWORD = -41002;

    // 账号未注册
    private static final int ERR_ONE_SERVER_USER_UNREGISTERED = -41005;

    // 验证码错误
    private static final int ERR_ONE_SERVER_CAPTCHA = -41004;

    // 设备已绑定
    private static final int ERR_ONE_SERVER_DEVICE_BOUND = -45002;

    //设备尚未注册
    private static final int ERR_ONE_SERVER_DEVICE_NOT_UNREGISTERED = -45007;

    /**
     * The codes -45002 through -45007 are read only by getServerMsg; getDeviceMsg handles only
     * -45001, as a management-permission denial.
     */
    private static final int ERR_ONE_SERVER_DEVICE_NOT_FOUND = -45004;

    //设备已离线
    private static final int ERR_ONE_SERVER_DEVICE_OFFLINE = -45005;

    /**
     * Shares tip_password_error in getServerMsg with ERR_ONE_SERVER_INVALID_PIN_KEY (-41101), so
     * the user sees one message for two different codes.
     */
    public static final int ERR_ONE_SERVER_ERROR_PIN_KEY = -45301;

    //设备码错误-为1位
    private static final int ERR_ONE_SERVER_CODE_INVALID = -41010;
    //设备码已占用-同一账户下
    private static final int ERR_ONE_SERVER_CODE_USED = -41011;
    //设备码已存在-不同账户下
    private static final int ERR_ONE_SERVER_CODE_USED_EXIST = -41012;
    //设备码为使用过-同一账户下的新设备
    public static final int ERR_ONE_SERVER_CODE_USED_UNUSED = -41013;
    //设备码无效-6位（理论上不可能出现）
    public static final int ERR_ONE_SERVER_CODE_ACCESS_BOX = -41111;

    // 用户保险箱未创建
    private static final int ERR_ONE_SERVER_INVALID_PIN_KEY = -41101;

    // 用户身份错误
    private static final int ERR_ONE_SERVER_IDENTITY_ERROR = -40001;

    // 设备暂时无法绑定
    public static final int ERR_ONE_SERVER_BIND_REFUSED = -41031;

    //设备码找不到关联的设备
    private static final int ERR_ONE_SERVER_INVALID_SN = -45006;


    // 管理权限不足
    private static final int ERR_ONE_DELETE_PERM = -45001;

    /**
     * Read once when the class initialises and shared by both lookups; the annotation silences the
     * lint check for a Context stored in a static field.
     */
    @SuppressLint("StaticFieldLeak")
    private static final Context CONTEXT = MyApplication.getAppContext();

    /**
     * The log tag is the class's simple name, HttpErrorNo.
     */
    private static final String TAG = HttpErrorNo.class.getSimpleName();

    /**
     * Translates device-side codes. Cases match the raw int, so two constants with one value share
     * this method's text. For example, ERR_ONE_USER_SPACE and ERR_ONE_SERVER_CAPTCHA are both
     * -41004, and both get the space-insufficient message here.
     */
    public static String getDeviceMsg(int errNo, String errMsg) {
        // Logs before the switch, so every call is recorded, including codes that fall to the
        // default.
        FL.d(TAG, "Device, errNo=" + errNo + ";  errMsg=" + errMsg);
        switch (errNo) {
            case ERR_NETWORK:
                return CONTEXT.getResources().getString(R.string.network_not_available);
            // A server-side timeout code (-40008) and HTTP 504 produce the same timeout text.
            case ERR_ONE_SERVER_REQUEST_TIMEOUT:
            case ERR_TIME_OUT:
                return CONTEXT.getResources().getString(R.string.tip_request_timeout);
            case ERR_ONE_PARAM:
                return CONTEXT.getResources().getString(R.string.tip_params_error);
            case ERR_ONE_NO_FOUND:
                return CONTEXT.getResources().getString(R.string.file_not_found);
            case ERR_ONE_EXISTED:
                return CONTEXT.getResources().getString(R.string.tip_file_exists);
            case ERR_ONE_REQUEST:
                // contains is called on errMsg, so errMsg must be non-null for -40000. A message
                // containing "rename" gives the rename-failed text; any other message gives the
                // generic failure text.
                if (errMsg.contains("rename")) {
                    return CONTEXT.getResources().getString(R.string.tip_rename_file_failed);
                } else
                    return CONTEXT.getResources().getString(R.string.tip_request_failed);
            // Here 5006 reads as a failed request, whereas getServerMsg shows the same code as no
            // network.
            case HttpErrorNo.ERR_DEFAULT:
                return CONTEXT.getResources().getString(R.string.tip_request_failed);
            // -41004 means a lack of user space here, but getServerMsg reads the same value as a
            // captcha error.
            case ERR_ONE_USER_SPACE:
            case ERR_ONE_DISK_SPACE:
                return CONTEXT.getResources().getString(R.string.tip_server_space_insufficient);
            case ERR_ONE_DELETE_PERM:
                return CONTEXT.getResources().getString(R.string.tip_manage_perm_deny);
            case ERR_ONE_PERMISSION:
                return CONTEXT.getResources().getString(R.string.tip_no_perm);
            // -40001 asks the user to log in again here, while getServerMsg shows the
            // identity-error text for the same value.
            case ERR_ONE_NO_LOGIN:
                return CONTEXT.getResources().getString(R.string.tip_login_again);
            case ERR_ONE_NO_USERNAME:
                return CONTEXT.getResources().getString(R.string.tip_user_no_exist);
            case ERR_ONE_PASSWORD:
            case ERR_PASSWORD_ERROR:
                return CONTEXT.getResources().getString(R.string.tip_password_error);
            case ERR_PASSWORD_SAME:
                return CONTEXT.getResources().getString(R.string.box_new_same_to_old);
            case ERR_UNBIND_DEVICE:
                return CONTEXT.getResources().getString(R.string.tip_unbind_device);
            case ERR_REMOVE_BACKUP_ROOT:
                return CONTEXT.getResources().getString(R.string.tip_remove_backup_root);
            case ERR_DATA_SQL:
                return CONTEXT.getResources().getString(R.string.tip_open_database_error);
            case ERR_DATA_SQL_QUERY:
                return CONTEXT.getResources().getString(R.string.tip_query_database_error);
            case ERR_ONE_SERVER_USER_UNREGISTERED:
                return CONTEXT.getResources().getString(R.string.tip_user_not_login);
            // Unmatched codes return errMsg exactly as given, so a null errMsg comes back as null.
            default:
                return errMsg;
        }
    }

    /**
     * Translates account-server codes using the ERR_ONE_SERVER_* names, whose values overlap the
     * device codes; for example, -41004 yields tip_captcha_error here rather than the space
     * message.
     */
    public static String getServerMsg(int errNo, String errMsg) {
        FL.d(TAG, "Server, errNo=" + errNo + ";  errMsg=" + errMsg);
        switch (errNo) {
            case ERR_ONE_SERVER_REQUEST_TIMEOUT:
            case ERR_TIME_OUT:
                return CONTEXT.getResources().getString(R.string.tip_request_timeout);

            // Two different PIN-key codes, -41101 and -45301, produce the same password-error
            // text.
            case ERR_ONE_SERVER_INVALID_PIN_KEY:
                return CONTEXT.getResources().getString(R.string.tip_password_error);
            case ERR_ONE_SERVER_ERROR_PIN_KEY:
                return CONTEXT.getResources().getString(R.string.tip_password_error);
            case ERR_ONE_SERVER_PERMISSION:
                return CONTEXT.getResources().getString(R.string.tip_no_perm);
            case ERR_ONE_SERVER_DEVICE_BOUND:
                return CONTEXT.getResources().getString(R.string.tip_device_bound);
            case ERR_ONE_SERVER_DEVICE_OFFLINE:
                return CONTEXT.getResources().getString(R.string.tip_device_offline);
            case ERR_ONE_SERVER_DEVICE_NOT_FOUND:
                return CONTEXT.getResources().getString(R.string.tip_device_not_found);
            case ERR_ONE_SERVER_DEVICE_NOT_UNREGISTERED:
                return CONTEXT.getResources().getString(R.string.tip_device_not_register);
            case ERR_ONE_SERVER_INVALID_SN:
                return CONTEXT.getResources().getString(R.string.error_device_sn_error);
            // -41012 (a device code already used under another account) shows the same text as an
            // existing user account.
            case ERR_ONE_SERVER_CODE_USED_EXIST:
            case ERR_ONE_SERVER_USER_EXIST:
                return CONTEXT.getResources().getString(R.string.tip_user_already_exists);
            case ERR_ONE_SERVER_PASSWORD:
                return CONTEXT.getResources().getString(R.string.tip_password_error);
            case ERR_ONE_SERVER_NO_USER:
                return CONTEXT.getResources().getString(R.string.tip_user_no_exist);
            case ERR_ONE_SERVER_IDENTITY_ERROR:
                return CONTEXT.getResources().getString(R.string.tip_identity_error);
            case ERR_ONE_SERVER_CODE_INVALID:
                return CONTEXT.getResources().getString(R.string.tip_invite_code_invalid1);
            case ERR_ONE_SERVER_CODE_USED:
                return CONTEXT.getResources().getString(R.string.tip_invite_code_used);
            case ERR_ONE_SERVER_PARAM:
                return CONTEXT.getResources().getString(R.string.tip_params_error);
            case ERR_ONE_SERVER_CAPTCHA:
                return CONTEXT.getResources().getString(R.string.tip_captcha_error);
            case ERR_ONE_SERVER_USER_UNREGISTERED:
                return CONTEXT.getResources().getString(R.string.tip_user_not_login);
            case ERR_ONE_SERVER_BIND_REFUSED:
                return CONTEXT.getResources().getString(R.string.tips_bind_refused);
            // Same rename check as in getDeviceMsg, so errMsg must not be null for -40000.
            case ERR_ONE_REQUEST:
                if (errMsg.contains("rename")) {
                    return CONTEXT.getResources().getString(R.string.tip_rename_file_failed);
                } else
                    return CONTEXT.getResources().getString(R.string.tip_request_failed);
            // Both 5006 and 5003 show no-network text in this lookup.
            case HttpErrorNo.ERR_DEFAULT:
            case HttpErrorNo.ERR_NETWORK:
                return CONTEXT.getResources().getString(R.string.network_not_available);

            // HTTP 401 is handled only by this method; getDeviceMsg returns errMsg for it.
            case HttpErrorNo.ERR_TOKEN_TIMEOUT:
                return CONTEXT.getResources().getString(R.string.tip_login_again);
            default:
                return errMsg;
        }
    }
}
