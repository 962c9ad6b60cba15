/*
 * Serves four zero-filled MP3 files and one lyrics file from a temporary box folder, signs in, and
 * drives the V3 music library and player with D-pad keys. The duration asserted for a song is its
 * size divided by 125, so the file sizes set the song lengths: 375000 bytes gives 3000 ms. The box
 * folder is built once and shared by every test. page(), title() and album() read the screen and
 * navigate to an album's song list. Playback is checked through APlayerHelper's state, and
 * favourites through the box server's recorded stars.
 */
package com.lenovo.tv.v3.ui.audio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.lenovo.tv.R;
import com.lenovo.tv.TestStandIns;
import com.lenovo.tv.db.SharedPreferencesHelper;
import com.lenovo.tv.utils.SdCardUtils;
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

/** The V3 music library and the music player, signed in to a box serving songs with artists, albums, a list and lyrics. */
@RunWith(RobolectricTestRunner.class)
public class MusicTest {
    /**
     * One folder for the whole class, which the rule removes after the last test.
     */
    @ClassRule
    public static TemporaryFolder tmp = new TemporaryFolder();
    private static Start.StandIns standIns;

    /** Newest first: Rain (3 s, with lyrics), Morning (2 s) in album "Blue Sky", Stars in "Night", Sea at the public root. */
    @BeforeClass
    public static void box() throws Exception {
        File root = tmp.getRoot();
        // Ages of 1 to 4 hours make Rain the newest and Sea the oldest; at size/125, Rain plays 3
        // s and Morning 2 s.
        song(root, "private/Blue Sky/Ann Lee - Rain.mp3", 375000, 1);
        song(root, "private/Blue Sky/Ann Lee - Morning.mp3", 250000, 2);
        song(root, "private/Night/Bob Ray - Stars.mp3", 375000, 3);
        song(root, "public/Cat Sun - Sea.mp3", 125000, 4);
        // The .lrc shares Rain's folder and name; its lines are timed at 0 s and 2 s, both inside
        // Rain's 3 s.
        Files.write(new File(root, "private/Blue Sky/Ann Lee - Rain.lrc").toPath(),
                "[00:00.00]Rain falls\n[00:02.00]On the roof\n".getBytes(StandardCharsets.UTF_8));
        new File(root, ".box").mkdirs();
        // A single song list named "Drive", holding only Stars, which the library's first page
        // shows.
        Files.write(new File(root, ".box/box.json").toPath(), ("{\"sheets\":[{\"name\":\"Drive\",\"type\":\"audio\","
                + "\"files\":[\"/Night/Bob Ray - Stars.mp3\"]}]}").getBytes(StandardCharsets.UTF_8));
        standIns = TestStandIns.start(root);
    }

