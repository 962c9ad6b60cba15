/*
 * Lists file-manager actions: attributes, list or grid view, sort field and direction codes, and
 * USB deletion.
 */
package com.lenovo.tv.model.bean;

public enum FileManageAction {
    ATTR(),


    LIST_VIEW(),
    GRID_VIEW(),


    SORT(),
    SORT_NAME(),
    SORT_SIZE(),
    SORT_UPDATE_TIME(),
    SORT_ASC(),
    SORT_DESC(),

    DELETE_USB(),




    SORT_UPDATE_DESC(),
    SORT_UPDATE_ASC(),

    SORT_NAME_DESC(),
    SORT_NAME_ASC(),
    SORT_SIZE_DESC(),
    SORT_SIZE_ASC(),
}
