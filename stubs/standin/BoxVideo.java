/*
 * Answers the smart video calls by scanning each video type's folders and each shared-in video
 * sheet, then grouping the video files into series by a season-and-episode pattern in their names,
 * or into one film per file. When the box data has no video types, a single type covering "/" and
 * "public/" is used. Each group keeps the seid it was first given in seids for the life of this
 * object, and most commands rebuild the groups on each call and find one by seid. Play updates
 * store offset, duration and state per file in the box's positions, and record the last vid and
 * play time per seid, which series info returns as history. Stars are kept as a set of seids, and
 * call runs while holding the box's lock.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Storage box stand-in, part 3 (see {@link BoxServer} for the formats): the smart video calls
 * ("/oneapi/v1/smartvideo": sheet, series, play, star), built from the video files under each
 * video type's folders: series by episode names, films by file.
 */
final class BoxVideo {

    private static final Pattern EPISODE = Pattern.compile("^(.*?)[\\s._-]*[Ss](\\d{1,2})[Ee](\\d{1,3})");

    private final BoxServer box;
    private final BoxFiles files;
    /** seid of each series (sid|S|name) or film (sid|F|file), and the name of each seid. */
    private final Map<String, String> seids = new HashMap<>();
    private final Map<String, String> names = new HashMap<>();
    private final Set<String> stars = new LinkedHashSet<>();
    /** Per seid: the vid played last, and when (s). */
    private final Map<String, String> lastVid = new HashMap<>();
    private final Map<String, Long> played = new HashMap<>();

    private static final class Show {
        int sid;
        String seid, name;
        boolean series;
        final List<File> videos = new ArrayList<>();
    }

    BoxVideo(BoxServer box) {
        this.box = box;
        this.files = box.files;
    }

    Set<String> starNames() {
        Set<String> out = new LinkedHashSet<>();
        for (String seid : stars) {
            out.add(names.get(seid));
        }
        return out;
    }

    private JsonArray types() {
        if (box.data.has("video_types")) {
            return box.data.getAsJsonArray("video_types");
        }
        JsonArray out = new JsonArray();
        out.add(JsonParser.parseString("{\"name\":\"Videos\",\"dirs\":[\"/\",\"public/\"]}"));
        return out;
    }

    /** {season, episode} of a series file name, or null for a film. */
    private static int[] episode(File f) {
        Matcher m = EPISODE.matcher(BoxFiles.base(f.getName()));
        return m.find() ? new int[]{Integer.parseInt(m.group(2)), Integer.parseInt(m.group(3))} : null;
    }

    private void group(int sid, List<File> videos, Map<String, Show> out) {
        for (File f : BoxFiles.sort(videos, "name_asc", false)) {
            Matcher m = EPISODE.matcher(BoxFiles.base(f.getName()));
            boolean series = m.find();
            String name = series ? m.group(1).replaceAll("[._]+", " ").trim() : BoxFiles.base(f.getName());
            if (name.isEmpty()) {
                name = f.getParentFile().getName();
            }
            String key = sid + (series ? "|S|" + name : "|F|" + f.getPath());
            Show s = out.get(key);
            if (s == null) {
                s = new Show();
                s.sid = sid;
                s.name = name;
                s.series = series;
                s.seid = seids.get(key);
                if (s.seid == null) {
                    s.seid = "se" + (seids.size() + 1);
                    seids.put(key, s.seid);
                    names.put(s.seid, name);
                }
                out.put(key, s);
            }
            s.videos.add(f);
        }
        for (Show s : out.values()) {
            if (s.series) {
                s.videos.sort(Comparator.comparingInt((File f) -> episode(f)[0]).thenComparingInt(f -> episode(f)[1]));
            }
        }
    }

    /** Every smart video: those of each type (sid 1, 2, ...) and of each shared-in video sheet (sid 101, ...). */
    private List<Show> shows(String uid) {
        Map<String, Show> out = new LinkedHashMap<>();
        JsonArray types = types();
        for (int i = 0; i < types.size(); i++) {
            List<File> all = new ArrayList<>();
            for (String dir : BoxFiles.strs(types.get(i).getAsJsonObject(), "dirs")) {
                File d = files.toFile(dir, uid);
                if (d != null && d.isDirectory()) {
                    BoxFiles.walk(d, all);
                }
            }
            group(i + 1, BoxFiles.filter(all, java.util.Arrays.asList("video")), out);
        }
        JsonArray sheets = BoxServer.arr(box.data, "sheets");
        for (int i = 0; i < sheets.size(); i++) {
            JsonObject s = sheets.get(i).getAsJsonObject();
            if ("in".equals(BoxFiles.str(s, "share", "")) && "video".equalsIgnoreCase(BoxFiles.str(s, "type", ""))) {
                group(101 + i, BoxFiles.filter(box.media.listed(s, uid), java.util.Arrays.asList("video")), out);
            }
        }
        return new ArrayList<>(out.values());
    }

