/*
 * Robolectric tests that run the upgrade library end to end against an UpgradeServer serving the
 * files in offerDir. offer writes the APK and its version.properties before a check; the listener
 * records callbacks as strings in events; waitFor idles the main looper until an event shows up.
 * setUp removes the previous offer, sets a connected Wi-Fi network, and reinitializes UpdateUtil
 * with the same APK folder and name for each test.
 */
package com.lenovo.octopus.smartapp.upgradelib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;


import com.lenovo.octopus.smartapp.upgradelib.api.UpdateApiClient;
import com.lenovo.octopus.smartapp.upgradelib.bean.ApkVersion;
import com.lenovo.octopus.smartapp.upgradelib.listeners.NewVersionListener;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import standin.UpgradeServer;

/** The upgrade job as the app runs it: init, check, download, install. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class UpdateUtilTest {

    /** The client reads its base URL once per process, so one server serves every test. */
    private static File offerDir;
    /**
     * Created by the first setUp and kept for the whole class; nothing here stops it.
     */
    private static UpgradeServer server;

    private Context context;
    private File apkDir;
    /**
     * Event strings such as "new", "newest", "failed 404" or "error " with the download error
     * code.
     */
    private final List<String> events = new ArrayList<>();
    private ApkVersion offered;

    private final NewVersionListener listener = new NewVersionListener() {
        @Override
        public void onNewVersion(ApkVersion version, boolean mandatory) {
            offered = version;
            events.add("new");
        }

        @Override
        public void onNewest() {
            events.add("newest");
        }

        @Override
        public void onCheckFailed(String msg, int httpCode) {
            events.add("failed " + httpCode);
        }

        @Override
        public void onDownloadProgress(long currentPos, long total, int progress) {
        }

        @Override
        public void onDownloadError(int errCode) {
            events.add("error " + errCode);
        }

        @Override
        public void onDownloadSuccess() {
            events.add("downloaded");
        }
    };

    @Before
    public void setUp() throws Exception {
        if (server == null) {
            offerDir = Files.createTempDirectory("upgrade").toFile();
            server = new UpgradeServer(offerDir).start();
            // Points the client's public static field at this server.
            UpdateApiClient.encryptedBaseUrl = server.getEncryptedBaseUrl();
        }
        // Each test starts with no offer until it calls offer; deleting a missing file is
        // harmless.
        new File(offerDir, "version.properties").delete();
        context = RuntimeEnvironment.getApplication();
        // A TV on Wi-Fi.
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A connected Wi-Fi network is set as the active one.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // Under Robolectric's external storage directory.
        apkDir = new File(Environment.getExternalStorageDirectory(), "Upgrade");
        UpdateUtil.init(context, new com.lenovo.octopus.smartapp.upgradelib.Config().setApkDir(apkDir.getPath()).setApkName("tv_latest.apk"));
    }

    /**
     * For versionCode "2" the file holds versionCode=2, versionName=2.0.1, notes=Faster start and
     * apk=new.apk; the returned bytes let tests check the size.
     */
    private byte[] offer(String versionCode, String apkText) throws Exception {
        byte[] apk = apkText.getBytes(StandardCharsets.UTF_8);
        Files.write(new File(offerDir, "new.apk").toPath(), apk);
        Files.write(new File(offerDir, "version.properties").toPath(),
                ("versionCode=" + versionCode + "\nversionName=2.0.1\nnotes=Faster start\napk=new.apk\n").getBytes(StandardCharsets.UTF_8));
        return apk;
    }

    private void waitFor(String event) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        // Idling lets callbacks posted to the main looper deliver their events.
        while (!events.contains(event) && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue("waited for " + event + ", got " + events, events.contains(event));
    }

    @Test
    public void reportsNewestWhenTheServerHasNothingNewer() throws Exception {
        // With versionCode 1 the test expects "newest" as the only event and no stored APK info.
        offer("1", "same version");
        UpdateUtil.checkNewVersion(listener, "uid-1");
        waitFor("newest");
        assertEquals(1, events.size());
        assertEquals(null, UpdateUtil.getApkInfo());
    }

    @Test
    public void downloadsTheNewVersionAndHandsItToTheInstaller() throws Exception {
        byte[] apk = offer("2", "new version bytes");
        UpdateUtil.checkNewVersion(listener, "uid-1");
        waitFor("new");
        assertEquals("2.0.1", offered.versionName);
        assertEquals("2", offered.versionCode);
        assertEquals("Faster start", offered.content);
        // apkSize must equal the bytes written, for example the 17 bytes of "new version bytes".
        assertEquals(apk.length, offered.apkSize);

        UpdateUtil.startUpdateNewVersion(context);
        waitFor("downloaded");
        File saved = new File(apkDir, "tv_latest.apk");
        assertTrue(saved.isFile());
        assertEquals("new version bytes", new String(Files.readAllBytes(saved.toPath()), StandardCharsets.UTF_8));
        // The installer intent is expected to be started on the Application.
        Intent install = shadowOf((Application) context).getNextStartedActivity();
        assertNotNull(install);
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertTrue(UpdateUtil.isLocalApkValid());
        // The test expects the server to have received log uploads during the flow.
        assertFalse(server.getLogs().isEmpty());
    }

    @Test
    public void rejectsADownloadWhoseMd5DiffersFromTheOffer() throws Exception {
        offer("2", "the offered bytes");
        UpdateUtil.checkNewVersion(listener, "uid-1");
        waitFor("new");
        // The file changes on the server after the check: its MD5 no longer matches.
        Files.write(new File(offerDir, "new.apk").toPath(), "other bytes".getBytes(StandardCharsets.UTF_8));
        UpdateUtil.startUpdateNewVersion(context);
        waitFor("error " + UpdateUtil.ERR_MD5_NOT_SAME);
        // A rejected download leaves no file behind and starts no installer.
        assertFalse(new File(apkDir, "tv_latest.apk").exists());
        assertEquals(null, shadowOf((Application) context).getNextStartedActivity());
    }
}
