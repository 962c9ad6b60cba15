/*
 * Answers a storage box server's media calls from files on local disk and from the JSON data file
 * that BoxServer holds. file() and smart() take a call and a method name, pick a handler by the
 * method and the "cmd" parameter, and throw an unsupported failure for any other pair. Both entry
 * points, like hlsTasks(), lock on the shared BoxServer object, so the handlers, the play
 * positions kept in the server and the HLS task map here are read and changed under that one lock.
 * Files are found through BoxFiles by numeric id or by a path resolved for the calling uid, then
 * filtered by type, sorted by an order name and paged in one of two formats. Sheets, places and
 * person or thing clusters are entries of data-file arrays whose "files" lists listed() turns into
 * existing files. Sheets are addressed by their array index plus 101 and clusters by their index
 * plus 1, and music titles, artists and albums come from file and folder names, not from tags in
 * the files.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.File;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

/**
 * Storage box stand-in, part 2 (see {@link BoxServer} for the formats): the "/oneapi/v1/file"
 * calls (list, listdb, stat, info, manage, typedir, star, media_sheet, music, album_map,
 * timeline, play, hls) and the smart albums ("/oneapi/v1/smartkit" or "/smartalbum": person, thing).
 */
final class BoxMedia {

    private final BoxServer box;
    private final BoxFiles files;
    /** HLS tasks: id → {path, resolution}. */
    private final Map<String, String[]> hls = new LinkedHashMap<>();

    BoxMedia(BoxServer box) {
        this.box = box;
        this.files = box.files;
    }

    /** The HLS tasks not stopped: id → "path resolution". */
    Map<String, String> hlsTasks() {
        synchronized (box) {
            Map<String, String> out = new LinkedHashMap<>();
            for (Map.Entry<String, String[]> e : hls.entrySet()) {
                out.put(e.getKey(), e.getValue()[0] + " " + e.getValue()[1]);
            }
            return out;
        }
    }

    JsonElement file(BoxServer.Call c, String method) throws BoxServer.Fail {
        synchronized (box) {
            String cmd = BoxFiles.str(c.p, "cmd", "");
            switch (method) {
                case "list": return list(c);
                case "listdb": return listdb(c);
                case "stat": return stat(c);
                case "info": return BoxFiles.array(Arrays.asList(files.json(find(c), c.uid)));
                case "manage":
                    if ("attributes".equals(cmd)) {
                        return attributes(c);
                    }
                    break;
                case "typedir":
                    if ("list".equals(cmd)) {
                        return typedir(c);
                    }
                    break;
                case "star": return star(c, cmd);
                case "media_sheet": return mediaSheet(c, cmd);
                case "music": return music(c, cmd);
                case "album_map": return albumMap(c, cmd);
                case "timeline": return timeline(c);
                case "play": return play(c, cmd);
                case "hls": return hls(c, cmd);
                default:
            }
            throw BoxServer.unsupported(method + " " + cmd);
        }
    }

    /** The file named by params id/fid (> 0) or path. */
    private File find(BoxServer.Call c) throws BoxServer.Fail {
        long id = Math.max(BoxFiles.num(c.p, "id", 0), BoxFiles.num(c.p, "fid", 0));
        File f = id > 0 ? files.byId((int) id) : files.toFile(BoxFiles.str(c.p, "path", null), c.uid);
        if (f == null || !f.exists()) {
            throw new BoxServer.Fail(-40004, "File not found");
        }
        return f;
    }

    private JsonElement list(BoxServer.Call c) throws BoxServer.Fail {
        List<File> all = new ArrayList<>();
        boolean showHidden = BoxFiles.num(c.p, "show_hidden", 1) == 1;
        for (String path : BoxFiles.strs(c.p, "path")) {
            box.checkPerm(c.uid, path);
            File dir = files.toFile(path, c.uid);
            if (dir != null && !dir.exists() && files.isSpaceRoot(path)) {
                continue;
            }
            if (dir == null || !dir.isDirectory()) {
                throw new BoxServer.Fail(-40004, "File not found: " + path);
            }
            for (File f : BoxFiles.children(dir, showHidden)) {
                if (!(BoxFiles.norm(dir).equals(new File(files.root, "usb")) && files.ejected.contains(f.getName()))) {
                    all.add(f);
                }
            }
        }
        List<String> types = BoxFiles.strs(c.p, "ftype");
        all = BoxFiles.sort(BoxFiles.filter(all, types), BoxFiles.str(c.p, "order", "name_asc"), true);
        return BoxFiles.pagedOld(files.json(all, c.uid), (int) BoxFiles.num(c.p, "page", 0),
                (int) BoxFiles.num(c.p, "num", -1), "files");
    }

