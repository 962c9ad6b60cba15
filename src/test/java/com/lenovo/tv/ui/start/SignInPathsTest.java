package com.lenovo.tv.ui.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.lenovo.tv.R;
import com.lenovo.tv.TestStandIns;
import com.lenovo.tv.db.bean.DeviceInfo;
import com.lenovo.tv.model.LoginManage;
import com.lenovo.tv.ui.cloud.space.SpaceDirActivity;
import com.lenovo.tv.ui.media.VideoPlayerActivity;
import com.lenovo.tv.ui.mine.DeviceListActivity;
import com.lenovo.tv.ui.mine.MineActivity;
import com.lenovo.tv.v3.ui.NewMainActivity;
import com.lenovo.tv.v3.ui.file.FilesTest;
import com.lenovo.tv.v3.ui.video.player.xunlei.APlayerHelper;

import net.valnerel.cmapi.CMAPI;
import net.valnerel.cmapi.Device;

import org.junit.Before;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import standin.BoxServer;
import standin.Start;
import standin.Tv;

/**
 * Sign-in when the device list gives no tunnel: through the VPN, the LAN fallback (each session
 * plays a file and hears the box's events at that address), switching device. In name order: a connected VPN stays up for the tests after (the app signs in over it).
 */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SignInPathsTest {
    private static final String ALICE = "30001";
    private static final String CLOUD = "{\"accounts\": [{\"uid\": \"30001\", \"nickname\": \"Alice\", \"vpnUsername\": \"alice\","
            + " \"vpnPassword\": \"secret\", \"devices\": {\"SN1\": 1, \"SN2\": 1}}],"
            + "\"devices\": [{\"sn\": \"SN1\", \"name\": \"Home box\", \"domain\": \"box1\", \"lanip\": \"127.0.0.50\", \"mac\": \"02:00:00:00:00:01\"},"
            + "{\"sn\": \"SN2\", \"name\": \"Office box\", \"domain\": \"box2\", \"mac\": \"02:00:00:00:00:02\"}]}";
    private Start.StandIns s;
    private Tv tv;

    @Before
    public void setUp() throws Exception {
        File folder = Files.createTempDirectory("signin").toFile();
        new File(folder, ".box").mkdirs();
        Files.write(new File(folder, ".box/box.json").toPath(), "{\"sn\":\"SN1\",\"name\":\"Home box\"}".getBytes(StandardCharsets.UTF_8));
        Files.write(new File(folder, ".box/cloud.json").toPath(), CLOUD.getBytes(StandardCharsets.UTF_8));
        new File(folder, "private").mkdirs();
        Files.write(new File(folder, "private/clip.mp4").toPath(), new byte[500000]);
        s = TestStandIns.start(folder);
        for (BoxServer box : s.boxes.values()) {
            box.setFeature("ui3", false, null);
        }
        tv = new Tv(null);
    }

    @Test
    public void signInThroughTheVpnFindsTheDeviceByDomain() {
        TestStandIns.signIn(tv, ALICE, "SN1");
        assertEquals(3, CMAPI.getInstance().getBaseInfo().getStatus());
        assertEquals("alice", CMAPI.getInstance().getBaseInfo().getAccount());
        DeviceInfo d = LoginManage.getInstance().getLoginSession().getDeviceInfo();
        assertEquals("SN1", d.getSn());
        assertFalse(d.isLan());
        assertEquals("http://" + vpnDevice("box1").getVip() + ":80", LoginManage.getInstance().getLoginSession().getUrl());

        // The next start (the VPN down, as after a restart) signs in to the last device through the VPN again.
        CMAPI.getInstance().disconnect();
        assertTrue(tv.waitFor(() -> CMAPI.getInstance().getBaseInfo().getStatus() == 4, 5));
        Activity home = tv.top();
        tv.launch(LauncherActivity.class.getName());
        assertTrue(tv.waitFor(() -> tv.top() instanceof NewMainActivity && tv.top() != home, 20));
        assertEquals(3, CMAPI.getInstance().getBaseInfo().getStatus());
        assertEquals("http://" + vpnDevice("box1").getVip() + ":80", LoginManage.getInstance().getLoginSession().getUrl());
        playsAFileAndHearsTheBox();
    }

    @Test
    public void lanAddressWhenVpnConsentIsRefused() {
        tv.agreeToVpn = false;
        TestStandIns.signIn(tv, ALICE, "SN1");
        DeviceInfo d = LoginManage.getInstance().getLoginSession().getDeviceInfo();
        assertTrue(d.isLan());
        assertEquals("http://127.0.0.50:80", LoginManage.getInstance().getLoginSession().getUrl());

        // The next start goes straight to the LAN address of the last device.
        Activity home = tv.top();
        tv.launch(LauncherActivity.class.getName());
        assertTrue(tv.waitFor(() -> tv.top() instanceof NewMainActivity && tv.top() != home, 20));
        assertEquals("http://127.0.0.50:80", LoginManage.getInstance().getLoginSession().getUrl());
        playsAFileAndHearsTheBox();
    }

    @Test
    public void switchDeviceListsBothAndSignsInToTheChosenOne() {
        TestStandIns.signIn(tv, ALICE, "SN1");
        openMine();
        // An expired token on the device list is refreshed once and the list asked again.
        s.cloud.expireAccessTokens(ALICE);
        tv.key("DPAD_CENTER");
        assertTrue(tv.waitFor(() -> tv.top() instanceof DeviceListActivity, 5));
        // The current device carries its mark.
        String current = "Home box" + tv.top().getString(R.string.device_cur_login);
        assertTrue(tv.waitFor(() -> tv.screen().contains("Office box") && tv.screen().contains(current) && tv.screen().contains("127.0.0.50"), 10));
        tv.key("DPAD_DOWN");
        tv.key("DPAD_CENTER");
        confirm();
        assertTrue(tv.waitFor(() -> tv.top() instanceof NewMainActivity && "SN2".equals(
                LoginManage.getInstance().getLoginSession().getDeviceInfo().getSn()), 15));
        assertEquals("http://" + vpnDevice("box2").getVip() + ":80", LoginManage.getInstance().getLoginSession().getUrl());
    }

    /** At the session's address: a video from the box plays (its position advances) and the box's event shows its dialog. */
    private void playsAFileAndHearsTheBox() {
        for (int i = 0; i < 3; i++) {
            tv.key("DPAD_RIGHT");
        }
        tv.key("DPAD_CENTER");
        assertTrue(tv.waitFor(() -> tv.top() instanceof SpaceDirActivity && tv.screen().contains("clip.mp4"), 10));
        FilesTest.open(tv, "clip.mp4");
        assertTrue(tv.waitFor(() -> tv.top() instanceof VideoPlayerActivity && APlayerHelper.getInstance().isPlaying(), 10));
        int at = APlayerHelper.getInstance().getPosition();
        assertTrue(tv.waitFor(() -> APlayerHelper.getInstance().getPosition() > at, 5));
        assertTrue(s.box.getServed().contains("file private/clip.mp4"));
        assertTrue("the event socket", tv.waitFor(() -> s.box.getEventClients() > 0, 15));
        s.box.pushEvent("sys", "powoff", null, null);
        String text = tv.top().getString(R.string.tip_device_is_close);
        assertTrue(tv.waitFor(() -> tv.screen().contains(text), 5));
    }

    /** Home → Settings: the legacy Mine screen, as the boxes have no V3 UI. */
    private void openMine() {
        for (int i = 0; i < 4; i++) {
            tv.key("DPAD_RIGHT");
        }
        tv.key("DPAD_CENTER");
        assertTrue(tv.waitFor(() -> tv.top() instanceof MineActivity, 5));
        // From the focused automatic sign-in button up to "Change device", the first.
        for (int i = 0; i < 4; i++) {
            tv.key("DPAD_UP");
        }
    }

    /** OK in a two-button dialog (it opens with the focus on OK). */
    private void confirm() {
        tv.key("DPAD_CENTER");
    }

    private static Device vpnDevice(String domain) {
        for (Device d : CMAPI.getInstance().getDevices()) {
            if (d.getDomain().equals(domain)) {
                return d;
            }
        }
        throw new AssertionError("no VPN device " + domain);
    }
}
