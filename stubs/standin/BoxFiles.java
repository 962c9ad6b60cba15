package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import javax.imageio.ImageIO;

/**
 * Storage box stand-in, part 1 (see {@link BoxServer} for the layout): maps the box's paths onto
 * the served folder, gives every file a stable id, writes the OneFile JSON the app parses, lists,
 * sorts, pages and scans folders, and makes thumbnails.
 */
final class BoxFiles {

    /** Box path prefix → sub-folder of the root. Paths starting with "/" otherwise are private. */
    static final String[][] SPACES = {
            {"public/", "public"}, {"group/", "group"}, {"/sata/usbdisk/", "usb"},
            {"/sata/storagedisk/", "storage"}, {"/sata/download/complete/", "download"},
            {"/sata/OWDownload/completed/", "owdownload"}};

    private static final Map<String, String> TYPES = new HashMap<>();

    static {
        String[][] t = {{"pic", "jpg jpeg png gif bmp webp heic"},
                {"video", "mp4 mkv avi mov wmv flv ts m4v rmvb rm 3gp webm mpg mpeg"},
                {"audio", "mp3 flac wav aac m4a ogg wma ape"},
                {"doc", "doc docx"}, {"xls", "xls xlsx"}, {"ppt", "ppt pptx"}, {"pdf", "pdf"}, {"txt", "txt"}};
        for (String[] type : t) {
            for (String ext : type[1].split(" ")) {
                TYPES.put(ext, type[0]);
            }
        }
    }

    final File root;
    private final Map<File, Integer> ids = new HashMap<>();
    private final Map<Integer, File> byId = new HashMap<>();
    /** Starred (favourite) files of the box. */
    final Set<File> stars = new LinkedHashSet<>();
    /** Names of the USB drives the app ejected: gone from usbList and unreachable. */
    final Set<String> ejected = java.util.Collections.synchronizedSet(new LinkedHashSet<String>());

    BoxFiles(File root) {
        this.root = norm(root);
    }

    static File norm(File f) {
        return f.getAbsoluteFile().toPath().normalize().toFile();
    }

    File privateRoot(String uid) {
        File home = new File(root, "private/" + uid);
        return uid != null && !uid.isEmpty() && home.isDirectory() ? home : new File(root, "private");
    }

    /** The folder file of a box path as user uid sees it; null when the path is unknown or leaves its space. */
    File toFile(String path, String uid) {
        if (path == null || path.isEmpty()) {
            return null;
        }
        for (String[] s : SPACES) {
            String bare = s[0].substring(0, s[0].length() - 1);
            if (path.startsWith(s[0]) || path.equals(bare)) {
                String rel = path.substring(Math.min(path.length(), s[0].length()));
                if (s[1].equals("usb") && ejected.contains(rel.split("/")[0])) {
                    return null;
                }
                return inside(new File(root, s[1]), rel);
            }
        }
        return path.startsWith("/") ? inside(privateRoot(uid), path.substring(1)) : null;
    }

    /** "/" or a space's root ("public/", "/sata/usbdisk/", ...): listed empty when its folder is missing. */
    static boolean isSpaceRoot(String path) {
        for (String[] s : SPACES) {
            if (s[0].equals(path)) {
                return true;
            }
        }
        return "/".equals(path);
    }

    private static File inside(File base, String rel) {
        for (String seg : rel.split("/")) {
            if (seg.equals("..")) {
                return null;
            }
        }
        return norm(new File(base, rel));
    }

    private static String rel(File base, File f) {
        String b = norm(base).getPath(), p = f.getPath();
        if (p.equals(b)) {
            return "";
        }
        return p.startsWith(b + File.separator) ? p.substring(b.length() + 1).replace(File.separatorChar, '/') : null;
    }

    /** The box path of a folder file as user uid sees it; folders end with "/". */
    String boxPath(File f, String uid) {
        f = norm(f);
        String slash = f.isDirectory() ? "/" : "";
        for (String[] s : SPACES) {
            String r = rel(new File(root, s[1]), f);
            if (r != null) {
                return r.isEmpty() ? s[0] : s[0] + r + slash;
            }
        }
        String r = rel(privateRoot(uid), f);
        if (r == null) {
            // another user's private folder (a shared album): seen from its owner's root
            r = rel(new File(root, "private"), f);
            r = r == null ? f.getName() : r.substring(r.indexOf('/') + 1);
        }
        return r.isEmpty() ? "/" : "/" + r + slash;
    }