    /** Media of the user's library by type, or of one folder (dir: its direct files). */
    private JsonElement listdb(BoxServer.Call c) {
        List<String> types = BoxFiles.strs(c.p, "ftype");
        String mediaType = BoxFiles.str(c.p, "media_type", null);
        if (mediaType != null && (types.isEmpty() || types.contains("all"))) {
            types = "pic".equals(mediaType) ? Arrays.asList("pic", "video") : Arrays.asList(mediaType);
        }
        String dir = BoxFiles.str(c.p, "dir", null);
        List<File> all = new ArrayList<>();
        if (dir != null) {
            for (File f : BoxFiles.children(files.toFile(dir, c.uid), false)) {
                if (f.isFile()) {
                    all.add(f);
                }
            }
        } else {
            all = files.library(c.uid);
        }
        long from = BoxFiles.num(c.p, "cttime_start", 0), to = BoxFiles.num(c.p, "cttime_end", 0);
        long durationFrom = BoxFiles.num(c.p, "duration_start", 0);
        List<File> kept = new ArrayList<>();
        for (File f : types.contains("bt") ? new ArrayList<File>() : BoxFiles.filter(all, types)) {
            long t = f.lastModified() / 1000;
            // durations are not known here (0): a duration range keeps them only when it starts at 0
            if ((from <= 0 || t >= from) && (to <= 0 || t < to) && durationFrom <= 0) {
                kept.add(f);
            }
        }
        JsonArray json = files.json(BoxFiles.sort(kept, BoxFiles.str(c.p, "order", "time_desc"), false), c.uid);
        int page = (int) BoxFiles.num(c.p, "page", 0), num = (int) BoxFiles.num(c.p, "num", 100);
        return "v2".equals(BoxFiles.str(c.p, "paged", "")) ? BoxFiles.pagedV2(json, page, num)
                : BoxFiles.pagedOld(json, page, num, "files");
    }

    private JsonElement stat(BoxServer.Call c) {
        JsonArray out = new JsonArray();
        List<File> lib = files.library(c.uid);
        for (String type : new String[]{"video", "pic", "audio"}) {
            JsonObject o = new JsonObject();
            o.addProperty("type", type);
            o.addProperty("count", BoxFiles.filter(lib, Arrays.asList(type)).size());
            out.add(o);
        }
        return out;
    }

    private JsonElement attributes(BoxServer.Call c) throws BoxServer.Fail {
        File f = find(c);
        List<File> all = new ArrayList<>();
        int dirs = count(f, all, BoxFiles.num(c.p, "show_hidden", 0) == 1);
        long size = 0;
        for (File x : all) {
            size += x.length();
        }
        JsonObject o = new JsonObject();
        o.addProperty("path", files.boxPath(f, c.uid));
        o.addProperty("name", f.getName());
        o.addProperty("size", f.isDirectory() ? size : f.length());
        o.addProperty("time", f.lastModified() / 1000);
        o.addProperty("dirs", dirs);
        o.addProperty("files", all.size());
        return o;
    }

    /** Collects the files under f into out; returns the number of folders under it. */
    private static int count(File f, List<File> out, boolean showHidden) {
        int dirs = 0;
        for (File x : BoxFiles.children(f, showHidden)) {
            if (x.isDirectory()) {
                dirs += 1 + count(x, out, showHidden);
            } else {
                out.add(x);
            }
        }
        return dirs;
    }

    /** Folders of the library holding files of the type, as albums. */
    private JsonElement typedir(BoxServer.Call c) {
        String type = BoxFiles.str(c.p, "ftype", "pic");
        TreeMap<String, File> dirs = new TreeMap<>();
        for (File f : BoxFiles.filter(files.library(c.uid), Arrays.asList(type))) {
            dirs.put(files.boxPath(f.getParentFile(), c.uid), f.getParentFile());
        }
        JsonArray out = new JsonArray();
        for (Map.Entry<String, File> e : dirs.entrySet()) {
            File d = e.getValue();
            JsonObject o = new JsonObject();
            o.addProperty("id", files.id(d));
            o.addProperty("uid", 1000);
            o.addProperty("type", type);
            o.addProperty("title", d.getName());
            o.addProperty("path", e.getKey());
            o.addProperty("source", BoxFiles.str(c.p, "source", ""));
            o.addProperty("client", "");
            o.addProperty("desc", "");
            o.addProperty("create_at", d.lastModified() / 1000);
            o.add("file", files.json(d, c.uid));
            out.add(o);
        }
        return out;
    }