    private static void song(File root, String path, int bytes, int age) throws Exception {
        File f = new File(root, path);
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), new byte[bytes]);
        // Back-dates the modification time by age hours, 3600_000 ms each, so the newest-first
        // order is fixed.
        f.setLastModified(System.currentTimeMillis() - age * 3600_000L);
    }

    /** The texts of the library page on show (the pager resumes only that one). */
    private static List<String> page(Tv tv) {
        for (Fragment f : ((FragmentActivity) tv.top()).getSupportFragmentManager().getFragments()) {
            if (f.isResumed()) {
                return TestStandIns.texts(f.getView());
            }
        }
        // An empty list when no fragment is resumed yet, so waitFor keeps polling instead of
        // failing.
        return new ArrayList<>();
    }

    private static String title(Tv tv) {
        return ((TextView) tv.top().findViewById(R.id.tv_title)).getText().toString();
    }

    private static Tv album(String name) {
        Tv tv = TestStandIns.signIn("10001", standIns.box.getSn());
        tv.key("DPAD_RIGHT");
        tv.key("DPAD_CENTER");
        assertTrue(tv.waitFor(() -> tv.top() instanceof AudioMainActivity, 5));
        // down the tabs until Albums has the focus
        for (int i = 0; i < 5 && !TestStandIns.focused(tv).equals("Albums"); i++) {
            tv.key("DPAD_DOWN");
            tv.waitSeconds(0.5);
        }
        assertTrue(tv.waitFor(() -> page(tv).contains(name), 5));
        // RIGHT enters the album grid; further presses move until the named album is the focused
        // line.
        tv.key("DPAD_RIGHT");
        while (!tv.screen().contains("* " + name + "\n")) {
            tv.key("DPAD_RIGHT");
        }
        tv.key("DPAD_CENTER");
        // Returns only once the list screen shows more than six texts.
        assertTrue(tv.waitFor(() -> tv.top() instanceof MusicListActivity && TestStandIns.texts(tv.top().getWindow().getDecorView()).size() > 6, 5));
        return tv;
    }

    @Test
    public void libraryShowsListsMySongsAlbumsAndArtistsAndOpensAnArtist() {
        Tv tv = TestStandIns.signIn("10001", standIns.box.getSn());
        tv.key("DPAD_RIGHT");
        tv.key("DPAD_CENTER");
        assertTrue(tv.waitFor(() -> tv.top() instanceof AudioMainActivity && page(tv).contains("Drive"), 5));
        tv.key("DPAD_RIGHT");
        tv.key("DPAD_CENTER");
        assertTrue(tv.waitFor(() -> tv.top() instanceof MusicListActivity
                && TestStandIns.texts(tv.top().getWindow().getDecorView()).contains("Bob Ray - Stars.mp3"), 5));
        tv.key("BACK");
        // LEFT puts the focus back on the tabs, and each DOWN moves to the next tab: songs,
        // albums, artists.
        tv.key("DPAD_LEFT");
        tv.key("DPAD_DOWN");
        assertTrue(tv.waitFor(() -> page(tv).containsAll(Arrays.asList("Ann Lee - Rain.mp3", "Ann Lee - Morning.mp3",
                "Bob Ray - Stars.mp3", "Cat Sun - Sea.mp3")), 5));
        tv.key("DPAD_DOWN");
        // Albums follow the folders under private; Sea sits at the public root, so only Blue Sky
        // and Night appear.
        assertTrue(tv.waitFor(() -> page(tv).equals(Arrays.asList("Blue Sky", "Night")), 5));
        tv.key("DPAD_DOWN");
        // Artists are the part of each file name before " - ".
        assertTrue(tv.waitFor(() -> page(tv).equals(Arrays.asList("Ann Lee", "Bob Ray", "Cat Sun")), 5));

        tv.key("DPAD_RIGHT");
        tv.key("DPAD_CENTER");
        assertTrue(tv.waitFor(() -> tv.top() instanceof MusicListActivity, 5));
        List<String> shown = new ArrayList<>();
        // The texts are copied on each poll, so the failure message below shows what was on
        // screen.
        assertTrue(tv.waitFor(() -> {
            shown.clear();
            shown.addAll(TestStandIns.texts(tv.top().getWindow().getDecorView()));
            return shown.contains("Morning");
        }, 5));
        // Within the artist the titles drop the artist prefix; Stars belongs to Bob Ray and is
        // left out.
        assertTrue(shown.toString(), shown.containsAll(Arrays.asList("Ann Lee", "2 songs", "Rain", "Morning")));
        assertFalse(shown.contains("Stars"));
    }

    @Test
    public void playerPlaysTheChosenSongWithLyricsFavouriteAndPlayingList() throws Exception {
        Tv tv = album("Blue Sky");
        // RIGHT moves from play-all to the first song, Rain, the newest.
        tv.key("DPAD_RIGHT");
        tv.key("DPAD_CENTER");
        assertTrue(tv.waitFor(() -> tv.top() instanceof MusicPlayerActivity && APlayerHelper.getInstance().isPlaying(), 5));
        assertEquals("Rain", title(tv));
        // 375000 / 125 = 3000 ms, Rain's length.
        assertEquals(375000 / 125, APlayerHelper.getInstance().getDuration()); // the chosen song's stream
        View lyrics = tv.top().findViewById(R.id.lrc_view);
        assertTrue(tv.waitFor(() -> TestStandIns.texts(lyrics).contains("Rain falls"), 3));
        // The lyrics were copied into the app's lyrics download folder under the song's name.
        assertTrue(Arrays.stream(new File(SdCardUtils.createDownloadLrcPath()).list()).anyMatch(n -> n.endsWith("Ann Lee - Rain.lrc")));
        // The second line is timed at 2 s, so it shows within the three-second wait.
        assertTrue(tv.waitFor(() -> TestStandIns.texts(lyrics).contains("On the roof"), 3));

        tv.key("DPAD_RIGHT"); // next
        tv.key("DPAD_RIGHT"); // play mode
        tv.key("DPAD_RIGHT"); // favourite
        // CENTER on favourite stars Rain on the box; the second press unstars it.
        tv.key("DPAD_CENTER");
        assertTrue(tv.waitFor(() -> standIns.box.getStars().contains("private/Blue Sky/Ann Lee - Rain.mp3"), 3));
        assertTrue(tv.waitFor(() -> tv.top().findViewById(R.id.img_star).isSelected(), 3));
        tv.key("DPAD_CENTER");
        assertTrue(tv.waitFor(() -> standIns.box.getStars().isEmpty(), 3));

        // MENU opens the playing list in its own window, which is read through topWindow().
        tv.key("MENU");
        assertTrue(TestStandIns.texts(tv.topWindow()).containsAll(Arrays.asList("Rain", "Morning")));
        tv.key("DPAD_DOWN");
        tv.key("DPAD_CENTER");
        assertTrue(tv.waitFor(() -> "Morning".equals(title(tv)) && APlayerHelper.getInstance().isPlaying(), 5));
        // 250000 / 125 = 2000 ms, Morning's length.
        assertEquals(250000 / 125, APlayerHelper.getInstance().getDuration());
        // Morning has no lyrics beside it: the screen says so, and Rain's are gone.
        assertTrue(tv.waitFor(() -> tv.top().findViewById(R.id.tv_lrc_empty).isShown(), 3));
        assertFalse(TestStandIns.texts(lyrics).contains("On the roof"));
    }

    /** Play mode: list goes round, single repeats, random never picks the song playing; prev and next follow it. */
    @Test
    public void playModeDecidesWhatComesNextPreviousAndAtTheEnd() {
        Tv tv = album("Blue Sky");
        // CENTER on the focused play-all starts the album from its first song.
        tv.key("DPAD_CENTER"); // play all, from Rain
        assertTrue(tv.waitFor(() -> tv.top() instanceof MusicPlayerActivity && APlayerHelper.getInstance().isPlaying(), 5));
        assertEquals("Rain", title(tv));
        tv.key("DPAD_LEFT");
        // Previous from the first of the two songs wraps round to the last.
        tv.key("DPAD_CENTER"); // previous from the first: the last
        assertTrue(tv.waitFor(() -> "Morning".equals(title(tv)), 3));
        tv.key("DPAD_RIGHT");
        tv.key("DPAD_RIGHT");
        tv.key("DPAD_CENTER"); // next from the last: the first
        assertTrue(tv.waitFor(() -> "Rain".equals(title(tv)) && APlayerHelper.getInstance().isPlaying(), 3));
        // Rain lasts 3 s; in list mode its end starts Morning within the five-second wait.
        assertTrue("list: the end plays the next", tv.waitFor(() -> "Morning".equals(title(tv)), 5));

        tv.key("DPAD_RIGHT");
        tv.key("DPAD_CENTER"); // single
        // Morning lasts 2 s: the position passes one second, then drops under half a second while
        // still playing, so the song started again.
        assertTrue(tv.waitFor(() -> APlayerHelper.getInstance().getPosition() > 1000, 3));
        assertTrue("single: the end plays it again", tv.waitFor(() -> APlayerHelper.getInstance().isPlaying()
                && APlayerHelper.getInstance().getPosition() < 500, 3));
        assertEquals("Morning", title(tv));

        tv.key("DPAD_CENTER"); // random: next and previous take the other song, as it never repeats the one playing
        // Each press of the play-mode button moves to the next mode: list, single, then random,
        // which is stored as 2.
        assertEquals(2, SharedPreferencesHelper.get("sp_play_mode", 0));
        // With only two songs and random never picking the one playing, previous and next must
        // both switch to the other song, which keeps the outcome fixed.
        tv.key("DPAD_LEFT");
        tv.key("DPAD_CENTER");
        assertTrue(tv.waitFor(() -> "Rain".equals(title(tv)), 3));
        tv.key("DPAD_LEFT");
        tv.key("DPAD_LEFT");
        tv.key("DPAD_CENTER");
        assertTrue(tv.waitFor(() -> "Morning".equals(title(tv)), 3));
    }
}
