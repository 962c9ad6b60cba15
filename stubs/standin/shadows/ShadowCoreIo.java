package standin.shadows;

import net.valnerel.cmapi.CoreIo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Stand-in for the VPN library's native core (libCMAPICore behind net.valnerel.cmapi.CoreIo),
 * which can't be had: a Robolectric shadow that skips CoreIo's loadLibrary and answers the JSON
 * commands of invoke() from its own state. No packets flow; the TUN fd it is handed is only kept.
 *
 * Accounts and devices come from a data file named by the system property {@code cmapi.data},
 * read at init (cmd 13) and again whenever the file changes, seen at a login or while events are
 * read (changed devices of the logged-in account are then sent as device events). One entry a line, '#' starts a comment:
 * <pre>
 *   account USER PASSWORD VIP/PREFIX [terminal-limit]   (VIP/PREFIX: this TV's address in the VPN)
 *   device ID NAME DOMAIN VIP PRIVATE-IP online|offline  (belongs to the account above it)
 * </pre>
 * Status values (base info, events 1): 1 idle, 2 connecting, 5 authenticated, 3 connected,
 * 8 disconnecting, 4 disconnected. Login (cmd 4) answers 23 and the outcome follows as events:
 * 2, 5, 3 on success; 2, then 4 with the reason on failure. Disconnect (cmd 8) gives 8, then 4
 * with reason 0; cancel (cmd 3) of a login under way gives 1. Codes (chosen here, the real core's
 * table is not known): 4 wrong account or password, 10 terminal limit (accounts flagged
 * terminal-limit), 1 command not served or not allowed now. An empty password logs in again with
 * the password of the last good login of that account. The device id is the serial sent at init.
 */
@Implements(value = CoreIo.class, isInAndroidSdk = false)
public class ShadowCoreIo {
    static final int ERR_REFUSED = 1;
    static final int ERR_PASSWORD = 4;
    static final int ERR_TERMINAL_LIMIT = 10;
    static final int PENDING = 23;

    private static class Account {
        String user;
        String password;
        String vip;
        int prefix;
        boolean terminalLimit;
        final Map<String, JSONObject> devices = new LinkedHashMap<>();
    }

    /** Pending events: an int[]{to, reason} for a status change (reason -1: none), or a device. */
    private final LinkedBlockingQueue<Object> events = new LinkedBlockingQueue<>();
    private final LinkedBlockingQueue<String> logs = new LinkedBlockingQueue<>();
    private Map<String, Account> accounts = new HashMap<>();
    private File dataFile;
    private long dataStamp;
    private int status;
    private int disconnectReason;
    private Account current;
    private String lastAccount = "";
    private String lastPassword = "";
    private String deviceSn = "";
    private long connectedAt;
    private int tunFd = -1;
    private int logLevel;

    @Implementation
    protected static void __staticInitializer__() {
        // System.loadLibrary("CMAPICore") is skipped: this shadow is the core.
    }

    @Implementation
    protected void setLogLevel(int n) {
        logLevel = n;
    }

    @Implementation
    protected synchronized String invoke(String json) {
        JSONObject reply = new JSONObject();
        try {
            JSONObject req = new JSONObject(json);
            int cmd = req.getInt("cmd");
            int result = 0;
            switch (cmd) {
                case 13: // init
                    deviceSn = req.optString("device_sn");
                    String path = System.getProperty("cmapi.data");
                    dataFile = path == null ? null : new File(path);
                    load();
                    if (status == 0) {
                        status = 1;
                    }
                    break;
                case 2: // base info
                    baseInfo(reply);
                    break;
                case 27: // network info of the phone side: nothing to route here
                    break;
                case 4: // login, or the TUN fd once the service built it
                    if (req.has("fd")) {
                        tunFd = req.getInt("fd");
                    } else {
                        result = login(req.optString("account"), req.optString("password"));
                    }
                    break;
                case 22: // log in again as the last account
                    result = login(req.optString("account", lastAccount), "");
                    break;
                case 3: // cancel a login under way
                    if (status == 2 || status == 5) {
                        events.clear();
                        events.add(new int[]{1, -1});
                        current = null;
                    }
                    break;
                case 8: // disconnect
                    if (status != 1 && status != 4) {
                        events.clear();
                        events.add(new int[]{8, -1});
                        events.add(new int[]{4, 0});
                    }
                    break;
                case 6: // devices
                    JSONArray devices = new JSONArray();
                    if (status == 3) {
                        for (JSONObject device : current.devices.values()) {
                            if (!req.has("id") || req.getString("id").equals(device.getString("id"))) {
                                devices.put(device);
                            }
                        }
                    }
                    reply.put("devices", devices);
                    break;
                case 5: // networks: each account is one network of its own
                    JSONArray networks = new JSONArray();
                    if (status == 3) {
                        reply.put("netid", current.user);
                        networks.put(new JSONObject().put("id", current.user).put("name", current.user)
                                .put("owner", current.user).put("uid", current.user));
                    }
                    reply.put("data", networks);
                    break;
                case 14: // routes: the account's virtual network
                    JSONArray routes = new JSONArray();
                    if (status == 3) {
                        routes.put(new JSONObject().put("net", ip(ip(current.vip) & mask(current.prefix)))
                                .put("mask", current.prefix));
                    }
                    reply.put("routes", routes).put("subnets", new JSONArray());
                    break;
                case 1: // realtime
                    if (status == 3) {
                        reply.put("data", new JSONObject()
                                .put("duration", (System.currentTimeMillis() - connectedAt) / 1000));
                    } else {
                        result = ERR_REFUSED;
                    }
                    break;
                default:
                    result = ERR_REFUSED;
            }
            reply.put("result", result);
        } catch (JSONException e) {
            return "{\"result\":" + ERR_REFUSED + "}";
        }
        if (logLevel > 0) {
            logs.add(json + " -> " + reply);
        }
        return reply.toString();
    }

    @Implementation
    protected String invokeRemoteDevice(String args) {
        // No remote device answers through this core.
        return "{\"result\":" + ERR_REFUSED + "}";
    }

    /** Blocks until an event is due (timeout < 0: for ever); "" when none came in time. */
    @Implementation
    protected String readEvents(int timeout) {
        long end = System.currentTimeMillis() + timeout;
        while (true) {
            Object event = null;
            try {
                event = events.poll(500, TimeUnit.MILLISECONDS);
            } catch (InterruptedException ignored) {
                // A native read does not see Java interrupts.
            }
            synchronized (this) {
                if (event == null) {
                    reloadIfChanged();
                    event = events.poll();
                }
                if (event != null) {
                    return deliver(event);
                }
            }
            if (timeout >= 0 && System.currentTimeMillis() >= end) {
                return "";
            }
        }
    }

    @Implementation
    protected String readLogs(int timeout) {
        try {
            String line = logs.poll(Math.max(timeout, 1), TimeUnit.MILLISECONDS);
            return line == null ? "" : line;
        } catch (InterruptedException e) {
            return "";
        }
    }

    private int login(String user, String password) {
        if (status == 2 || status == 5 || status == 3 || status == 8) {
            return ERR_REFUSED;
        }
        reloadIfChanged();
        Account account = accounts.get(user);
        if (password.isEmpty() && user.equals(lastAccount)) {
            password = lastPassword;
        }
        events.add(new int[]{2, -1});
        if (account == null || !account.password.equals(password)) {
            events.add(new int[]{4, ERR_PASSWORD});
        } else if (account.terminalLimit) {
            events.add(new int[]{4, ERR_TERMINAL_LIMIT});
        } else {
            current = account;
            lastAccount = user;
            lastPassword = password;
            events.add(new int[]{5, -1});
            events.add(new int[]{3, -1});
        }
        return PENDING;
    }

    /** Applies a due event to the state and gives it in the core's event form. */
    private String deliver(Object event) {
        try {
            if (event instanceof JSONObject) {
                return new JSONObject().put("event", 2).put("message", event).toString();
            }
            int[] change = (int[]) event;
            JSONObject message = new JSONObject().put("from", status).put("to", change[0]);
            status = change[0];
            if (change[1] >= 0) {
                disconnectReason = change[1];
                message.put("dr", change[1]);
            }
            if (status == 3) {
                connectedAt = System.currentTimeMillis();
                disconnectReason = 0;
            } else if (status == 4 || status == 1) {
                current = null;
                tunFd = -1;
            }
            return new JSONObject().put("event", 1).put("message", message).toString();
        } catch (JSONException e) {
            return "";
        }
    }

    private void baseInfo(JSONObject reply) throws JSONException {
        boolean up = status == 3 && current != null;
        JSONObject information = new JSONObject()
                .put("version", "stand-in")
                .put("status", status)
                .put("account", lastAccount)
                .put("uid", lastAccount)
                .put("device_id", deviceSn)
                .put("disconnect_reason", disconnectReason)
                .put("vip", up ? current.vip : "0.0.0.0")
                .put("vmask", up ? ip(mask(current.prefix)) : "0.0.0.0");
        reply.put("information", information);
        if (up) {
            information.put("netid", current.user);
            // The gateway takes the network's first address.
            reply.put("gateway", new JSONObject().put("id", "gw-" + current.user)
                    .put("vip", ip((ip(current.vip) & mask(current.prefix)) + 1)).put("port", 0).put("interface", "tun0"));
        }
    }

    private void load() {
        accounts = new HashMap<>();
        if (dataFile == null || !dataFile.isFile()) {
            return;
        }
        dataStamp = dataFile.lastModified();
        try {
            Account account = null;
            for (String line : Files.readAllLines(dataFile.toPath(), StandardCharsets.UTF_8)) {
                String[] f = line.replaceAll("#.*", "").trim().split("\\s+");
                if (f[0].equals("account") && f.length >= 4) {
                    account = new Account();
                    account.user = f[1];
                    account.password = f[2];
                    account.vip = f[3].split("/")[0];
                    account.prefix = Integer.parseInt(f[3].split("/")[1]);
                    account.terminalLimit = f.length > 4 && f[4].equals("terminal-limit");
                    accounts.put(account.user, account);
                } else if (f[0].equals("device") && f.length >= 7 && account != null) {
                    account.devices.put(f[1], new JSONObject().put("id", f[1]).put("device_type", 1).put("name", f[2])
                            .put("domain", f[3]).put("vip", f[4]).put("privip", f[5]).put("status", f[6]));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** Re-reads a changed data file; changed or gone devices of the connected account become events. */
    private void reloadIfChanged() {
        if (dataFile == null || dataFile.lastModified() == dataStamp) {
            return;
        }
        Map<String, JSONObject> before = current == null ? null : current.devices;
        load();
        if (before == null) {
            return;
        }
        Account now = accounts.get(current.user);
        current = now != null ? now : current;
        List<Object> changes = new ArrayList<>();
        try {
            for (JSONObject device : before.values()) {
                if (now == null || !now.devices.containsKey(device.getString("id"))) {
                    changes.add(new JSONObject(device.toString()).put("status", "offline"));
                }
            }
            if (now != null) {
                for (JSONObject device : now.devices.values()) {
                    JSONObject old = before.get(device.getString("id"));
                    if (old == null || !old.toString().equals(device.toString())) {
                        changes.add(device);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        events.addAll(changes);
    }

    private static int mask(int prefix) {
        return prefix == 0 ? 0 : -1 << (32 - prefix);
    }

    private static int ip(String address) {
        int value = 0;
        for (String part : address.split("\\.")) {
            value = value << 8 | Integer.parseInt(part);
        }
        return value;
    }

    private static String ip(int value) {
        return (value >>> 24) + "." + (value >> 16 & 255) + "." + (value >> 8 & 255) + "." + (value & 255);
    }
}
