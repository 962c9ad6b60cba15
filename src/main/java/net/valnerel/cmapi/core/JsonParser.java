/*
 * Turns JSON text from the core into SDK model objects. parseBaseInfo builds one BaseInfo from a
 * single top-level object: each known section is read only when it is present and not JSON null.
 * parseDevices walks four device arrays and either collects new Device objects or merges every
 * entry into one given Device. Both paths fill each device through parseDeviceFields. A
 * JSONException from a required key leaves the method, so nothing partly built is returned.
 */
package net.valnerel.cmapi.core;

import java.util.ArrayList;
import java.util.List;

import net.valnerel.cmapi.BaseInfo;
import net.valnerel.cmapi.Device;
import net.valnerel.cmapi.util.CommonUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Holds no fields: every method works only on its arguments and on the lists or Device objects
 * passed in.
 */
public class JsonParser {
    /**
     * Builds a fresh BaseInfo and attaches one nested object per section found. A section that is
     * absent or null leaves that part of BaseInfo as its constructor set it. Inside a section,
     * some keys are read with no has() check and so are required: a missing one throws
     * JSONException and discards everything parsed so far.
     */
    public BaseInfo parseBaseInfo(String jsonStr) throws JSONException {
        Object json = new JSONTokener(jsonStr).nextValue();
        // The top-level value must be a JSON object: an array or a bare string passes nextValue
        // but fails this cast with ClassCastException, not JSONException.
        JSONObject result = (JSONObject) json;
        JSONArray array;
        BaseInfo baseInfo = new BaseInfo();

        BaseInfo.Information information;
        // Every user entry needs an "account" string, or getString throws. Accounts that
        // CommonUtils.isEmpty rejects are dropped. A present but empty array still sets an empty
        // list, so "users": [] replaces the list with an empty one.
        if (result.has("users") && !result.isNull("users")) {
            array = result.getJSONArray("users");
            ArrayList<String> userList = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                JSONObject user = array.getJSONObject(i);
                String account = user.getString("account");
                if (!CommonUtils.isEmpty(account))
                    userList.add(account);
            }
            baseInfo.setUserList(userList);
        }
        if (result.has("api_gw_info") && !result.isNull("api_gw_info")) {
            JSONObject api_gw_info = result.getJSONObject("api_gw_info");
            BaseInfo.ApiInfo apiInfo = new BaseInfo.ApiInfo();
            // The ApiInfo is attached even when "domain" is absent, leaving its domain at the
            // default.
            if (api_gw_info.has("domain"))
                apiInfo.domain = api_gw_info.getString("domain");
            baseInfo.mApiInfo = apiInfo;
        }
        if (result.has("information") && !result.isNull("information")) {
            JSONObject information_json = result.getJSONObject("information");

            information = new BaseInfo.Information();
            // "version" is the only required key in this section; the rest are copied only when
            // present.
            information.version = information_json.getString("version");
            if (information_json.has("name"))
                information.name = information_json.getString("name");
            if (information_json.has("account"))
                information.account = information_json.getString("account");
            if (information_json.has("uid"))
                information.userid = information_json.getString("uid");
            if (information_json.has("domain"))
                information.domain = information_json.getString("domain");
            if (information_json.has("ad_domain"))
                information.ad_domain = information_json.getString("ad_domain");
            if (information_json.has("as_host"))
                information.as_host = information_json.getString("as_host");
            if (information_json.has("vip"))
                information.vip = information_json.getString("vip");
            if (information_json.has("vmask"))
                information.vmask = information_json.getString("vmask");
            if (information_json.has("timestamp"))
                information.timestamp = information_json.getLong("timestamp");
            if (information_json.has("ticket"))
                information.ticket = information_json.getString("ticket");
            if (information_json.has("netid"))
                information.netid = information_json.getString("netid");
            if (information_json.has("snid"))
                information.snid = information_json.getString("snid");
            if (information_json.has("status"))
                information.status = information_json.getInt("status");
            // Both spellings feed privip and "privip" is read second, so it wins:
            // {"priv_ip":"a","privip":"b"} gives privip "b".
            if (information_json.has("priv_ip"))
                information.privip = information_json.getString("priv_ip");
            if (information_json.has("privip"))
                information.privip = information_json.getString("privip");
            if (information_json.has("interface"))
                information._interface = information_json.getString("interface");
            if (information_json.has("device_id")) {
                information.deviceId = information_json.getString("device_id");
            }
            // Same rule as privip: "port" is read after "priv_port", so with priv_port 1 and port
            // 2 the result is 2.
            if (information_json.has("priv_port"))
                information.port = information_json.getInt("priv_port");
            if (information_json.has("port"))
                information.port = information_json.getInt("port");
            if (information_json.has("disconnect_reason"))
                information.disconnect_reason = information_json.getInt("disconnect_reason");
            if (information_json.has("pre_disconnect_reason"))
                information.pre_disconnect_reason = information_json.getInt("pre_disconnect_reason");
            if (information_json.has("pre_auth_step"))
                information.pre_auth_step = information_json.getInt("pre_auth_step");
            if (information_json.has("pre_auth_code"))
                information.pre_auth_code = information_json.getInt("pre_auth_code");
            if (information_json.has("usablesnid"))
                information.usablesnid = information_json.getString("usablesnid");
            baseInfo.setInformation(information);
        }

