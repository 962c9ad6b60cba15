/*
 * Maps one user of a device to a row in device_user_info through ORMLite, storing every field as a
 * column. All fields use boxed types, so any column can be null in a row. A caller that unboxes
 * one, as in if (u.getActive()), gets a NullPointerException on null. The COLUMNNAME constants
 * repeat the column strings.
 */
package com.lenovo.tv.db.bean;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * 设备用户表
 */
@DatabaseTable(tableName = "device_user_info")
public class UserInfo {

    /**
     * The database assigns the key on create, and useGetSet makes ORMLite go through getId/setId;
     * unique adds a separate constraint on the same column.
     */
    @DatabaseField(columnName = "id", generatedId = true, unique = true, useGetSet = true)
    private Long id;                                        //auto increment, primary key
    /**
     * name and sn are also accessed through their getters and setters by ORMLite, while the other
     * columns are read and written on the fields directly.
     */
    @DatabaseField(columnName = "name", useGetSet = true)
    private String name;
    @DatabaseField(columnName = "sn", useGetSet = true)
    private String sn;
    @DatabaseField(columnName = "admin")
    private Integer admin;
    @DatabaseField(columnName = "uid")
    private Integer uid;
    @DatabaseField(columnName = "gid")
    private Integer gid;
    @DatabaseField(columnName = "domain")
    private Integer domain;
    @DatabaseField(columnName = "time")
    private Long time;
    @DatabaseField(columnName = "isLogout")
    private Boolean isLogout;                               //注销
    @DatabaseField(columnName = "isActive")
    private Boolean isActive;                               //活跃

    public UserInfo() {
    }

    /**
     * Holds only the id, enough to address a row by its key.
     */
    public UserInfo(Long id) {
        this.id = id;
    }

    /**
     * Parameter active fills isActive, and id stays null for the database to generate.
     */
    public UserInfo(String name, String sn, Integer admin, Integer uid, Integer gid, Integer domain, Long time,
                    Boolean isLogout, Boolean active) {
        this.name = name;
        this.sn = sn;
        this.admin = admin;
        this.uid = uid;
        this.gid = gid;
        this.domain = domain;
        this.time = time;
        this.isLogout = isLogout;
        this.isActive = active;
    }

    /**
     * getActive and getLogout return the Boolean as stored, which may be null.
     */
    public Boolean getActive() {
        return isActive;
    }

    public Integer getAdmin() {
        return admin;
    }

    public Integer getDomain() {
        return domain;
    }

    public Integer getGid() {
        return gid;
    }

    public Long getId() {
        return id;
    }

    public Boolean getLogout() {
        return isLogout;
    }

    public String getName() {
        return name;
    }

    public String getSn() {
        return sn;
    }

    public Long getTime() {
        return time;
    }

    public Integer getUid() {
        return uid;
    }

    public void setActive(Boolean active) {
        isActive = active;
    }

    public void setAdmin(Integer admin) {
        this.admin = admin;
    }

    public void setDomain(Integer domain) {
        this.domain = domain;
    }

    public void setGid(Integer gid) {
        this.gid = gid;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setLogout(Boolean logout) {
        isLogout = logout;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setSn(String sn) {
        this.sn = sn;
    }

    public void setTime(Long time) {
        this.time = time;
    }

    public void setUid(Integer uid) {
        this.uid = uid;
    }

    @Override
    public String toString() {
        // %d prints "null" for a null Integer or Long rather than failing. isActive is not part of
        // the text.
        return String.format("{id: %d, name: %s, sn: %s, admin: %d, uid: %d, gid: %d, domain: %d, time: %d, isLogout: %s}",
                this.id, this.name, this.sn, this.admin, this.uid, this.gid, this.domain, this.time, this.isLogout);
    }

    // Database field name for the ORM-lite
    public static final String COLUMNNAME_ID = "id";
    public static final String COLUMNNAME_NAME = "name";
    public static final String COLUMNNAME_SN = "sn";
    public static final String COLUMNNAME_ADMIN = "admin";
    public static final String COLUMNNAME_UID = "uid";
    public static final String COLUMNNAME_GID = "gid";
    public static final String COLUMNNAME_DOMAIN = "domain";
    public static final String COLUMNNAME_TIME = "time";
    // 用户登出标志
    public static final String COLUMNNAME_ISLOGOUT = "isLogout";
    // 用户的登录活跃状态
    public static final String COLUMNNAME_ISACTIVE = "isActive";
}
