/*
 * Carries one device's string identifiers and integer state values, and can be passed between
 * Android components as a Parcel or through Java serialization. It has no logic beyond accessors.
 * Each field is filled by a setter or restored from a Parcel. writeToParcel and the Parcel
 * constructor must agree on one fixed order: eight strings, one int, one string, then five ints.
 */
package net.valnerel.cmapi;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class LocalDevice implements Serializable, Parcelable {
    /**
     * Android looks up this public static CREATOR to rebuild LocalDevice from a Parcel; it
     * delegates to the Parcel constructor, and newArray supplies arrays of the requested length.
     */
    public static final Parcelable.Creator<LocalDevice> CREATOR = new Parcelable.Creator<LocalDevice>() {
        @Override
        public LocalDevice createFromParcel(Parcel parcel) {
            return new LocalDevice(parcel);
        }

        @Override
        public LocalDevice[] newArray(int size) {
            return new LocalDevice[size];
        }
    };
    private String appId;
    /**
     * With the no-argument constructor every int field starts at 0 and every string at null until
     * a setter fills it.
     */
    private int deviceCode;
    private String deviceId;
    private String device_ip;
    private String deviceSn;
    private String disco_token;
    private int disconnect_reason;
    private String name;
    private String partnerId;
    private int pre_auth_code;
    private int pre_auth_step;
    private int pre_disconnect_reason;

    private int status;

    private String ver;
    private String vip;

    public LocalDevice() {
    }

    /**
     * Replays the sequence writeToParcel writes. pre_auth_step comes before pre_auth_code on both
     * sides, so swapping that pair on one side alone would silently exchange their values rather
     * than fail.
     */
    public LocalDevice(Parcel parcel) {
        this.deviceId = parcel.readString();
        this.deviceSn = parcel.readString();
        this.partnerId = parcel.readString();
        this.appId = parcel.readString();
        this.device_ip = parcel.readString();
        this.name = parcel.readString();
        this.ver = parcel.readString();
        this.vip = parcel.readString();
        this.deviceCode = parcel.readInt();
        this.disco_token = parcel.readString();
        this.status = parcel.readInt();
        this.disconnect_reason = parcel.readInt();
        this.pre_auth_step = parcel.readInt();
        this.pre_auth_code = parcel.readInt();
        this.pre_disconnect_reason = parcel.readInt();
    }

    public int describeContents() {
        return 0;
    }

    public String getAppId() {
        return this.appId;
    }

    public int getDeviceCode() {
        return this.deviceCode;
    }

    public String getDeviceId() {
        return this.deviceId;
    }

    /**
     * Exposes the field device_ip under the name DeviceIp; disco_token, disconnect_reason and the
     * pre_ fields follow the same pattern, so anything that reads field names sees the underscored
     * forms.
     */
    public String getDeviceIp() {
        return this.device_ip;
    }

    public String getDeviceSn() {
        return this.deviceSn;
    }

    public String getDiscoToken() {
        return this.disco_token;
    }

    public int getDisconnectReason() {
        return this.disconnect_reason;
    }

    public String getName() {
        return this.name;
    }

    public String getPartnerId() {
        return this.partnerId;
    }

    public int getPreAuthCode() {
        return this.pre_auth_code;
    }

    public int getPreAuthStep() {
        return this.pre_auth_step;
    }

    public int getPreDisconnectReason() {
        return this.pre_disconnect_reason;
    }

    public int getStatus() {
        return this.status;
    }

    public String getVer() {
        return this.ver;
    }

    public String getVip() {
        return this.vip;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setDeviceCode(int deviceCode) {
        this.deviceCode = deviceCode;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setDeviceIp(String deviceIp) {
        this.device_ip = deviceIp;
    }

    public void setDeviceSn(String deviceSn) {
        this.deviceSn = deviceSn;
    }

    public void setDiscoToken(String discoToken) {
        this.disco_token = discoToken;
    }

    public void setDisconnectReason(int disconnectReason) {
        this.disconnect_reason = disconnectReason;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPartnerId(String partnerId) {
        this.partnerId = partnerId;
    }

    public void setPreAuthCode(int preAuthCode) {
        this.pre_auth_code = preAuthCode;
    }

    public void setPreAuthStep(int preAuthStep) {
        this.pre_auth_step = preAuthStep;
    }

    public void setPreDisconnectReason(int preDisconnectReason) {
        this.pre_disconnect_reason = preDisconnectReason;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setVer(String ver) {
        this.ver = ver;
    }

    public void setVip(String vip) {
        this.vip = vip;
    }

    /**
     * Writes in a fixed order that the Parcel constructor reads back, so a new field must go at
     * the same position on both sides. Null strings are written as is and read back as null.
     */
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(this.deviceId);
        parcel.writeString(this.deviceSn);
        parcel.writeString(this.partnerId);
        parcel.writeString(this.appId);
        parcel.writeString(this.device_ip);
        parcel.writeString(this.name);
        parcel.writeString(this.ver);
        parcel.writeString(this.vip);
        parcel.writeInt(this.deviceCode);
        parcel.writeString(this.disco_token);
        parcel.writeInt(this.status);
        parcel.writeInt(this.disconnect_reason);
        parcel.writeInt(this.pre_auth_step);
        parcel.writeInt(this.pre_auth_code);
        parcel.writeInt(this.pre_disconnect_reason);
    }
}
