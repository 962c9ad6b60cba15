/*
 * Declares the public SDK contract as an abstract class. Its static getInstance hands out the
 * CmapiImpl shared instance, so callers code against these methods rather than the implementation.
 * The methods cover setup and teardown, configuration and logging, several sign-in variants,
 * connection state queries, device and network lists, smart node handling and listener
 * registration. Settings arrive as a Config object, and session details come back as a BaseInfo
 * whose sections are described in that class.
 */
package net.valnerel.cmapi;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.List;

import net.valnerel.cmapi.core.CmapiImpl;
import net.valnerel.cmapi.protocal.ASNotifyListener;
import net.valnerel.cmapi.protocal.ConnectStatusListener;
import net.valnerel.cmapi.protocal.EventObserver;
import net.valnerel.cmapi.protocal.LogCallback;
import net.valnerel.cmapi.protocal.ResultListener;

import org.json.JSONObject;

public abstract class CMAPI {
    /**
     * Delegates to CmapiImpl.sharedInstance(). Config.setLogLevel and Config.setLogCallback call
     * that same method directly, so they reach the implementation without going through setConfig.
     */
    @SuppressWarnings("unused")
    @NonNull
    public static CMAPI getInstance() {
        return CmapiImpl.sharedInstance();
    }

    @SuppressWarnings({"unused", "UnusedReturnValue"})
    @NonNull
    public abstract Config getConfig();

    /**
     * Requires a non-null Config. Config.load returns null when nothing is stored, so a loaded
     * Config must be checked before it is passed here.
     */
    @SuppressWarnings("unused")
    public abstract void setConfig(@NonNull Config config);

    /**
     * Initialize the API
     *
     * @param context   application context
     * @param appId     app id
     * @param partnerId partner id
     * @param devClass  devClass
     */
    public abstract int init(Context context, String appId, String partnerId, int devClass);

    public abstract void destroy();


    public abstract void refreshBaseInfo();

    public abstract void getDeviceById(String deviceId, Device device);

    public abstract void refreshDevices();

    public abstract int getDevClass();

    public abstract String getAppId();

    public abstract String getPartnerId();


    /**
     * set log callback
     *
     * @param logCallback log callback
     */
    public abstract void setLogCallback(LogCallback logCallback);

    public abstract void logE(String msg);

    public abstract void logD(String msg);

    public abstract void logI(String msg);

    public abstract void logW(String msg);

    /**
     * Config.setLogLevel forwards here only when the new level lies in 0 to 7 and differs from the
     * level that Config holds.
     */
    public abstract void setLogLevel(int logLevel);

    public abstract int deviceUpgrade(String deviceId);

    public abstract int rebootDevice(String deviceId);

    // check if dlt is enabled
    public abstract boolean isGlobalDltEnable();



    public abstract boolean isGlobalDlt();

    public abstract int setGlobalDlt(boolean use);

    public abstract int getConflictCount();

    public abstract int getSubnetsCount();

    public abstract void switchNetwork(String passwd, ResultListener resultListener);

    public abstract void disconnect();


    public abstract void cancelLogin();

    public abstract void subscribe(EventObserver eventObserver);

    public abstract void unsubscribe(EventObserver eventObserver);

    public abstract void addASNotifyListener(ASNotifyListener listener);

    public abstract void removeASNotifyListener(ASNotifyListener listener);

    public abstract boolean applyCommand(JSONObject jsonObject);

    public abstract boolean switchRemoteMaint(String snId, boolean on);

    public abstract boolean startGetLocalDeviceLog(String sn, String deviceIP);

    public abstract boolean stopGetLocalDeviceLog();

    public abstract void addConnectionStatusListener(ConnectStatusListener connectStatusListener);

    public abstract void removeConnectionStatusListener(ConnectStatusListener connectStatusListener);

    @SuppressWarnings("unused")
    public abstract boolean stopConnectionService();

    @NonNull
    public abstract SharedPreferences getConfigSP(@NonNull Context context);

    public abstract void setPacOptionEnable(boolean persistent, String url, boolean auto, String[] proxies);

    public abstract void setLoginAsHost(String host);

    public abstract void setLoginAsHostAndPort(String host, int port);

    @SuppressWarnings({"unused", "UnusedReturnValue"})
    public abstract BaseInfo.OptionResult setOption(BaseInfo.Option option);

    public abstract int setOptionAlgoLevel(int level);

    public abstract boolean isDisconnected();

    public abstract boolean isConnected();