        if (result.has("option") && !result.isNull("option")) {
            JSONObject option_json = result.getJSONObject("option");
            BaseInfo.Option option = new BaseInfo.Option();
            // autologin, algo_level, st and dlt are required here; device_feature,
            // partner_feature, snmode and vip_feature keep Option's defaults when absent.
            option.autologin = option_json.getBoolean("autologin");
            option.algo_level = option_json.getInt("algo_level");
            if (option_json.has("device_feature")) {
                option.device_feature = option_json.getInt("device_feature");
            }
            if (option_json.has("partner_feature"))
                option.partner_feature = option_json.getInt("partner_feature");
            if (option_json.has("snmode"))
                option.snmode = option_json.getBoolean("snmode");
            option.st = option_json.getBoolean("st");
            if (option_json.has("vip_feature"))
                option.vip_feature = option_json.getInt("vip_feature");
            option.dlt = option_json.getBoolean("dlt");
            baseInfo.setOption(option);
        }
        if (result.has("discover") && !result.isNull("discover")) {
            JSONObject discover_json = result.getJSONObject("discover");
            BaseInfo.Discover discover = new BaseInfo.Discover();
            // All three discover keys are required; a missing one throws before setDiscover runs.
            discover.device_name = discover_json.getString("device_name");
            discover.dns = discover_json.getString("dns");
            discover.authpass = discover_json.getString("authpass");
            baseInfo.setDiscover(discover);
        }
        if (result.has("gateway") && !result.isNull("gateway")) {
            JSONObject gateway_json = result.getJSONObject("gateway");
            BaseInfo.Gateway gateway = new BaseInfo.Gateway();
            // id, vip, port and interface are required; ip, pubip and socket are optional.
            gateway.id = gateway_json.getString("id");
            gateway.vip = gateway_json.getString("vip");
            // "pubip" is read after "ip", so when both are present pubip holds the "pubip" value.
            if (gateway_json.has("ip"))
                gateway.pubip = gateway_json.getString("ip");
            if (gateway_json.has("pubip"))
                gateway.pubip = gateway_json.getString("pubip");
            if (gateway_json.has("socket"))
                gateway.socket = gateway_json.getInt("socket");
            gateway.port = gateway_json.getInt("port");
            gateway._interface = gateway_json.getString("interface");
            baseInfo.setGateway(gateway);
        }
        if (result.has("server") && !result.isNull("server")) {
            JSONObject server_json = result.getJSONObject("server");
            BaseInfo.Server server = new BaseInfo.Server();
            // A Server is attached whenever the section exists, even if it carries no socket.
            if (server_json.has("socket"))
                server.socket = server_json.getInt("socket");
            baseInfo.setServer(server);
        }
        if (result.has("tunnel") && !result.isNull("tunnel")) {
            JSONObject tunnel_json = result.getJSONObject("tunnel");
            BaseInfo.Tunnel tunnel = new BaseInfo.Tunnel();
            if (tunnel_json.has("interface"))
                tunnel._interface = tunnel_json.getString("interface");
            if (tunnel_json.has("mtu"))
                tunnel.mtu = tunnel_json.getInt("mtu");
            baseInfo.setTunnel(tunnel);
        }
        // Sections that were absent or null leave their getters as a new BaseInfo leaves them.
        return baseInfo;
    }

    /**
     * How entries are handled depends on userid and currentDevice together. With both null, each
     * entry becomes a new Device that is tagged by array and appended to devices. With both
     * non-null, every entry of every array is merged into currentDevice. With only one of them
     * null, every entry is skipped. The arrays are processed in a fixed order: devices,
     * smartnodes, gateways, then vnodes.
     */
    public void parseDevices(
            String userid,
            Device currentDevice,
            String jsonStr,
            List<Device> devices,
            List<Device> partnerDevices
    ) throws JSONException {
        // As in parseBaseInfo, a top-level value that is not an object fails with
        // ClassCastException.
        Object json = new JSONTokener(jsonStr).nextValue();
        JSONObject result = (JSONObject) json;
        JSONArray array;

        if (result.has("devices") && !result.isNull("devices")) {
            array = result.getJSONArray("devices");
            for (int i = 0; i < array.length(); i++) {
                JSONObject device_json = array.getJSONObject(i);
                String deviceUserId = userid;
                // Collect mode: a new Device per entry.
                if (deviceUserId == null && currentDevice == null) {
                    Device device = new Device();
                    parseDeviceFields(device_json, device);
                    // Setting the type after parseDeviceFields overrides any "device_type" the
                    // entry carried, so every entry from "devices" ends up as type 1.
                    device.setDeviceType(1);
                    // Duplicates are judged by Device.equals through contains, so an entry equal
                    // to one already in the list, from this call or an earlier one, is not added
                    // again.
                    if (!devices.contains(device)) {
                        devices.add(device);
                    }
                } else if (deviceUserId != null && currentDevice != null) {
                    // Merge mode: every entry writes into the same object, and parseDeviceFields
                    // only writes keys that are present, so a later entry overwrites an earlier
                    // one key by key. Here the JSON "device_type" is kept, because no fixed type
                    // is applied.
                    parseDeviceFields(device_json, currentDevice);
                }
            }
        }
        // Same two modes as "devices"; collected smartnodes are forced to type 50.
        if (result.has("smartnodes") && !result.isNull("smartnodes")) {
            array = result.getJSONArray("smartnodes");
            for (int i = 0; i < array.length(); i++) {
                JSONObject snode_json = array.getJSONObject(i);
                String deviceUserId = userid;
                if (deviceUserId == null && currentDevice == null) {
                    Device snode = new Device();
                    parseDeviceFields(snode_json, snode);
                    snode.setDeviceType(50);
                    if (!devices.contains(snode)) {
                        devices.add(snode);
                    }
                } else if (deviceUserId != null && currentDevice != null) {
                    parseDeviceFields(snode_json, currentDevice);
                }
            }
        }
        // Same two modes; collected gateways are forced to type 100.
        if (result.has("gateways") && !result.isNull("gateways")) {
            array = result.getJSONArray("gateways");
            for (int i = 0; i < array.length(); i++) {
                JSONObject gate_json = array.getJSONObject(i);
                String deviceUserId = userid;
                if (deviceUserId == null && currentDevice == null) {
                    Device gateway = new Device();
                    parseDeviceFields(gate_json, gateway);
                    gateway.setDeviceType(100);
                    if (!devices.contains(gateway)) {
                        devices.add(gateway);
                    }
                } else if (deviceUserId != null && currentDevice != null) {
                    parseDeviceFields(gate_json, currentDevice);
                }
            }
        }
        // Same two modes; collected vnodes are forced to type 200.
        if (result.has("vnodes") && !result.isNull("vnodes")) {
            array = result.getJSONArray("vnodes");
            array.toString();
            for (int i = 0; i < array.length(); i++) {
                JSONObject vnode_json = array.getJSONObject(i);
                String deviceUserId = userid;
                if (deviceUserId == null && currentDevice == null) {
                    Device vnode = new Device();
                    parseDeviceFields(vnode_json, vnode);
                    vnode.setDeviceType(200);
                    if (!devices.contains(vnode)) {
                        devices.add(vnode);
                    }
                } else if (deviceUserId != null && currentDevice != null) {
                    parseDeviceFields(vnode_json, currentDevice);
                }
            }
        }
    }


    /**
     * Copies only the keys present in device_json and leaves every other field of device as it
     * was; parseDevices relies on this to merge several entries into one Device. Nested sections
     * are the exception: a present dlt, subnet or node_groups replaces the earlier value
     * wholesale.
     */
    public void parseDeviceFields(final JSONObject device_json, final Device device) throws JSONException {

        // Callers in collect mode overwrite this value right after the call.
        if (device_json.has("device_type"))
            device.setDeviceType(device_json.getInt("device_type"));
        if (device_json.has("id"))
            device.setId(device_json.getString("id"));
        if (device_json.has("status"))
            device.setStatus(device_json.getString("status"));
        if (device_json.has("userid"))
            device.setUserId(device_json.getString("userid"));
        if (device_json.has("admin_userid"))
            device.setAdminUserId(device_json.getString("admin_userid"));
        if (device_json.has("owner"))
            device.setOwner(device_json.getString("owner"));
        if (device_json.has("domain"))
            device.setDomain(device_json.getString("domain"));
        if (device_json.has("name"))
            device.setName(device_json.getString("name"));
        if (device_json.has("device_class"))
            device.setDevClass(device_json.getInt("device_class"));
        if (device_json.has("vip"))
            device.setVip(device_json.getString("vip"));
        if (device_json.has("pubip"))
            device.setPubIp(device_json.getString("pubip"));
        if (device_json.has("privip"))
            device.setPriIp(device_json.getString("privip"));
        if (device_json.has("ver"))
            device.setAppVersion(device_json.getString("ver"));
        if (device_json.has("dns"))
            device.setDns(device_json.getString("dns"));

        if (device_json.has("dev_disable"))
            device.setDevDisable(device_json.getBoolean("dev_disable"));
        if (device_json.has("dev_disable_reason"))
            device.setDevDisableReason(device_json.getInt("dev_disable_reason"));
        // Bit 0x02 of feature decides selectability: feature 6 (binary 110) gives 6 & 2 = 2, which
        // is selectable; feature 5 (binary 101) gives 0, which is not.
        if (device_json.has("feature")) {
            device.setFeature(device_json.getInt("feature"));
            // 设置节点是否可被选择
            device.setSelectable((device_json.getInt("feature") & 0x02) > 0);
        }
        // A present, non-null dlt always builds a new Dlt. Sub-keys it lacks stay at Dlt's
        // defaults rather than keeping values from an earlier call.
        if (device_json.has("dlt") && !device_json.isNull("dlt")) {
            Device.Dlt dlt = new Device.Dlt();
            JSONObject dlt_json = device_json.getJSONObject("dlt");
            if (dlt_json.has("class"))
                dlt.clazz = dlt_json.getInt("class");
            if (dlt_json.has("peer_ip"))
                dlt.peer_ip = dlt_json.getString("peer_ip");
            if (dlt_json.has("peer_port"))
                dlt.peer_port = dlt_json.getInt("peer_port");
            if (dlt_json.has("algo_level"))
                dlt.algo_level = dlt_json.getInt("algo_level");
            if (dlt_json.has("dlt_status"))
                dlt.dlt_status = dlt_json.getBoolean("dlt_status");
            device.setDlt(dlt);
        }

        // Once the key exists, subNets is reset to a new list: a JSON null leaves it empty, and an
        // absent key leaves the previous list untouched.
        if (device_json.has("subnet")) {
            device.subNets = new ArrayList<Device.SubNet>();
            if (!device_json.isNull("subnet")) {
                JSONArray subNet_json = device_json.getJSONArray("subnet");
                for (int i = 0; i < subNet_json.length(); i++) {
                    Device.SubNet subNet = new Device.SubNet();
                    JSONObject subnet_item = subNet_json.getJSONObject(i);
                    if (subnet_item.has("net"))
                        subNet.net = subnet_item.getString("net");
                    if (subnet_item.has("mask")) {
                        // The mask may arrive as a string or as an integer; 24 becomes "24". Any
                        // other type is logged, mask stays unset, and the subnet is still added.
                        Object mask = subnet_item.get("mask");
                        if (mask instanceof String) {
                            subNet.mask = (String) mask;
                        } else if (mask instanceof Integer) {
                            subNet.mask = ((Integer) mask).toString();
                        } else {
                            CmapiImpl.sharedInstance().logE("the has error,pls fix it: " + subnet_item.toString());
                        }
                    }
                    device.subNets.add(subNet);
                }
            }
        }
        // Same reset rule as subnet: a present key always replaces vNode, and a null value leaves
        // it empty.
        if (device_json.has("node_groups")) {
            device.vNode = new ArrayList<Device.VNode>();
            if (!device_json.isNull("node_groups")) {
                JSONArray node_groups_json = device_json.getJSONArray("node_groups");
                for (int i = 0; i < node_groups_json.length(); i++) {
                    Device.VNode node = new Device.VNode();
                    JSONObject node_item = node_groups_json.getJSONObject(i);
                    // deviceIds is created before group_devices is checked, so a group without
                    // members has an empty list, never null.
                    node.deviceIds = new ArrayList<Device.VNode.GroupDevices>();
                    if (node_item.has("group_name"))
                        node.groupName = node_item.getString("group_name");
                    if (node_item.has("need_paid"))
                        node.needPaid = node_item.getBoolean("need_paid");
                    // Members lacking id or name are still added, with those fields unset.
                    if (node_item.has("group_devices") && !node_item.isNull("group_devices")) {
                        JSONArray group_devices_json = node_item.getJSONArray("group_devices");
                        for (int j = 0; j < group_devices_json.length(); j++) {
                            Device.VNode.GroupDevices groupDevices = new Device.VNode.GroupDevices();
                            JSONObject deviceItem = group_devices_json.getJSONObject(j);
                            if (deviceItem.has("id"))
                                groupDevices.id = deviceItem.getString("id");
                            if (deviceItem.has("name"))
                                groupDevices.name = deviceItem.getString("name");
                            node.deviceIds.add(groupDevices);
                        }
                    }
                    device.vNode.add(node);
                }
            }

        }
    }

}
