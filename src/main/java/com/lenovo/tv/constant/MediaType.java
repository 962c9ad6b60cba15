package com.lenovo.tv.constant;

/**
 * Declaration order sets ordinal(). Inserting or reordering entries shifts every later ordinal, so
 * append new constants at the end if ordinals are stored or compared.
 */
public enum MediaType {

    // 主界面图片
    PIC,
    // 主界面音频
    AUDIO,
    // 主界面视频
    VIDEO,
    // 主界面文档
    DOC,
    // 播放器历史
    MISSED,
    // 单文件播放列表
    SINGLE,
    // 剧情片播放列表
    SERIES,
    // 精简模式播放列表
    MERGED,
    // 本地历史
    HISTORY,
    // 本地星标
    STAR,
    // 全量历史
    HISTORY_ALL,
    // 全量星标
    STAR_ALL,
    // 隐藏播放列表
    HIDE,
    // 停止分享
    DISBAND,
    // 设备播放列表
    ALL,
    // 播放器播放列表
    PLAYER_LIST,
    // 播放器详情
    INFO,
    // 播放器字幕列表
    SUBTITLE_LIST,
    // 音乐-播放列表-全部
    MUSIC_LIST,
    // 音乐-播放列表-流行
    MUSIC_LIST_POP,
    // 音乐-我的
    MUSIC_MY,
    // 音乐-专辑
    MUSIC_ALBUM,
    // 音乐-艺术家
    MUSIC_ARTIST,
    // 图片-时光轴
    PIC_TIMELINE,
    // 图片-相册
    PIC_ALBUM,
    // 图片-智能相册
    PIC_SMART,
    // 图片-人物
    PIC_SMART_PEOPLE,
    // 图片-地点
    PIC_SMART_LOCATION,
    // 图片-物品
    PIC_SMART_THING,
    // 互传
    PIC_SHARE,
    // 接收
    PIC_SHARE_IN,
    // 发送
    PIC_SHARE_OUT,
    // 私有空间
    SPACE_MY,
    // 公共空间
    SPACE_PUBLIC,
    // 群组空间
    SPACE_GROUP,
    // 移动空间
    SPACE_USB,
    // 离线下载
    SPACE_OFFLINE,
    // 玩物
    SPACE_WANWU,
    // 设置-账户
    SETTING_ACCOUNT,
    // 设置-基本
    SETTING_BASIC,
    // 设置-加密盘
    SETTING_LOCK,
    // 设置-版本升级
    SETTING_UPGRADE
}
