package standin;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.Executors;

/**
 * Stand-in for the app upgrade service, on a loopback port. It offers what its folder holds:
 * {@code version.properties} (versionCode, versionName, notes, apk, mandatory, and rate: how many
 * bytes a second the APK is sent at, as over a slow network; unset: at once) and the APK file it
 * names. GET /encrypt answers result_code 4055 ("newest") unless the folder's versionCode is above
 * the caller's; otherwise the version with md5, url, code and name encrypted as the protocol does.
 * POST /log is recorded; GET /apk/NAME sends the APK's bytes.
 */
public class UpgradeServer {

    private static final Charset UTF8 = Charset.forName("UTF-8");

    private final File folder;
    private final List<JsonObject> logs = Collections.synchronizedList(new ArrayList<JsonObject>());
    private HttpServer server;

    public UpgradeServer(File folder) {
        this.folder = folder;
    }

    public UpgradeServer start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.setExecutor(Executors.newCachedThreadPool()); // a slow download holds up no other call
        server.start();
        return this;
    }

    public void stop() {
        if (server != null) {
            server.stop(0);
        }
    }

    public String getBaseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    /** The value of UpdateApiClient.encryptedBaseUrl that points the app here. */
    public String getEncryptedBaseUrl() {
        return Xxtea.encryptToBase64(getBaseUrl(), Xxtea.UPGRADE_KEY);
    }

    /** The log entries the app posted, oldest first. */
    public List<JsonObject> getLogs() {
        synchronized (logs) {
            return new ArrayList<>(logs);
        }
    }

    private Properties offer() throws IOException {
        File file = new File(folder, "version.properties");
        if (!file.isFile()) {
            return null;
        }
        Properties p = new Properties();
        try (InputStreamReader in = new InputStreamReader(new FileInputStream(file), UTF8)) {
            p.load(in);
        }
        return p;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        try {
            if (path.equals("/encrypt")) {
                check(exchange);
            } else if (path.equals("/log") && "POST".equals(exchange.getRequestMethod())) {
                logs.add(JsonParser.parseString(new String(readAll(exchange.getRequestBody()), UTF8)).getAsJsonObject());
                JsonObject ok = new JsonObject();
                ok.addProperty("result_code", 0);
                sendJson(exchange, 200, ok);
            } else if (path.startsWith("/apk/")) {
                File apk = new File(folder, new File(path.substring(5)).getName());
                if (!apk.isFile()) {
                    send(exchange, 404, "text/plain", "not found".getBytes(UTF8));
                } else {
                    Properties offer = offer();
                    int rate = offer == null ? 0 : Integer.parseInt(offer.getProperty("rate", "0").trim());
                    send(exchange, 200, "application/vnd.android.package-archive", Files.readAllBytes(apk.toPath()), rate);
                }
            } else {
                send(exchange, 404, "text/plain", "not found".getBytes(UTF8));
            }
        } catch (Exception e) {
            send(exchange, 500, "text/plain", String.valueOf(e).getBytes(UTF8));
        }
    }

    private void check(HttpExchange exchange) throws Exception {
        Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
        int current = Integer.parseInt(query.get("versioncode"));
        Properties offer = offer();
        JsonObject resp = new JsonObject();
        if (offer == null || Integer.parseInt(offer.getProperty("versionCode").trim()) <= current) {
            resp.addProperty("result_code", 4055);
            resp.addProperty("msg", "already the newest version");
            sendJson(exchange, 200, resp);
            return;
        }
        File apk = new File(folder, offer.getProperty("apk", "update.apk").trim());
        byte[] bytes = Files.readAllBytes(apk.toPath());
        JsonObject version = new JsonObject();
        version.addProperty("versionCode", Xxtea.encryptToBase64(offer.getProperty("versionCode").trim(), Xxtea.UPGRADE_KEY));
        version.addProperty("versionName", Xxtea.encryptToBase64(offer.getProperty("versionName", "").trim(), Xxtea.UPGRADE_KEY));
        version.addProperty("content", offer.getProperty("notes", ""));
        JsonObject body = new JsonObject();
        body.addProperty("mandatory", Boolean.parseBoolean(offer.getProperty("mandatory", "false").trim()));
        body.addProperty("size", String.valueOf(bytes.length));
        body.addProperty("md5", Xxtea.encryptToBase64(md5(bytes), Xxtea.UPGRADE_KEY));
        body.addProperty("url", Xxtea.encryptToBase64(getBaseUrl() + "apk/" + apk.getName(), Xxtea.UPGRADE_KEY));
        body.add("version", version);
        resp.addProperty("result_code", 0);
        resp.add("version", body);
        sendJson(exchange, 200, resp);
    }

    static String md5(byte[] bytes) throws Exception {
        return hex(MessageDigest.getInstance("MD5").digest(bytes));
    }

    static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }

    /** A query or form: the last value of each key. */
    static Map<String, String> query(String raw) throws IOException {
        Map<String, List<String>> all = new HashMap<>();
        parse(raw, all);
        Map<String, String> map = new HashMap<>();
        all.forEach((key, values) -> map.put(key, values.get(values.size() - 1)));
        return map;
    }

    /** A query or form into into: every value of each key, in order. */
    static void parse(String raw, Map<String, List<String>> into) throws IOException {
        if (raw == null || raw.isEmpty()) {
            return;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
            into.computeIfAbsent(key, k -> new ArrayList<>()).add(value);
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    static void sendJson(HttpExchange exchange, int code, JsonObject json) throws IOException {
        send(exchange, code, "application/json; charset=utf-8", json.toString().getBytes(UTF8));
    }

    static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        send(exchange, code, type, body, 0);
    }

    /** rate: bytes a second, as a slow network sends them (0: at once). */
    static void send(HttpExchange exchange, int code, String type, byte[] body, int rate) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            int step = rate > 0 ? Math.max(1, rate / 10) : Math.max(1, body.length);
            for (int off = 0; off < body.length; off += step) {
                out.write(body, off, Math.min(step, body.length - off));
                out.flush();
                if (rate > 0 && off + step < body.length) {
                    Thread.sleep(100);
                }
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
