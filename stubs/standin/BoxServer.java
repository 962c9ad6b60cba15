package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Function;

import fi.iki.elonen.NanoHTTPD;
import fi.iki.elonen.NanoWSD;

/**
 * Stand-in for the storage box: the "/oneapi" JSON calls, file download/open with ranges,
 * thumbnails and the event WebSocket, on one loopback port (and on each loopback address given to
 * {@link #listenAt}), serving a real folder. Nothing is canned: every reply comes from the
 * folder, the data file in it and what the app told it.
 *
 * <h3>Folder layout (box path as the app sends it → sub-folder of the root)</h3>
 * <pre>
 *   "/..."                        private space: private/&lt;uid&gt;/ when that folder exists, else all of private/
 *   "public/..."                  public/
 *   "group/&lt;name&gt;/..."            group/&lt;name&gt;/            (group spaces; list path "group/&lt;name&gt;")
 *   "/sata/usbdisk/&lt;name&gt;/..."    usb/&lt;name&gt;/              (USB drives; usbList dir "/sata/usbdisk/&lt;name&gt;")
 *   "/sata/storagedisk/..."       storage/
 *   "/sata/download/complete/..." download/                 (offline downloads)
 *   "/sata/OWDownload/completed/.." owdownload/
 *   .box/box.json                 settings and data of the smart views (never listed)
 * </pre>
 * Folder paths end with "/", file paths don't. Names starting with "." are hidden (show_hidden).
 * A file's type comes from its extension (pic, video, audio, doc, xls, ppt, pdf, txt, other; "dir").
 * File ids (OneFile id = fid) are given on first sight and stay for the server's life. Times are
 * the file's mtime in seconds (time = cttime); durations are unknown here (0). "list" gives folders
 * first, then the asked order (name|time|cttime|size _asc|_desc), paged by page/num (all when num is
 * absent); a space whose folder is missing lists empty. The media library (listdb, stat, timeline,
 * typedir, music) is the user's private space plus the public space, hidden files left out;
 * listdb "dir" takes that folder's own files; typedir lists the folders holding files of the type.
 * access answers data.session = the token itself and user {username: uid, uid: 1000, 1001, ... in
 * order of first access, gid 100, admin}. GET URLs take the session from the query, a "session"
 * header or a "session=" cookie (else 401); unknown files 404; thumbnails are JPEGs within 320 px.
 *
 * <h3>.box/box.json (every key optional)</h3>
 * <pre>
 * { "sn": "SN1", "name": "Box", "version": "5.3.0", "verno": 5030011, "product": "X1", "model": "L-SSC501-00",
 *   "features": {"ui3": {"enable": true, "conf": {"media": true}}, "hls": {"enable": false}, ...},
 *   "admins": ["uid1"],            // absent: the first uid that signs in is the admin
 *   "perms": {"uid2": {"private": "rw", "share": "r", "usbdisk": "-"}},   // default "rw"
 *   "asleep": false,               // standby status
 *   "hls_resolutions": [{"type": "720P", "width": 1280, "height": 720, "bitRate": 2000000}],
 *   "groups": {"Family": {"owner": "uid1", "perm": "rw"}},
 *   "sheets": [{"name": "Trip", "type": "pic|audio|video", "share": "in|out" (absent: own),
 *               "owner": "uid" (shared in: its owner, default "friend"), "desc": "", "files": ["/Photos/a.jpg", ...]}],
 *   "people": [{"name": "Ann", "files": [...]}], "things": [{"name": "Cat", "files": [...]}],
 *   "places": [{"country": "CN", "province": "Sichuan", "city": "Chengdu", "files": [...]}],
 *   "video_types": [{"name": "Films", "dirs": ["/Films/", "public/Films/"]}],   // default: one "Videos" over "/" and "public/"
 *   "video_info": {"Show name": {"intro": "...", "year": "2020", "genre": "...", "actors": "...", "score": "8"}} }
 * </pre>
 * "files" are box paths seen by the viewer (a shared-in sheet's private paths by its owner); missing
 * ones are skipped. Sheet ids are 101, 102, ... in list order; video type ids 1, 2, ...; cluster
 * ids (cid) "1", "2", ... per list. A feature written without "conf" is sent with an empty
 * "conf" object, as the box sends it. Default features: ui3 {media}, hls off, offline_download,
 * media_sheet {add_path}, app_album {kernel "tubo", sk_addr_list_v1, os_album_map},
 * user_group_space, func_perm {public_rw, private_rw, info}.
 *
 * <h3>Music, videos</h3>
 * Music: a file "Artist - Title.mp3" gives artist and title (else artist "" and title = base
 * name); the album is the name of its folder ("" at a space root). Smart video: each video type
 * gathers the videos under its dirs; names like "Show S01E02.mp4" (also "Show.s1e2.mkv") make
 * series "Show" with ep_num "S01E02", num 2, in season/episode order; other videos are films
 * named by their base name. type is "SERIES" or "SINGLE". A shared-in video sheet is a type too
 * (its id as sid). vid = String of the file id. Lyrics/subtitles are plain files beside the media
 * (.lrc, .srt); covers: the picture itself, else an image beside it with the same base name, or
 * poster/cover/folder .jpg|.png in its folder. Favourites, play positions and history are the
 * box's (not per user), kept in memory.
 *
 * <h3>Wire formats chosen for the device API classes the code lacks (POST body
 * {"method","session","params"}, reply {"result":true,"data":...})</h3>
 * <pre>
 * OneDeviceLogoutApi    /oneapi/user     "logout"   params {}  → {"result":true}; the session is refused until the next "access"
 * OneDeviceTimelineApi  /oneapi/v1/file  "timeline" {"cmd":"list","unit":"month"|"day"|"year","ftype":"video"|"pic"|"audio"|"all"}
 *                       → data [{"time":"2024-05" ("2024-05-03", "2024"),"path":"&lt;newest file's path&gt;","count":3}], newest first
 * OneOSFilePlayAPI      /oneapi/v1/file  "play"     {"cmd":"info","path","fid"} or {"cmd":"update","path","fid","offset","duration","state"}
 *                       → data {"fid","path","offset","duration","state"} (what is stored; 0s when nothing is)
 * OneOSGetSNAPI         /oneapi/v1/sys   "getsn"    params null, any session → data {"sn"}
 * OneOSHLSAPI           /oneapi/v1/file  "hls"      {"cmd":"start","path","resolution"} → data {"id":"hls1","url":"/oneapi/v1/file/download?session=..&amp;path=..&amp;action=open&amp;client=TV"}
 *                       (no transcoding here: the url is the plain file); {"cmd":"stop"|"heartbeat","id"} → {"result":true}, unknown id -40004
 * </pre>
 * Beans the code lacks, as sent: Music = OneFile + "title","artist","album"; MusicAlbum =
 * {"album","artist" (when all its songs share one, else ""),"title","count","fid" (first track)}; MusicArtist = {"artist","title","count","fid"};
 * SmartClustering = {"cid","name","avatar" (cover path),"count"}; SmartLocation = {"country",
 * "province","city","count","cover" (path)}; SmartFile = OneFile (create time = "cttime").
 * Errors: -40001 "Invalid session" (unknown or signed-out token), -40001 "Invalid access 'token'"
 * (access), -40002 unsupported method/cmd, -40003 no permission, -40004 not found.
 *
 * <h3>Events</h3>
 * {@link #pushEvent(String, String, JsonObject, String)} sends {"channel","action","content","user"?}
 * to every WebSocket client, e.g. user/delete {"user": uid}, user/modify_admin {"src_user","dst_user"},
 * sys/powoff, sys/reboot, standby/sleep, user/fperm ch_perm {"cmd","name","perm"} with user = uid.
 */
