/*
 * Checks the settings screens and the update flow by keys, reading screen text, intents sent
 * outside the app, toasts and files on disk. start writes a small box folder once, with a video
 * and a song, starts on it before each test and deletes version.properties from the upgrade
 * folder; tests that want an update call TestStandIns.offerUpgrade. settings signs in, waits for
 * the home screen's own update check to finish, then opens a tab, while openSettings and confirm
 * hold the key sequences for reaching settings and accepting a dialog.
 */
package com.lenovo.tv.v3.ui.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.widget.ImageView;

import com.lenovo.octopus.smartapp.upgradelib.UpdateUtil;
import com.lenovo.tv.R;
import com.lenovo.tv.TestStandIns;
import com.lenovo.tv.constant.Constants;
import com.lenovo.tv.ui.base.MyApplication;
import com.lenovo.tv.ui.start.LauncherActivity;
import com.lenovo.tv.ui.start.LoginActivity;
import com.lenovo.tv.v3.ui.NewMainActivity;
import com.lenovo.tv.v3.ui.audio.MusicPlayerActivity;
import com.lenovo.tv.v3.ui.file.SpaceMainActivity;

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

/** V3 settings (the box's "ui3" media feature on): account, basic settings, update tab and the home screen's update prompt. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /** A 4x2 PNG. */
    private static File box;
    private Start.StandIns s;

    private void start() throws Exception {
        // The folder is written once and reused; start still runs for each test.
        if (box == null) {
            box = Files.createTempDirectory("box").toFile();
            new File(box, "private").mkdirs();
            // The content is 4096 zero bytes; only the names and kinds matter here.
            Files.write(new File(box, "private/movie.mp4").toPath(), new byte[4096]);
            Files.write(new File(box, "private/song.mp3").toPath(), new byte[4096]);
        }
        s = TestStandIns.start(box);
        new File(s.upgradeFolder, "version.properties").delete();
    }

    /** Signed in, on the settings screen's tab (0 account, 1 general, 2 update). */
    private Tv settings(int tab) throws Exception {
        start();
        Tv tv = TestStandIns.signIn("10001", s.box.getSn());
        // The home screen looks for an update a second after it opens; UpdateUtil tells only the last to ask, so
        // that check is over before the update tab asks.
        tv.waitSeconds(1);
        assertTrue(tv.waitFor(() -> !UpdateUtil.isUpdateStarted(), 5));
        openSettings(tv, tab);
        return tv;
    }

    private static void openSettings(Tv tv, int tab) {
        // Four RIGHT presses from the home screen's starting focus reach the settings tile.
        tv.key("DPAD_RIGHT");
        tv.key("DPAD_RIGHT");
        tv.key("DPAD_RIGHT");
        tv.key("DPAD_RIGHT");
        tv.key("DPAD_CENTER");
        assertTrue(tv.waitFor(() -> tv.top() instanceof SettingMainActivity, 5));
        // Each DOWN moves one tab: 0 account, 1 general, 2 update.
        for (int i = 0; i < tab; i++) {
            tv.key("DPAD_DOWN");
        }
    }

    /** OK in a confirm dialog (Cancel sits left of it). */
    private static void confirm(Tv tv) {
        // DOWN moves into the buttons, RIGHT past Cancel onto OK.
        tv.key("DPAD_DOWN");
        tv.key("DPAD_RIGHT");
        tv.key("DPAD_CENTER");
    }

    @Test
    public void accountShowsNicknameAndAvatarFromTheCloudAndTheRoleFromTheBox() throws Exception {
        start();
        Tv tv = TestStandIns.signIn("10001", s.box.getSn());
        CloudServer.Account account = s.cloud.account("10001");
        // Changed after sign-in but before settings opens, so the account tab must fetch them
        // again.
        account.nickname = "Living room";
        account.avatar = TestStandIns.AVATAR;
        openSettings(tv, 0);
        // The nickname, then the role the box reports for an admin.
        assertTrue(tv.waitFor(() -> tv.screen().contains("Living room\n  Administrator\n"), 10));
        ImageView avatar = tv.top().findViewById(R.id.img_avatar);
        assertTrue(tv.waitFor(() -> {
            Drawable d = avatar.getDrawable();
            // The 4x2 picture fitted to the view, not the square placeholder.
            return d instanceof BitmapDrawable && d.getIntrinsicWidth() == 2 * d.getIntrinsicHeight();
        }, 10));
    }

    @Test
    public void autoLoginOffTakesEffectAtTheNextStart() throws Exception {
        Tv tv = settings(1);
        // On (the default): the next start goes straight to the home screen.
        tv.launch(LauncherActivity.class.getName());
        assertTrue(tv.waitFor(() -> tv.top() instanceof NewMainActivity, 10));
        openSettings(tv, 1);
        tv.key("DPAD_RIGHT");
        tv.key("DPAD_RIGHT");
        tv.key("DPAD_CENTER"); // off
        tv.launch(LauncherActivity.class.getName());
        assertTrue(tv.waitFor(() -> tv.top() instanceof LoginActivity, 10));
    }

    @Test
    public void defaultPlayersAreReadWhereFilesAreOpened() throws Exception {
        Tv tv = settings(1);
        tv.key("DPAD_RIGHT");
        tv.key("DPAD_DOWN");
        // DOWN to the video player row, RIGHT to the option for another app.
        tv.key("DPAD_RIGHT"); // video: another app
        tv.key("DPAD_CENTER");
        tv.key("BACK");
        assertTrue(tv.waitFor(() -> tv.top() instanceof NewMainActivity, 5));
        // LEFT moves from the settings tile to the Files tile.
        tv.key("DPAD_LEFT");
        tv.key("DPAD_CENTER");
        assertTrue(tv.waitFor(() -> tv.top() instanceof SpaceMainActivity && tv.screen().contains("movie.mp4"), 10));
        tv.key("DPAD_RIGHT"); // the sort button above the files
        tv.key("DPAD_DOWN");
        tv.key("DPAD_RIGHT");
        assertTrue(tv.screen().contains("* movie.mp4"));
        tv.key("DPAD_CENTER");
        // Exactly one intent, the video; no other went outside during this test.
        assertEquals(1, tv.outside().size());
        Intent play = tv.outside().get(0);
        assertEquals(Intent.ACTION_VIEW, play.getAction());
        assertEquals("video/mp4", play.getType());
        assertTrue(play.getData().toString().contains("movie.mp4"));
        // Music stays with the built-in player.
        tv.key("DPAD_LEFT");
        assertTrue(tv.screen().contains("* song.mp3"));
        tv.key("DPAD_CENTER");
        assertTrue(tv.waitFor(() -> tv.top() instanceof MusicPlayerActivity, 5));
        // Still one: the song opened in the app's own player.
        assertEquals(1, tv.outside().size());
        tv.key("BACK"); // the player stops
        assertTrue(tv.waitFor(() -> !(tv.top() instanceof MusicPlayerActivity), 5));
    }

    @Test
    public void clearCacheEmptiesTheLogFolderTheAppWritesTo() throws Exception {
        Tv tv = settings(1);
        // The folder must hold a log before clearing, or the emptiness check below proves nothing.
        File[] logs = new File(Constants.LOG_DIR).listFiles();
        assertTrue("the app's log is in " + Constants.LOG_DIR, logs != null && logs.length > 0);
        // A hidden file in the external cache folder must also be removed.
        File dotFile = new File(MyApplication.getContext().getExternalCacheDir(), ".tmp");
        Files.write(dotFile.toPath(), new byte[10]);
        tv.key("DPAD_RIGHT");
        tv.key("DPAD_DOWN");
        // RIGHT into the general settings, then three DOWNs to the clear-cache row.
        tv.key("DPAD_DOWN");
        tv.key("DPAD_DOWN");
        tv.key("DPAD_CENTER");
        confirm(tv);
        assertEquals("Cache cleared", ShadowToast.getTextOfLatestToast());
        assertTrue(tv.screen().contains("Cache: 0 MB"));
        assertEquals(0, new File(Constants.LOG_DIR).listFiles().length);
        assertFalse(dotFile.exists());
    }

    @Test
    public void updateTabSaysNewestThenOffersANewVersion() throws Exception {
        Tv tv = settings(2);
        // Gives the tab's check time to answer.
        tv.waitSeconds(2);
        assertTrue(tv.screen().contains("Current version: 1.0\n  This is the newest version\n"));
        assertFalse(tv.screen().contains("Update now"));
        // The offer starts only after the first check, which saw none.
        TestStandIns.offerUpgrade("version two", 0);
        tv.key("DPAD_UP");
        tv.key("DPAD_DOWN"); // the tab is shown again: a new check
        assertTrue(tv.waitFor(() -> tv.screen().contains("New version: 2.0.1\n  Version 1.0 can be updated\n  Update now"), 10));
    }

    @Test
    public void updateTabChecksOnlyWithANetwork() throws Exception {
        Tv tv = settings(1);
        // The offer exists, but with no active network the tab still reports no update.
        TestStandIns.offerUpgrade("version two", 0);
        ConnectivityManager cm = (ConnectivityManager) MyApplication.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        tv.key("DPAD_DOWN");
        tv.waitSeconds(2);
        assertTrue(tv.screen().contains("This is the newest version"));
        assertFalse(tv.screen().contains("Update now"));
    }

    @Test
    public void aFailedDownloadTakesTheUpdateTabBackAndInstallsNothing() throws Exception {
        Tv tv = settings(1);
        TestStandIns.offerUpgrade("version two, lost", 0);
        tv.key("DPAD_DOWN");
        assertTrue(tv.waitFor(() -> tv.screen().contains("Update now"), 10));
        // The check succeeded, but the download finds no package.
        new File(s.upgradeFolder, "tv.apk").delete(); // gone from the server after the check
        tv.key("DPAD_RIGHT");
        tv.key("DPAD_CENTER");
        assertTrue(tv.waitFor(() -> tv.screen().contains("Current version: 1.0\n  This is the newest version\n"), 10));
        // Nothing was handed to the installer.
        assertTrue(tv.outside().isEmpty());
    }

    @Test
    public void homePromptOpensTheUpdateTabWhichDownloadsAndHandsTheApkToTheInstaller() throws Exception {
        start();
        // Twenty copies of a 10-character text make a 200-byte package, which the prompt shows as
        // 200 B.
        String apk = String.join("", Collections.nCopies(20, "version 2 "));
        TestStandIns.offerUpgrade(apk, 200); // a second long: its progress shows
        Tv tv = TestStandIns.signIn("10001", s.box.getSn());
        // The prompt: name, size and notes of the offer.
        assertTrue(tv.waitFor(() -> tv.screen().contains("Version: 2.0.1\t\t\tSize: 200 B Faster start"), 10));
        // Accepting the prompt opens the settings screen on the update tab.
        confirm(tv);
        assertTrue(tv.waitFor(() -> tv.screen().contains("* Update"), 5));
        assertTrue(tv.waitFor(() -> tv.screen().contains("New version: 2.0.1"), 10));

        tv.key("DPAD_RIGHT");
        // RIGHT to Update now, then OK starts the download.
        tv.key("DPAD_CENTER");
        assertTrue(tv.waitFor(() -> tv.screen().contains("Downloading "), 5));
        assertTrue(tv.waitFor(() -> !tv.outside().isEmpty(), 10));
        Intent install = tv.outside().get(0);
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertTrue(install.getData().toString().endsWith("tv_latest.apk"));
        // The file saved in the upgrade folder holds exactly the offered package.
        assertEquals(apk, new String(Files.readAllBytes(new File(Constants.UPGRADE_DIR, "tv_latest.apk").toPath()), StandardCharsets.UTF_8));
    }
}
