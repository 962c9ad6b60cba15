/*
 * Drives the older settings screen with D-pad key presses on a Tv driver and checks what each
 * button changes elsewhere in the app. It covers the cloud nickname and avatar, auto sign-in at
 * the next launch, the default music player when a file opens, the emptied log and cache folders,
 * and the update check and download. start() readies the box and cloud servers, mine() and
 * openMine() move the focus to a chosen button, and confirm() accepts the dialogs those buttons
 * open. Most tests begin with mine(); the first and last call start() and sign in themselves, so
 * they can change the cloud account or the offered update first.
 */
package com.lenovo.tv.ui.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.lenovo.tv.R;
import com.lenovo.tv.TestStandIns;
import com.lenovo.tv.constant.Constants;
import com.lenovo.tv.ui.base.MyApplication;
import com.lenovo.tv.ui.cloud.space.SpaceDirActivity;
import com.lenovo.tv.ui.media.VideoPlayerActivity;
import com.lenovo.tv.ui.start.LauncherActivity;
import com.lenovo.tv.ui.start.LoginActivity;
import com.lenovo.tv.v3.ui.NewMainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;

import standin.CloudServer;
import standin.Start;
import standin.Tv;

/** The older settings ("Mine", the box's "ui3" feature off): account, auto sign-in, default player, clear cache, update. */
@RunWith(RobolectricTestRunner.class)
public class MineActivityTest {

    /** A 4x2 PNG. */
    private static File box;
    /**
     * What TestStandIns.start returned for the current test: the box server, the cloud server and
     * the upgrade folder used below.
     */
    private Start.StandIns s;

    private void start() throws Exception {
        // The folder is static, so only the first test creates it, and later tests reuse the same
        // two 4096-byte zero files, private/movie.mp4 and private/song.mp3.
        if (box == null) {
            box = Files.createTempDirectory("box").toFile();
            new File(box, "private").mkdirs();
            Files.write(new File(box, "private/movie.mp4").toPath(), new byte[4096]);
            Files.write(new File(box, "private/song.mp3").toPath(), new byte[4096]);
        }
        s = TestStandIns.start(box);
        s.box.setFeature("ui3", false, "{\"media\":false}");
        // Removes any version.properties from the upgrade folder before each test; the update test
        // expects "This is the newest version" until it calls offerUpgrade.
        new File(s.upgradeFolder, "version.properties").delete();
    }

    /** Signed in, on Mine with the focus on its button (0 change device, 1 clear cache, 2 update, 3 player, 4 auto sign-in). */
    private Tv mine(int button) throws Exception {
        start();
        Tv tv = TestStandIns.signIn("10001", s.box.getSn());
        openMine(tv, button);
        return tv;
    }

    private static void openMine(Tv tv, int button) {
        // Four presses right along the home row reach the fifth entry, settings, which CENTER then
        // opens.
        for (int i = 0; i < 4; i++) {
            tv.key("DPAD_RIGHT");
        }
        tv.key("DPAD_CENTER");
        assertTrue(tv.waitFor(() -> tv.top() instanceof MineActivity, 5));
        // The buttons top down: change device, clear cache, upgrade, default player, automatic sign-in (focused), logout.
        for (int i = button; i < 4; i++) {
            tv.key("DPAD_UP");
        }
        // Runs only for a button above 4, such as 5 for logout; no test here passes one.
        for (int i = 4; i < button; i++) {
            tv.key("DPAD_DOWN");
        }
    }

    /** OK in a confirm dialog (Cancel sits left of it). */
    private static void confirm(Tv tv) {
        // DOWN moves the focus into the dialog's button row, onto Cancel, and RIGHT reaches OK.
        tv.key("DPAD_DOWN");
        tv.key("DPAD_RIGHT");
        tv.key("DPAD_CENTER");
    }

    @Test
    public void mineShowsNicknameAndAvatarFromTheCloud() throws Exception {
        start();
        Tv tv = TestStandIns.signIn("10001", s.box.getSn());
        // The account is changed after sign-in but before Mine opens, so the values can only show
        // if Mine fetches them when it opens.
        CloudServer.Account account = s.cloud.account("10001");
        account.nickname = "Living room";
        account.avatar = TestStandIns.AVATAR;
        openMine(tv, 0);
        // The trailing newline makes the nickname match its own whole line.
        assertTrue(tv.waitFor(() -> tv.screen().contains("Living room\n"), 10));
        ImageView avatar = tv.top().findViewById(R.id.iv_user_avatar);
        // Polls until the avatar is decoded: a BitmapDrawable twice as wide as it is tall, the
        // shape of TestStandIns.AVATAR.
        assertTrue(tv.waitFor(() -> {
            Drawable d = avatar.getDrawable();
            return d instanceof BitmapDrawable && d.getIntrinsicWidth() == 2 * d.getIntrinsicHeight();
        }, 10));
    }

    @Test
    public void autoLoginOffTakesEffectAtTheNextStart() throws Exception {
        Tv tv = mine(4);
        tv.key("DPAD_CENTER");
        assertTrue(tv.screen().contains("Turn off automatic sign-in?"));
        confirm(tv);
        // In screen text "* " marks the focused line, so the same button now offers the opposite
        // action.
        assertTrue(tv.screen().contains("* Turn on automatic sign-in"));
        // With auto sign-in off, a fresh LauncherActivity stops at LoginActivity instead of
        // signing in to the last box.
        tv.launch(LauncherActivity.class.getName());
        assertTrue(tv.waitFor(() -> tv.top() instanceof LoginActivity, 10));
    }

