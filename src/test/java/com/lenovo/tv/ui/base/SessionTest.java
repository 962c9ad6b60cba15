package com.lenovo.tv.ui.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.google.gson.JsonObject;
import com.lenovo.tv.R;
import com.lenovo.tv.TestStandIns;
import com.lenovo.tv.db.dao.OneServerUserInfoDao;
import com.lenovo.tv.model.LoginManage;
import com.lenovo.tv.ui.mine.MineActivity;
import com.lenovo.tv.ui.start.LauncherActivity;
import com.lenovo.tv.ui.start.LoginActivity;
import com.lenovo.tv.v3.ui.NewMainActivity;
import com.lenovo.tv.v3.ui.setting.SettingMainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import standin.Start;
import standin.Tv;

/** The signed-in session over the tunnel: token refresh, box events, sign-out from both settings screens. */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SessionTest {
    private static final String UID = "10001";
    private Start.StandIns s;
    private Tv tv;

    @Before
    public void setUp() throws Exception {
        File folder = Files.createTempDirectory("session").toFile();
        new File(folder, ".box").mkdirs();
        Files.write(new File(folder, ".box/box.json").toPath(), "{\"sn\":\"SN1\",\"name\":\"Home box\"}".getBytes(StandardCharsets.UTF_8));
        s = TestStandIns.start(folder);
        s.box.setFeature("ui3", true, "{\"media\":true}");
    }

    /** Each test ends signed out: the app's singletons (tunnel, VPN) must not outlive the application that opened them. */
    @After
    public void endSignedOut() {
        if (tv != null && tv.top() instanceof MyBaseActivity && !(tv.top() instanceof LoginActivity)) {
            ((MyBaseActivity) tv.top()).doLoginOut();
            assertTrue(tv.waitFor(() -> tv.top() instanceof LoginActivity, 10));
        }
    }

    /** Named to run first: the refresh loop starts with the first sign-in of the process and refreshes at once. */
    @Test
    public void accessTokenIsRefreshedInMemoryDatabaseAndBoxAndOnceWhenACallFindsItExpired() {
        tv = TestStandIns.signIn(UID, "SN1");
        // The QR sign-in stores no token time, so the loop refreshes the token at once.
        assertTrue(tv.waitFor(() -> s.cloud.requests("v1/user/refresh/token").size() == 1, 10));
        assertRefreshed();

        // The next start finds the token expired: it is refreshed once and the device list asked again.
        s.cloud.expireAccessTokens(UID);
        String old = LoginManage.getInstance().getOneServerUserInfo().getAccessToken();
        Activity home = tv.top();
        tv.launch(LauncherActivity.class.getName());
        assertTrue(tv.waitFor(() -> tv.top() instanceof NewMainActivity && tv.top() != home, 20));
        assertEquals(2, s.cloud.requests("v1/user/refresh/token").size());
        assertNotEquals(old, LoginManage.getInstance().getOneServerUserInfo().getAccessToken());
        assertRefreshed();
    }

    /** The token in memory is one the cloud accepts, and the database, the session and the box have it. */
    private void assertRefreshed() {
        assertTrue(tv.waitFor(() -> s.box.getAccesses().contains(LoginManage.getInstance().getOneServerUserInfo().getAccessToken()), 10));
        String token = LoginManage.getInstance().getOneServerUserInfo().getAccessToken();
        assertEquals(UID, s.cloud.uidForToken(token));
        assertEquals(token, OneServerUserInfoDao.lastUser().getAccessToken());
        assertEquals(token, LoginManage.getInstance().getLoginSession().getSession());
    }

    @Test
    public void boxEventsShowTheirDialogAndSignOut() {
        tv = TestStandIns.signIn(UID, "SN1");
        assertTrue("the event socket", tv.waitFor(() -> s.box.getEventClients() > 0, 15));
        JsonObject admin = new JsonObject();
        admin.addProperty("src_user", UID);
        JsonObject deleted = new JsonObject();
        deleted.addProperty("user", UID);
        Object[][] events = {{"sys", "powoff", null, R.string.tip_device_is_close},
                {"sys", "reboot", null, R.string.tip_device_is_close},
                {"user", "modify_admin", admin, R.string.tip_modify_admin},
                {"standby", "sleep", null, R.string.tip_disk_is_dormant},
                {"user", "delete", deleted, R.string.tip_user_been_delete}};
        for (Object[] e : events) {
            s.box.pushEvent((String) e[0], (String) e[1], (JsonObject) e[2], null);
            String text = tv.top().getString((Integer) e[3]);
            assertTrue(e[1] + ": " + text, tv.waitFor(() -> tv.screen().contains(text), 5));
        }
        tv.key("DPAD_DOWN");
        tv.key("DPAD_CENTER");
        assertTrue(tv.waitFor(() -> tv.top() instanceof LoginActivity, 5));
        assertTrue(LoginManage.getInstance().getLoginSession().getUserInfo().getLogout());
    }

    @Test
    public void signOutFromSettingsSignsOutAtTheBox() {
        tv = TestStandIns.signIn(UID, "SN1");
        signOut(SettingMainActivity.class, "DPAD_RIGHT");
    }

    @Test
    public void signOutFromMineWhenTheBoxHasNoV3Ui() {
        s.box.setFeature("ui3", false, null);
        tv = TestStandIns.signIn(UID, "SN1");
        signOut(MineActivity.class, "DPAD_DOWN");
    }

    /** Home → Settings tile → the screen, loaded (the nickname shown) → its "Sign out", focused by keys → confirm → the QR screen. */
    private void signOut(Class<? extends Activity> screen, String toSignOut) {
        for (int i = 0; i < 4; i++) {
            tv.key("DPAD_RIGHT");
        }
        tv.key("DPAD_CENTER");
        String nickname = s.cloud.account(UID).nickname;
        assertTrue(tv.waitFor(() -> screen.isInstance(tv.top()) && tv.screen().contains(nickname), 10));
        String signOut = tv.top().getString(R.string.logout);
        for (int i = 0; i < 6 && !TestStandIns.focused(tv).equals(signOut); i++) {
            tv.key(toSignOut);
        }
        assertEquals(signOut, TestStandIns.focused(tv));
        tv.key("DPAD_CENTER");
        String ask = tv.top().getString(R.string.tip_logout);
        assertTrue(tv.waitFor(() -> tv.screen().contains(ask), 5));
        String token = LoginManage.getInstance().getOneServerUserInfo().getAccessToken();
        tv.key("DPAD_DOWN");
        tv.key("DPAD_RIGHT");
        tv.key("DPAD_CENTER");
        assertTrue(tv.waitFor(() -> tv.top() instanceof LoginActivity, 10));
        assertTrue(s.box.getLogouts().contains(token));
    }
}
