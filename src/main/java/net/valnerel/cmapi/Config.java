/*
 * Holds the SDK's connection settings as typed fields plus a free-form key-value map. Most setters
 * return the same instance so calls can be chained. commit persists the whole object as Gson JSON
 * under the key "Config" in the private preferences file "sdvn", and load reads it back, returning
 * null when nothing usable is stored. setLogLevel (when the level changes) and setLogCallback also
 * push their value to the CmapiImpl shared instance immediately, before the config is committed or
 * handed to CMAPI.setConfig.
 */
package net.valnerel.cmapi;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

import net.valnerel.cmapi.core.CmapiImpl;
import net.valnerel.cmapi.protocal.LogCallback;

public final class Config {
    /**
     * The params key that setBaseHost writes the host under.
     */
    public static final String CONFIG_AS_HOST = "config_as_host";
    public static final String CONFIG_APP_ID = "config_app_id";
    public static final String CONFIG_PARTNER_ID = "config_partner_id";
    public static final String CONFIG_DEV_CLASS = "config_dev_class";

    public static final String CONFIG_LS_ALLOW_APPS_USE_VPN = "config_ls_allow_apps_use_vpn";
    public static final String CONFIG_ESTABLISHED_TEST_HOST = "config_established_test_host";

    public static final String CONFIG_ESTABLISHED_TEST_MATCHED_IP_SEGMENT = "config_established_test_matched_ip_segment";

    public static final String CONFIG_LS_DISALLOW_APPS_USE_VPN = "config_ls_disallow_apps_use_vpn";

    public static final String CONFIG_B_INET_AUTO_BLOCK = "config_b_inet_auto_block";

    public static final String NOTIFICATION_BUILDER = "notification_builder";


    /**
     * Has the same value as the preferences file name that load and commit pass as a literal.
     */
    public static final String SP_CONFIG_NAME = "sdvn";

    private boolean useGatewayAsSn;
    private boolean onRevokeToDisconnect;
    private boolean useSubnets;
    private boolean backgroundReconnect;
    private boolean addDNS;
    private int logLevel;
    private boolean awake;
    private long connectServiceTimeout;
    private boolean keepVnet;
    private boolean notifyDlt;
    private boolean establishedTest = false;
    /**
     * Not touched by the defaults block, so it stays 0 until setEstablishedTest(boolean, long)
     * sets it.
     */
    private long establishedTestTimeout = 0;
    private boolean netBlock;

    /**
     * Holds a new HashMap after construction. After a Gson load it holds whatever the stored JSON
     * put there, with numbers read back as Double because the value type is Object.
     */
    private Map<String, Object> params;


    /**
     * The cast is unchecked, so a wrong T surfaces as a ClassCastException where the caller uses
     * the result, not here. A missing key gives null.
     */
    public <T> T get(@NonNull String key) {
        return (T) params.get(key);
    }

    /**
     * The default is used only when the key is absent or mapped to null. A stored value of another
     * type still reaches the caller; for example, an int put before commit comes back from load as
     * a Double.
     */
    public <T> T get(@NonNull String key, T defaultVal) {
        Object t = params.get(key);
        if (t != null) {
            return (T) t;
        }
        return defaultVal;
    }

    /**
     * With defaults false, every field keeps its Java default (false or 0), so addDNS and keepVnet
     * end up false and connectServiceTimeout is 0. params is created either way.
     */
    public Config(boolean defaults) {
        if (defaults) {
            useGatewayAsSn = false;
            onRevokeToDisconnect = false;
            useSubnets = false;
            backgroundReconnect = false;
            addDNS = true;
            logLevel = 0;
            awake = false;
            connectServiceTimeout = 15_000;
            keepVnet = true;
            notifyDlt = false;
            establishedTest = false;
        }
        this.params = new HashMap<>();
    }

    /**
     * Reads back what commit wrote. Returns null when there is no "Config" entry, the entry is
     * empty, or Gson fails to parse it. Gson builds the instance without running the constructor,
     * so the defaults block does not apply and any field missing from the JSON stays false, 0 or
     * null.
     */
    public static Config load(@NonNull Context context) {
        final SharedPreferences sharedPreferences = context.getSharedPreferences("sdvn", Context.MODE_PRIVATE);

        String configJson = sharedPreferences.getString("Config", "");
        if (!TextUtils.isEmpty(configJson)) {
            try {
                Config config = new Gson().fromJson(configJson, Config.class);
                if (config != null)
                    return config;
            } catch (Exception ignore) {
                ignore.printStackTrace();
            }
        }
        return null;
    }