    private Show show(String seid, String uid) throws BoxServer.Fail {
        for (Show s : shows(uid)) {
            if (s.seid.equals(seid)) {
                return s;
            }
        }
        throw new BoxServer.Fail(-40004, "No such video: " + seid);
    }

    private static long newest(Show s) {
        long t = 0;
        for (File f : s.videos) {
            t = Math.max(t, f.lastModified());
        }
        return t;
    }

    private JsonObject json(Show s, String uid) {
        JsonObject o = new JsonObject();
        o.addProperty("sid", s.sid);
        o.addProperty("seid", s.seid);
        o.addProperty("username", uid);
        o.addProperty("type", s.series ? "SERIES" : "SINGLE");
        o.addProperty("name", s.name);
        o.addProperty("count", s.videos.size());
        o.addProperty("star", stars.contains(s.seid) ? 1 : 0);
        JsonObject info = box.data.has("video_info") ? BoxServer.obj(box.data, "video_info").getAsJsonObject(s.name) : null;
        JsonArray videos = new JsonArray();
        for (File f : s.videos) {
            int[] ep = episode(f);
            JsonObject v = new JsonObject();
            if (info != null) {
                for (Map.Entry<String, JsonElement> e : info.entrySet()) {
                    v.add(e.getKey(), e.getValue());
                }
            }
            for (String key : new String[]{"actors", "directors", "intro"}) {
                if (!v.has(key)) {
                    v.addProperty(key, ""); // unknown here: empty, as the box answers
                }
            }
            v.addProperty("vid", String.valueOf(files.id(f)));
            v.addProperty("fid", files.id(f));
            v.addProperty("name", s.series ? BoxFiles.base(f.getName()) : s.name);
            v.addProperty("pst_idx", 0);
            if (s.series) {
                v.addProperty("ep_num", String.format(Locale.ROOT, "S%02dE%02d", ep[0], ep[1]));
                v.addProperty("num", ep[1]);
            }
            v.addProperty("duration", 0);
            v.add("file", files.json(f, uid));
            videos.add(v);
        }
        o.add("videos", videos);
        String vid = lastVid.get(s.seid);
        if (vid != null) {
            int[] pos = position(vid);
            JsonObject h = new JsonObject();
            h.addProperty("username", uid);
            h.addProperty("seid", s.seid);
            h.addProperty("vid", vid);
            h.addProperty("offset", pos[0]);
            h.addProperty("duration", pos[1]);
            h.addProperty("state", pos[2]);
            h.addProperty("uuid", "");
            h.addProperty("client", "");
            h.addProperty("desc", "");
            h.addProperty("create_at", played.get(s.seid));
            h.addProperty("update_at", played.get(s.seid));
            o.add("history", h);
        }
        return o;
    }

    private int[] position(String vid) {
        File f = files.byId(Integer.parseInt(vid));
        int[] pos = f == null ? null : box.positions.get(f);
        return pos == null ? new int[3] : pos;
    }

    private JsonElement paged(List<Show> list, BoxServer.Call c) {
        JsonArray out = new JsonArray();
        for (Show s : list) {
            out.add(json(s, c.uid));
        }
        return BoxFiles.pagedV2(out, (int) BoxFiles.num(c.p, "page", 0), (int) BoxFiles.num(c.p, "num", -1));
    }

