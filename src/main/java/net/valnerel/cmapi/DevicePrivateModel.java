/*
 * Wraps one remote device, addressed by the IP passed in, and caches its base info, device list
 * and network list as fetched through CoreIo. Each refresh or command method builds a JSON request
 * with a numeric "cmd" and "device_ip" and sends it with coreIo.invokeRemoteDevice. It parses the
 * reply as a JSON object, reads "result" as the status, and changes the cache only for the success
 * code that method checks. Getters return cached values, which stay null until a refresh succeeds
 * or a setter fills them. switchNetwork and selectSmartNode read the cached base info, so
 * refreshRemoteBaseInfo should run first; selectSmartNode calls it itself when nothing is cached.
 */
package net.valnerel.cmapi;

import androidx.annotation.Keep;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import java.util.ArrayList;
import java.util.List;

import net.valnerel.cmapi.core.JsonParser;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

/*
 * 设备model，提供设备的一些基本操作
 *
 */

/**
 * The type Device private model.
 */
@Keep
public class DevicePrivateModel {
    /**
     * Created once in the constructor and shared by every request this model sends.
     */
    private CoreIo coreIo;
    private String deviceIp;
    /**
     * Set only by a refreshRemoteBaseInfo that returns 0, or by setBaseInfo; switchNetwork and
     * selectSmartNode read it to decide which id to send.
     */
    @Nullable
    private BaseInfo baseInfo;
    @Nullable
    private List<Device> devices;
    @Nullable
    private List<Network> networks;

    /**
     * 创建DevicePrivateModel 管理设备
     *
     * @param deviceIp the device ip
     */
    public DevicePrivateModel(String deviceIp) {
        this.deviceIp = deviceIp;
        this.coreIo = new CoreIo();
    }

    /**
     * 获取Base info
     *
     * @return the 设备base info
     */
    @Nullable
    public BaseInfo getBaseInfo() {
        return baseInfo;
    }

    /**
     * 获取传入设备ip: 该参数需要自己传入进来
     *
     * @return the device ip
     */
    public String getDeviceIp() {
        return deviceIp;
    }

    /**
     * 获取远程设备列表（本地已缓存）
     *
     * @return the 远程设备列表 devices
     */
    @Nullable
    public List<Device> getDevices() {
        return devices;
    }

    /**
     * 获取远程网络列表(本地已缓存)
     *
     * @return the 网络列表 networks
     */
    @Nullable
    public List<Network> getNetworks() {
        return networks;
    }

