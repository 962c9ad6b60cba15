/*
 * Holds a session description that Gson parses from JSON. The top-level keys (information, option,
 * discover, tunnel, gateway, users, server) map onto the nested section classes below, and an
 * ApiInfo carries an override host. Most convenience getters read straight from the Information or
 * Option section, so they need that section to be present. getDisconnectReason, getDlt, getSnIds,
 * hadSelectedSn and getGatewayId fall back to a default when their section is missing. The
 * selected serial numbers live in Information.snid as one comma-separated string, and the add and
 * remove helpers return a new string without storing it.
 */
package net.valnerel.cmapi;

import android.text.TextUtils;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.RestrictTo;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@Keep
public class BaseInfo {
    @SerializedName("information")
    private Information mInformation;
    @SerializedName("option")
    private Option mOption;
    @SerializedName("discover")
    private Discover mDiscover;
    @SerializedName("tunnel")
    private Tunnel mTunnel;
    @SerializedName("gateway")
    private Gateway mGateway;
    @SerializedName("users")
    List<String> userList;
    @SerializedName("server")
    private Server mServer;
    /**
     * Has no SerializedName, so Gson maps it from a key literally named "mApiInfo". When its
     * domain is non-empty, getASHost prefers it over information.as_host.
     */
    public ApiInfo mApiInfo;

    public Information getInformation() {
        return mInformation;
    }

    public void setInformation(Information information) {
        this.mInformation = information;
    }

    public Option getOption() {
        return mOption;
    }

    public void setOption(Option option) {
        this.mOption = option;
    }

    public Discover getDiscover() {
        return mDiscover;
    }

    @RestrictTo(RestrictTo.Scope.LIBRARY)
    public void setDiscover(Discover discover) {
        this.mDiscover = discover;
    }

    public Tunnel getTunnel() {
        return mTunnel;
    }

    public void setTunnel(Tunnel tunnel) {
        this.mTunnel = tunnel;
    }

    public Gateway getGateway() {
        return mGateway;
    }

    public void setGateway(Gateway gateway) {
        this.mGateway = gateway;
    }

    /**
     * Returns a fresh ArrayList copy, which is empty when no users were parsed. Callers can change
     * it without touching this object and never get null.
     */
    public List<String> getUserList() {
        List<String> users = new ArrayList<>();
        if (userList != null)
            users.addAll(userList);
        return users;
    }

    public void setUserList(List<String> userList) {
        this.userList = userList;
    }

    public Server getServer() {
        return mServer;
    }

    public void setServer(Server server) {
        this.mServer = server;
    }

    /**
     * Builds, but does not store, the snid string that would result from appending snId. With snid
     * "A,B" and snId "C" the result is "A,B,C"; with an empty snid it is just "C". An empty or
     * null snId yields "" rather than the current list. No duplicate check is made, and
     * mInformation must be non-null whenever snId is non-empty.
     */
    public String addAndGetNewSn(String snId) {
        if (!TextUtils.isEmpty(snId)) {
            String oldSnId = mInformation.snid;
            if (TextUtils.isEmpty(oldSnId)) {
                return snId;
            } else
                return oldSnId + "," + snId;
        }
        return "";
    }

    @RestrictTo(RestrictTo.Scope.LIBRARY)
    public void setDisconnectReason(int disconnectReason) {
        // Writes into the Information section, so that section must already exist.
        this.mInformation.disconnect_reason = disconnectReason;
    }

    @Keep
    @RestrictTo(RestrictTo.Scope.LIBRARY)
    public static class Information {
        /**
         * The JSON key is "interface", which is a Java keyword, hence the underscore in the field
         * name.
         */
        @SerializedName(value = "interface")
        public String _interface;
        public String name;
        public String as_host;
        public String account;
        public String ad_domain;
        public String domain;
        public int disconnect_reason;
        public String netid;
        public String snid;
        public int status;
        @SerializedName(value = "uid")
        public String userid;
        @SerializedName("timestamp")
        public long timestamp;
        public String ticket;
        public String version;
        public String vip;
        public String vmask;
        @SerializedName("priv_ip")
        public String privip;
        @SerializedName("device_id")
        public String deviceId;
        @SerializedName("priv_port")
        public int port;
        //last disconnect
        public int pre_disconnect_reason;
        /**
         * Together with pre_disconnect_reason and pre_auth_code, this field is space-joined by
         * getPreError.
         */
        public int pre_auth_step;
        public int pre_auth_code;
        public String usablesnid;


