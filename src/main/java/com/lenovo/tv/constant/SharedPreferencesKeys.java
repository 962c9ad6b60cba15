/*
 * Holds the key names under which app settings are saved in SharedPreferences. Settings are stored
 * under these exact values, so changing a value leaves data saved under the old key unread.
 */
package com.lenovo.tv.constant;

public class SharedPreferencesKeys {
    public static final String ANDROID_DEVICE_ID = "deviceId";
    /**
     * A separate key from "deviceId", so both entries can exist side by side.
     */
    public static final String ANDROID_DEVICE_ID_NEW = "deviceId_new";
    public static final String IS_AUTO_LOGIN = "isAutoLogin";
    public static final String IS_LIST_SHOW = "isListShow";
    public static final String IS_VIDEO_LIST_SHOW = "isVideoListShow";
    public static final String IS_IMAGE_LIST_SHOW = "isImageListShow";
    /**
     * The stored key name ends in "_list" even though the constant's name does not.
     */
    public static final String SPACE_SHOW_MODE = "space_show_mode_list";
    public static final String SORT = "sort";
    public static final String ORDERTYPE = "order_type";
    public static final String ORDERTYPE_SPACE = "order_type_space";
    public static final String NEED_GUIDE = "isNeedGuide";
    /**
     * A different key from NEED_GUIDE ("isNeedGuide").
     */
    public static final String SHOW_GUIDE = "SHOW_GUIDE";
    /**
     * The value is spelled "needInpuntAccount" and has to stay that way to match saved data.
     */
    public static final String NEED_INPUT_ACCOUNT = "needInpuntAccount";
    public static final String LENOVO_UID = "lenovoUid";
    public static final String EVENT_MSG_CHANNEL = "channel";
    public static final String NEED_PRIVATE_GUIDE = "isNeedPrivateGuide";
    public static final String DEFAULT_PLAYER_AUDIO = "DEFAULT_PLAYER_AUDIO";
    public static final String DEFAULT_PLAYER_VIDEO = "DEFAULT_PLAYER_VIDEO";
    public static final String VIDEO_PLAY_MODE = "video_play_mode";
    // 音频列表播放模式
    public static final String SP_PLAY_MODE = "sp_play_mode";
}
