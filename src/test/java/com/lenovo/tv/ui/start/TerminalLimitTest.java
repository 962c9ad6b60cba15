/*
 * Signs in an account whose VPN terminals are over its limit and walks the recovery with D-pad
 * presses: consent, QR approval, the limit dialog, the terminal list, then deletions until sign-in
 * succeeds. approveNewCode is given a snapshot from codesLookedUp, so each snapshot is taken
 * before the key press that makes the QR screen ask for a code. The cloud's account object is read
 * as the test runs to follow each deletion.
 */
package com.lenovo.tv.ui.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lenovo.tv.R;
import com.lenovo.tv.TestStandIns;
import com.lenovo.tv.v3.ui.NewMainActivity;

import net.valnerel.cmapi.CMAPI;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Set;

import standin.CloudServer;
import standin.Start;
import standin.Tv;

/**
 * The VPN refuses a new terminal at the account's limit: the terminal screen frees one and sign-in is retried;
 * left with BACK, the QR screen signs in again.
 */
@RunWith(RobolectricTestRunner.class)
public class TerminalLimitTest {
    private static final String BOB = "30002";
    /**
     * Bob's limit is 2 and he already has three terminals, Phone, Laptop and Tablet, so one
     * deletion leaves two, still at the limit, and only a second deletion lets the new terminal
     * in.
     */
    private static final String CLOUD = "{\"accounts\": [{\"uid\": \"30002\", \"nickname\": \"Bob\", \"vpnUsername\": \"bob\","
            + " \"vpnPassword\": \"secret2\", \"devices\": {\"SN1\": 1}, \"terminalLimit\": 2, \"terminals\": ["
            + "{\"id\": \"T1\", \"name\": \"Phone\"}, {\"id\": \"T2\", \"name\": \"Laptop\", \"client\": \"win\"},"
            + " {\"id\": \"T3\", \"name\": \"Tablet\", \"client\": \"ios\"}]}],"
            + "\"devices\": [{\"sn\": \"SN1\", \"name\": \"Home box\", \"domain\": \"box1\", \"lanip\": \"127.0.0.51\"}]}";

    @Test
    public void terminalLimitShowsTheTerminalsDeletesOneAndRetries() throws Exception {
        File folder = Files.createTempDirectory("terminals").toFile();
        new File(folder, ".box").mkdirs();
        Files.write(new File(folder, ".box/box.json").toPath(), "{\"sn\":\"SN1\",\"name\":\"Home box\"}".getBytes(StandardCharsets.UTF_8));
        Files.write(new File(folder, ".box/cloud.json").toPath(), CLOUD.getBytes(StandardCharsets.UTF_8));
        Start.StandIns s = TestStandIns.start(folder);
        Tv tv = new Tv(null);
        CloudServer.Account bob = s.cloud.account(BOB);
        tv.launch(LauncherActivity.class.getName());
        assertTrue(tv.waitFor(() -> tv.top() instanceof PrivacyActivity, 10));
        // Taken before CENTER accepts the privacy page, which opens the QR screen and its first
        // code.
        Set<String> earlier = TestStandIns.codesLookedUp();
        tv.key("DPAD_CENTER");
        TestStandIns.approveNewCode(tv, earlier, BOB, "SN1");
        // BACK from the terminal screen: the QR screen polls its new code again, and its approval meets the limit again.
        String limit = tv.top().getString(R.string.txt_sure_delete_terminal);
        assertTrue(tv.waitFor(() -> tv.screen().contains(limit), 15));
        // OK on the limit dialog opens the terminal list.
        ok(tv);
        assertTrue(tv.waitFor(() -> tv.top() instanceof TerminalManageActivity, 5));
        // A fresh snapshot, because BACK makes the QR screen request another code.
        Set<String> before = TestStandIns.codesLookedUp();
        tv.key("BACK");
        assertTrue(tv.waitFor(() -> tv.top() instanceof LoginActivity, 5));
        TestStandIns.approveNewCode(tv, before, BOB, "SN1");
        // Three terminals over a limit of two: the first deletion still leaves the account at it.
        for (String name : new String[]{"Laptop", "Phone"}) {
            // First pass: count 3, the prompt shows 3 and Laptop goes; second pass: count 2, Phone
            // goes, leaving 1.
            int count = bob.terminals.size();
            String ask = tv.top().getString(R.string.txt_sure_delete_terminal);
            assertTrue(tv.waitFor(() -> tv.screen().contains(ask), 15));
            ok(tv);
            assertTrue(tv.waitFor(() -> tv.top() instanceof TerminalManageActivity, 5));
            String shown = String.format(tv.top().getString(R.string.tips_delete_terminal1), count);
            assertTrue(shown, tv.waitFor(() -> tv.screen().contains(shown) && tv.screen().contains("Tablet"), 5));
            // Laptop is one DOWN from the focused first row; in the second pass Phone is at the
            // top and needs no move.
            if (name.equals("Laptop")) {
                tv.key("DPAD_DOWN");
            }
            tv.key("DPAD_CENTER");
            assertTrue(tv.waitFor(() -> tv.screen().contains(String.format(tv.top().getString(R.string.txt_delete_terminal), name)), 5));
            ok(tv);
            // Waits for the cloud to drop the terminal; the retried sign-in then meets the limit
            // again, or after the second pass reaches the home screen.
            assertTrue(tv.waitFor(() -> bob.terminals.size() == count - 1, 5));
        }
        assertTrue(tv.waitFor(() -> tv.top() instanceof NewMainActivity, 20));
        // Only Tablet remains, and the VPN is signed in as Bob's VPN user.
        assertEquals("Tablet", bob.terminals.get(0).name);
        assertEquals("bob", CMAPI.getInstance().getBaseInfo().getAccount());
    }

    /** OK in a two-button dialog (it opens with the focus on OK). */
    private static void ok(Tv tv) {
        tv.key("DPAD_CENTER");
    }
}
