/*
 * Drives the older audio screen end to end under Robolectric. A class-level setup writes four
 * zero-filled songs with staggered ages and one sheet into a temporary box folder, starts the box
 * once, and turns the ui3 feature off. Each test signs in again, opens AudioActivity from home by
 * keys, picks a song either from the full list or from the "Drive" sheet, and checks the player's
 * title, its playing state and a duration derived from the file size. Both tests share the static
 * folder and box, so the song one test deletes stays gone for any test that runs after it.
 */
package com.lenovo.tv.ui.cloud.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.lenovo.tv.R;
import com.lenovo.tv.TestStandIns;
import com.lenovo.tv.v3.ui.audio.MusicPlayerActivity;
import com.lenovo.tv.v3.ui.video.player.xunlei.APlayerHelper;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.Start;
import standin.Tv;

/** The legacy audio screen (box without the V3 media), by list and by sheet, into the music player. */
@RunWith(RobolectricTestRunner.class)
public class AudioActivityTest {
    /**
     * As a class rule the folder exists before box() runs and is removed only after the last test,
     * so the songs written once serve every test.
     */
    @ClassRule
    public static TemporaryFolder tmp = new TemporaryFolder();
    /**
     * Static, so it is filled once in box() and shared by both tests.
     */
    private static Start.StandIns standIns;
    private static File root;

    /** Newest first: Rain, Morning, Stars, Sea; the sheet "Drive" holds Stars and Rain. */
    @BeforeClass
    public static void box() throws Exception {
        // Must be set before the song() calls, which resolve their paths against it.
        root = tmp.getRoot();
        // Ages are in hours, so Rain (1 hour old) is newest and Sea (4 hours) oldest, which gives
        // the newest-first order the list test expects.
        song("private/Blue Sky/Ann Lee - Rain.mp3", 375000, 1);
        song("private/Blue Sky/Ann Lee - Morning.mp3", 250000, 2);
        song("private/Night/Bob Ray - Stars.mp3", 500000, 3);
        song("public/Cat Sun - Sea.mp3", 125000, 4);
        // The sheet names Stars before Rain, yet the sheet test expects the screen to list Rain
        // first, so the screen does not keep the order of this file.
        new File(root, ".box").mkdirs();
        Files.write(new File(root, ".box/box.json").toPath(), ("{\"sheets\":[{\"name\":\"Drive\",\"type\":\"audio\","
                + "\"files\":[\"/Night/Bob Ray - Stars.mp3\",\"/Blue Sky/Ann Lee - Rain.mp3\"]}]}").getBytes(StandardCharsets.UTF_8));
        // Started only after the songs and box.json are on disk.
        standIns = TestStandIns.start(root);
        standIns.box.setFeature("ui3", false, "{\"media\":false}");
    }

