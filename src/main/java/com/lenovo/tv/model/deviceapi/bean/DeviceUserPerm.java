/*
 * Carries one user's permission entry. Gson reads it from the JSON keys perm_name, username,
 * has_perm and perm, and three constants give string values for perm. The constructor fills the
 * user name, permission name and flag but leaves perm null until setPerm or deserialization sets
 * it.
 */
package com.lenovo.tv.model.deviceapi.bean;

import com.google.gson.annotations.SerializedName;

public class DeviceUserPerm {
    /**
     * Nothing in this class compares perm against these constants, so setPerm accepts any string,
     * including null.
     */
    public static final String PERM_N = "-";
    public static final String PERM_R = "r";
    public static final String PERM_RW = "rw";
    @SerializedName("perm_name")
    private String permName;
    @SerializedName("username")
    private String userName;
    @SerializedName("has_perm")
    private boolean hasPerm;
    @SerializedName("perm")
    private String perm;

    @Override
    public String toString() {
        return "OneUserPerm{" +
                "userName='" + userName + '\'' +
                ", permName='" + permName + '\'' +
                ", hasPerm=" + hasPerm +
                ", perm='" + perm + '\'' +
                '}';
    }

    /**
     * This is the only constructor and it takes arguments, so Gson, finding no no-arg constructor,
     * creates instances without running it.
     */
    public DeviceUserPerm(String userName, String permName, boolean hasPerm) {
        this.userName = userName;
        this.permName = permName;
        this.hasPerm = hasPerm;
    }

    public String getPerm() {
        return perm;
    }

    public String getPermName() {
        return permName;
    }

    public String getUserName() {
        return userName;
    }


    public boolean isHasPerm() {
        return hasPerm;
    }

    public void setHasPerm(boolean hasPerm) {
        this.hasPerm = hasPerm;
    }


    public void setPerm(String perm) {
        this.perm = perm;
    }

    public void setPermName(String permName) {
        this.permName = permName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }


}
