/*
 * File categories used by the app, with mappings to a server type string and to a display string
 * resource.
 */
package com.lenovo.tv.model;

import com.lenovo.tv.R;

import java.io.Serializable;

public enum OneFileType implements Serializable {
    PRIVATE, PUBLIC, DOC, PICTURE, VIDEO, AUDIO, OFFLINE_DOWNLOAD, OWDOWNLOAD, RECENT, USB,STORAGE,GROUPSPACE,BT;

    /**
     * Only DOC, VIDEO and AUDIO have their own strings; every other type, including PICTURE and
     * PRIVATE, maps to "pic".
     */
    public static String getServerTypeName(OneFileType oneFileType) {
        if (oneFileType == DOC) {
            return "doc";
        } else if (oneFileType == VIDEO) {
            return "video";
        } else if (oneFileType == AUDIO) {
            return "audio";
        } else return "pic";
    }

    /**
     * Returns a string resource id; types without their own branch, such as PRIVATE, RECENT,
     * STORAGE and BT, fall back to item_type_myFile.
     */
    public static int getTypeName(OneFileType oneFileType) {
        if (oneFileType == PUBLIC) {
            return R.string.item_type_public;
        } else if (oneFileType == DOC) {
            return R.string.item_type_doc;
        } else if (oneFileType == VIDEO) {
            return R.string.item_type_video;
        } else if (oneFileType == AUDIO) {
            return R.string.item_type_audio;
        } else if (oneFileType == PICTURE) {
            return R.string.item_type_pic;
        } else if (oneFileType == OFFLINE_DOWNLOAD) {
            return R.string.item_type_aria2;
        } else if (oneFileType == USB) {
            return R.string.item_tool_usb;
        } else {
            return R.string.item_type_myFile;
        }
    }
}