    JsonElement call(BoxServer.Call c, String method) throws BoxServer.Fail {
        synchronized (box) {
            String cmd = BoxFiles.str(c.p, "cmd", "");
            List<Show> list = new ArrayList<>();
            switch (method + " " + cmd) {
                case "sheet info": return sheets(c);
                case "series info": return json(show(BoxFiles.str(c.p, "seid", ""), c.uid), c.uid);
                case "series list":
                    for (Show s : shows(c.uid)) {
                        if (s.sid == BoxFiles.num(c.p, "sid", 0)) {
                            list.add(s);
                        }
                    }
                    list.sort(Comparator.comparing((Show s) -> s.name.toLowerCase(Locale.ROOT)));
                    return paged(list, c);
                case "series recent":
                    list = shows(c.uid);
                    list.sort(Comparator.comparingLong(BoxVideo::newest).reversed());
                    return paged(list, c);
                case "series search":
                    for (Show s : shows(c.uid)) {
                        if (matches(s, c.p)) {
                            list.add(s);
                        }
                    }
                    return paged(list, c);
                case "play list":
                    for (Show s : shows(c.uid)) {
                        if (played.containsKey(s.seid)) {
                            list.add(s);
                        }
                    }
                    list.sort(Comparator.comparingLong((Show s) -> played.get(s.seid)).reversed());
                    return paged(list, c);
                case "play info":
                case "play update": {
                    Show s = show(BoxFiles.str(c.p, "seid", ""), c.uid);
                    String vid = BoxFiles.str(c.p, "vid", "");
                    if (vid.isEmpty()) {
                        vid = lastVid.containsKey(s.seid) ? lastVid.get(s.seid) : String.valueOf(files.id(s.videos.get(0)));
                    }
                    File f = files.byId((int) BoxFiles.num(c.p, "vid", -1));
                    if ("update".equals(cmd)) {
                        if (f == null || !s.videos.contains(f)) {
                            throw new BoxServer.Fail(-40004, "No such video: " + vid);
                        }
                        int[] pos = position(vid).clone();
                        pos[0] = (int) BoxFiles.num(c.p, "offset", pos[0]);
                        pos[1] = (int) BoxFiles.num(c.p, "duration", pos[1]);
                        pos[2] = (int) BoxFiles.num(c.p, "state", pos[2]);
                        box.positions.put(f, pos);
                        lastVid.put(s.seid, vid);
                        played.put(s.seid, System.currentTimeMillis() / 1000);
                    }
                    int[] pos = position(vid);
                    JsonObject o = new JsonObject();
                    o.addProperty("offset", pos[0]);
                    o.addProperty("duration", pos[1]);
                    o.addProperty("vid", vid);
                    return o;
                }
                case "star list":
                    for (Show s : shows(c.uid)) {
                        if (stars.contains(s.seid)) {
                            list.add(s);
                        }
                    }
                    return paged(list, c);
                case "star add":
                case "star rm":
                    for (String seid : BoxFiles.strs(c.p, "seid")) {
                        show(seid, c.uid);
                        if ("add".equals(cmd)) {
                            stars.add(seid);
                        } else {
                            stars.remove(seid);
                        }
                    }
                    return null;
                default:
                    throw BoxServer.unsupported(method + " " + cmd);
            }
        }
    }

    /** Search by sid, by name (contained) and by alpha: the initials of the name's words, or contained. */
    private static boolean matches(Show s, JsonObject p) {
        long sid = BoxFiles.num(p, "sid", -1);
        String name = s.name.toLowerCase(Locale.ROOT);
        String want = BoxFiles.str(p, "name", "").toLowerCase(Locale.ROOT);
        String alpha = BoxFiles.str(p, "alpha", "").toLowerCase(Locale.ROOT);
        StringBuilder initials = new StringBuilder();
        for (String word : name.split("[^\\p{L}\\p{N}]+")) {
            if (!word.isEmpty()) {
                initials.append(word.charAt(0));
            }
        }
        return (sid < 0 || s.sid == sid) && name.contains(want)
                && (initials.toString().startsWith(alpha) || name.contains(alpha));
    }

    private JsonElement sheets(BoxServer.Call c) {
        List<String> wanted = BoxFiles.strs(c.p, "sid");
        JsonArray types = types();
        long time = new File(files.root, ".box/box.json").lastModified() / 1000;
        JsonArray out = new JsonArray();
        for (int i = 0; i < types.size(); i++) {
            JsonObject t = types.get(i).getAsJsonObject();
            if (!wanted.isEmpty() && !wanted.contains(String.valueOf(i + 1))) {
                continue;
            }
            JsonObject config = new JsonObject();
            config.addProperty("sid", i + 1);
            config.addProperty("dt_type", "dir");
            config.add("dirs", t.has("dirs") ? t.get("dirs") : new JsonArray());
            config.addProperty("show_tv", 1);
            config.addProperty("create_at", time);
            config.addProperty("update_at", time);
            JsonObject o = new JsonObject();
            o.addProperty("id", i + 1);
            o.addProperty("username", c.uid);
            o.addProperty("name", BoxFiles.str(t, "name", ""));
            o.addProperty("type", "video");
            o.addProperty("desc", "");
            o.addProperty("idx", i);
            o.addProperty("cover", "");
            o.addProperty("client", "");
            o.addProperty("create_at", time);
            o.addProperty("update_at", time);
            o.add("config", config);
            out.add(o);
        }
        return out;
    }
}