    /**
     * Writes a file of the given size made only of zero bytes, then dates it age hours back;
     * 3600_000L is a long, so the product is computed in long, e.g. age 4 gives 14,400,000 ms.
     */
    private static void song(String path, int bytes, int age) throws Exception {
        File f = new File(root, path);
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), new byte[bytes]);
        f.setLastModified(System.currentTimeMillis() - age * 3600_000L);
    }

    /**
     * True only when the player screen is on top, the player reports playing and its title view
     * shows exactly this name; it is polled through waitFor.
     */
    private static boolean plays(Tv tv, String name) {
        return tv.top() instanceof MusicPlayerActivity && APlayerHelper.getInstance().isPlaying()
                && name.equals(((TextView) tv.top().findViewById(R.id.tv_title)).getText().toString());
    }

    /**
     * Each test calls this, so each one starts from a fresh sign-in as user 10001 on the shared
     * box and reaches the audio screen with one right and one center.
     */
    private static Tv audio() {
        Tv tv = TestStandIns.signIn("10001", standIns.box.getSn());
        tv.key("DPAD_RIGHT");
        tv.key("DPAD_CENTER");
        assertTrue(tv.waitFor(() -> tv.top() instanceof AudioActivity, 5));
        return tv;
    }

    /** Every audio file of the library, newest first; the chosen one plays with the others as its list. A song gone from the box is passed over. */
    @Test
    public void audioByListPlaysTheChosenFileAndPassesOverAMissingOne() throws Exception {
        Tv tv = audio();
        List<String> names = Arrays.asList("Ann Lee - Rain.mp3", "Ann Lee - Morning.mp3", "Bob Ray - Stars.mp3", "Cat Sun - Sea.mp3");
        // Polls until all four names appear among the window's texts, so the list has loaded
        // before any key is pressed.
        assertTrue(tv.waitFor(() -> TestStandIns.texts(tv.top().getWindow().getDecorView()).containsAll(names), 5));
        tv.key("DPAD_DOWN");
        tv.key("DPAD_DOWN");
        tv.key("DPAD_CENTER");
        // Two DPAD_DOWN presses land on Morning, the second-newest song, which this wait confirms.
        assertTrue(tv.waitFor(() -> plays(tv, "Ann Lee - Morning.mp3"), 5));
        // The duration is expected to be the file size over 125: 250000 / 125 = 2000.
        assertEquals(250000 / 125, APlayerHelper.getInstance().getDuration());
        tv.key("MENU");
        // The list shown by MENU holding all four names means the chosen song was handed the whole
        // library as its playlist.
        assertTrue(TestStandIns.texts(tv.topWindow()).containsAll(names));
        tv.key("BACK");
        tv.key("BACK");
        // Two BACK presses must return to the audio list before the second part starts.
        assertTrue(tv.waitFor(() -> tv.top() instanceof AudioActivity, 3));

        // Sea is deleted on disk while the list on screen still shows it; assertTrue makes sure
        // the delete took place.
        assertTrue(new File(root, "public/Cat Sun - Sea.mp3").delete());
        tv.key("DPAD_DOWN");
        tv.key("DPAD_DOWN");
        tv.key("DPAD_CENTER");
        assertTrue(tv.waitFor(() -> plays(tv, "Ann Lee - Rain.mp3"), 5)); // Sea can't be opened: on to the next, round to the first
    }

    @Test
    public void audioBySheetListsItsFilesAndPlaysTheChosenOne() {
        Tv tv = audio();
        tv.key("DPAD_RIGHT");
        // One DPAD_RIGHT moves to the sheets view, which is ready once "Drive" shows.
        assertTrue(tv.waitFor(() -> TestStandIns.texts(tv.top().getWindow().getDecorView()).contains("Drive"), 5));
        tv.key("DPAD_DOWN");
        tv.key("DPAD_CENTER");
        List<String> shown = new ArrayList<>();
        // The list is cleared and refilled on each poll, so after the wait it holds the texts of
        // the last, successful check.
        assertTrue(tv.waitFor(() -> {
            shown.clear();
            shown.addAll(TestStandIns.texts(tv.top().getWindow().getDecorView()));
            return shown.contains("Bob Ray - Stars.mp3");
        }, 5));
        // Lines starting with "Size" and lines made only of digits and dashes are dropped, leaving
        // the title, the two songs and the end-of-list text in screen order.
        assertEquals(Arrays.asList("Drive", "Ann Lee - Rain.mp3", "Bob Ray - Stars.mp3", "No more files"),
                Arrays.asList(shown.stream().filter(t -> !t.startsWith("Size") && !t.matches("[0-9-]+")).toArray()));
        tv.key("DPAD_DOWN");
        tv.key("DPAD_CENTER");
        assertTrue(tv.waitFor(() -> plays(tv, "Bob Ray - Stars.mp3"), 5));
        // Same size rule as above: 500000 / 125 = 4000.
        assertEquals(500000 / 125, APlayerHelper.getInstance().getDuration());
    }
}
