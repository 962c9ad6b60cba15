/*
 * Holds server addresses, endpoint paths and a log directory, and builds request URLs. The cloud
 * endpoints are full URLs built on ONE_SERVER_IP, which points at the release server. The NAS
 * paths under /oneapi are relative and are joined to a device address with url.
 */
package com.lenovo.tv.constant;

import android.os.Environment;

import java.io.File;

/**
 * Description: 服务器接口
 */
public class ServerAPIs {
    public static final boolean IS_DEBUG = false;
    public static final String PREFIX_HTTP = "http://";
    public static final String PREFIX_HTTPS = "https://";
    public static final String ONE_SERVER_STAGING = "http://203.0.113.10:9001";
    //域名地址
    //正式环境
    public static final String ONE_SERVER_RELEASE = "https://cloud-server.example";

    /**
     * Every cloud endpoint below is derived from this constant, so switching servers means
     * changing only this line.
     */
    public static final String ONE_SERVER_IP = ONE_SERVER_RELEASE;
    public static final String ONE_SERVER_REFRESH_TOKEN = ONE_SERVER_IP + "/oneserver/api/v1/user/refresh/token";
    public static final String ONE_SERVER_DEVICE_INFO = ONE_SERVER_IP + "/oneserver/api/v1/device";
    public static final String ONE_SERVER_USER_INFO = ONE_SERVER_IP + "/oneserver/api/v1/user/info";
    //登录－ 生成二维码
    public static final String API_LOGIN_GEN_CODE = ONE_SERVER_IP + "/oneserver/api/v1/auth/gen/code";
    //登录－ 获取二维码详情
    public static final String API_GEN_CODE_DETAIL = ONE_SERVER_IP + "/oneserver/api/v1/auth/code";

    /**
     * Computed once when the class loads, as the external storage root followed by TvVendor/log.
     */
    public static final String LOG_DIR = Environment.getExternalStorageDirectory().getAbsolutePath()
            + File.separator + "TvVendor" + File.separator + "log";

    public static String url(String ip, String subUrl) {
        String url;
        // ip must not be null, since startsWith is called on it.
        if(ip.startsWith(PREFIX_HTTP) || ip.startsWith(PREFIX_HTTPS)) {
            url = String.format("%s%s", ip, subUrl);
        }else {
            url = String.format("%s%s%s", PREFIX_HTTP, ip, subUrl);
        }
        return url;
    }

    //NAS api
    public static final String ROOT_PATH_PRIVATE = "/";
    public static final String ROOT_PATH_PUBLIC = "public/";
    public static final String API_SYS = "/oneapi/sys";
    public static final String API_USER = "/oneapi/user";
    public static final String API_FILE = "/oneapi/file";
    public static final String API_FILE_THUMBNAIL = "/oneapi/file/thumbnail";
    public static final String API_FILE_DOWNLOAD = "/oneapi/file/download";

    public static final String ONE_OS_ARIADOWNLOAD_ROOT_DIR = "/sata/download/complete/";
    public static final String ONE_OS_USB_ROOT_DIR = "/sata/usbdisk/";
    public static final int PAGE_SIZE = 100;

}