    public abstract boolean isEstablished();

    public abstract boolean isEstablishedTestTimeOut();

    public abstract boolean isRevoked();

    /**
     * Declared never to return null, so no results means an empty list. getDevices, getVNodeList,
     * getGateWayList, getNetworkList, getDeviceList and getSmartNodeList carry the same NonNull
     * contract.
     */
    @NonNull
    public abstract List<LocalDevice> SearchLocalDevice(Context context);


    @SuppressWarnings("unused")
    public abstract boolean isApplicationInForeground();

    @NonNull
    public abstract List<Device> getDevices();

    @NonNull
    public abstract List<Device> getVNodeList();

    @NonNull
    public abstract List<Device> getGateWayList();

    /*
     * select sn for connect
     */
    public abstract boolean selectSmartNode(String sn);

    public abstract boolean clearSmartNode();


    /*
     * add sn for connect
     */
    public abstract boolean addSmartNode(String sn);

    @Deprecated
    @SuppressWarnings("unused")
    @NonNull
    public abstract List<Device> getSmartNodeList();

    public abstract boolean getSmartNodeAlive();

    @SuppressWarnings("unused")
    public abstract boolean removeUser(String user);

    public abstract boolean removeSmartNode(String sn);

    /**
     * Nullable, so callers must handle a null status; getDeviceUpdateInfo and getRealtimeInfo
     * carry the same marking.
     */
    @SuppressWarnings("unused")
    @Nullable
    public abstract LocalDeviceStatus getLocalDeviceStatus(String deviceIp);

    @SuppressWarnings("unused")
    @Nullable
    public abstract UpdateInfo getDeviceUpdateInfo(String sn);


    /**
     * The fullest login overload, taking every parameter explicitly. It returns nothing, as does
     * each login variant below, so any result must come back through the ResultListener.
     */
    public abstract void login(String account, String password, String partnerId, String appId, boolean relogin, int devClass, String deviceId,
                               int timeoutMillis, ResultListener resultListener);

    /**
     * Six shorter login overloads follow, each taking a subset of the parameters above, optionally
     * with a loginOptionFlag, host or timeout.
     */
    public abstract void login(String account, String password, ResultListener resultListener);

    public abstract void login(String account, String password, boolean relogin, ResultListener resultListener);

    public abstract void login(String account, String password, int loginOptionFlag, ResultListener resultListener);

    public abstract void login(String account, String password, boolean relogin, int loginOptionFlag, ResultListener resultListener);

    public abstract void login(String account, String password, int loginOptionFlag, String host, ResultListener resultListener);

    public abstract void login(String account, String password, int loginOptionFlag, String host, int timeoutMillis, ResultListener resultListener);

    /**
     * loginByToken has four overloads that combine an optional host with an optional options int;
     * each reports through its ResultListener.
     */
    @SuppressWarnings("unused")
    public abstract void loginByToken(String account, String token, ResultListener resultListener);

    public abstract void loginByToken(String account, String token, int options, ResultListener resultListener);

    public abstract void loginByToken(String account, String token, String host, ResultListener resultListener);

    public abstract void loginByToken(String account, String token, String host, int options, ResultListener resultListener);

    @SuppressWarnings("unused")
    public abstract void loginBySms(String mobile, String smsCode, ResultListener resultListener);

    @SuppressWarnings("unused")
    public abstract void loginBySms(String mobile, String smsCode, int loginOptionFlag,
                                    ResultListener resultListener);

    public abstract void loginByTicket(String ticket, ResultListener resultListener);

    @SuppressWarnings("unused")
    public abstract void loginByTicket(String ticket, int loginOptionFlag, ResultListener resultListener);

    public abstract void loginByCode(String code, ResultListener resultListener);

    public abstract void loginByCode(String code, int loginOptionFlag, ResultListener resultListener);

    public abstract void relogin(String passwd);

    /**
     * Declared non-null, but the BaseInfo getters that dereference its information or option
     * section still need those sections to have been parsed.
     */
    @NonNull
    public abstract BaseInfo getBaseInfo();

    @NonNull
    public abstract List<Network> getNetworkList();

    @NonNull
    @Deprecated
    public abstract List<Device> getDeviceList();

    @NonNull
    public abstract String getDevSN();

    public abstract void saveConfigBoolean(String splashCouldJump, boolean isCouldJump);

    /**
     * Nullable, unlike getBaseInfo.
     */
    @Nullable
    public abstract RealtimeInfo getRealtimeInfo();

}