    private JsonElement star(BoxServer.Call c, String cmd) throws BoxServer.Fail {
        if ("add".equals(cmd) || "remove".equals(cmd)) {
            List<File> targets = new ArrayList<>();
            for (String id : BoxFiles.strs(c.p, "fids")) {
                targets.add(files.byId((int) Double.parseDouble(id)));
            }
            if (c.p.has("path")) {
                targets.add(files.toFile(BoxFiles.str(c.p, "path", null), c.uid));
            }
            for (File f : targets) {
                if (f == null || !f.exists()) {
                    throw new BoxServer.Fail(-40004, "File not found");
                }
                files.star(f, "add".equals(cmd));
            }
            return null;
        }
        if ("info".equals(cmd)) {
            File f = find(c);
            JsonObject o = new JsonObject();
            o.addProperty("fid", files.id(f));
            o.addProperty("star", files.isStar(f) ? 1 : 0);
            return o;
        }
        if ("list".equals(cmd)) {
            List<File> starred = new ArrayList<>();
            for (File f : files.stars) {
                if (f.exists()) {
                    starred.add(f);
                }
            }
            List<File> kept = BoxFiles.filter(starred, BoxFiles.strs(c.p, "ftype"));
            return BoxFiles.pagedOld(files.json(BoxFiles.sort(kept, BoxFiles.str(c.p, "order", "time_desc"), false), c.uid),
                    (int) BoxFiles.num(c.p, "page", 0), (int) BoxFiles.num(c.p, "num", -1), "files");
        }
        throw BoxServer.unsupported("star " + cmd);
    }

    // ---------------------------------------------------------------- media sheets (albums, lists)

