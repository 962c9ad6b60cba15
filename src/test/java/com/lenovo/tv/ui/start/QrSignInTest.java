package com.lenovo.tv.ui.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.lenovo.tv.R;
import com.lenovo.tv.TestStandIns;
import com.lenovo.tv.model.LoginManage;
import com.lenovo.tv.model.LoginSession;
import com.lenovo.tv.v3.ui.NewMainActivity;
import com.peergine.tunnel.android.pgJniTunnel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.nio.file.Files;
import java.util.List;

import standin.Start;
import standin.Tv;

/** Sign-in by QR code through the P2P tunnel, the code's expiry and cancel, and auto-login on the next start. */
@RunWith(RobolectricTestRunner.class)
public class QrSignInTest {

    private Start.StandIns standIns;

    @Before
    public void setUp() throws IOException {
        standIns = TestStandIns.start(Files.createTempDirectory("box").toFile());
    }

    @Test
    public void signsInThroughTheTunnelAndTheNextStartSignsInByItself() {
        String sn = standIns.box.getSn();
        Tv tv = TestStandIns.signIn("10001", sn);

        // The session is the phone's token, at the tunnel's local end, and the box took it.
        LoginSession session = LoginManage.getInstance().getLoginSession();
        pgJniTunnel.OutConnectInfo tunnel = new pgJniTunnel.OutConnectInfo();
        int i = 0;
        while (pgJniTunnel.ConnectEnum(i++, tunnel) == 0 && !session.getUrl().equals("http://" + tunnel.sClientAddr)) {
            // the tunnel's open forwards, oldest first
        }
        assertEquals("http://" + tunnel.sClientAddr, session.getUrl());
        assertEquals(standIns.cloud.device(sn).peer, tunnel.sPeerID);
        assertEquals("10001", standIns.cloud.uidForToken(session.getSession()));
        List<String> accesses = standIns.box.getAccesses();
        assertEquals(session.getSession(), accesses.get(accesses.size() - 1));

        // The user leaves with BACK and starts the app again: no QR code, the last box again.
        int codes = standIns.cloud.requests("v2/auth/gen/code").size();
        tv.key("BACK");
        assertNull(tv.top());
        tv.launch(LauncherActivity.class.getName());
        assertTrue(tv.waitFor(() -> tv.top() instanceof NewMainActivity, 20));
        assertEquals(codes, standIns.cloud.requests("v2/auth/gen/code").size());
        assertEquals(accesses.size() + 1, standIns.box.getAccesses().size());
        assertEquals("10001", standIns.cloud.uidForToken(standIns.box.getAccesses().get(accesses.size())));
    }

    @Test
    public void aCancelledOrExpiredCodeIsToldAndOkAsksForANewOne() {
        Tv tv = new Tv(null);
        tv.launch(LoginActivity.class.getName()); // as a forced logout opens it
        int polls = standIns.cloud.requests("v2/auth/code").size();
        assertTrue(tv.waitFor(() -> standIns.cloud.requests("v2/auth/code").size() > polls, 10));

        // The phone cancels: told; OK asks for a new code, which then expires: told.
        assertTrue(tv.waitFor(() -> standIns.cloud.cancel() != null, 5));
        String cancelled = tv.top().getString(R.string.auth_failed);
        assertTrue(tv.waitFor(() -> tv.screen().contains(cancelled), 5));
        int codes = standIns.cloud.requests("v2/auth/gen/code").size();
        tv.key("DPAD_CENTER");
        assertTrue(tv.waitFor(() -> standIns.cloud.requests("v2/auth/gen/code").size() > codes, 5));
        int polled = standIns.cloud.requests("v2/auth/code").size();
        assertTrue(tv.waitFor(() -> standIns.cloud.requests("v2/auth/code").size() > polled, 5));

        standIns.cloud.expireCodes();
        String expired = tv.top().getString(R.string.auth_overtime);
        assertTrue(tv.waitFor(() -> tv.screen().contains(expired), 5));
    }
}
