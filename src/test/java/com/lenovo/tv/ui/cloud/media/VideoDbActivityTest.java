/*
 * Tests the older video library: all videos by date, the year filter, the sort menu and the file
 * player, which keeps its position on the box. The first videos() call creates a folder of four
 * files with set sizes and dates and starts a box over it; later calls reuse that box, so saved
 * positions carry from one test to the next. Helpers move focus by keys until a text is focused,
 * pick file names out of the screen dump, open the focused file in the player and read the
 * positions the box stores per path. The second test covers resuming, a video played to its end,
 * moving on to the next one, and returning from another screen without reopening the file.
 */
package com.lenovo.tv.ui.cloud.media;

import android.content.Intent;

import com.lenovo.tv.TestStandIns;
import com.lenovo.tv.ui.media.VideoPlayerActivity;
import com.lenovo.tv.ui.mine.PlayerSettingActivity;
import com.lenovo.tv.v3.ui.video.player.xunlei.APlayerHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import standin.BoxServer;
import standin.Tv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The videos of a box without the V3 media views: all videos by time, with the year filter and
 * the sort, and the file player that keeps its position on the box.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class VideoDbActivityTest {

    /**
     * In newest-first order, the order the library shows by default; shown() also uses it to tell
     * file lines from other lines.
     */
    private static final List<String> FILES = Arrays.asList("Alpha Wave.mp4", "Blue Moon.mkv", "Cat Jump.mp4", "Green Hill S01E01.mp4");
    /**
     * Static and created lazily, so every test in the class talks to the same box.
     */
    private static BoxServer box;

    /** Signed in to a box with the files above (newest first), in the video library. */
    private static Tv videos() throws Exception {
        // Only the first call builds the folder and box.
        if (box == null) {
            File folder = Files.createTempDirectory("legacy").toFile();
            String[][] files = {{"private/Films/Alpha Wave.mp4", "1000000", "2024-03-05"}, {"private/Films/Blue Moon.mkv", "1000000", "2024-01-10"},
                    {"public/Clips/Cat Jump.mp4", "250000", "2023-12-01"}, {"private/Shows/Green Hill S01E01.mp4", "500000", "2022-06-01"}};
            for (String[] f : files) {
                File file = new File(folder, f[0]);
                file.getParentFile().mkdirs();
                // setLength gives each file its size without writing any content.
                try (RandomAccessFile r = new RandomAccessFile(file, "rw")) {
                    r.setLength(Long.parseLong(f[1]));
                }
                // The date is parsed at midnight in the default time zone; only the order and the
                // year matter to the tests.
                file.setLastModified(new SimpleDateFormat("yyyy-MM-dd").parse(f[2]).getTime());
            }
            box = TestStandIns.start(folder).box.setFeature("ui3", false, "{\"media\":false}");
        }
        // One DPAD_CENTER from home opens the video library; waiting for both "2022" and "Alpha
        // Wave.mp4" makes sure the year row and the file list have both loaded.
        Tv tv = TestStandIns.signIn("10001", box.getSn());
        tv.key("DPAD_CENTER");
        assertTrue(tv.waitFor(() -> tv.top() instanceof VideoDbActivity && tv.screen().contains("2022")
                && tv.screen().contains("Alpha Wave.mp4"), 10));
        return tv;
    }

    /**
     * Presses the key at most 10 times, stopping as soon as the target is focused; on failure the
     * assertion message is the whole screen dump.
     */
    private static void moveTo(Tv tv, String key, String text) {
        for (int i = 0; i < 10 && !TestStandIns.focused(tv).equals(text); i++) {
            tv.key(key);
        }
        assertEquals(tv.screen(), text, TestStandIns.focused(tv));
    }

    /**
     * Each screen line carries a two-character prefix, which substring(2) strips: "  Cat Jump.mp4"
     * becomes "Cat Jump.mp4". Lines of two characters or fewer are skipped so substring never
     * fails, and only names in FILES are kept, in screen order.
     */
    private static List<String> shown(Tv tv) {
        List<String> out = new ArrayList<>();
        for (String line : tv.screen().split("\n")) {
            if (line.length() > 2 && FILES.contains(line.substring(2))) {
                out.add(line.substring(2));
            }
        }
        return out;
    }

    /** Opens the focused file in the player; true once it plays the file. */
    private static void play(Tv tv, String name) {
        // Waits up to 10 seconds for the player screen to be playing, then brings up the title bar
        // to check the name.
        tv.key("DPAD_CENTER");
        assertTrue(tv.waitFor(() -> tv.top() instanceof VideoPlayerActivity && APlayerHelper.getInstance().isPlaying(), 10));
        tv.key("DPAD_LEFT"); // the bar with the title
        assertTrue(tv.screen(), tv.screen().contains(name));
    }

    /**
     * A path the box has no entry for reads as {0, 0, 0}, so callers can index the result without
     * a null check; the tests read index 0 as the kept position and index 2 as 1 once a video has
     * played to its end.
     */
    private static int[] saved(String path) {
        int[] pos = box.getPlayPositions().get(path);
        return pos == null ? new int[3] : pos;
    }

    @Test
    public void videosByTimeFilteredByYearAndSortedOpenInThePlayer() throws Exception {
        Tv tv = videos();
        // With no filter the four files show newest first.
        assertEquals(FILES, shown(tv));
        assertTrue(tv.screen(), tv.screen().contains("All years\n  2024\n  2023\n  2022\n"));

        tv.key("DPAD_DOWN");
        // DPAD_DOWN reaches the year row, where focus moves right until 2024 is focused.
        moveTo(tv, "DPAD_RIGHT", "2024");
        tv.key("DPAD_CENTER");
        // 2024 keeps Alpha Wave (March) and Blue Moon (January), the first two entries of FILES.
        assertTrue(tv.waitFor(() -> shown(tv).equals(FILES.subList(0, 2)), 5));

        tv.key("MENU");
        moveTo(tv, "DPAD_RIGHT", "Date, newest first");
        // Inside the sort menu, focus moves right to the first option and then down to the reverse
        // name order, which puts Blue Moon before Alpha Wave.
        moveTo(tv, "DPAD_DOWN", "Name Z–A");
        tv.key("DPAD_CENTER");
        assertTrue(tv.waitFor(() -> shown(tv).equals(Arrays.asList("Blue Moon.mkv", "Alpha Wave.mp4")), 5));

        moveTo(tv, "DPAD_DOWN", "Blue Moon.mkv");
        play(tv, "Blue Moon.mkv");
    }

    @Test
    public void filePlayerKeepsThePositionOnTheBox() throws Exception {
        Tv tv = videos();
        tv.key("DPAD_DOWN");
        moveTo(tv, "DPAD_DOWN", "Alpha Wave.mp4");
        // The box is shared, so an earlier test may already have saved a position for this path;
        // the check below compares against it.
        int before = saved("private/Films/Alpha Wave.mp4")[0];
        play(tv, "Alpha Wave.mp4");
        tv.waitSeconds(2);
        int at = APlayerHelper.getInstance().getPosition();
        tv.key("BACK");
        tv.key("BACK");
        // Back in the list, which loads again with the position kept.
        assertTrue(tv.waitFor(() -> tv.top() instanceof VideoDbActivity && TestStandIns.focused(tv).equals("Alpha Wave.mp4"), 5));
        int[] kept = saved("private/Films/Alpha Wave.mp4");
        // Kept must lie within a second after the position read before leaving and at least 2000
        // ms past the earlier one, e.g. before 0 and at 2100 allow 2100 to 3099.
        assertTrue(Arrays.toString(kept) + " at " + at, kept[0] >= at && kept[0] < at + 1000 && kept[0] >= before + 2000);
        // 8000 is 1000000 / 125, Alpha Wave's size over the divisor the audio tests use for
        // duration.
        assertEquals(8000, kept[1]);
        play(tv, "Alpha Wave.mp4");
        int resumed = APlayerHelper.getInstance().getPosition();
        // On reopening, playback starts within a second after the kept position.
        assertTrue(resumed + " from " + kept[0], resumed >= kept[0] && resumed < kept[0] + 1000);

        // One played to its end is kept as watched, the next plays, and it starts again from the beginning.
        tv.key("MENU");
        // MENU inside the player shows its playlist, which includes Cat Jump.
        assertTrue(tv.waitFor(() -> tv.screen().contains("Cat Jump.mp4"), 5));
        moveTo(tv, "DPAD_DOWN", "Cat Jump.mp4");
        tv.key("DPAD_CENTER");
        assertTrue(tv.waitFor(() -> saved("public/Clips/Cat Jump.mp4")[2] == 1, 6));
        // Cat Jump is 250000 bytes, so 2000 is 250000 / 125, the same size rule.
        assertEquals(2000, saved("public/Clips/Cat Jump.mp4")[0]);
        assertTrue(tv.waitFor(() -> APlayerHelper.getInstance().isPlaying(), 5));
        tv.key("DPAD_LEFT");
        // After Cat Jump ends the player moves on to Green Hill, the next file in the list.
        assertTrue(tv.screen(), tv.screen().contains("Green Hill S01E01.mp4"));
        tv.key("MENU");
        moveTo(tv, "DPAD_UP", "Cat Jump.mp4");
        tv.key("DPAD_CENTER");
        assertTrue(tv.waitFor(() -> APlayerHelper.getInstance().isPlaying(), 5));
        // Because Cat Jump was kept as watched, choosing it again starts within the first second.
        assertTrue(String.valueOf(APlayerHelper.getInstance().getPosition()), APlayerHelper.getInstance().getPosition() < 1000);
        // Back from another screen, the player keeps the video it was on: the first one is not opened again.
        int firstServed = Collections.frequency(box.getServed(), "file private/Films/Alpha Wave.mp4");
        tv.top().startActivity(new Intent(tv.top(), PlayerSettingActivity.class));
        assertTrue(tv.waitFor(() -> tv.top() instanceof PlayerSettingActivity, 5));
        tv.key("BACK");
        assertTrue(tv.waitFor(() -> tv.top() instanceof VideoPlayerActivity, 5));
        tv.waitSeconds(3);
        assertEquals(firstServed, Collections.frequency(box.getServed(), "file private/Films/Alpha Wave.mp4"));
    }
}
