package standin;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.Charset;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the cloud account server ("oneserver") that the app calls at
 * https://cloud.example/oneserver/api/... and https://cloud-service.example/oneserver/api/...; both
 * names are this one server (the app's HTTP client maps them here), so the paths are served alike.
 * It keeps accounts, devices, terminals, tokens and QR codes in memory and answers from them:
 * QR code create/poll (v2/auth/gen/code, v2/auth/code), v1/user/info, v1/user/devices,
 * v1/user/device/members, v1/user/refresh/token, v2/user/logout, v2/user/terminal[/limit|/delete],
 * v2/app/active. Replies are HTTP 200 {"result":true,"data":...} or
 * {"result":false,"error":{"code":..,"msg":..}}; an unknown, expired or logged-out token gets code
 * -40001 with {@link #TOKEN_ERROR}, the text the launcher refreshes on. The phone app that scans the
 * code is outside: {@link #approve}, {@link #scan} and {@link #cancel} stand for it.
 *
 * <p>Data file (JSON), every field but uid/sn optional:
 * <pre>
 * {"accounts": [{"uid": "10001", "nickname": "Alice", "phone": "13800000000", "avatar": "",
 *                "vpnUsername": "alice", "vpnPassword": "secret", "terminalLimit": 5,
 *                "devices": {"SN0001": 1, "SN0002": 0},
 *                "terminals": [{"id": "T1", "name": "Phone", "client": "android"}]}],
 *  "devices": [{"sn": "SN0001", "name": "Home box", "domain": "box1", "lanip": "", "addr": "",
 *               "peer": "PEER0001", "version": "5.3.4", "verno": "5030430", "product": "",
 *               "model": "", "mac": ""}]}
 * </pre>
 * An account's "devices" maps sn to admin (1 admin, 0 member). A device's "peer" is the P2P tunnel
 * peer id (listed as a "PPTun" link); without it the device has no link and the app uses the VPN,
 * which finds the device by "domain". "lanip" is the device's LAN address; under the start it must be
 * a loopback address (127.0.0.0/8), where the start serves the box at port 80. v2/user/terminal lists {"id", "name", "client", "create_date"}
 * ("yyyy-MM-dd HH:mm:ss"). The user JSON's "username" is the uid, as the box's user name must be.
 */
public class CloudServer {

    /** The error text of a bad token, as LauncherActivity compares it. */
    public static final String TOKEN_ERROR = "Invalid access 'token'";
    public static final int ERR_TOKEN = -40001, ERR_PARAMS = -40002, ERR_PERMISSION = -40003,
            ERR_DEVICE_NOT_FOUND = -45004, ERR_CODE_INVALID = -41010;
    static final long CODE_LIFETIME = 300_000L, ACCESS_LIFETIME = 7_200_000L, REFRESH_LIFETIME = 30L * 86_400_000L;
    private static final String PREFIX = "/oneserver/api/";
    private static final List<String> USER_PATHS = Arrays.asList("v1/user/info", "v1/user/devices",
            "v1/user/device/members", "v2/user/logout", "v2/user/terminal", "v2/user/terminal/limit",
            "v2/user/terminal/delete");
    private static final Charset UTF8 = Charset.forName("UTF-8");

    public static class Account {
        public String uid, nickname = "", phone = "", avatar = "", vpnUsername = "", vpnPassword = "";
        public int terminalLimit = 5;
        /** sn to admin flag (1 admin, 0 member). */
        public Map<String, Integer> devices = new LinkedHashMap<>();
        public List<Terminal> terminals = new ArrayList<>();
    }

    public static class Device {
        public String sn, name = "", domain = "", lanip = "", addr = "", peer = "";
        public String version = "", verno = "0", product = "", model = "", mac = "";
    }

    public static class Terminal {
        public String id, name = "", client = "android";
        public long createdAt = System.currentTimeMillis();
    }

    /** One request as received: path after /oneserver/api/ (e.g. "v2/app/active"), query and form fields. */
    public static class Request {
        public final String method, path;
        public final Map<String, List<String>> params;

        Request(String method, String path, Map<String, List<String>> params) {
            this.method = method;
            this.path = path;
            this.params = params;
        }

        public String get(String name) {
            List<String> values = params.get(name);
            return values == null || values.isEmpty() ? null : values.get(0);
        }
    }

    private static class Token {
        final String uid;
        final boolean refresh;
        final long[] grant; // shared by the tokens of one sign-in; grant[0] != 0 once logged out
        long expiresAt;

        Token(String uid, boolean refresh, long[] grant, long lifetime) {
            this.uid = uid;
            this.refresh = refresh;
            this.grant = grant;
            this.expiresAt = System.currentTimeMillis() + lifetime;
        }

        boolean valid() {
            return grant[0] == 0 && System.currentTimeMillis() < expiresAt;
        }
    }

    private static class Code {
        final String code;
        int state; // 0 waiting, 2 scanned, 1 authorised, -1 cancelled (-2 expired is computed)
        long expiresAt = System.currentTimeMillis() + CODE_LIFETIME;
        String sn, accessToken, refreshToken;

        Code(String code) {
            this.code = code;
        }

        int state() {
            return (state == 0 || state == 2) && System.currentTimeMillis() >= expiresAt ? -2 : state;
        }
    }

    private static class Data {
        List<Account> accounts = new ArrayList<>();
        List<Device> devices = new ArrayList<>();
    }

    private final Map<String, Account> accounts = new LinkedHashMap<>();
    private final Map<String, Device> devices = new LinkedHashMap<>();
    private final Map<String, Token> tokens = new HashMap<>();
    private final List<Code> codes = new ArrayList<>();
    private final List<Request> requests = Collections.synchronizedList(new ArrayList<Request>());
    private final SecureRandom random = new SecureRandom();
    private HttpServer server;
    /** Run after terminals were deleted (the start re-tells the VPN core the account's limit). */
    public volatile Runnable onTerminalsChanged;

    public CloudServer() {
    }

    /** Loads accounts and devices from a JSON data file (format above). */
    public CloudServer(File dataFile) throws IOException {
        try (Reader in = new InputStreamReader(new FileInputStream(dataFile), UTF8)) {
            Data data = new Gson().fromJson(in, Data.class);
            for (Device d : data.devices) {
                devices.put(d.sn, d);
            }
            for (Account a : data.accounts) {
                accounts.put(a.uid, a);
            }
        }
    }

    public CloudServer start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
        return this;
    }

    public void stop() {
        if (server != null) {
            server.stop(0);
        }
    }

    /** "http://127.0.0.1:PORT", the address both cloud host names are mapped to. */
    public String getBaseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    // ---- state ----

    public synchronized Account addAccount(String uid, String nickname, String phone, String avatar,
                                           String vpnUsername, String vpnPassword) {
        Account a = new Account();
        a.uid = uid;
        a.nickname = nickname;
        a.phone = phone;
        a.avatar = avatar;
        a.vpnUsername = vpnUsername;
        a.vpnPassword = vpnPassword;
        accounts.put(uid, a);
        return a;
    }

    /** peerId: the P2P tunnel peer id, or null/"" for a device reached through the VPN or LAN. */
    public synchronized Device addDevice(String sn, String name, String domain, String lanIp, String peerId) {
        Device d = new Device();
        d.sn = sn;
        d.name = name;
        d.domain = domain;
        d.lanip = lanIp == null ? "" : lanIp;
        d.peer = peerId == null ? "" : peerId;
        devices.put(sn, d);
        return d;
    }

    /** Puts the device on the account, as admin or member. */
    public synchronized void bind(String uid, String sn, boolean admin) {
        account(uid).devices.put(sn, admin ? 1 : 0);
    }

    public synchronized Account account(String uid) {
        Account a = accounts.get(uid);
        if (a == null) {
            throw new IllegalArgumentException("no account " + uid);
        }
        return a;
    }

    public synchronized Device device(String sn) {
        return devices.get(sn);
    }

    /** The account whose VPN account this is, or null. */
    public synchronized Account accountForVpn(String username, String password) {
        for (Account a : accounts.values()) {
            if (a.vpnUsername.equals(username) && a.vpnPassword.equals(password)) {
                return a;
            }
        }
        return null;
    }

    /** The accounts that have the device, in the order they were added. */
    public synchronized List<Account> members(String sn) {
        List<Account> list = new ArrayList<>();
        for (Account a : accounts.values()) {
            if (a.devices.containsKey(sn)) {
                list.add(a);
            }
        }
        return list;
    }

    /** Registers a terminal (e.g. at VPN sign-in); false when the account is at its limit. A known id is kept. */
    public synchronized boolean addTerminal(String uid, String id, String name, String client) {
        Account a = account(uid);
        for (Terminal t : a.terminals) {
            if (t.id.equals(id)) {
                return true;
            }
        }
        if (a.terminals.size() >= a.terminalLimit) {
            return false;
        }
        Terminal t = new Terminal();
        t.id = id;
        t.name = name;
        t.client = client;
        a.terminals.add(t);
        return true;
    }

    // ---- tokens ----

    /** Signs the account in without a QR code: {access token, refresh token}. */
    public synchronized String[] issueTokens(String uid) {
        account(uid);
        return issue(uid, new long[1]);
    }

    private String[] issue(String uid, long[] grant) {
        String access = randomHex(16), refresh = randomHex(16);
        tokens.put(access, new Token(uid, false, grant, ACCESS_LIFETIME));
        tokens.put(refresh, new Token(uid, true, grant, REFRESH_LIFETIME));
        return new String[]{access, refresh};
    }

    /** The uid the access token belongs to; null when it is unknown, expired or logged out. */
    public synchronized String uidForToken(String accessToken) {
        Token t = accessToken == null ? null : tokens.get(accessToken);
        return t != null && !t.refresh && t.valid() ? t.uid : null;
    }

    /** Expires this access or refresh token now. */
    public synchronized void expireToken(String token) {
        Token t = tokens.get(token);
        if (t != null) {
            t.expiresAt = 0;
        }
    }

    /** Expires every access token of the account now (its refresh tokens still work). */
    public synchronized void expireAccessTokens(String uid) {
        for (Token t : tokens.values()) {
            if (!t.refresh && t.uid.equals(uid)) {
                t.expiresAt = 0;
            }
        }
    }

    // ---- QR codes (the phone app) ----

    /** The newest pending code, or the given one while it is pending (any code when it is null); or null. */
    private Code newestPending(String code) {
        for (int i = codes.size() - 1; i >= 0; i--) {
            int state = codes.get(i).state();
            if ((state == 0 || state == 2) && (code == null || code.equals(codes.get(i).code))) {
                return codes.get(i);
            }
        }
        return null;
    }

    /** The phone approves the newest pending code for the account's device; returns the code, or null if none is pending. */
    public synchronized String approve(String uid, String sn) {
        return approve(uid, sn, null);
    }

    /** The same for the given code (the one the phone read from a TV's screen), or the newest when it is null. */
    public synchronized String approve(String uid, String sn, String code) {
        if (!account(uid).devices.containsKey(sn)) {
            throw new IllegalArgumentException("account " + uid + " has no device " + sn);
        }
        Code c = newestPending(code);
        if (c == null) {
            return null;
        }
        String[] pair = issue(uid, new long[1]);
        c.state = 1;
        c.sn = sn;
        c.accessToken = pair[0];
        c.refreshToken = pair[1];
        return c.code;
    }

    /** The phone scans the newest pending code (state 2); returns it, or null. */
    public synchronized String scan() {
        Code c = newestPending(null);
        if (c != null) {
            c.state = 2;
        }
        return c == null ? null : c.code;
    }

    /** The phone cancels the newest pending code (state -1); returns it, or null. */
    public synchronized String cancel() {
        Code c = newestPending(null);
        if (c != null) {
            c.state = -1;
        }
        return c == null ? null : c.code;
    }

    /** Every pending code expires now (state -2). */
    public synchronized void expireCodes() {
        for (Code c : codes) {
            c.expiresAt = 0;
        }
    }

    // ---- records ----

    /** Requests received for the path (e.g. "v2/app/active", "v2/user/terminal/delete"), oldest first, each listed once answered. */
    public List<Request> requests(String path) {
        List<Request> list = new ArrayList<>();
        synchronized (requests) {
            for (Request r : requests) {
                if (r.path.equals(path)) {
                    list.add(r);
                }
            }
        }
        return list;
    }

    // ---- HTTP ----

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        if (!path.startsWith(PREFIX)) {
            UpgradeServer.send(exchange, 404, "text/plain", "not found".getBytes(UTF8));
            return;
        }
        try {
            Map<String, List<String>> params = new LinkedHashMap<>();
            UpgradeServer.parse(exchange.getRequestURI().getRawQuery(), params);
            if ("POST".equals(exchange.getRequestMethod())) {
                UpgradeServer.parse(new String(UpgradeServer.readAll(exchange.getRequestBody()), UTF8), params);
            }
            Request request = new Request(exchange.getRequestMethod(), path.substring(PREFIX.length()), params);
            JsonObject reply;
            synchronized (this) {
                try {
                    reply = answer(request);
                } finally {
                    requests.add(request); // once its answer is settled: a later approval does not change it
                }
            }
            if (reply == null) {
                UpgradeServer.send(exchange, 404, "text/plain", "not found".getBytes(UTF8));
            } else {
                UpgradeServer.sendJson(exchange, 200, reply);
            }
        } catch (Exception e) {
            UpgradeServer.send(exchange, 500, "text/plain", String.valueOf(e).getBytes(UTF8));
        }
    }

    private JsonObject answer(Request r) {
        switch (r.path) {
            case "v2/auth/gen/code": {
                if (!signed(r)) {
                    return error(ERR_PARAMS, "missing parameters");
                }
                Code c = new Code(randomHex(8));
                codes.add(c);
                JsonObject data = new JsonObject();
                data.addProperty("code", c.code);
                return ok(data);
            }
            case "v2/auth/code": {
                Code c = null;
                for (Code each : codes) {
                    if (each.code.equals(r.get("code"))) {
                        c = each;
                    }
                }
                if (!signed(r)) {
                    return error(ERR_PARAMS, "missing parameters");
                } else if (c == null) {
                    return error(ERR_CODE_INVALID, "invalid code");
                }
                JsonObject data = new JsonObject();
                data.addProperty("state", c.state());
                if (c.state() == 1) {
                    data.addProperty("sn", c.sn);
                    data.addProperty("lan_ip", devices.get(c.sn).lanip);
                    data.addProperty("access_token", c.accessToken);
                    data.addProperty("refresh_token", c.refreshToken);
                }
                return ok(data);
            }
            case "v2/app/active":
                return signed(r) ? ok(null) : error(ERR_PARAMS, "missing parameters");
            case "v1/user/refresh/token": {
                Token t = tokens.get(r.get("token"));
                if (t == null || !t.refresh || !t.valid()) {
                    return error(ERR_TOKEN, TOKEN_ERROR);
                }
                String[] pair = issue(t.uid, t.grant);
                JsonObject data = new JsonObject();
                data.addProperty("access_token", pair[0]);
                data.addProperty("refresh_token", pair[1]);
                data.addProperty("at_expires_in", ACCESS_LIFETIME / 1000);
                data.addProperty("rt_expires_in", REFRESH_LIFETIME / 1000);
                return ok(data);
            }
            default:
                if (!USER_PATHS.contains(r.path)) {
                    return null;
                }
        }
        String uid = uidForToken(r.get("token"));
        if (uid == null) {
            return error(ERR_TOKEN, TOKEN_ERROR);
        }
        Account a = accounts.get(uid);
        if (r.get("uid") != null && !r.get("uid").equals(uid)) {
            return error(ERR_PERMISSION, "permission denied");
        }
        switch (r.path) {
            case "v1/user/info": {
                JsonObject data = user(a);
                JsonObject memenet = new JsonObject();
                memenet.addProperty("username", a.vpnUsername);
                memenet.addProperty("password", a.vpnPassword);
                data.add("memenet", memenet);
                return ok(data);
            }
            case "v1/user/devices": {
                JsonArray list = new JsonArray();
                for (Map.Entry<String, Integer> e : a.devices.entrySet()) {
                    Device d = devices.get(e.getKey());
                    JsonObject item = new JsonObject();
                    item.addProperty("sn", d.sn);
                    item.addProperty("domain", d.domain);
                    item.addProperty("admin", e.getValue());
                    JsonObject device = new JsonObject();
                    device.addProperty("name", d.name);
                    device.addProperty("version", d.version);
                    device.addProperty("verno", d.verno);
                    device.addProperty("product", d.product);
                    device.addProperty("model", d.model);
                    device.addProperty("mac", d.mac);
                    device.addProperty("addr", d.addr);
                    device.addProperty("lanip", d.lanip);
                    item.add("device", device);
                    JsonElement link = JsonNull.INSTANCE;
                    if (!d.peer.isEmpty()) {
                        JsonObject tunnel = new JsonObject();
                        tunnel.addProperty("platform", "PPTun");
                        tunnel.addProperty("sid", d.peer);
                        tunnel.addProperty("domain", d.domain);
                        link = new JsonArray();
                        ((JsonArray) link).add(tunnel);
                    }
                    item.add("link", link);
                    list.add(item);
                }
                return ok(list);
            }
            case "v1/user/device/members": {
                String sn = r.get("sn");
                if (sn == null || !a.devices.containsKey(sn)) {
                    return error(ERR_DEVICE_NOT_FOUND, "device not found");
                }
                Device d = devices.get(sn);
                JsonArray list = new JsonArray();
                for (Account m : members(sn)) {
                    JsonObject item = new JsonObject();
                    item.addProperty("uid", m.uid);
                    item.addProperty("domain", d.domain);
                    item.addProperty("name", d.name);
                    item.addProperty("sn", sn);
                    item.addProperty("admin", m.devices.get(sn));
                    item.add("user", user(m));
                    list.add(item);
                }
                return ok(list);
            }
            case "v2/user/logout":
                tokens.get(r.get("token")).grant[0] = 1;
                return ok(null);
            case "v2/user/terminal": {
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                JsonArray list = new JsonArray();
                for (Terminal t : a.terminals) {
                    JsonObject item = new JsonObject();
                    item.addProperty("id", t.id);
                    item.addProperty("name", t.name);
                    item.addProperty("client", t.client);
                    item.addProperty("create_date", format.format(new Date(t.createdAt)));
                    list.add(item);
                }
                return ok(list);
            }
            case "v2/user/terminal/limit": {
                JsonObject data = new JsonObject();
                data.addProperty("installed", a.terminals.size());
                data.addProperty("max", a.terminalLimit);
                return ok(data);
            }
            default: // v2/user/terminal/delete
                List<String> ids = r.params.get("tid");
                if (ids == null) {
                    return error(ERR_PARAMS, "missing tid");
                }
                for (int i = a.terminals.size() - 1; i >= 0; i--) {
                    if (ids.contains(a.terminals.get(i).id)) {
                        a.terminals.remove(i);
                    }
                }
                if (onTerminalsChanged != null) {
                    onTerminalsChanged.run();
                }
                return ok(null);
        }
    }

    private static JsonObject user(Account a) {
        JsonObject user = new JsonObject();
        user.addProperty("uid", a.uid);
        user.addProperty("username", a.uid);
        user.addProperty("nickname", a.nickname);
        user.addProperty("alias_name", "");
        user.addProperty("phone", a.phone);
        user.addProperty("avatar", a.avatar);
        return user;
    }

    /** The signing fields the app sends; the signature itself can only be checked for presence. */
    private static boolean signed(Request r) {
        return r.get("appid") != null && r.get("nonce") != null && r.get("sign") != null;
    }

    private static JsonObject ok(JsonElement data) {
        JsonObject reply = new JsonObject();
        reply.addProperty("result", true);
        if (data != null) {
            reply.add("data", data);
        }
        return reply;
    }

    private static JsonObject error(int code, String msg) {
        JsonObject error = new JsonObject();
        error.addProperty("code", code);
        error.addProperty("msg", msg);
        JsonObject reply = new JsonObject();
        reply.addProperty("result", false);
        reply.add("error", error);
        return reply;
    }

    private String randomHex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        return UpgradeServer.hex(b);
    }
}
