/*
 * Holds one entry of a file-management menu: the FileManageAction it triggers, its display name,
 * whether it shows an icon, and the icon resource id, all kept in a Serializable object.
 */
package com.lenovo.tv.model.deviceapi.bean;

import com.lenovo.tv.model.bean.FileManageAction;

import java.io.Serializable;

public class ItemFileMange implements Serializable {
    private FileManageAction fileManageAction;
    private String fileManageName;
    private boolean hasIcon;
    private int iconResId;

    /**
     * Leaves iconResId at 0, so code using this constructor should check hasIcon before relying on
     * an icon id.
     */
    public ItemFileMange(FileManageAction fileManageAction, String fileManageName, boolean hasIcon) {
        this.fileManageAction = fileManageAction;
        this.fileManageName = fileManageName;
        this.hasIcon = hasIcon;
    }

    public ItemFileMange(FileManageAction fileManageAction, String fileManageName, boolean hasIcon, int iconResId) {
        this.fileManageAction = fileManageAction;
        this.fileManageName = fileManageName;
        this.hasIcon = hasIcon;
        this.iconResId = iconResId;
    }

    public FileManageAction getFileManageAction() {
        return fileManageAction;
    }

    public String getFileManageName() {
        return fileManageName;
    }

    public int getIconResId() {
        return iconResId;
    }

    /**
     * Returns the same field as isHasIcon, so the two accessors always agree.
     */
    public boolean hasIcon() {
        return hasIcon;
    }

    /**
     * Duplicate accessor for the hasIcon field, giving the value under the getter name form;
     * changing one method's logic without the other would make them disagree.
     */
    public boolean isHasIcon() {
        return hasIcon;
    }

    public void setFileManageAction(FileManageAction fileManageAction) {
        this.fileManageAction = fileManageAction;
    }

    public void setFileManageName(String fileManageName) {
        this.fileManageName = fileManageName;
    }

    public void setHasIcon(boolean hasIcon) {
        this.hasIcon = hasIcon;
    }

    public void setIconResId(int iconResId) {
        this.iconResId = iconResId;
    }
}