    /** The path relative to the served folder, as the accessors report it. */
    String relPath(File f) {
        String r = rel(root, norm(f));
        return r == null ? f.getPath() : r;
    }

    synchronized int id(File f) {
        f = norm(f);
        Integer id = ids.get(f);
        if (id == null) {
            id = ids.size() + 1;
            ids.put(f, id);
            byId.put(id, f);
        }
        return id;
    }

    synchronized File byId(int id) {
        return byId.get(id);
    }

    static String ext(String name) {
        int dot = name.lastIndexOf('.');
        return dot < 0 ? "" : name.substring(dot + 1).toLowerCase(Locale.ROOT);
    }

    static String base(String name) {
        int dot = name.lastIndexOf('.');
        return dot <= 0 ? name : name.substring(0, dot);
    }

    static String type(File f) {
        if (f.isDirectory()) {
            return "dir";
        }
        String t = TYPES.get(ext(f.getName()));
        return t == null ? "other" : t;
    }

    static boolean hidden(File f) {
        return f.getName().startsWith(".");
    }

    /** A file as the app's OneFile bean reads it; times in seconds. */
    JsonObject json(File f, String uid) {
        JsonObject o = new JsonObject();
        int id = id(f);
        long time = f.lastModified() / 1000;
        o.addProperty("id", id);
        o.addProperty("fid", id);
        o.addProperty("path", boxPath(f, uid));
        o.addProperty("name", f.getName());
        o.addProperty("type", type(f));
        o.addProperty("size", f.isDirectory() ? 0 : f.length());
        o.addProperty("time", time);
        o.addProperty("cttime", time);
        o.addProperty("udtime", time);
        o.addProperty("chtime", time);
        o.addProperty("uid", 1000);
        o.addProperty("gid", 100);
        o.addProperty("star", isStar(f) ? 1 : 0);
        o.addProperty("duration", 0);
        o.addProperty("perm", "rw");
        return o;
    }

    synchronized boolean isStar(File f) {
        return stars.contains(norm(f));
    }

    synchronized void star(File f, boolean on) {
        if (on) {
            stars.add(norm(f));
        } else {
            stars.remove(norm(f));
        }
    }

    JsonArray json(List<File> files, String uid) {
        JsonArray a = new JsonArray();
        for (File f : files) {
            a.add(json(f, uid));
        }
        return a;
    }

    static List<File> children(File dir, boolean showHidden) {
        List<File> out = new ArrayList<>();
        File[] all = dir == null ? null : dir.listFiles();
        if (all != null) {
            for (File f : all) {
                if (showHidden || !hidden(f)) {
                    out.add(f);
                }
            }
        }
        return out;
    }

    /** Every non-hidden file (not folder) under dir, recursively. */
    static void walk(File dir, List<File> out) {
        for (File f : children(dir, false)) {
            if (f.isDirectory()) {
                walk(f, out);
            } else {
                out.add(f);
            }
        }
    }

    /** The user's media library: the private and the public space. */
    List<File> library(String uid) {
        List<File> out = new ArrayList<>();
        walk(privateRoot(uid), out);
        walk(new File(root, "public"), out);
        return out;
    }

    /** Sorts by the app's order names (name|time|cttime|size _asc|_desc); folders first when asked. */
    static List<File> sort(List<File> files, String order, final boolean dirsFirst) {
        String o = order == null ? "name_asc" : order.toLowerCase(Locale.ROOT);
        Comparator<File> c;
        if (o.startsWith("size")) {
            c = Comparator.comparingLong(File::length);
        } else if (o.startsWith("time") || o.startsWith("cttime")) {
            c = Comparator.comparingLong(File::lastModified);
        } else {
            c = Comparator.comparing((File f) -> f.getName().toLowerCase(Locale.ROOT));
        }
        c = c.thenComparing(File::getName);
        if (o.endsWith("desc")) {
            c = c.reversed();
        }
        if (dirsFirst) {
            c = Comparator.<File, Boolean>comparing(f -> !f.isDirectory()).thenComparing(c);
        }
        List<File> out = new ArrayList<>(files);
        Collections.sort(out, c);
        return out;
    }

    /** Keeps the files whose type is in types ("all" keeps all; "doc" stands for every document type). */
    static List<File> filter(List<File> files, List<String> types) {
        if (types.isEmpty() || types.contains("all")) {
            return files;
        }
        List<String> t = new ArrayList<>(types);
        if (t.contains("doc")) {
            t.addAll(Arrays.asList("txt", "xls", "ppt", "pdf"));
        }
        List<File> out = new ArrayList<>();
        for (File f : files) {
            if (t.contains(type(f))) {
                out.add(f);
            }
        }
        return out;
    }

