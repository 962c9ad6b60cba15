/*
 * Builds request URLs for the device's HTTP API, all rooted under "/oneapi", from the base URL and
 * session token of a LoginSession. Every URL builder concatenates session.getUrl(), an endpoint
 * path, "?session=" plus the token, and then its own query parameters. File paths go through
 * Uri.encode, so slashes, spaces or '&' inside a path stay within the single path value. For album
 * files, the OneFile overloads append getMediaInfo() unchanged right after the encoded path, so
 * whatever that string holds becomes part of the query. The class holds only constants and
 * stateless static methods, so calls can come in any order.
 */
package com.lenovo.tv.constant;

import android.net.Uri;

import com.lenovo.tv.model.LoginSession;
import com.lenovo.tv.model.deviceapi.bean.OneFile;

public class OneDeviceApi {

    public static final String PREFIX_HTTP = "http://";

    /**
     * Every endpoint below is derived from this root, so changing it moves all device paths
     * together.
     */
    private static final String ONE_API = "/oneapi";

    public static final String ONE_API_DEFAULT_PORT = "80";

    /**
     * Unversioned user path, kept apart from the "/oneapi/v1/user" path in USER_VI.
     */
    public static final String USER = ONE_API + "/user";

    public static final String USER_VI = ONE_API + "/v1/user";


    //========================================v1========================================
    public static final String ONE_API_V1 = ONE_API + "/v1";

    public static final String SYSTEM_SYS = ONE_API_V1 + "/sys";

    public static final String FILE_API = ONE_API_V1 + "/file";

    /**
     * Resolves to "/oneapi/file", without the "/v1" segment that FILE_API has.
     */
    public static final String FILE_API_OLD = ONE_API + "/file";

    /**
     * The download and open builders both target this path; only the action parameter ("download"
     * or "open") tells the two requests apart.
     */
    public static final String FILE_DOWNLOAD = FILE_API + "/download";

    /**
     * Private, so thumbnail URLs are only reached through the genThumbnailUrl overloads.
     */
    private static final String FILE_THUMBNAIL = FILE_API + "/thumbnail";


    //==========================================Smart Album===========================================
    public static final String SMART_VIDEO_API = ONE_API_V1+"/smartvideo";
    /**
     * genSmartVideoUrl adds "/download" to this, giving "/oneapi/v1/smartvideo/file/download".
     */
    public static final String SMART_VIDEO_OPEN_API = SMART_VIDEO_API+ "/file";
    /**
     * genSmartVideoThumbnailUrl likewise gives "/oneapi/v1/smartvideo/thumb/download".
     */
    public static final String SMART_VIDEO_THUMBNAIL_API = SMART_VIDEO_API+ "/thumb";
    public static final String FILE_SMART_ALBUMS = ONE_API_V1+"/smartkit";
    /**
     * Unlike its neighbours, this path has no "/v1" and resolves to "/oneapi/standby".
     */
    public static final String SYSTEM_STANDBY = ONE_API+"/standby";

    /**
     * Resolves to "/oneapi/v1/event/ws/sub".
     */
    public static final String BD_SUB_V1 = ONE_API_V1+"/event/ws/sub"; // 广播接口

    //私有空间
    public static final String ROOT_PATH_PRIVATE = "/";

    //公共空间
    public static final String ROOT_PATH_PUBLIC = "public/";

    //组空间
    public static final String ROOT_PATH_GROUP_SPACE = "group/";

    //外接存储
    public static final String ROOT_PATH_STORAGE = "/sata/storagedisk/";
    /**
     * These storage roots are absolute and end in "/", while the public and group roots above have
     * no leading slash and ROOT_PATH_PRIVATE is "/" alone, so each root is joined to paths in its
     * own way.
     */
    public static final String ROOT_PATH_USB = "/sata/usbdisk/";

    //离线下载
    public static final String ROOT_PATH_OFFLINE_DOWNLOAD = "/sata/download/complete/";

    /**
     * A separate absolute root from ROOT_PATH_OFFLINE_DOWNLOAD, though it has the same
     * trailing-slash form.
     */
    public static final String ROOT_PATH_WANWU = "/sata/OWDownload/completed/";