        @Override
        public String toString() {
            // Prints every field under its Java name rather than its JSON key, for example userid
            // rather than uid.
            return "Information{" +
                    "name='" + name + '\'' +
                    ", as_host='" + as_host + '\'' +
                    ", account='" + account + '\'' +
                    ", ad_domain='" + ad_domain + '\'' +
                    ", disconnect_reason=" + disconnect_reason +
                    ", domain='" + domain + '\'' +
                    ", netid='" + netid + '\'' +
                    ", snid='" + snid + '\'' +
                    ", status=" + status +
                    ", userid='" + userid + '\'' +
                    ", timestamp=" + timestamp +
                    ", ticket='" + ticket + '\'' +
                    ", version='" + version + '\'' +
                    ", vip='" + vip + '\'' +
                    ", vmask='" + vmask + '\'' +
                    ", privip='" + privip + '\'' +
                    ", _interface='" + _interface + '\'' +
                    ", deviceId='" + deviceId + '\'' +
                    ", port=" + port +
                    ", pre_disconnect_reason=" + pre_disconnect_reason +
                    ", pre_auth_step=" + pre_auth_step +
                    ", pre_auth_code=" + pre_auth_code +
                    ", usablesnid='" + usablesnid + '\'' +
                    '}';
        }
    }

    @Keep
    @RestrictTo(RestrictTo.Scope.LIBRARY)
    public static class Gateway {
        public String id;
        public String pubip;
        public String vip;
        public String _interface;
        public int port;
        public int socket;
    }

    @Keep
    public static class OptionResult {
        @SerializedName("autologin")
        private int autologin;

        /**
         * Gson builds this class through its implicit no-arg constructor, so the initializer runs.
         * algo_level therefore stays 2 whenever the parsed JSON has no "algo_level" key.
         */
        @SerializedName("algo_level")
        private int algo_level = 2;
        @SerializedName("dlt")
        private int dlt;
        @SerializedName("st")
        private int st;
        @SerializedName("tunnel")
        private TunnelBean tunnel;


        public int getAutologin() {
            return autologin;
        }

        public void setAutologin(int autologin) {
            this.autologin = autologin;
        }

        @Keep
        public int getAlgo_level() {
            return algo_level;
        }

        public void setAlgo_level(int algo_level) {
            this.algo_level = algo_level;
        }

        @Keep
        public int getDlt() {
            return dlt;
        }

        public void setDlt(int dlt) {
            this.dlt = dlt;
        }

        public int getSt() {
            return st;
        }

        public void setSt(int st) {
            this.st = st;
        }

        public TunnelBean getTunnel() {
            return tunnel;
        }

        public void setTunnel(TunnelBean tunnel) {
            this.tunnel = tunnel;
        }
    }

    @Keep
    public static class TunnelBean {
        @SerializedName("mtu")
        private int mtu;

        public int getMtu() {
            return mtu;
        }

        public void setMtu(int mtu) {
            this.mtu = mtu;
        }
    }

    @Keep
    @RestrictTo(RestrictTo.Scope.LIBRARY)
    public static class Option {
        @SerializedName("autologin")
        public boolean autologin;
        @SerializedName("algo_level")
        public int algo_level;
        @SerializedName("st")
        public boolean st;
        @SerializedName("dlt")
        public boolean dlt;
        @SerializedName("device_feature")
        public int device_feature;
        @SerializedName("partner_feature")
        public int partner_feature;
        @SerializedName("snmode")
        public boolean snmode;
        @SerializedName("vip_feature")
        public int vip_feature;


        @Keep
        public Option copy() {
            Option option = new Option();
            option.autologin = this.autologin;
            option.algo_level = this.algo_level;
            option.device_feature = this.device_feature;
            option.dlt = this.dlt;
            option.partner_feature = this.partner_feature;
            option.snmode = this.snmode;
            option.vip_feature = this.vip_feature;
            option.st = this.st;
            return option;
        }
    }

    @Keep
    @RestrictTo(RestrictTo.Scope.LIBRARY)
    public static class Discover {
        @SerializedName("authpass")
        public String authpass;
        @SerializedName("device_name")
        public String device_name;
        @SerializedName("dns")
        public String dns;

        @Override
        public String toString() {
            // Labels itself "DiscoverBean" rather than with the class name.
            return "DiscoverBean{" +
                    "authpass='" + authpass + '\'' +
                    ", device_name='" + device_name + '\'' +
                    ", dns='" + dns + '\'' +
                    '}';
        }
    }

    @Keep
    public static class ApiInfo {
        /**
         * getASHost uses this as an override for information.as_host when it is non-empty.
         */
        public String domain;

        @Override
        public String toString() {
            return "ApiInfo{" +
                    "domain='" + domain + '\'' +
                    '}';
        }
    }

    @Keep
    @RestrictTo(RestrictTo.Scope.LIBRARY)
    public static class Server {
        public int socket;
    }