    static <T> List<T> page(List<T> all, int page, int num) {
        if (num <= 0) {
            return page > 0 ? Collections.<T>emptyList() : all;
        }
        int from = Math.min(all.size(), Math.max(0, page) * num);
        return all.subList(from, Math.min(all.size(), from + num));
    }

    /** Paged reply {total, page, pages, <key>}; num <= 0 means one page holding everything. */
    static JsonObject pagedOld(JsonArray all, int page, int num, String key) {
        List<JsonElement> list = new ArrayList<>();
        all.forEach(list::add);
        JsonObject o = new JsonObject();
        o.addProperty("total", list.size());
        o.addProperty("page", page);
        o.addProperty("pages", num <= 0 ? (list.isEmpty() ? 0 : 1) : (list.size() + num - 1) / num);
        o.add(key, array(page(list, page, num)));
        return o;
    }

    /** Paged reply {has_more, page, list}. */
    static JsonObject pagedV2(JsonArray all, int page, int num) {
        List<JsonElement> list = new ArrayList<>();
        all.forEach(list::add);
        JsonObject o = new JsonObject();
        o.addProperty("has_more", num > 0 && (Math.max(0, page) + 1) * num < list.size());
        o.addProperty("page", page);
        o.add("list", array(page(list, page, num)));
        return o;
    }

    static JsonArray array(List<? extends JsonElement> items) {
        JsonArray a = new JsonArray();
        for (JsonElement e : items) {
            a.add(e);
        }
        return a;
    }

    // ---------------------------------------------------------------- params

    static String str(JsonObject p, String key, String def) {
        JsonElement e = p == null ? null : p.get(key);
        return e == null || e.isJsonNull() ? def : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    static long num(JsonObject p, String key, long def) {
        try {
            String s = str(p, key, null);
            return s == null || s.isEmpty() ? def : (long) Double.parseDouble(s);
        } catch (NumberFormatException e) {
            return def;
        }
    }

    /** A parameter given as one string or as an array of strings. */
    static List<String> strs(JsonObject p, String key) {
        List<String> out = new ArrayList<>();
        JsonElement e = p == null ? null : p.get(key);
        if (e != null && e.isJsonArray()) {
            for (JsonElement x : e.getAsJsonArray()) {
                out.add(x.getAsString());
            }
        } else if (e != null && !e.isJsonNull()) {
            out.add(e.getAsString());
        }
        return out;
    }

    // ---------------------------------------------------------------- thumbnails

    /** A picture to show for f: the picture itself, or one beside it (same base name, poster/cover/folder .jpg|.png). */
    static File coverOf(File f) {
        if ("pic".equals(type(f))) {
            return f;
        }
        File dir = f.getParentFile();
        for (String name : new String[]{base(f.getName()), "poster", "cover", "folder"}) {
            for (String ext : new String[]{".jpg", ".jpeg", ".png"}) {
                File c = new File(dir, name + ext);
                if (c.isFile()) {
                    return c;
                }
            }
        }
        return null;
    }

    /** JPEG bytes of the picture scaled to fit 320 px, or its own bytes when it can't be decoded. */
    static byte[] thumbnail(File pic) throws Exception {
        BufferedImage img = null;
        try {
            img = ImageIO.read(pic);
        } catch (Exception e) {
            // not decodable here: the bytes go out as they are
        }
        if (img == null) {
            return Files.readAllBytes(pic.toPath());
        }
        double k = Math.min(1.0, 320.0 / Math.max(img.getWidth(), img.getHeight()));
        int w = Math.max(1, (int) (img.getWidth() * k)), h = Math.max(1, (int) (img.getHeight() * k));
        BufferedImage out = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = out.createGraphics();
        g.drawImage(img, 0, 0, w, h, null);
        g.dispose();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ImageIO.write(out, "jpg", bytes);
        return bytes.toByteArray();
    }

    static String mime(File f) {
        switch (ext(f.getName())) {
            case "jpg": case "jpeg": return "image/jpeg";
            case "png": return "image/png";
            case "gif": return "image/gif";
            case "mp4": case "m4v": return "video/mp4";
            case "mkv": return "video/x-matroska";
            case "mp3": return "audio/mpeg";
            case "flac": return "audio/flac";
            case "m4a": return "audio/mp4";
            case "txt": case "lrc": case "srt": return "text/plain; charset=utf-8";
            case "pdf": return "application/pdf";
            default: return "application/octet-stream";
        }
    }
}
