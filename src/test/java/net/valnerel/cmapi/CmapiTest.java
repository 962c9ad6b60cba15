/*
 * Runs the CMAPI login and VPN flow under Robolectric, with the core reading its accounts and
 * devices from the file named by the cmapi.data system property. setUp writes that file with one
 * account and one device, initialises the CMAPI singleton and registers a listener that records
 * each status change as text. A test logs in, accepts the VPN consent through
 * PermissionRequestActivity, and where a connection follows it runs the ConnectionService the
 * library asked to start; waitFor drives the main looper and polls until each expected change
 * shows.
 */
package net.valnerel.cmapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import net.valnerel.cmapi.permission.PermissionRequestActivity;
import net.valnerel.cmapi.protocal.ConnectStatusListener;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowVpnService;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Supplier;

/** The VPN job as the app runs it (MyBaseActivity.initMemenet, LoginActivity), against the core stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CmapiTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private Application app;
    /**
     * Status changes in the order they arrive; errors collects codes from the login callback.
     */
    private final List<String> statuses = new ArrayList<>();
    private final List<Integer> errors = new ArrayList<>();
    private final ConnectStatusListener listener = new ConnectStatusListener() {
        @Override
        public void onConnecting() {
            statuses.add("connecting");
        }

        @Override
        public void onEstablished() {
            statuses.add("established");
        }

        @Override
        public void onDisconnecting() {
            statuses.add("disconnecting");
        }

        @Override
        public void onDisconnected(int reason) {
            statuses.add("disconnected " + reason);
        }
    };

    @Before
    public void setUp() throws Exception {
        File data = tmp.newFile("cmapi.txt");
        Files.write(data.toPath(), ("account alice pw1 10.8.0.2/24\n"
                + "device SN1 NAS d1 10.8.0.10 192.168.1.20 online\n").getBytes(StandardCharsets.UTF_8));
        System.setProperty("cmapi.data", data.getPath());
        app = RuntimeEnvironment.getApplication();
        CMAPI.getInstance().getConfig().setAddDNS(false);
        // init must return 0 before the listener is added.
        assertEquals(0, CMAPI.getInstance().init(app, "YOUR_APP_ID", "YOUR_APP_TOKEN", 7143682));
        CMAPI.getInstance().addConnectionStatusListener(listener);
    }

    @After
    public void tearDown() {
        // The singleton outlives each test, so the listener is removed to keep it from filling
        // this test's lists later.
        CMAPI.getInstance().removeConnectionStatusListener(listener);
    }

    @Test
    public void loginEstablishesListsDevicesAndDisconnects() {
        CMAPI.getInstance().login("alice", "pw1", errors::add);
        grantVpnConsent();
        // Connected, the library starts its tunnel service; the host runs it.
        Intent service = waitFor(() -> shadowOf(app).getNextStartedService());
        Robolectric.buildService(ConnectionService.class, service).create().startCommand(0, 1);
        waitFor(() -> statuses.contains("established"));
        // Exactly two changes after login: connecting, then established.
        assertEquals(Arrays.asList("connecting", "established"), statuses);
        // The single device from the data file comes back with its domain and virtual IP.
        Device nas = CMAPI.getInstance().getDevices().get(0);
        assertEquals("d1", nas.getDomain());
        assertEquals("10.8.0.10", nas.getVip());

        CMAPI.getInstance().disconnect();
        // Disconnecting adds two more changes, ending with reason 0.
        waitFor(() -> statuses.size() == 4);
        assertEquals(Arrays.asList("disconnecting", "disconnected 0"), statuses.subList(2, 4));
        assertTrue(CMAPI.getInstance().isDisconnected());
        assertTrue(errors.isEmpty());
    }

    @Test
    public void wrongPasswordReportsTheCoreCode() {
        CMAPI.getInstance().login("alice", "nope", errors::add);
        grantVpnConsent();
        waitFor(() -> !errors.isEmpty());
        // A wrong password yields code 4 through the login callback and nothing else.
        assertEquals(Arrays.asList(4), errors);
    }

    /** The library asks through PermissionRequestActivity; the user accepts the system's consent screen. */
    private void grantVpnConsent() {
        // The first activity started is the permission request; setup runs it to resumed, and it
        // asks for the consent screen for a result.
        Intent request = waitFor(() -> shadowOf(app).getNextStartedActivity());
        PermissionRequestActivity activity = Robolectric.buildActivity(PermissionRequestActivity.class, request).setup().get();
        Intent consent = shadowOf(activity).getNextStartedActivityForResult().intent;
        // Null makes VpnService.prepare report that consent is already given before the result is
        // delivered.
        ShadowVpnService.setPrepareResult(null);
        shadowOf(activity).receiveResult(consent, Activity.RESULT_OK, null);
    }

    private <T> T waitFor(Supplier<T> poll) {
        // Up to 500 rounds of idling the main looper, polling, then sleeping 10 ms; a non-null
        // value other than FALSE ends the wait, so an Intent poll returns the intent and a Boolean
        // poll returns TRUE.
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            T value = poll.get();
            if (value != null && !Boolean.FALSE.equals(value)) {
                return value;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        throw new AssertionError("timed out");
    }
}
