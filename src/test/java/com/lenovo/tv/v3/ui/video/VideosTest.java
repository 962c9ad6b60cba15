/*
 * Drives the TV app's video screens by key presses against a box served from a temporary folder,
 * and checks the home rows, the History, Favourites and All videos lists, search by letters, and
 * the player. box() builds the folder only while folder is null, and every call starts a box over
 * it; file sizes and modification times fix the order kept in NEWEST_FIRST. videoHome, open, play
 * and leavePlayer chain the navigation the tests share, and call() posts smart-video requests as a
 * second client to seed history, favourites and play positions. The box's state outlives each
 * test, so tests use their own videos or read the saved state first.
 */
package com.lenovo.tv.v3.ui.video;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lenovo.tv.TestStandIns;
import com.lenovo.tv.model.LoginManage;
import com.lenovo.tv.v3.ui.SearchActivity;
import com.lenovo.tv.v3.ui.video.player.xunlei.APlayerHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.BoxServer;
import standin.Tv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The V3 videos: the home screen with the box's categories, the lists, search, and the smart-video
 * player, over a box folder with three video types (films, a series named by episode, clips).
 * The tests share one box: each one uses its own videos, or reads the box's state first.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class VideosTest {

    /**
     * Written beside Alpha Wave and later compared byte for byte with the file the player ends up
     * holding.
     */
    private static final String SRT = "1\n00:00:01,000 --> 00:00:02,000\nHello\n";
    /** The smart videos, newest file first (the order of "All videos"). */
    private static final List<String> NEWEST_FIRST = new ArrayList<>(Arrays.asList(
            "Green Hill", "Alpha Wave", "Big Sky", "Blue Moon", "Dawn Run", "Cat Jump"));
    /**
     * Built once and reused; box is reassigned on every box() call, and saved() and the tests read
     * the latest one.
     */
    private static File folder;
    private static BoxServer box;

    static {
        // Appends Short 12 down to Short 01 after the six named videos: Short m dates from the
        // first of month m of one year, so Short 12 is the newest of them and all are older than
        // Cat Jump, giving 18 names.
        for (int m = 12; m >= 1; m--) {
            NEWEST_FIRST.add(String.format("Short %02d", m));
        }
    }

    private static BoxServer box() throws Exception {
        if (folder == null) {
            folder = Files.createTempDirectory("videos").toFile();
            // Episodes 01, 02 and 10 get an hour ago plus 1, 2 and 10 seconds, newer than every
            // dated file, so Green Hill heads the newest-first order.
            long hourAgo = System.currentTimeMillis() - 3600_000L;
            for (String ep : new String[]{"01", "02", "10"}) {
                file("private/Shows/Green Hill S01E" + ep + ".mp4", 500_000, hourAgo + Integer.parseInt(ep) * 1000L);
            }
            // Alpha Wave is 1,000,000 bytes, and the subtitle test expects no Definition row for
            // it ("below 20 MB").
            file("private/Films/Alpha Wave.mp4", 1_000_000, day("2024-03-05"));
            Files.write(new File(folder, "private/Films/Alpha Wave.srt").toPath(), SRT.getBytes(StandardCharsets.UTF_8));
            // Big Sky is the only file over 20 MB (21,000,000 bytes), the one the definition test
            // transcodes.
            file("private/Films/Big Sky.mp4", 21_000_000, day("2024-02-01"));
            file("private/Films/Blue Moon.mkv", 1_000_000, day("2024-01-10"));
            file("private/Films/Dawn Run.mp4", 1_000_000, day("2023-12-20"));
            file("public/Clips/Cat Jump.mp4", 125_000, day("2023-12-01"));
            for (int m = 1; m <= 12; m++) {
                file(String.format("public/Clips/Short %02d.mp4", m), 12_500, day(String.format("2022-%02d-01", m)));
            }
            new File(folder, ".box").mkdirs();
            // Films and Shows are given by folder names alone while Clips carries its "public/"
            // prefix; the first test expects the Discover column to list Films, Shows, Clips in
            // this order.
            Files.write(new File(folder, ".box/box.json").toPath(), ("{\"video_types\":[{\"name\":\"Films\",\"dirs\":[\"/Films/\"]},"
                    + "{\"name\":\"Shows\",\"dirs\":[\"/Shows/\"]},{\"name\":\"Clips\",\"dirs\":[\"public/Clips/\"]}]}").getBytes(StandardCharsets.UTF_8));
        }
        // HLS is switched on each time so the definition test finds transcoding tasks on the box.
        box = TestStandIns.start(folder).box;
        box.setFeature("hls", true, null);
        return box;
    }

    /**
     * Sets only the length, leaving the content unwritten, and sets the modification time after
     * closing so the resize does not overwrite it.
     */
    private static void file(String path, long size, long mtime) throws IOException {
        File f = new File(folder, path);
        f.getParentFile().mkdirs();
        try (RandomAccessFile r = new RandomAccessFile(f, "rw")) {
            r.setLength(size);
        }
        f.setLastModified(mtime);
    }

    /**
     * Parsed as midnight in the default time zone; only the relative order of these dates matters
     * to the tests.
     */
    private static long day(String date) throws Exception {
        return new SimpleDateFormat("yyyy-MM-dd").parse(date).getTime();
    }

    /** Signed in, on the video home screen with its rows loaded. */
    private static Tv videoHome() throws Exception {
        // Centre on the main screen opens the videos; the wait accepts any of the three list
        // headers because which rows exist depends on what earlier tests left.
        Tv tv = TestStandIns.signIn("10001", box().getSn());
        tv.key("DPAD_CENTER");
        assertTrue(tv.waitFor(() -> tv.top() instanceof VideoMainActivity && tv.screen().contains("Clips")
                && tv.screen().matches("(?s).*(History|Favourites|All videos).*"), 10));
        tv.waitSeconds(1); // the rows below the first
        return tv;
    }

    private static boolean waitText(Tv tv, String text) {
        // Gives the screen up to 10 seconds to show the text.
        return tv.waitFor(() -> tv.screen().contains(text), 10);
    }

    /** Presses the key until the focus is on the text (at most 15 times), letting what it loads come. */
    private static void moveTo(Tv tv, String key, String text) {
        // Stops as soon as the focus holds the text; after each press it waits up to 5 seconds for
        // a single window, so a loading overlay is gone before the focus is read again.
        for (int i = 0; i < 15 && !TestStandIns.focused(tv).equals(text); i++) {
            tv.key(key);
            tv.waitFor(() -> tv.windows().size() == 1, 5);
        }
        assertEquals(tv.screen(), text, TestStandIns.focused(tv));
    }

    /** The texts of the screen from the line after the header on, those that are video names. */
    private static List<String> names(Tv tv, String header) {
        // Starts right after the header (the index of header plus newline, moved on by the
        // header's length) and keeps, in screen order, each line that after its two leading
        // characters is a known video name; a missing header makes the scan start near the top of
        // the screen instead of failing.
        String screen = tv.screen();
        List<String> out = new ArrayList<>();
        for (String line : screen.substring(screen.indexOf(header + "\n") + header.length()).split("\n")) {
            // Lines of two characters or fewer become empty and never match a name.
            String t = line.length() > 2 ? line.substring(2) : "";
            if (NEWEST_FIRST.contains(t)) {
                out.add(t);
            }
        }
        return out;
    }

    /**
     * The names shown (cards of unequal height stagger in the grid's columns, and the lower ones
     * are cut off) start with the first expected and keep its order.
     */
    private static void assertShownInOrder(List<String> expected, List<String> shown) {
        // At least four names must show and the first must be the first expected; then each name
        // must lie later in expected than the one before it, so for expected [A,B,C,D,E] the shown
        // [A,C,D,E] passes and [A,D,C,E] fails.
        assertTrue(shown.toString(), shown.size() >= 4 && shown.get(0).equals(expected.get(0)));
        for (int i = 1; i < shown.size(); i++) {
            assertTrue(shown.toString(), expected.indexOf(shown.get(i - 1)) < expected.indexOf(shown.get(i)));
        }
    }

    /** Opens the smart player from the focused card and waits until it plays. */
    private static void play(Tv tv, String title) {
        // Waits for three things together: the player on top, the player reporting play, and the
        // title on screen.
        tv.key("DPAD_CENTER");
        assertTrue(tv.waitFor(() -> tv.top() instanceof NewVideoInfoPlayerActivity
                && APlayerHelper.getInstance().isPlaying() && tv.screen().contains(title), 10));
    }

    /** Back from the full-screen player to the screen that opened it. */
    private static void leavePlayer(Tv tv) {
        // Presses BACK up to four times while the player is still on top, then requires that it is
        // gone.
        for (int i = 0; i < 4 && tv.top() instanceof NewVideoInfoPlayerActivity; i++) {
            tv.key("BACK");
        }
        assertFalse(tv.top() instanceof NewVideoInfoPlayerActivity);
    }

    /** A smart-video call to the box as another of its clients (the phone app) makes it. */
    private static JsonElement call(String method, String params) throws Exception {
        // Uses the session the app's LoginManage holds, so the call acts for the signed-in user.
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + box().getPort() + "/oneapi/v1/smartvideo").openConnection();
        c.setDoOutput(true);
        // params is spliced in as it stands and must already be JSON text.
        String body = "{\"method\":\"" + method + "\",\"session\":\"" + LoginManage.getInstance().getLoginSession().getSession()
                + "\",\"params\":" + params + "}";
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = c.getInputStream()) {
            JsonObject reply = JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
            // Any reply whose result is not true fails the test; only its data member is returned.
            assertTrue(reply.toString(), reply.get("result").getAsBoolean());
            return reply.get("data");
        }
    }

    @Test
    public void homeShowsTheBoxCategoriesNewestVideosAndEachCategory() throws Exception {
        Tv tv = videoHome();
        String screen = tv.screen();
        // The Discover column lists the three types, each line indented by two spaces.
        assertTrue(screen, screen.contains("发现\n  Films\n  Shows\n  Clips\n"));
        tv.key("DPAD_RIGHT");
        // At most three presses down: the History and Favourites rows only exist when other tests
        // left entries.
        for (int i = 0; i < 3 && !tv.screen().contains("All videos"); i++) {
            tv.key("DPAD_DOWN"); // below the history and favourites the other tests left
        }
        List<String> row = names(tv, "All videos");
        // The row must be a prefix of NEWEST_FIRST of at least four names: the newest videos, as
        // many as fit.
        assertEquals(NEWEST_FIRST.subList(0, row.size()), row);
        assertTrue(row.toString(), row.size() >= 4);

        // Leaving and entering again returns the focus to the category column.
        tv.key("BACK");
        tv.waitSeconds(1);
        tv.key("DPAD_CENTER");
        assertTrue(tv.waitFor(() -> tv.top() instanceof VideoMainActivity && tv.screen().contains("Clips"), 10));
        moveTo(tv, "DPAD_DOWN", "Shows");
        // "共3集" is the series card's episode count for the three Green Hill files.
        assertTrue(waitText(tv, "共3集"));
        assertEquals(Arrays.asList("Green Hill"), names(tv, "Search"));
        moveTo(tv, "DPAD_DOWN", "Clips");
        assertTrue(waitText(tv, "Short 01"));
        // Clips are listed by name, not date: Cat Jump, then Short 01 to 04, where date order
        // would put Short 12 first.
        assertEquals(Arrays.asList("Cat Jump", "Short 01", "Short 02", "Short 03", "Short 04"), names(tv, "Search").subList(0, 5));
    }

    @Test
    public void listsShowHistoryFavouritesAndAllVideos() throws Exception {
        // Signs in without opening the videos, so the seeding below happens before any list loads.
        Tv tv = TestStandIns.signIn("10001", box().getSn());
        // The phone app watched the clips half way and marked them favourite.
        List<String> clips = NEWEST_FIRST.subList(5, 18);
        StringBuilder seids = new StringBuilder();
        // Each clip is its own series; offset 50 of duration 100 with state 0 is what the history
        // screen shows as "播放至50%".
        for (JsonElement e : call("series", "{\"cmd\":\"recent\"}").getAsJsonObject().getAsJsonArray("list")) {
            JsonObject show = e.getAsJsonObject();
            if (clips.contains(show.get("name").getAsString())) {
                String seid = show.get("seid").getAsString();
                String vid = show.getAsJsonArray("videos").get(0).getAsJsonObject().get("vid").getAsString();
                call("play", "{\"cmd\":\"update\",\"seid\":\"" + seid + "\",\"vid\":\"" + vid + "\",\"offset\":50,\"duration\":100,\"state\":0}");
                // Builds the JSON array body, e.g. "a","b", for one star call covering every clip.
                seids.append(seids.length() > 0 ? "," : "").append('"').append(seid).append('"');
            }
        }
        call("star", "{\"cmd\":\"add\",\"seid\":[" + seids + "]}");

        openMore(tv, 0);
        assertTrue(tv.waitFor(() -> tv.top() instanceof VideoHistoryActivity && tv.screen().contains("播放至50%"), 10));
        tv.waitFor(() -> tv.windows().size() == 1, 5);
        List<String> history = names(tv, "History");
        // Only the first four entries are checked against the clips, as other history entries may
        // follow them.
        assertTrue(history.toString(), history.size() >= 4 && clips.containsAll(history.subList(0, 4)));

        openMore(tv, 1);
        assertTrue(tv.waitFor(() -> tv.top() instanceof VideosActivity && !names(tv, "Favourites").isEmpty(), 10));
        // Favourites are expected in name order: Cat Jump, then Short 01 to 12.
        List<String> byName = new ArrayList<>(clips);
        java.util.Collections.sort(byName);
        assertShownInOrder(byName, names(tv, "Favourites"));

        openMore(tv, 2);
        assertTrue(tv.waitFor(() -> tv.top() instanceof VideosActivity && !names(tv, "All videos").isEmpty(), 10));
        assertShownInOrder(NEWEST_FIRST, names(tv, "All videos"));
    }

    /** Back to the home screen, into the videos, and the "More" at the end of Discover's row. */
    private static void openMore(Tv tv, int row) {
        // BACK until the main screen, waiting a second each time for the screen below to load
        // again.
        while (!(tv.top() instanceof com.lenovo.tv.v3.ui.NewMainActivity)) {
            tv.key("BACK");
            tv.waitSeconds(1); // what the screen below loads again
        }
        tv.key("DPAD_CENTER");
        assertTrue(tv.waitFor(() -> tv.top() instanceof VideoMainActivity && tv.screen().contains("History"), 10));
        tv.waitSeconds(1); // the rows below
        tv.key("DPAD_RIGHT");
        // row picks the list from the top of Discover: 0 History, 1 Favourites, 2 All videos.
        for (int i = 0; i < row; i++) {
            tv.key("DPAD_DOWN");
        }
        moveTo(tv, "DPAD_RIGHT", "More");
        tv.key("DPAD_CENTER");
    }

    @Test
    public void searchFindsVideosByTheirInitials() throws Exception {
        Tv tv = videoHome();
        // Up reaches the search entry above the rows.
        tv.key("DPAD_UP");
        tv.key("DPAD_CENTER");
        assertTrue(tv.waitFor(() -> tv.top() instanceof SearchActivity, 5));
        // Down enters the letter keys; moveTo then stops on G.
        tv.key("DPAD_DOWN");
        moveTo(tv, "DPAD_DOWN", "G");
        tv.key("DPAD_CENTER");
        assertTrue(waitText(tv, "Big Sky"));
        // Typing G lists Big Sky before Green Hill.
        assertEquals(Arrays.asList("Big Sky", "Green Hill"), names(tv, "Results for G"));
        // The key to the right of G is H, so the query becomes GH and only Green Hill remains.
        tv.key("DPAD_RIGHT");
        tv.key("DPAD_CENTER");
        assertTrue(tv.waitFor(() -> !tv.screen().contains("Big Sky"), 10));
        assertEquals(Arrays.asList("Green Hill"), names(tv, "Results for GH"));

        // Right leaves the keys for the results; after the player, BACK must return to the search
        // screen.
        tv.key("DPAD_RIGHT");
        moveTo(tv, "DPAD_RIGHT", "Green Hill");
        play(tv, "Green Hill");
        leavePlayer(tv);
        assertTrue(tv.top() instanceof SearchActivity);
    }

    /** From the video home: the category's tab, then the video's card, and its player. */
    private static void open(Tv tv, String category, String name) {
        // Category tab first, then a wait for the card, since the grid loads after the tab gets
        // focus.
        moveTo(tv, "DPAD_DOWN", category);
        assertTrue(waitText(tv, name));
        tv.key("DPAD_RIGHT");
        moveTo(tv, "DPAD_RIGHT", name);
        play(tv, name);
    }

    private static int[] saved(String path) {
        // Keyed by path under the box folder; a video with no saved entry reads as three zeros, so
        // the first run starts from 0.
        int[] pos = box.getPlayPositions().get(path);
        return pos == null ? new int[3] : pos;
    }

    @Test
    public void playerResumesWhereTheBoxSaysAndSavesThePositionOnPauseAndExit() throws Exception {
        Tv tv = videoHome();
        String path = "private/Films/Blue Moon.mkv";
        // Reads what earlier runs left, so the checks are relative to it.
        int before = saved(path)[0];
        open(tv, "Films", "Blue Moon");
        // The player must start within one second after the saved position.
        assertTrue(position() + " from " + before, position() >= before && position() < before + 1000);
        tv.waitSeconds(2);
        tv.key("DPAD_CENTER"); // full screen
        tv.key("DPAD_CENTER"); // pause
        assertTrue(tv.waitFor(() -> APlayerHelper.getInstance().isPaused(), 5));
        int paused = position();
        // Pausing saves the paused position on the box within 5 seconds, at least two seconds past
        // where play began; index 1 is expected to hold 8000.
        assertTrue(tv.waitFor(() -> saved(path)[0] == paused, 5));
        assertTrue(paused + " from " + before, paused >= before + 2000);
        assertEquals(8000, saved(path)[1]);

        tv.key("DPAD_CENTER"); // play on
        tv.waitSeconds(1);
        leavePlayer(tv);
        int left = saved(path)[0];
        // Leaving after about a second more of play saves again: between 900 and 2000 milliseconds
        // past the paused position.
        assertTrue(left + " after " + paused, left >= paused + 900 && left <= paused + 2000);
        play(tv, "Blue Moon");
        // Reopening resumes from the position saved on exit.
        assertTrue(position() + " from " + left, position() >= left && position() < left + 1000);
        leavePlayer(tv);

        // One the phone watched to the end starts again from the beginning.
        JsonObject dawn = call("series", "{\"cmd\":\"search\",\"alpha\":\"dr\"}").getAsJsonObject().getAsJsonArray("list").get(0).getAsJsonObject();
        call("play", "{\"cmd\":\"update\",\"seid\":\"" + dawn.get("seid").getAsString() + "\",\"vid\":\""
                + dawn.getAsJsonArray("videos").get(0).getAsJsonObject().get("vid").getAsString() + "\",\"offset\":8000,\"duration\":8000,\"state\":1}");
        // After leaving the player the focus is back in the Films grid, so moving right reaches
        // Dawn Run.
        moveTo(tv, "DPAD_RIGHT", "Dawn Run");
        play(tv, "Dawn Run");
        tv.waitSeconds(0.5);
        assertTrue(position() + " playing " + APlayerHelper.getInstance().isPlaying(), APlayerHelper.getInstance().isPlaying() && position() < 1500);
        leavePlayer(tv);
    }

    private static int position() {
        return APlayerHelper.getInstance().getPosition();
    }

    @Test
    public void playerMarksTheFavouriteAndPlaysTheChosenEpisodeThenTheNext() throws Exception {
        Tv tv = videoHome();
        open(tv, "Shows", "Green Hill");
        // Right moves from the video to the player's side panel, where the favourite button and
        // the episodes are.
        tv.key("DPAD_RIGHT");
        moveTo(tv, "DPAD_DOWN", "Full screen");
        moveTo(tv, "DPAD_RIGHT", "收藏");
        tv.key("DPAD_CENTER");
        // "收藏" toggles to "已收藏" and the box's stars gain Green Hill; the second press removes it
        // again.
        assertTrue(tv.waitFor(() -> box.getVideoStars().contains("Green Hill") && TestStandIns.focused(tv).equals("已收藏"), 5));
        tv.key("DPAD_CENTER");
        assertTrue(tv.waitFor(() -> !box.getVideoStars().contains("Green Hill") && TestStandIns.focused(tv).equals("收藏"), 5));

        String e10 = "Episode 10 Green Hill S01E10.mp4";
        // The episode list entry carries the number and the file name.
        moveTo(tv, "DPAD_DOWN", e10);
        tv.key("DPAD_CENTER"); // plays it
        assertTrue(tv.waitFor(() -> APlayerHelper.getInstance().isPlaying(), 5));
        tv.key("DPAD_CENTER"); // the one playing: full screen
        // Left in full screen shows the playing file's name, which is how the episode is checked.
        tv.key("DPAD_LEFT");
        assertTrue(tv.screen(), tv.screen().contains("Green Hill S01E10.mp4"));
        // At its end the box has it watched, and the next (the first, after the last) plays.
        boolean done = tv.waitFor(() -> saved("private/Shows/Green Hill S01E10.mp4")[2] == 1, 6);
        assertTrue(box.getPlayPositions().keySet() + Arrays.toString(saved("private/Shows/Green Hill S01E10.mp4")) + tv.screen(), done);
        assertEquals(4000, saved("private/Shows/Green Hill S01E10.mp4")[0]);
        // Episode 10 is the last, so the next to play is episode 01.
        assertTrue(tv.waitFor(() -> APlayerHelper.getInstance().isPlaying(), 5));
        tv.key("DPAD_LEFT");
        assertTrue(tv.screen(), tv.screen().contains("Green Hill S01E01.mp4"));
        leavePlayer(tv);
    }

    @Test
    public void subtitleChosenOnTheBoxIsDownloadedAndSetOnThePlayer() throws Exception {
        Tv tv = videoHome();
        open(tv, "Films", "Alpha Wave");
        tv.key("DPAD_CENTER"); // full screen
        tv.key("DPAD_DOWN"); // the settings
        // Hide subtitles is in the settings row; the Definition row is absent because the file is
        // below 20 MB.
        moveTo(tv, "DPAD_DOWN", "Hide subtitles");
        assertFalse("no definitions below 20 MB", tv.screen().contains("Definition"));
        tv.key("DPAD_RIGHT");
        // Right then centre opens the box's folder of the video to pick a subtitle file.
        tv.key("DPAD_CENTER"); // load a subtitle file: the video's folder on the box
        assertTrue(waitText(tv, "Alpha Wave.srt"));
        moveTo(tv, "DPAD_DOWN", "Alpha Wave.srt");
        tv.key("DPAD_CENTER");
        APlayerHelper player = APlayerHelper.getInstance();
        // The value under 503 must end with the file name and the file at that path must hold
        // exactly SRT; 504 is expected to read "1".
        assertTrue(tv.waitFor(() -> player.getConfig(503).endsWith("Alpha Wave.srt"), 10));
        assertEquals(SRT, new String(Files.readAllBytes(new File(player.getConfig(503)).toPath()), StandardCharsets.UTF_8));
        assertEquals("1", player.getConfig(504));
        tv.key("DPAD_DOWN");
        moveTo(tv, "DPAD_DOWN", "Hide subtitles");
        // After loading, the player's subtitles row offers the file by name.
        moveTo(tv, "DPAD_RIGHT", "Alpha Wave.srt"); // the player's subtitles list it
        leavePlayer(tv);
    }

    @Test
    public void definitionGoesThroughTheBoxTranscoding() throws Exception {
        Tv tv = videoHome();
        open(tv, "Films", "Big Sky");
        tv.key("DPAD_CENTER"); // full screen
        tv.key("DPAD_DOWN"); // the settings
        // The settings offer 720P for this 21 MB file; picking it must create a box HLS task for
        // this path and resolution while the player plays.
        moveTo(tv, "DPAD_DOWN", "720P");
        tv.key("DPAD_CENTER");
        APlayerHelper player = APlayerHelper.getInstance();
        assertTrue(tv.waitFor(() -> box.getHlsTasks().containsValue("/Films/Big Sky.mp4 720P") && player.isPlaying(), 10));
        tv.key("DPAD_DOWN");
        moveTo(tv, "DPAD_DOWN", "720P");
        moveTo(tv, "DPAD_RIGHT", "480P");
        tv.key("DPAD_CENTER");
        assertTrue(tv.waitFor(() -> box.getHlsTasks().containsValue("/Films/Big Sky.mp4 480P") && player.isPlaying(), 10));
        // Switching to 480P leaves exactly one task, so the 720P task does not remain.
        assertEquals(1, box.getHlsTasks().size());
        leavePlayer(tv);
        // Leaving the player empties the box's HLS tasks within 5 seconds.
        assertTrue(tv.waitFor(() -> box.getHlsTasks().isEmpty(), 5));
    }
}