    @Keep
    @RestrictTo(RestrictTo.Scope.LIBRARY)
    public static class Tunnel {
        /**
         * Gson matches this field by its Java name, so the tunnel section's key must be
         * "_interface", unlike Information, which maps "interface".
         */
        public String _interface;
        public int mtu;
    }

    public boolean getDlt() {
        // Returns false when no option section was parsed.
        return mOption != null ? mOption.dlt : false;
    }

    public long getEstablishTime() {
        return mInformation.timestamp;
    }

    public int getVipFeature() {
        // Unlike getDlt, this has no null fallback and needs the option section.
        return mOption.vip_feature;
    }

    /**
     * Matches case-insensitively: with snid "ab12,CD34", hadSelectedSn("cd34") is true. A missing
     * information section or an empty snid yields false, and a null sn never matches.
     */
    public boolean hadSelectedSn(String sn) {
        if (mInformation != null && !TextUtils.isEmpty(mInformation.snid)) {
            String[] snIds = mInformation.snid.split(",");
            for (String s : snIds) {
                if (s.equalsIgnoreCase(sn))
                    return true;
            }
        }
        return false;
    }

    /**
     * Returns the snid string with sn removed, matching case-insensitively and keeping the order
     * of the rest; the stored snid is not changed. For example, snid "A,b,C" with sn "B" gives
     * "A,C", and removing the only entry gives "". An empty sn returns "", while a non-empty sn
     * needs mInformation and its snid to be non-null.
     */
    public String removeAndGetNewSn(String sn) {
        if (!TextUtils.isEmpty(sn)) {
            String[] sns = mInformation.snid.split(",");
            // String.split drops trailing empty strings, so for a non-empty snid this is false
            // only when snid consists solely of commas. In that case the unchanged snid is
            // returned.
            if (sns.length > 0) {
                StringBuilder sb = new StringBuilder();
                for (String str : sns) {
                    if (!str.equalsIgnoreCase(sn) && !",".equals(str)) {
                        // Adds a comma only before the second and later kept entries, so the
                        // result starts without a separator.
                        if (!TextUtils.isEmpty(sb)) {
                            sb.append(",");
                        }
                        sb.append(str);
                    }
                }
                return sb.toString();
            }
            return mInformation.snid;

        }
        return "";
    }

    public String getDomain() {
        return mInformation.domain;
    }

    public String getTicket() {
        return mInformation.ticket;
    }

    public String getUserId() {
        return mInformation.userid;
    }

    public String getASHost() {
        // A non-empty ApiInfo domain takes precedence; otherwise the host from the information
        // section is returned.
        if (mApiInfo != null && !TextUtils.isEmpty(mApiInfo.domain))
            return mApiInfo.domain;
        return mInformation.as_host;
    }

    public String getAd_domain() {
        return mInformation.ad_domain;
    }

    public String getAccount() {
        return mInformation.account;
    }

    public String getVersion() {
        return mInformation.version;
    }

    public String getNetid() {
        return mInformation.netid;
    }

    public String getVip() {
        return mInformation.vip;
    }

    public String getVmask() {
        return mInformation.vmask;
    }

    public String getPriIp() {
        return mInformation.privip;
    }

    public int getStatus() {
        return mInformation.status;
    }

    public String getPreError() {
        // Joins the three previous-failure counters with single spaces; for example, 0, 0 and 0
        // give "0 0 0".
        return mInformation.pre_disconnect_reason + " " + mInformation.pre_auth_step + " " + mInformation.pre_auth_code;
    }

    public int getDisconnectReason() {
        // Returns 0 when no information section was parsed.
        return mInformation == null ? 0 : mInformation.disconnect_reason;
    }

    public int getAlgoLevel() {
        return mOption.algo_level;
    }

    @NonNull
    public List<String> getSnIds() {
        List<String> snIdList = new ArrayList<>();
        if (mInformation != null && !TextUtils.isEmpty(mInformation.snid))
            Collections.addAll(snIdList, mInformation.snid.split(","));
        return snIdList;
    }

    public String getGatewayId() {
        // Returns "" when there is no gateway section, but a gateway present without an id still
        // gives null.
        return mGateway == null ? "" : mGateway.id;
    }

    public String getDeviceId() {
        return mInformation.deviceId;
    }

    public String getSnid() {
        return mInformation.snid;
    }

    public String getUsableSnid() {
        return mInformation.usablesnid;
    }

    @Override
    public String toString() {
        // Includes only the information and ApiInfo sections.
        return "BaseInfo{" +
                "mInformation=" + mInformation +
                ", mApiInfo=" + mApiInfo +
                '}';
    }


    public String getDeviceName() {
        return mInformation.name;
    }
}
