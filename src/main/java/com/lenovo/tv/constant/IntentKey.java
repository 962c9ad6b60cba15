/*
 * Names the string keys for putting values into Intent extras and reading them back, so a sender
 * and the receiving screen agree on one spelling. The field name does not always match the key
 * text, so always refer to a key through its constant, not its value. Every key string here is
 * distinct, so two constants never overwrite each other in one bundle.
 */
package com.lenovo.tv.constant;

public class IntentKey {

    public static final String UID = "uid";

    public static final String DEVICE_UUID = "uuid";

    public static final String CLIENT_TYPE = "client";

    public static final String IS_ADMIN = "isAdminItem";

    //记录最近打开界面的标签
    public static final String RECENT_TAG = "tag";

    //搜索文档分类
    public static final String SEARCH_DOC_TYPE = "docTypeList";


    //修改头像地址
    public static final String AVATAR_PATH = "avatarPath";

    //剪裁图片地址
    public static final String CLIP_IMAGE_PATH = "clipImagePath";

    /**
     * The field and the key differ: IS_FROM_GUIDE stores its value under "isFreshmanGuide".
     */
    public static final String IS_FROM_GUIDE = "isFreshmanGuide";

    public static final String IS_CHANGE_DEVICE = "isChangeDevice";

    /**
     * IS_DELETE_TERMINAL uses the shorter key "isDelete".
     */
    public static final String IS_DELETE_TERMINAL = "isDelete";

    public static final String WEB_VIEW_LOAD_ID = "mLoadId";

    public static final String ST_CODE = "stCode";

    public static final String SN = "sn";

    public static final String SAFE_BOX_SALT = "salt";

    public static final String FROM_WHERE_TO_BOX = "fromWhere";

    public static final String IS_FROM_BOX = "isFromBoxPage";

    public static final String PHONE_NO = "phoneNo";

    public static final String IS_ARTIST_PAGE = "isArtist";

    public static final String AUDIO_ARTIST_NAME = "artistName";

    public static final String AUDIO_ALBUM_NAME = "albumName";

    public static final String IS_PC_CLIENT = "isPcClient";

    public static final String IS_INITIALIZED = "isInitialized";

    public static final String RESET_UUID = "resetUuid";

    public static final String BACKUP_CLIENT_TYPE = "backupClient";

    public static final String BACKUP_FILE_TYPE = "backupType";

    public static final String IS_BIND_DEVICE = "isBindDevice";

    public static final String SEARCH_PATH = "mSearchPath";

    public static final String VIDEO_FILE = "videoFile";

    public static final String INVITE_CODE = "inviteCode";

    public static final String UPDATE_NAME_TYPE = "nameType";

    public static final String IS_SHOW_FILE_MANAGE = "showManageView";

    /**
     * Uses the plain key "type"; any extra added elsewhere under the literal "type" would land in
     * the same slot.
     */
    public static final String ONE_FILE_TYPE = "type";

    public static final String TITLE = "title";

    // 保险箱本地的文件类型
    public static final String LOCAL_FILE_TYPE = "localFileType";

    // 年龄轴（自定义）
    public static final String YEA_TIME_LINE = "yearTimeLine";

    /**
     * Key under which a screen hands its request result back to the caller's intent.
     */
    public static final String REQUEST_RESULT = "requestResult";

}