    public void commit(@NonNull Context context) {
        // Serializes every field, including params, so any value put there must be a type that
        // Gson can write.
        String configJson = new Gson().toJson(this, Config.class);
        final SharedPreferences sharedPreferences = context.getSharedPreferences("sdvn", Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor =
                sharedPreferences.edit();
        editor.putString("Config", configJson);
        editor.apply();
        editor.commit();
    }

    public long establishedTestTimeOut() {
        return establishedTestTimeout;
    }

    public long getConnectServiceTimeout() {
        return connectServiceTimeout;
    }

    public int getLogLevel() {
        return logLevel;
    }

    public boolean isAddDNS() {
        return addDNS;
    }

    public boolean isAwake() {
        return awake;
    }

    public boolean isBackgroundReconnect() {
        return backgroundReconnect;
    }

    public boolean isEstablishedTest() {
        return establishedTest;
    }

    public boolean isKeepVnet() {
        return keepVnet;
    }

    public boolean isNetBlock() {
        return netBlock;
    }

    public boolean isNotifyDlt() {
        return notifyDlt;
    }

    public boolean isOnRevokeToDisconnect() {
        return onRevokeToDisconnect;
    }

    public boolean isUseGatewayAsSn() {
        return useGatewayAsSn;
    }

    public boolean isUseSubnets() {
        return useSubnets;
    }

    public Config put(@NonNull String key, @NonNull Object value) {
        params.put(key, value);
        return this;
    }

    public Config setAddDNS(boolean addDNS) {
        this.addDNS = addDNS;
        return this;
    }

    public Config setAwake(boolean awake) {
        this.awake = awake;
        return this;
    }

    public Config setBackgroundReconnect(boolean backgroundReconnect) {
        this.backgroundReconnect = backgroundReconnect;
        return this;
    }

    public Config setBaseHost(@NonNull String host) {
        // Rejects an empty string, or a null despite the annotation, with a NullPointerException.
        if (TextUtils.isEmpty(host)) {
            throw new NullPointerException("host was INVALID");
        }
        // Stored in params rather than in a field, so commit persists it and get(CONFIG_AS_HOST)
        // reads it.
        put(CONFIG_AS_HOST, host);
        return this;
    }

    public Config setConnectServiceTimeout(long connectServiceTimeout) {
        this.connectServiceTimeout = connectServiceTimeout;
        return this;
    }

    public Config setEstablishedTest(boolean establishedTest) {
        this.establishedTest = establishedTest;
        return this;
    }

    /**
     * Sets both values, whereas the one-argument setEstablishedTest leaves the timeout unchanged.
     */
    public Config setEstablishedTest(boolean establishedTest, long timeout) {
        this.establishedTest = establishedTest;
        this.establishedTestTimeout = timeout;
        return this;
    }

    public Config setKeepVnet(boolean keepVnet) {
        this.keepVnet = keepVnet;
        return this;
    }

    public Config setLogCallback(LogCallback logCallback) {
        // Forwarded straight to the shared CmapiImpl instance and not kept in this object, so
        // commit and load do not preserve it.
        CmapiImpl.sharedInstance().setLogCallback(logCallback);
        return this;
    }

    public Config setLogLevel(int logLevel) {
        // Accepts 0 to 7 inclusive; 8 or -1 throws.
        if (logLevel < 0 || logLevel > 7)
            throw new IllegalArgumentException("loglevel must in 0~7");
        // Forwards only on a change. A fresh Config(true) at level 0 calling setLogLevel(0) stores
        // nothing new and does not call the shared instance.
        if (logLevel != this.logLevel) {
            this.logLevel = logLevel;
            CmapiImpl.sharedInstance().setLogLevel(this.logLevel);
        }
        return this;
    }

    /**
     * Returns nothing, unlike the other setters, so it cannot be chained.
     */
    public void setNetBlock(boolean netBlock) {
        this.netBlock = netBlock;
    }

    public Config setNotifyDlt(boolean notifyDlt) {
        this.notifyDlt = notifyDlt;
        return this;
    }

    public Config setOnRevokeToDisconnect(boolean onRevokeToDisconnect) {
        this.onRevokeToDisconnect = onRevokeToDisconnect;
        return this;
    }

    public Config setUseGatewayAsSn(boolean useGatewayAsSn) {
        this.useGatewayAsSn = useGatewayAsSn;
        return this;
    }

    public Config setUseSubnets(boolean useSubnets) {
        this.useSubnets = useSubnets;
        return this;
    }

}
