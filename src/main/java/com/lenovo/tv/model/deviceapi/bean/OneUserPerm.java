/*
 * Pairs a user name with a permission, with Gson mapping the snake_case JSON keys onto these
 * fields; the three constants hold the short perm strings r, - and rw.
 */
package com.lenovo.tv.model.deviceapi.bean;

import com.google.gson.annotations.SerializedName;

public class OneUserPerm {
    public static final String PERM_R = "r";
    public static final String PERM_N = "-";
    public static final String PERM_RW = "rw";
    @SerializedName("username")
    private String userName;
    @SerializedName("perm_name")
    private String permName;
    @SerializedName("perm")
    private String perm;
    @SerializedName("has_perm")
    private boolean hasPerm;

    /**
     * Leaves perm null, so it is filled only by setPerm or by deserialization.
     */
    public OneUserPerm(String userName, String permName, boolean hasPerm) {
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

    /**
     * Stored apart from perm, so this class does nothing to keep hasPerm and perm in agreement.
     */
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

    @Override
    public String toString() {
        return "OneUserPerm{" +
                "userName='" + userName + '\'' +
                ", permName='" + permName + '\'' +
                ", hasPerm=" + hasPerm +
                ", perm='" + perm + '\'' +
                '}';
    }
}
