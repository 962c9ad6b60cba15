package com.lenovo.tv.model.serverapi.bean;

import com.google.gson.annotations.SerializedName;

/**
 * A terminal (phone, PC, TV) signed in to the cloud account, as the terminal list returns it.
 */
public class TerminalInfo {
    /**
     * The terminal's id; for this TV it equals the VPN's device id.
     */
    @SerializedName("id")
    private String id;

    @SerializedName("name")
    private String name;

    /**
     * "android", "ios", "win", "mac", ...
     */
    @SerializedName("client")
    private String client;

    /**
     * Shown as it comes.
     */
    @SerializedName("create_date")
    private String createDate;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getClient() {
        return client;
    }

    public String getCreateDate() {
        return createDate;
    }
}