    /**
     * 刷新远程网络列表，非UI线程
     *
     * @return the 远程返回结果
     */
    @WorkerThread
    public int refreshNetworks() {
        // Stays -1 when the reply has no "result" key. Any exception, including a reply that is
        // not a JSON object or a network entry missing a field, turns it into 40001.
        int status = -1;
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("cmd", 5);
            jsonObject.put("device_ip", deviceIp);
            String reStr = coreIo.invokeRemoteDevice(jsonObject.toString());
            JSONObject reObject = (JSONObject) new JSONTokener(reStr).nextValue();
            if (reObject.has("result")) {
                status = reObject.getInt("result");
                if (status == 0) {
                    // Without a "netid" key every id is compared to "", so no network is marked
                    // current unless its id is empty.
                    String netId = "";
                    if (reObject.has("netid"))
                        netId = reObject.getString("netid");
                    logD("remote network_info :>> " + reStr);
                    ArrayList<Network> _networks = new ArrayList<>();
                    // When "data" is absent or null, an empty list is still built and stored,
                    // which replaces the previous cache.
                    if (reObject.has("data") && !reObject.isNull("data")) {
                        JSONArray array = reObject.getJSONArray("data");
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject object = array.getJSONObject(i);
                            Network network = new Network();
                            network.setId(object.getString("id"));
                            network.setName(object.getString("name"));
                            network.setOwner(object.getString("owner"));
                            network.setUid(object.getString("uid"));
                            // 网段区分
                            String id = network.getId();
                            // The comparison ignores case: netid "AB12" and network id "ab12" mark
                            // that network current.
                            boolean current = id.equalsIgnoreCase(netId);
                            if (current) {
                                network.setIsCurrent(true);
                            } else {
                                network.setIsCurrent(false);
                            }
                            _networks.add(network);
                        }
                    }
                    // Reached only for result 0; any other result leaves the previously cached
                    // networks untouched.
                    setNetworks(_networks);
                }
            }
        } catch (Exception e) {
            status = 40001;
            e.printStackTrace();
        }
        return status;
    }

    /**
     * 刷新远程Base info，非UI线程
     *
     * @return the 远程Base Info状态
     */
    @WorkerThread
    public int refreshRemoteBaseInfo() {
        int status = -1;
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("cmd", 2);
            jsonObject.put("device_ip", deviceIp);
            String re_str = coreIo.invokeRemoteDevice(jsonObject.toString());
            logD(re_str);
            JSONObject reObject = (JSONObject) new JSONTokener(re_str).nextValue();
            if (reObject.has("result")) {
                status = reObject.getInt("result");
                if (status == 0) {
                    // The whole reply string is handed to the parser, not the already parsed
                    // object.
                    setBaseInfo(new JsonParser().parseBaseInfo(re_str));
                }
            }
        } catch (Exception e) {
            status = 40001;
            e.printStackTrace();
        }
        return status;
    }

    /**
     * 刷新远程设备列表，非UI线程
     *
     * @return the 远程设备列表状态
     */
    @WorkerThread
    public int refreshRemoteDevices() {
        int status = -1;
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("cmd", 6);
            jsonObject.put("device_ip", deviceIp);
            logD("remote device_info request:>> " + jsonObject.toString());
            String s = coreIo.invokeRemoteDevice(jsonObject.toString());
            logD("remote device_info result:>> " + s);
            JSONObject reObject = (JSONObject) new JSONTokener(s).nextValue();
            if (reObject.has("result")) {
                status = reObject.getInt("result");
                if (status == 0) {
                    List<Device> virtualNode = new ArrayList<>();
                    List<Device> deviceList = new ArrayList<>();
                    JsonParser parser = new JsonParser();
                    parser.parseDevices(null, null, s, deviceList, virtualNode);
                    setDevices(deviceList);
                }
            }
        } catch (Exception e) {
            status = 40001;
            e.printStackTrace();
        }
        return status;
    }

    /**
     * 切换网络，需要非UI线程，remoteNetwork请使用{@link #getNetworks()}内的id字段
     *
     * @param remoteNetwork the remote network id, not user-input
     * @return the 远程返回结果
     * @see #getNetworks()
     */
    @WorkerThread
    public int switchNetwork(String remoteNetwork) {
        logD("try switch network ");
        // the current network is sent as an empty id
        String requestId = remoteNetwork;
        // With no cached base info the id is always sent as given. With cached netid "X1" and
        // remoteNetwork "x1", requestId becomes "", because the match ignores case.
        if (baseInfo != null) {
            boolean equals = remoteNetwork.equalsIgnoreCase(baseInfo.getNetid());
            if (equals) {
                requestId = "";
            }
        }
        int status = -1;
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("cmd", 7);
            jsonObject.put("id", requestId);
            jsonObject.put("device_ip", deviceIp);
            String s = coreIo.invokeRemoteDevice(jsonObject.toString());
            logD("revoke switch network: " + s);
            JSONObject reObject = (JSONObject) new JSONTokener(s).nextValue();
            if (reObject.has("result")) {
                status = reObject.getInt("result");
                // This command treats result 23, not 0, as the case that updates local state. Here
                // the cached netid becomes remoteNetwork even when requestId was sent as "".
                if (status == 23) {
                    if (baseInfo != null && baseInfo.getInformation() != null) {
                        baseInfo.getInformation().netid = remoteNetwork;
                    }
                    if (this.networks != null && this.networks.size() > 0) {
                        for (Network n : this.networks) {
                            String id = n.getId();
                            boolean current;
                            // This match is case-sensitive, unlike the ones in refreshNetworks and
                            // above. An id that differs from remoteNetwork only in case is
                            // therefore marked not current.
                            if (id == remoteNetwork || id != null && id.equals(remoteNetwork))
                                current = true;
                            else
                                current = false;
                            if (current)
                                n.setIsCurrent(true);
                            else
                                n.setIsCurrent(false);
                        }
                    }
                }
            }
        } catch (Exception e) {
            status = 40001;
            e.printStackTrace();
        }
        return status;
    }


    /**
     * 选择SN节点,非UI线程
     *
     * @param remoteSnid remote snid id, may be empty
     * @return the 选择结果状态 status
     */
    @WorkerThread
    public int selectSmartNode(String remoteSnid) {
        // Base info is loaded on demand. If that refresh leaves it null, 40002 is returned and no
        // select request is sent.
        if (baseInfo == null) {
            refreshRemoteBaseInfo();
            if (baseInfo == null) {
                return 40002;
            }
        }
        boolean hadSelectedSn = baseInfo.hadSelectedSn(remoteSnid);
        // When hadSelectedSn reports true for this id, an empty id is sent in its place.
        if (hadSelectedSn) remoteSnid = "";
        int status = -1;
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("cmd", 12);
            jsonObject.put("id", remoteSnid);
            jsonObject.put("device_ip", deviceIp);
            String s = coreIo.invokeRemoteDevice(jsonObject.toString());
            logD("selectSmartNode >>" + s);
            JSONObject reObject = (JSONObject) new JSONTokener(s).nextValue();
            // No has("result") check here: a reply without "result" throws, and the status becomes
            // 40001.
            status = reObject.getInt("result");
            if (status == 0) {
                logD("Tunnel selectSmartNode!!!");
                // The cached snid takes the id actually sent, so it is "" when the id was replaced
                // above.
                if (baseInfo != null && baseInfo.getInformation() != null)
                    baseInfo.getInformation().snid = remoteSnid;
            }
        } catch (Exception e) {
            e.printStackTrace();
            status = 40001;
        }
        return status;
    }


    /**
     * Sets base info.
     *
     * @param baseInfo the base info
     */
    public void setBaseInfo(BaseInfo baseInfo) {
        this.baseInfo = baseInfo;
    }

    /**
     * Sets device ip.
     *
     * @param deviceIp the device ip
     */
    public void setDeviceIp(String deviceIp) {
        this.deviceIp = deviceIp;
    }

    /**
     * Sets devices.
     *
     * @param devices the devices
     */
    public void setDevices(List<Device> devices) {
        this.devices = devices;
    }

    /**
     * Sets networks.
     *
     * @param networks the networks
     */
    public void setNetworks(List<Network> networks) {
        this.networks = networks;
    }

    /**
     * The body is empty, so every request and reply string passed here is discarded.
     */
    private void logD(String s) {
    }


}