    @Test
    public void defaultPlayerIsReadWhereFilesAreOpened() throws Exception {
        Tv tv = mine(3);
        tv.key("DPAD_CENTER");
        assertTrue(tv.waitFor(() -> tv.top() instanceof PlayerSettingActivity, 5));
        tv.key("DPAD_DOWN");
        tv.key("DPAD_CENTER"); // music
        tv.key("DPAD_CENTER"); // another app
        tv.key("DPAD_DOWN");
        tv.key("DPAD_CENTER"); // OK
        assertEquals("Saved", ShadowToast.getTextOfLatestToast());
        // Two BACKs leave the player settings and Mine, returning to the home screen.
        tv.key("BACK");
        tv.key("BACK");
        assertTrue(tv.waitFor(() -> tv.top() instanceof NewMainActivity, 5));
        // From settings, LEFT reaches the home entry that opens the box's files in
        // SpaceDirActivity.
        tv.key("DPAD_LEFT");
        tv.key("DPAD_CENTER");
        assertTrue(tv.waitFor(() -> tv.top() instanceof SpaceDirActivity && tv.screen().contains("movie.mp4"), 10));
        tv.key("DPAD_DOWN");
        assertTrue(tv.screen().contains("* song.mp3"));
        tv.key("DPAD_CENTER");
        // outside() collects the intents that leave the app: exactly one VIEW intent, with the MP3
        // type and the file in its URI, means the song went to the other app.
        assertEquals(1, tv.outside().size());
        Intent play = tv.outside().get(0);
        assertEquals(Intent.ACTION_VIEW, play.getAction());
        assertEquals("audio/mpeg", play.getType());
        assertTrue(play.getData().toString().contains("song.mp3"));
        // Videos stay with the built-in player.
        tv.key("DPAD_DOWN");
        tv.key("DPAD_CENTER");
        assertTrue(tv.waitFor(() -> tv.top() instanceof VideoPlayerActivity, 5));
        // Still one: the music choice did not change how videos open.
        assertEquals(1, tv.outside().size());
        tv.key("BACK"); // the player stops
        assertTrue(tv.waitFor(() -> !(tv.top() instanceof VideoPlayerActivity), 5));
    }

    @Test
    public void clearCacheEmptiesTheLogFolderTheAppWritesTo() throws Exception {
        Tv tv = mine(1);
        // The app's log must already exist, or an empty folder afterwards would prove nothing.
        File[] logs = new File(Constants.LOG_DIR).listFiles();
        assertTrue("the app's log is in " + Constants.LOG_DIR, logs != null && logs.length > 0);
        // A hidden file in the external cache dir checks that clearing also removes dot files.
        File dotFile = new File(MyApplication.getContext().getExternalCacheDir(), ".tmp");
        Files.write(dotFile.toPath(), new byte[10]);
        tv.key("DPAD_CENTER");
        confirm(tv);
        assertEquals("Cache cleared", ShadowToast.getTextOfLatestToast());
        assertEquals(0, new File(Constants.LOG_DIR).listFiles().length);
        assertFalse(dotFile.exists());
    }

    @Test
    public void checkForUpdatesSaysNewestThenOffersANewVersion() throws Exception {
        Tv tv = mine(2);
        tv.key("DPAD_CENTER");
        assertTrue(tv.waitFor(() -> tv.top() instanceof AppUpgradeActivity, 5));
        // Gives the version check two seconds, since the "newest" text and the missing button are
        // each read only once.
        tv.waitSeconds(2);
        assertTrue(tv.screen().contains("This is the newest version\n  Current version: 1.0\n"));
        assertFalse(tv.screen().contains("Update now"));
        // Offered while the screen is open; it shows only after BACK to Mine and CENTER on the
        // still-focused update button runs the check again.
        TestStandIns.offerUpgrade("version two", 0);
        tv.key("BACK");
        tv.key("DPAD_CENTER");
        assertTrue(tv.waitFor(() -> tv.screen().contains("Version 1.0 can be updated\n  Current version: 1.0\n"
                + "  New version: 2.0.1\n* Update now"), 10));
    }

    @Test
    public void homePromptOpensTheUpdateScreenWhichDownloadsAndHandsTheApkToTheInstaller() throws Exception {
        start();
        // Twenty copies of the ten-character "version 2 " give 200 ASCII bytes, the "Size: 200 B"
        // the prompt shows and the exact content expected in tv_latest.apk.
        String apk = String.join("", Collections.nCopies(20, "version 2 "));
        TestStandIns.offerUpgrade(apk, 200); // a second long: its progress shows
        Tv tv = TestStandIns.signIn("10001", s.box.getSn());
        // The update prompt appears on the home screen right after sign-in, without Mine being
        // opened.
        assertTrue(tv.waitFor(() -> tv.screen().contains("Version: 2.0.1\t\t\tSize: 200 B Faster start"), 10));
        confirm(tv);
        assertTrue(tv.waitFor(() -> tv.screen().contains("New version: 2.0.1\n* Update now"), 10));
        tv.key("DPAD_CENTER");
        assertTrue(tv.waitFor(() -> tv.screen().contains("Downloading "), 5));
        // The install intent appears once the download is done; its URI ends with the saved file's
        // name.
        assertTrue(tv.waitFor(() -> !tv.outside().isEmpty(), 10));
        Intent install = tv.outside().get(0);
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertTrue(install.getData().toString().endsWith("tv_latest.apk"));
        assertEquals(apk, new String(Files.readAllBytes(new File(Constants.UPGRADE_DIR, "tv_latest.apk").toPath()), StandardCharsets.UTF_8));
    }
}