public class BoxServer {

    static final String WS_PATH = "/oneapi/v1/event/ws/sub";

    /** A failed call: the reply's error code and message. */
    static final class Fail extends Exception {
        final int code;

        Fail(int code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    /** One JSON call: the caller's uid and token, and the params. */
    static final class Call {
        final String uid, token;
        final JsonObject p;

        Call(String uid, String token, JsonObject p) {
            this.uid = uid;
            this.token = token;
            this.p = p;
        }
    }

    final File root;
    final BoxFiles files;
    final JsonObject data;
    private final Function<String, String> uidForToken;
    final BoxMedia media;
    private final BoxVideo video;
    private final Http http = new Http("127.0.0.1", 0);
    /** The box's other addresses (listenAt): the same box, everything shared. */
    private final List<Http> more = new CopyOnWriteArrayList<>();
    private final List<Ws> sockets = new CopyOnWriteArrayList<>();
    private final Map<String, Integer> users = new LinkedHashMap<>();
    private final Set<String> signedOut = new LinkedHashSet<>();
    private final List<String> logouts = new ArrayList<>();
    private final List<String> accesses = new ArrayList<>();
    /** What GET served, in order: "thumbnail PATH" or "file PATH" (path under the root). */
    private final List<String> served = new ArrayList<>();
    /** Play positions by file: {offset, duration, state}. */
    final Map<File, int[]> positions = new LinkedHashMap<>();
    /** Methods whose calls wait for {@link #release()} before they are answered. */
    private final Set<String> held = new LinkedHashSet<>();

    public BoxServer(File root, Function<String, String> uidForToken) {
        this.root = BoxFiles.norm(root);
        this.uidForToken = uidForToken;
        this.files = new BoxFiles(this.root);
        File dataFile = new File(this.root, ".box/box.json");
        JsonObject d = new JsonObject();
        try {
            if (dataFile.isFile()) {
                d = JsonParser.parseString(new String(Files.readAllBytes(dataFile.toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
            }
        } catch (IOException e) {
            throw new IllegalArgumentException("unreadable " + dataFile, e);
        }
        this.data = d;
        this.media = new BoxMedia(this);
        this.video = new BoxVideo(this);
        if (!data.has("features")) {
            setFeature("ui3", true, "{\"media\":true}");
            setFeature("hls", false, null);
            setFeature("offline_download", true, null);
            setFeature("media_sheet", true, "{\"add_path\":true}");
            setFeature("app_album", true, "{\"kernel\":\"tubo\",\"sk_addr_list_v1\":true,\"os_album_map\":true}");
            setFeature("user_group_space", true, "{\"change_admin\":true,\"member_perm\":true}");
            setFeature("func_perm", true, "{\"public_rw\":true,\"private_rw\":true,\"info\":true}");
        }
    }

    public BoxServer start() throws IOException {
        http.start(0, true);
        return this;
    }

    public int getPort() {
        return http.getListeningPort();
    }

    /** Serves the box at host:port too (a VPN or LAN address of the device at port 80, as the app's code addresses it). */
    public BoxServer listenAt(String host, int port) throws IOException {
        Http h = new Http(host, port);
        h.start(0, true);
        more.add(h);
        return this;
    }

    public void stop() {
        http.stop();
        for (Http h : more) {
            h.stop();
        }
    }

    // ---------------------------------------------------------------- settings

    public synchronized String getSn() {
        return BoxFiles.str(data, "sn", "SN" + Integer.toHexString(root.getPath().hashCode()).toUpperCase());
    }

    public synchronized BoxServer setSn(String sn) {
        data.addProperty("sn", sn);
        return this;
    }

    public synchronized String getName() {
        return BoxFiles.str(data, "name", root.getName());
    }

    public synchronized BoxServer setName(String name) {
        data.addProperty("name", name);
        return this;
    }

    /** Firmware version text and number (e.g. "5.3.0", 5030011). */
    public synchronized BoxServer setVersion(String version, int verno) {
        data.addProperty("version", version);
        data.addProperty("verno", verno);
        return this;
    }

    public synchronized BoxServer setModel(String product, String model) {
        data.addProperty("product", product);
        data.addProperty("model", model);
        return this;
    }

    /** Adds or replaces a feature of the "feature" reply; conf is a JSON object text or null. */
    public synchronized BoxServer setFeature(String name, boolean enable, String confJson) {
        JsonObject f = new JsonObject();
        f.addProperty("enable", enable);
        f.add("conf", confJson == null ? new JsonObject() : JsonParser.parseString(confJson));
        obj(data, "features").add(name, f);
        return this;
    }

    public synchronized BoxServer removeFeature(String name) {
        obj(data, "features").remove(name);
        return this;
    }

    public synchronized BoxServer setAdmin(String uid, boolean admin) {
        JsonArray admins = arr(data, "admins");
        JsonArray out = new JsonArray();
        for (JsonElement e : admins) {
            if (!e.getAsString().equals(uid)) {
                out.add(e);
            }
        }
        if (admin) {
            out.add(uid);
        }
        data.add("admins", out);
        return this;
    }

    /** perm of uid on "private", "share" (public) or "usbdisk": "rw", "r" or "-". */
    public synchronized BoxServer setPerm(String uid, String permName, String perm) {
        obj(obj(data, "perms"), uid).addProperty(permName, perm);
        return this;
    }

    /** Standby status: asleep → wake false, state 0; awake → wake true, state 1. */
    public synchronized BoxServer setAsleep(boolean asleep) {
        data.addProperty("asleep", asleep);
        return this;
    }

    // ---------------------------------------------------------------- events and records

    /** Sends an event to every connected client; returns how many got it. user may be null. */
    public int pushEvent(String channel, String action, JsonObject content, String user) {
        JsonObject msg = new JsonObject();
        msg.addProperty("channel", channel);
        msg.addProperty("action", action);
        msg.add("content", content == null ? new JsonObject() : content);
        if (user != null) {
            msg.addProperty("user", user);
        }
        return pushEvent(msg.toString());
    }

    public int pushEvent(String json) {
        int n = 0;
        for (Ws ws : sockets) {
            try {
                ws.send(json);
                n++;
            } catch (IOException e) {
                sockets.remove(ws);
            }
        }
        return n;
    }

    /** How many event WebSockets are open. */
    public int getEventClients() {
        return sockets.size();
    }

    /** Play positions the app stored, by path under the root (e.g. "private/Films/a.mp4"): {offset, duration, state}. */
    public synchronized Map<String, int[]> getPlayPositions() {
        Map<String, int[]> out = new LinkedHashMap<>();
        for (Map.Entry<File, int[]> e : positions.entrySet()) {
            out.put(files.relPath(e.getKey()), e.getValue().clone());
        }
        return out;
    }

    /** Starred files, by path under the root. */
    public synchronized Set<String> getStars() {
        Set<String> out = new LinkedHashSet<>();
        for (File f : files.stars) {
            out.add(files.relPath(f));
        }
        return out;
    }

    /** HLS tasks the app started and has not stopped: id → "box path resolution". */
    public Map<String, String> getHlsTasks() {
        return media.hlsTasks();
    }

    /** Names of the smart videos (series or films) marked favourite. */
    public synchronized Set<String> getVideoStars() {
        return video.starNames();
    }

    /** The thumbnails and files GET served, in order: "thumbnail PATH" or "file PATH" (path under the root, e.g. "private/a.jpg"). */
    public synchronized List<String> getServed() {
        return new ArrayList<>(served);
    }

    private synchronized void served(String what, File f) {
        served.add(what + " " + files.relPath(f));
    }

    /** Calls of the method (e.g. "listdb") wait, unanswered, until {@link #release()}: replies that come late. */
    public void hold(String method) {
        synchronized (held) {
            held.add(method);
        }
    }

    /** Answers the held calls, and holds no more. */
    public void release() {
        synchronized (held) {
            held.clear();
            held.notifyAll();
        }
    }

    /** Sessions (cloud access tokens) that logged out, in order. */
    public synchronized List<String> getLogouts() {
        return new ArrayList<>(logouts);
    }

    /** Tokens accepted by "access", in order (a token refresh re-sends access). */
    public synchronized List<String> getAccesses() {
        return new ArrayList<>(accesses);
    }

    /** Names of the USB drives the app ejected. */
    public synchronized Set<String> getEjected() {
        return new LinkedHashSet<>(files.ejected);
    }

    // ---------------------------------------------------------------- users and sessions

    String uidOf(String token) {
        if (token == null || token.isEmpty()) {
            return null;
        }
        synchronized (this) {
            if (signedOut.contains(token)) {
                return null;
            }
        }
        try {
            return uidForToken.apply(token);
        } catch (RuntimeException e) {
            return null;
        }
    }

    synchronized boolean isAdmin(String uid) {
        JsonArray admins = arr(data, "admins");
        if (admins.size() == 0 && uid != null) {
            admins.add(uid);
        }
        for (JsonElement e : admins) {
            if (e.getAsString().equals(uid)) {
                return true;
            }
        }
        return false;
    }

    synchronized String perm(String uid, String name) {
        JsonObject p = data.has("perms") ? obj(obj(data, "perms"), uid) : null;
        return BoxFiles.str(p, name, "rw");
    }

    /** Refuses a non-admin whose permission on the space of path is "-". */
    void checkPerm(String uid, String path) throws Fail {
        String name = path.startsWith("public/") ? "share" : path.startsWith("/sata/usbdisk/") ? "usbdisk"
                : path.startsWith("/") && !path.startsWith("/sata/") ? "private" : null;
        if (name != null && !isAdmin(uid) && "-".equals(perm(uid, name))) {
            throw new Fail(-40003, "Permission denied");
        }
    }

    private JsonElement user(Call c, String method) throws Fail {
        switch (method) {
            case "access": {
                String token = BoxFiles.str(c.p, "token", "");
                synchronized (this) {
                    signedOut.remove(token);
                    String uid = uidOf(token);
                    if (uid == null) {
                        throw new Fail(-40001, "Invalid access 'token'");
                    }
                    accesses.add(token);
                    if (!users.containsKey(uid)) {
                        users.put(uid, 1000 + users.size());
                    }
                    JsonObject user = new JsonObject();
                    user.addProperty("username", uid);
                    user.addProperty("uid", users.get(uid));
                    user.addProperty("gid", 100);
                    user.addProperty("admin", isAdmin(uid) ? 1 : 0);
                    JsonObject d = new JsonObject();
                    d.add("user", user);
                    d.addProperty("session", token);
                    return d;
                }
            }
            case "logout":
                synchronized (this) {
                    logouts.add(c.token);
                    signedOut.add(c.token);
                }
                return null;
            default:
                throw unsupported(method);
        }
    }

    private synchronized JsonElement sys(Call c, String method) throws Fail {
        switch (method) {
            case "feature": {
                JsonObject d = new JsonObject();
                d.addProperty("sn", getSn());
                JsonObject fw = new JsonObject();
                fw.addProperty("product", BoxFiles.str(data, "product", "X1"));
                fw.addProperty("model", BoxFiles.str(data, "model", "L-SSC501-00"));
                fw.addProperty("version", BoxFiles.str(data, "version", "5.3.0"));
                fw.addProperty("verno", BoxFiles.str(data, "verno", "5030011"));
                d.add("firmware", fw);
                JsonArray list = new JsonArray();
                for (Map.Entry<String, JsonElement> e : obj(data, "features").entrySet()) {
                    JsonObject f = e.getValue().getAsJsonObject().deepCopy();
                    f.addProperty("name", e.getKey());
                    if (!f.has("conf")) {
                        f.add("conf", new JsonObject()); // as the box sends a feature without settings
                    }
                    list.add(f);
                }
                d.add("feature", list);
                return d;
            }
            case "getversion": {
                JsonObject d = new JsonObject();
                d.addProperty("version", BoxFiles.str(data, "version", "5.3.0"));
                d.addProperty("verno", BoxFiles.num(data, "verno", 5030011));
                return d;
            }
            case "getsn": {
                JsonObject d = new JsonObject();
                d.addProperty("sn", getSn());
                return d;
            }
            case "usbList": {
                JsonArray list = new JsonArray();
                for (File usb : BoxFiles.sort(BoxFiles.children(new File(root, "usb"), false), "name_asc", false)) {
                    if (usb.isDirectory() && !files.ejected.contains(usb.getName())) {
                        JsonObject vfs = new JsonObject();
                        vfs.addProperty("bsize", 4096);
                        vfs.addProperty("frsize", 4096);
                        vfs.addProperty("blocks", usb.getTotalSpace() / 4096);
                        vfs.addProperty("bfree", usb.getFreeSpace() / 4096);
                        vfs.addProperty("bavail", usb.getUsableSpace() / 4096);
                        JsonObject o = new JsonObject();
                        o.addProperty("name", usb.getName());
                        o.addProperty("dir", "/sata/usbdisk/" + usb.getName());
                        o.addProperty("type", "usb");
                        o.add("vfs", vfs);
                        list.add(o);
                    }
                }
                return list;
            }
            case "usbmount": {
                String path = BoxFiles.str(c.p, "path", "");
                File usb = files.toFile(path, c.uid);
                if (!"umount".equals(BoxFiles.str(c.p, "cmd", "")) || !path.startsWith("/sata/usbdisk/")
                        || usb == null || !usb.isDirectory()) {
                    throw new Fail(-40004, "No such drive: " + path);
                }
                files.ejected.add(path.substring("/sata/usbdisk/".length()).split("/")[0]);
                return null;
            }
            default:
                throw unsupported(method);
        }
    }

    private synchronized JsonElement userV1(Call c, String method) throws Fail {
        String cmd = BoxFiles.str(c.p, "cmd", "");
        if ("fperm".equals(method) && "auth".equals(cmd)) {
            String user = BoxFiles.str(c.p, "username", c.uid);
            JsonArray list = new JsonArray();
            for (String name : BoxFiles.strs(c.p, "perm_name")) {
                String perm = isAdmin(user) ? "rw" : perm(user, name);
                JsonObject o = new JsonObject();
                o.addProperty("username", user);
                o.addProperty("perm_name", name);
                o.addProperty("perm", perm);
                o.addProperty("has_perm", !"-".equals(perm));
                list.add(o);
            }
            return list;
        }
        if ("group_space".equals(method) && "list".equals(cmd)) {
            JsonArray list = new JsonArray();
            int id = 0;
            for (File g : BoxFiles.sort(BoxFiles.children(new File(root, "group"), false), "name_asc", false)) {
                if (g.isDirectory()) {
                    JsonObject conf = data.has("groups") ? obj(obj(data, "groups"), g.getName()) : null;
                    JsonObject o = new JsonObject();
                    o.addProperty("id", ++id);
                    o.addProperty("username", BoxFiles.str(conf, "owner", c.uid));
                    o.addProperty("name", g.getName());
                    o.addProperty("path", "group/" + g.getName());
                    o.addProperty("desc", "");
                    o.addProperty("create_at", g.lastModified() / 1000);
                    o.addProperty("update_at", g.lastModified() / 1000);
                    o.addProperty("perm", BoxFiles.str(conf, "perm", "rw"));
                    list.add(o);
                }
            }
            return list;
        }
        throw unsupported(method + " " + cmd);
    }

    private synchronized JsonElement standby(Call c, String method) throws Fail {
        if (!"status".equals(method)) {
            throw unsupported(method);
        }
        boolean asleep = "true".equals(BoxFiles.str(data, "asleep", "false"));
        JsonObject range = new JsonObject();
        range.addProperty("start", "");
        range.addProperty("end", "");
        range.addProperty("repeat", "null");
        JsonObject d = new JsonObject();
        d.addProperty("wake", !asleep);
        d.addProperty("setted", false);
        d.add("range", range);
        d.addProperty("state", asleep ? 0 : 1);
        return d;
    }

    static Fail unsupported(String what) {
        return new Fail(-40002, "Unsupported method: " + what);
    }

    /** Dispatches one JSON call; returns the reply body. */
    String call(String path, JsonObject body) {
        String method = BoxFiles.str(body, "method", "");
        String token = BoxFiles.str(body, "session", "");
        JsonElement params = body.get("params");
        Call c = new Call(uidOf(token), token, params != null && params.isJsonObject() ? params.getAsJsonObject() : new JsonObject());
        JsonObject reply = new JsonObject();
        synchronized (held) {
            while (held.contains(method)) {
                try {
                    held.wait();
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    break;
                }
            }
        }
        try {
            boolean open = method.equals("access") || method.equals("getversion") || method.equals("getsn");
            if (!open && c.uid == null) {
                throw new Fail(-40001, "Invalid session");
            }
            JsonElement d;
            switch (path) {
                case "/oneapi/user": d = user(c, method); break;
                case "/oneapi/v1/sys": d = sys(c, method); break;
                case "/oneapi/v1/user": d = userV1(c, method); break;
                case "/oneapi/standby": d = standby(c, method); break;
                case "/oneapi/v1/file": case "/oneapi/file": d = media.file(c, method); break;
                case "/oneapi/v1/smartkit": case "/oneapi/v1/smartalbum": d = media.smart(c, method); break;
                case "/oneapi/v1/smartvideo": d = video.call(c, method); break;
                default: throw new Fail(-40002, "Unknown path: " + path);
            }
            reply.addProperty("result", true);
            if (d != null) {
                reply.add("data", d);
            }
        } catch (Fail f) {
            reply.addProperty("result", false);
            JsonObject err = new JsonObject();
            err.addProperty("code", f.code);
            err.addProperty("msg", f.getMessage());
            reply.add("error", err);
        }
        return reply.toString();
    }

    // ---------------------------------------------------------------- helpers

    static JsonObject obj(JsonObject o, String key) {
        JsonElement e = o.get(key);
        if (e == null || !e.isJsonObject()) {
            e = new JsonObject();
            o.add(key, e);
        }
        return e.getAsJsonObject();
    }

    static JsonArray arr(JsonObject o, String key) {
        JsonElement e = o.get(key);
        if (e == null || !e.isJsonArray()) {
            e = new JsonArray();
            o.add(key, e);
        }
        return e.getAsJsonArray();
    }

    /** The uid whose private space a shared sheet's paths are in (its owner), else the viewer. */
    synchronized String sheetOwner(String shareId, String viewer) {
        JsonObject sheet = media.sheet(shareId);
        return sheet != null && "in".equals(BoxFiles.str(sheet, "share", "")) ? BoxFiles.str(sheet, "owner", "friend") : viewer;
    }

    // ---------------------------------------------------------------- HTTP

    private final class Ws extends NanoWSD.WebSocket {
        Ws(NanoHTTPD.IHTTPSession s) {
            super(s);
        }

        @Override protected void onOpen() {
            sockets.add(this);
        }

        @Override protected void onClose(NanoWSD.WebSocketFrame.CloseCode code, String reason, boolean remote) {
            sockets.remove(this);
        }

        @Override protected void onMessage(NanoWSD.WebSocketFrame frame) {
        }

        @Override protected void onPong(NanoWSD.WebSocketFrame frame) {
        }

        @Override protected void onException(IOException e) {
            sockets.remove(this);
        }
    }

    private final class Http extends NanoWSD {
        Http(String host, int port) {
            super(host, port);
        }

        @Override protected WebSocket openWebSocket(IHTTPSession s) {
            return new Ws(s);
        }

        @Override protected boolean useGzipWhenAccepted(Response r) {
            return false;
        }

        @Override public Response serve(IHTTPSession s) {
            if (isWebsocketRequested(s) && (!WS_PATH.equals(s.getUri()) || uidOf(param(s, "session")) == null)) {
                return text(Response.Status.UNAUTHORIZED, "Invalid session");
            }
            return super.serve(s);
        }

        @Override protected Response serveHttp(IHTTPSession s) {
            try {
                String path = s.getUri().replaceAll("/+$", "");
                if (s.getMethod() == Method.POST) {
                    String len = s.getHeaders().get("content-length");
                    byte[] body = new byte[len == null ? 0 : Integer.parseInt(len.trim())];
                    new DataInputStream(s.getInputStream()).readFully(body);
                    JsonObject json = JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject();
                    return newFixedLengthResponse(Response.Status.OK, "application/json; charset=utf-8", call(path, json));
                }
                String uid = uidOf(param(s, "session"));
                if (uid == null) {
                    return text(Response.Status.UNAUTHORIZED, "Invalid session");
                }
                File f = null;
                boolean thumb = path.endsWith("/thumbnail") || path.equals("/oneapi/v1/smartvideo/thumb/download");
                if (path.startsWith("/oneapi/v1/smartvideo/")) {
                    f = files.byId((int) BoxFiles.num(params(s), thumb ? "fid" : "vid", 0));
                } else if (path.equals("/oneapi/v1/file/download") || thumb) {
                    String p = param(s, "path");
                    f = p != null && !p.isEmpty() ? files.toFile(p, sheetOwner(param(s, "shareId"), uid))
                            : files.byId((int) BoxFiles.num(params(s), "fid", 0));
                }
                if (thumb && f != null) {
                    File cover = BoxFiles.coverOf(f);
                    if (cover != null) {
                        served("thumbnail", f);
                        return bytes(BoxFiles.thumbnail(cover));
                    }
                    f = null;
                }
                if (f == null || !f.isFile()) {
                    return text(Response.Status.NOT_FOUND, "File not found");
                }
                served("file", f);
                return file(s, f);
            } catch (Exception e) {
                e.printStackTrace();
                return text(Response.Status.INTERNAL_ERROR, String.valueOf(e));
            }
        }

        private Response bytes(byte[] b) {
            return newFixedLengthResponse(Response.Status.OK, "image/jpeg", new java.io.ByteArrayInputStream(b), b.length);
        }

        private Response text(Response.Status status, String msg) {
            return newFixedLengthResponse(status, "text/plain", msg);
        }

        /** The file's bytes, or the asked range of them (206). */
        private Response file(IHTTPSession s, File f) throws IOException {
            long len = f.length(), start = 0, end = len - 1;
            String range = s.getHeaders().get("range");
            boolean partial = range != null && range.startsWith("bytes=");
            if (partial) {
                String r = range.substring(6).split(",")[0].trim();
                int dash = r.indexOf('-');
                try {
                    if (dash == 0) {
                        start = Math.max(0, len - Long.parseLong(r.substring(1)));
                    } else {
                        start = Long.parseLong(r.substring(0, dash));
                        if (dash < r.length() - 1) {
                            end = Math.min(end, Long.parseLong(r.substring(dash + 1)));
                        }
                    }
                } catch (RuntimeException e) {
                    partial = false;
                    start = 0;
                    end = len - 1;
                }
                if (partial && (start >= len || start > end)) {
                    Response r416 = text(Response.Status.RANGE_NOT_SATISFIABLE, "Range not satisfiable");
                    r416.addHeader("Content-Range", "bytes */" + len);
                    return r416;
                }
            }
            FileInputStream in = new FileInputStream(f);
            in.getChannel().position(start);
            Response r = newFixedLengthResponse(partial ? Response.Status.PARTIAL_CONTENT : Response.Status.OK,
                    BoxFiles.mime(f), in, end - start + 1);
            r.addHeader("Accept-Ranges", "bytes");
            if (partial) {
                r.addHeader("Content-Range", "bytes " + start + "-" + end + "/" + len);
            }
            return r;
        }
    }

    /** session from the query, a "session" header or a "session=" cookie. */
    private static String param(NanoHTTPD.IHTTPSession s, String key) {
        List<String> v = s.getParameters().get(key);
        if (v != null && !v.isEmpty()) {
            return v.get(0);
        }
        if ("session".equals(key)) {
            String h = s.getHeaders().get("session");
            if (h != null) {
                return h.trim();
            }
            String cookie = s.getHeaders().get("cookie");
            for (String part : cookie == null ? new String[0] : cookie.split(";")) {
                if (part.trim().startsWith("session=")) {
                    return part.trim().substring(8);
                }
            }
        }
        return null;
    }

    private static JsonObject params(NanoHTTPD.IHTTPSession s) {
        JsonObject o = new JsonObject();
        for (Map.Entry<String, List<String>> e : s.getParameters().entrySet()) {
            if (!e.getValue().isEmpty()) {
                o.addProperty(e.getKey(), e.getValue().get(0));
            }
        }
        return o;
    }
}