    /**
     * Resolves to "/oneapi/v1/smartalbum", distinct from FILE_SMART_ALBUMS at
     * "/oneapi/v1/smartkit".
     */
    public static final String FILE_TUBO_ALBUMS = ONE_API_V1+"/smartalbum";

    /**
     * Here the action and client parameters come before the media info, whereas genOpenUrl puts
     * them after it. For a path "/a b.mp4" the URL ends with
     * "&path=%2Fa%20b.mp4&action=download&client=TV".
     */
    public static String genDownloadUrl(LoginSession session, OneFile file) {
        String encodedPath = Uri.encode(file.getPath());
        String url = session.getUrl() + FILE_DOWNLOAD + "?session=" + session.getSession() + "&path=" + encodedPath
                + "&action=download&client=TV";
        return file.isAlbumFile() ? url + file.getMediaInfo() : url;
    }

    /**
     * Same shape as genDownloadUrl, but "&action=open&client=TV" is added last, after any album
     * media info.
     */
    public static String genOpenUrl(LoginSession session, OneFile file) {
        String encodedPath = Uri.encode(file.getPath());
        String url = session.getUrl() + FILE_DOWNLOAD + "?session=" + session.getSession() + "&path=" + encodedPath;
        return (file.isAlbumFile() ? url + file.getMediaInfo() : url) + "&action=open&client=TV";
    }

    public static String genThumbnailUrl(LoginSession session, OneFile file) {
        String encodedPath = Uri.encode(file.getPath());
        String url = session.getUrl() + FILE_THUMBNAIL + "?session=" + session.getSession() + "&path=" + encodedPath;
        return file.isAlbumFile() ? url + file.getMediaInfo() : url;
    }

    /**
     * Identifies the file by fid alone, with no path parameter.
     */
    public static String genThumbnailUrl(LoginSession session, int fid) {
        return session.getUrl() + FILE_THUMBNAIL + "?session=" + session.getSession() + "&fid=" + fid;
    }

    public static String genThumbnailUrl(LoginSession session, String path) {
        String encodedPath = Uri.encode(path);
        return session.getUrl() + FILE_THUMBNAIL + "?session=" + session.getSession() + "&path=" + encodedPath;
    }

    public static String genThumbnailUrl(LoginSession session, String path, int fid) {
        String encodedPath = Uri.encode(path);
        return session.getUrl() + FILE_THUMBNAIL + "?session=" + session.getSession() + "&path=" + encodedPath
                + "&fid=" + fid;
    }

    /**
     * Same as the open URL but without action or client parameters.
     */
    public static String getFileUrl(LoginSession session, String path) {
        String encodedPath = Uri.encode(path);
        return session.getUrl() + FILE_DOWNLOAD + "?session=" + session.getSession() + "&path=" + encodedPath;
    }

    public static String genOpenUrl(LoginSession session, String path, int fid) {
        String encodedPath = Uri.encode(path);
        return session.getUrl() + FILE_DOWNLOAD + "?session=" + session.getSession() + "&path=" + encodedPath
                + "&fid=" + fid + "&action=open&client=TV";
    }

    /**
     * Only path is encoded here; share and shareId are concatenated exactly as given.
     */
    public static String genThumbnailUrl(LoginSession session, String path, String share, String shareId) {
        String encodedPath = Uri.encode(path);
        return session.getUrl() + FILE_THUMBNAIL + "?session=" + session.getSession() + "&path=" + encodedPath
                + "&share=" + share + "&shareId=" + shareId;
    }

    /**
     * seid and vid are concatenated without encoding.
     */
    public static String genSmartVideoUrl(LoginSession session, String seid, String vid) {
        return session.getUrl() + SMART_VIDEO_OPEN_API + "/download?session=" + session.getSession() + "&seid=" + seid
                + "&vid=" + vid + "&action=open&client=TV";
    }

    /**
     * The vid argument is sent under the query parameter name fid.
     */
    public static String genSmartVideoThumbnailUrl(LoginSession session, int vid) {
        return session.getUrl() + SMART_VIDEO_THUMBNAIL_API + "/download?session=" + session.getSession() + "&fid=" + vid;
    }
}
