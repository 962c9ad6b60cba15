/*
 * Represents one group space read from JSON; Gson maps id, username, name, path, desc, create_at
 * and update_at through the annotations. nickName, aliasName and perm have no annotation, so Gson
 * binds them under their field names. They stay null when the JSON lacks those keys, until a
 * caller sets them. Every getter returns the stored value and every setter overwrites it without
 * checks; toString prints all ten fields.
 */
package com.lenovo.tv.model.deviceapi.bean;

import com.google.gson.annotations.SerializedName;

public class GroupSpace {
    @SerializedName("id")
    private int id;
    @SerializedName("username")
    private String username;
    @SerializedName("name")
    private String name;
    @SerializedName("path")
    private String path;
    @SerializedName("desc")
    private String desc;
    /**
     * createAt and updateAt are kept as the longs received; the class applies no unit conversion
     * and no check that one precedes the other.
     */
    @SerializedName("create_at")
    private long createAt;
    @SerializedName("update_at")
    private long updateAt;
    private String nickName;
    private String aliasName;
    /**
     * A free-form string; nothing here compares it with the permission constants in
     * DeviceUserPerm.
     */
    private String perm;

    @Override
    public String toString() {
        return "GroupSpace{" +
                "id=" + id +
                ", username='" + username + '\'' +
                ", name='" + name + '\'' +
                ", path='" + path + '\'' +
                ", desc='" + desc + '\'' +
                ", createAt=" + createAt +
                ", updateAt=" + updateAt +
                ", nickName='" + nickName + '\'' +
                ", aliasName='" + aliasName + '\'' +
                ", perm='" + perm + '\'' +
                '}';
    }

    public String getAliasName() {
        return aliasName;
    }

    public long getCreateAt() {
        return createAt;
    }

    public String getDesc() {
        return desc;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getNickName() {
        return nickName;
    }

    public String getPath() {
        return path;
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

    public void setAliasName(String aliasName) {
        this.aliasName = aliasName;
    }

    public void setCreateAt(long createAt) {
        this.createAt = createAt;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public void setPath(String path) {
        this.path = path;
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