    /** The sheet of an id (101, 102, ...) in the data file, or null. */
    JsonObject sheet(String id) {
        JsonArray sheets = BoxServer.arr(box.data, "sheets");
        try {
            int i = Integer.parseInt(id) - 101;
            return i >= 0 && i < sheets.size() ? sheets.get(i).getAsJsonObject() : null;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** The existing files a data-file list names, seen by uid (a shared-in sheet's by its owner). */
    List<File> listed(JsonObject item, String uid) {
        String owner = "in".equals(BoxFiles.str(item, "share", "")) ? BoxFiles.str(item, "owner", "friend") : uid;
        List<File> out = new ArrayList<>();
        for (String path : BoxFiles.strs(item, "files")) {
            File f = files.toFile(path, owner);
            if (f != null && f.isFile()) {
                out.add(f);
            }
        }
        return out;
    }

    private JsonElement mediaSheet(BoxServer.Call c, String cmd) throws BoxServer.Fail {
        JsonArray sheets = BoxServer.arr(box.data, "sheets");
        if ("files".equals(cmd)) {
            JsonObject sheet = sheet(BoxFiles.str(c.p, "sid", ""));
            if (sheet == null) {
                throw new BoxServer.Fail(-40004, "No such sheet");
            }
            String owner = box.sheetOwner(BoxFiles.str(c.p, "sid", ""), c.uid);
            JsonArray json = files.json(BoxFiles.sort(listed(sheet, c.uid), BoxFiles.str(c.p, "order", "time_desc"), false), owner);
            return "v2".equals(BoxFiles.str(c.p, "paged", ""))
                    ? BoxFiles.pagedV2(json, (int) BoxFiles.num(c.p, "page", 0), (int) BoxFiles.num(c.p, "num", -1)) : json;
        }
        String share = "list".equals(cmd) ? "" : "list_share_in".equals(cmd) ? "in" : "list_share_out".equals(cmd) ? "out" : null;
        if (share == null) {
            throw BoxServer.unsupported("media_sheet " + cmd);
        }
        JsonArray out = new JsonArray();
        String type = BoxFiles.str(c.p, "type", "");
        File dataFile = new File(files.root, ".box/box.json");
        for (int i = 0; i < sheets.size(); i++) {
            JsonObject s = sheets.get(i).getAsJsonObject();
            if (share.equals(BoxFiles.str(s, "share", "")) && type.equalsIgnoreCase(BoxFiles.str(s, "type", ""))) {
                List<File> list = listed(s, c.uid);
                String owner = "in".equals(share) ? BoxFiles.str(s, "owner", "friend") : c.uid;
                JsonObject o = new JsonObject();
                o.addProperty("id", 101 + i);
                o.addProperty("username", owner);
                o.addProperty("name", BoxFiles.str(s, "name", ""));
                o.addProperty("type", type.toLowerCase(Locale.ROOT));
                o.addProperty("desc", BoxFiles.str(s, "desc", ""));
                o.addProperty("count", list.size());
                o.addProperty("client", "");
                o.addProperty("create_at", dataFile.lastModified() / 1000);
                o.addProperty("update_at", dataFile.lastModified() / 1000);
                o.addProperty("cover", list.isEmpty() ? "" : files.boxPath(list.get(0), owner));
                o.addProperty("perm", 1);
                out.add(o);
            }
        }
        return out;
    }

    // ---------------------------------------------------------------- music

    /** {title, artist, album} of an audio file: "Artist - Title.mp3" in folder "Album". */
    String[] tags(File f, String uid) {
        String base = BoxFiles.base(f.getName());
        int dash = base.indexOf(" - ");
        String dir = files.boxPath(f.getParentFile(), uid);
        boolean top = dir.matches("/|(public|group/[^/]+|/sata/usbdisk/[^/]+|/sata/storagedisk|/sata/download/complete|/sata/OWDownload/completed)/");
        return new String[]{dash < 0 ? base : base.substring(dash + 3).trim(), dash < 0 ? "" : base.substring(0, dash).trim(),
                top ? "" : f.getParentFile().getName()};
    }

    private JsonObject song(File f, String uid) {
        JsonObject o = files.json(f, uid);
        String[] t = tags(f, uid);
        o.addProperty("title", t[0]);
        o.addProperty("artist", t[1]);
        o.addProperty("album", t[2]);
        return o;
    }

    private JsonElement music(BoxServer.Call c, String cmd) throws BoxServer.Fail {
        List<File> songs = BoxFiles.filter(files.library(c.uid), Arrays.asList("audio"));
        String order = BoxFiles.str(c.p, "order", "name_asc");
        int page = (int) BoxFiles.num(c.p, "page", 0), num = (int) BoxFiles.num(c.p, "num", 100);
        if ("info".equals(cmd)) {
            File f = find(c);
            String[] t = tags(f, c.uid);
            JsonObject o = new JsonObject();
            o.addProperty("fid", files.id(f));
            o.addProperty("artist", t[1]);
            o.addProperty("album", t[2]);
            return o;
        }
        if ("list".equals(cmd)) {
            JsonArray out = new JsonArray();
            for (File f : BoxFiles.sort(songs, order, false)) {
                String[] t = tags(f, c.uid);
                if ((!c.p.has("album") || t[2].equals(BoxFiles.str(c.p, "album", "")))
                        && (!c.p.has("artist") || t[1].equals(BoxFiles.str(c.p, "artist", "")))) {
                    out.add(song(f, c.uid));
                }
            }
            return BoxFiles.pagedV2(out, page, num);
        }
        int key = "album".equals(cmd) ? 2 : "artist".equals(cmd) ? 1 : -1;
        if (key < 0) {
            throw BoxServer.unsupported("music " + cmd);
        }
        // groups in the order of their newest or first-named song, as the order asks
        Map<String, List<File>> groups = new LinkedHashMap<>();
        List<File> sorted = BoxFiles.sort(songs, order, false);
        if (order.startsWith("name")) {
            groups = new TreeMap<>(order.endsWith("desc") ? java.util.Collections.<String>reverseOrder() : null);
        }
        for (File f : sorted) {
            String name = tags(f, c.uid)[key];
            if (!name.isEmpty()) {
                groups.computeIfAbsent(name, k -> new ArrayList<>()).add(f);
            }
        }
        JsonArray out = new JsonArray();
        for (Map.Entry<String, List<File>> e : groups.entrySet()) {
            JsonObject o = new JsonObject();
            File first = e.getValue().get(0);
            if (key == 2) {
                o.addProperty("album", e.getKey());
            }
            String artist = tags(first, c.uid)[1];
            for (File f : e.getValue()) {
                artist = artist.equals(tags(f, c.uid)[1]) ? artist : "";
            }
            o.addProperty("artist", artist);
            o.addProperty("title", e.getKey());
            o.addProperty("count", e.getValue().size());
            o.addProperty("fid", files.id(first));
            out.add(o);
        }
        return BoxFiles.pagedV2(out, page, num);
    }

    // ---------------------------------------------------------------- places, timeline

    private JsonElement albumMap(BoxServer.Call c, String cmd) throws BoxServer.Fail {
        JsonArray places = BoxServer.arr(box.data, "places");
        if ("list_province".equals(cmd)) {
            JsonArray out = new JsonArray();
            for (JsonElement e : places) {
                JsonObject p = e.getAsJsonObject();
                List<File> list = listed(p, c.uid);
                JsonObject o = new JsonObject();
                for (String k : new String[]{"country", "province", "city"}) {
                    o.addProperty(k, BoxFiles.str(p, k, ""));
                }
                o.addProperty("count", list.size());
                o.addProperty("cover", list.isEmpty() ? "" : files.boxPath(list.get(0), c.uid));
                out.add(o);
            }
            return c.p.has("page") ? BoxFiles.pagedOld(out, (int) BoxFiles.num(c.p, "page", 0),
                    (int) BoxFiles.num(c.p, "num", -1), "list").get("list") : out;
        }
        if ("province_files".equals(cmd)) {
            List<File> all = new ArrayList<>();
            for (JsonElement e : places) {
                JsonObject p = e.getAsJsonObject();
                boolean match = true;
                for (String k : new String[]{"country", "province", "city"}) {
                    String want = BoxFiles.str(c.p, k, "");
                    match &= want.isEmpty() || want.equals(BoxFiles.str(p, k, ""));
                }
                if (match) {
                    all.addAll(listed(p, c.uid));
                }
            }
            return BoxFiles.pagedOld(files.json(BoxFiles.sort(all, "time_desc", false), c.uid),
                    (int) BoxFiles.num(c.p, "page", 0), (int) BoxFiles.num(c.p, "num", -1), "list");
        }
        throw BoxServer.unsupported("album_map " + cmd);
    }

    private JsonElement timeline(BoxServer.Call c) {
        String unit = BoxFiles.str(c.p, "unit", "month");
        SimpleDateFormat fmt = new SimpleDateFormat("day".equals(unit) ? "yyyy-MM-dd" : "year".equals(unit) ? "yyyy" : "yyyy-MM");
        List<String> types = BoxFiles.strs(c.p, "ftype");
        TreeMap<String, List<File>> groups = new TreeMap<>(java.util.Collections.<String>reverseOrder());
        for (File f : BoxFiles.sort(BoxFiles.filter(files.library(c.uid), types), "time_desc", false)) {
            groups.computeIfAbsent(fmt.format(new Date(f.lastModified())), k -> new ArrayList<>()).add(f);
        }
        JsonArray out = new JsonArray();
        for (Map.Entry<String, List<File>> e : groups.entrySet()) {
            JsonObject o = new JsonObject();
            o.addProperty("time", e.getKey());
            o.addProperty("path", files.boxPath(e.getValue().get(0), c.uid));
            o.addProperty("count", e.getValue().size());
            out.add(o);
        }
        return out;
    }

    // ---------------------------------------------------------------- play positions, HLS

    private JsonElement play(BoxServer.Call c, String cmd) throws BoxServer.Fail {
        File f = find(c);
        if ("update".equals(cmd)) {
            box.positions.put(BoxFiles.norm(f), new int[]{(int) BoxFiles.num(c.p, "offset", 0),
                    (int) BoxFiles.num(c.p, "duration", 0), (int) BoxFiles.num(c.p, "state", 0)});
        } else if (!"info".equals(cmd)) {
            throw BoxServer.unsupported("play " + cmd);
        }
        int[] pos = box.positions.get(BoxFiles.norm(f));
        JsonObject o = new JsonObject();
        o.addProperty("fid", files.id(f));
        o.addProperty("path", files.boxPath(f, c.uid));
        o.addProperty("offset", pos == null ? 0 : pos[0]);
        o.addProperty("duration", pos == null ? 0 : pos[1]);
        o.addProperty("state", pos == null ? 0 : pos[2]);
        return o;
    }

    private JsonArray resolutions() {
        JsonObject f = BoxServer.obj(box.data, "features");
        boolean on = f.has("hls") && "true".equals(BoxFiles.str(f.getAsJsonObject("hls"), "enable", "false"));
        if (!on) {
            return new JsonArray();
        }
        if (box.data.has("hls_resolutions")) {
            return box.data.getAsJsonArray("hls_resolutions");
        }
        JsonArray out = new JsonArray();
        for (int[] r : new int[][]{{1280, 720, 2000000}, {854, 480, 1000000}}) {
            JsonObject o = new JsonObject();
            o.addProperty("type", r[1] + "P");
            o.addProperty("width", r[0]);
            o.addProperty("height", r[1]);
            o.addProperty("bitRate", r[2]);
            out.add(o);
        }
        return out;
    }

    private JsonElement hls(BoxServer.Call c, String cmd) throws BoxServer.Fail {
        JsonObject o = new JsonObject();
        if ("info".equals(cmd)) {
            find(c);
            o.add("resolution", resolutions());
            return o;
        }
        if ("start".equals(cmd)) {
            File f = find(c);
            String id = "hls" + (hls.size() + 1);
            String path = files.boxPath(f, c.uid);
            hls.put(id, new String[]{path, BoxFiles.str(c.p, "resolution", "original")});
            try {
                o.addProperty("id", id);
                o.addProperty("url", "/oneapi/v1/file/download?session=" + c.token + "&path="
                        + URLEncoder.encode(path, "UTF-8").replace("+", "%20") + "&action=open&client=TV");
            } catch (java.io.UnsupportedEncodingException e) {
                throw new IllegalStateException(e);
            }
            return o;
        }
        String[] task = hls.get(BoxFiles.str(c.p, "id", ""));
        if (task == null) {
            throw new BoxServer.Fail(-40004, "No such HLS task");
        }
        switch (cmd) {
            case "detail":
                JsonObject params = new JsonObject();
                params.addProperty("resolution", task[1]);
                o.add("params", params);
                o.add("resolution", resolutions());
                return o;
            case "params":
                task[1] = BoxFiles.str(c.p, "resolution", task[1]);
                return null;
            case "stop":
                hls.remove(BoxFiles.str(c.p, "id", ""));
                return null;
            case "heartbeat":
                return null;
            default:
                throw BoxServer.unsupported("hls " + cmd);
        }
    }

    // ---------------------------------------------------------------- smart albums

    JsonElement smart(BoxServer.Call c, String method) throws BoxServer.Fail {
        synchronized (box) {
            if (!"person".equals(method) && !"thing".equals(method)) {
                throw BoxServer.unsupported(method);
            }
            JsonArray clusters = BoxServer.arr(box.data, "person".equals(method) ? "people" : "things");
            String cmd = BoxFiles.str(c.p, "cmd", "");
            if ("list".equals(cmd) || "list_all".equals(cmd)) {
                JsonArray out = new JsonArray();
                for (int i = 0; i < clusters.size(); i++) {
                    JsonObject cl = clusters.get(i).getAsJsonObject();
                    List<File> list = listed(cl, c.uid);
                    JsonObject o = new JsonObject();
                    o.addProperty("cid", String.valueOf(i + 1));
                    o.addProperty("name", BoxFiles.str(cl, "name", ""));
                    o.addProperty("avatar", list.isEmpty() ? "" : files.boxPath(list.get(0), c.uid));
                    o.addProperty("count", list.size());
                    out.add(o);
                }
                return c.p.has("page") ? BoxFiles.pagedOld(out, (int) BoxFiles.num(c.p, "page", 0),
                        (int) BoxFiles.num(c.p, "num", -1), "list").get("list") : out;
            }
            int i = (int) BoxFiles.num(c.p, "cid", 0) - 1;
            if (i < 0 || i >= clusters.size()) {
                throw new BoxServer.Fail(-40004, "No such cluster");
            }
            List<File> list = listed(clusters.get(i).getAsJsonObject(), c.uid);
            if ("avatar".equals(cmd)) {
                JsonObject o = new JsonObject();
                o.addProperty("cid", String.valueOf(i + 1));
                o.addProperty("avatar", list.isEmpty() ? "" : files.boxPath(list.get(0), c.uid));
                return o;
            }
            if (!"images".equals(cmd)) {
                throw BoxServer.unsupported(method + " " + cmd);
            }
            JsonArray json = files.json(BoxFiles.sort(list, "time_desc", false), c.uid);
            return c.p.has("page") ? BoxFiles.pagedOld(json, (int) BoxFiles.num(c.p, "page", 0),
                    (int) BoxFiles.num(c.p, "num", -1), "person".equals(method) ? "list" : "files") : json;
        }
    }
}
