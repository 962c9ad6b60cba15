/*
 * Holds one group member parsed by Gson: id, gid, username, create_at, update_at and perm come
 * from annotated keys, while nickname, avatar and aliasname bind under their own field names.
 * Accessors read and overwrite fields with no checks.
 */
package com.lenovo.tv.model.deviceapi.bean;

import com.google.gson.annotations.SerializedName;

public class GroupUser {
    @SerializedName("id")
    private int id;
    /**
     * Stored as received; it stays 0 when the key is absent, because Gson leaves primitive fields
     * at their default.
     */
    @SerializedName("gid")
    private int gid;
    @SerializedName("username")
    private String username;
    @SerializedName("create_at")
    private long createAt;
    @SerializedName("update_at")
    private long updateAt;
    @SerializedName("perm")
    private String perm;

    /**
     * Prints nickname under the label name and leaves aliasname out, so logged output does not
     * show the alias.
     */
    @Override
    public String toString() {
        return "GroupUser{" +
                "id=" + id +
                ", gid=" + gid +
                ", username='" + username + '\'' +
                ", createAt=" + createAt +
                ", updateAt=" + updateAt +
                ", perm='" + perm + '\'' +
                ", name='" + nickname + '\'' +
                ", avatar='" + avatar + '\'' +
                '}';
    }

    /**
     * Declared after toString, but these are ordinary instance fields that start null; where a
     * field is declared does not affect Gson binding or toString.
     */
    private String nickname;
    private String avatar;

    public String getAliasname() {
        return aliasname;
    }

    public void setAliasname(String aliasname) {
        this.aliasname = aliasname;
    }

    /**
     * Its getter and setter appear above the declaration, which Java allows; the value stays null
     * unless set or present in the JSON under the key aliasname.
     */
    private String aliasname;


    public String getAvatar() {
        return avatar;
    }

    public long getCreateAt() {
        return createAt;
    }

    public int getGid() {
        return gid;
    }

    public int getId() {
        return id;
    }

    public String getNickname() {
        return nickname;
    }

    public String getPerm() {
        return perm;
    }

    public long getUpdateAt() {
        return updateAt;
    }

    public String getUsername() {
        return username;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public void setCreateAt(long createAt) {
        this.createAt = createAt;
    }

    public void setGid(int gid) {
        this.gid = gid;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public void setPerm(String perm) {
        this.perm = perm;
    }

    public void setUpdateAt(long updateAt) {
        this.updateAt = updateAt;
    }

    public void setUsername(String username) {
        this.username = username;
    }
}
