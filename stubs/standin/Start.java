package standin;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lenovo.octopus.smartapp.upgradelib.api.UpdateApiClient;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Function;

/**
 * The start: serves a folder as the storage box, starts the cloud and upgrade stand-ins, points
 * the app's settings at them and runs the app under Robolectric from its launcher, reading one
 * command a line from standard input (see {@link Tv#command}, plus "phone approve [UID [SN]]",
 * "start" (the launcher icon again: a second start in the same session) and "quit"). The TV (Tv) is on Wi-Fi. Usage: standin.Start FOLDER (tools/start.sh FOLDER). Accounts and devices come from
 * FOLDER/.box/cloud.json (CloudServer's format; every device's tunnel peer leads to this box), else
 * one account with the box as its device; the upgrade offer from FOLDER/.box/upgrade/. The
 * system property start.activity names another first activity.
 */
public class Start {

    /** The stand-ins the start (and the app's tests) run: started, with the settings pointing at them. */
    public static final class StandIns {
        public final CloudServer cloud;
        public final BoxServer box;
        public final UpgradeServer upgrade;
        public final File upgradeFolder;

        StandIns(CloudServer cloud, BoxServer box, UpgradeServer upgrade, File upgradeFolder) {
            this.cloud = cloud;
            this.box = box;
            this.upgrade = upgrade;
            this.upgradeFolder = upgradeFolder;
        }

        public void stop() {
            box.stop();
            cloud.stop();
            upgrade.stop();
        }
    }

    public static void main(String[] args) throws IOException {
        if (args.length != 1 || !new File(args[0]).isDirectory()) {
            System.err.println("usage: standin.Start FOLDER");
            System.exit(2);
        }
        File folder = new File(args[0]).getAbsoluteFile();
        StandIns s = standUp(folder);
        System.out.println("# box " + folder + " (sn " + s.box.getSn() + ") at 127.0.0.1:" + s.box.getPort()
                + ", cloud " + s.cloud.getBaseUrl() + ", upgrade " + s.upgrade.getBaseUrl() + " (" + s.upgradeFolder + ")");

        Result result = new JUnitCore().run(App.class);
        for (Failure f : result.getFailures()) {
            f.getException().printStackTrace();
        }
        s.stop();
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /**
     * Serves FOLDER as the box, starts the cloud and upgrade stand-ins and sets the settings that
     * point the app at them (tv.hosts, tunnel.peers, cmapi.data, start.upgrade, start.phone).
     */
    public static StandIns standUp(File folder) throws IOException {
        File cloudFile = new File(folder, ".box/cloud.json");
        CloudServer cloud = cloudFile.isFile() ? new CloudServer(cloudFile) : new CloudServer();
        BoxServer box = new BoxServer(folder, cloud::uidForToken).start();
        List<String> uids = new ArrayList<>(), sns = new ArrayList<>();
        if (cloudFile.isFile()) {
            JsonObject data = JsonParser.parseString(new String(Files.readAllBytes(cloudFile.toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
            for (JsonElement a : data.getAsJsonArray("accounts")) {
                uids.add(a.getAsJsonObject().get("uid").getAsString());
            }
            for (JsonElement d : data.getAsJsonArray("devices")) {
                sns.add(d.getAsJsonObject().get("sn").getAsString());
            }
        } else {
            uids.add(cloud.addAccount("10001", "TV user", "13800000000", "", "tvuser", "tvpass").uid);
            sns.add(cloud.addDevice(box.getSn(), box.getName(), "box1", "", "PEER-" + box.getSn()).sn);
            cloud.bind("10001", box.getSn(), true);
        }
        cloud.start();
        File upgradeFolder = new File(folder, ".box/upgrade");
        UpgradeServer upgrade = new UpgradeServer(upgradeFolder).start();

        // The settings, before the app starts: cloud host names, tunnel peers, the VPN core's accounts, the upgrade URL.
        System.setProperty("tv.hosts", "cloud.example=" + cloud.getBaseUrl() + ",cloud-service.example=" + cloud.getBaseUrl());
        StringBuilder peers = new StringBuilder(), vpn = new StringBuilder();
        for (int i = 0; i < uids.size(); i++) {
            CloudServer.Account a = cloud.account(uids.get(i));
            if (!a.vpnUsername.isEmpty()) {
                vpn.append("account ").append(a.vpnUsername).append(' ').append(a.vpnPassword).append(" 10.8.").append(i).append(".2/24\n");
                int n = 10;
                for (String sn : a.devices.keySet()) {
                    CloudServer.Device d = cloud.device(sn);
                    vpn.append("device ").append(sn).append(' ').append(d.name.isEmpty() ? sn : d.name.replaceAll("\\s+", "_"))
                            .append(' ').append(d.domain.isEmpty() ? sn : d.domain).append(" 10.8.").append(i).append('.').append(n++)
                            .append(' ').append(d.lanip.isEmpty() ? "127.0.0.1" : d.lanip).append(" online\n");
                }
            }
        }
        for (String sn : sns) {
            String peer = cloud.device(sn).peer;
            if (!peer.isEmpty()) {
                peers.append(peers.length() > 0 ? "," : "").append(peer).append("=127.0.0.1:").append(box.getPort());
            }
        }
        System.setProperty("tunnel.peers", peers.toString());
        File vpnData = File.createTempFile("cmapi", ".txt");
        vpnData.deleteOnExit();
        Files.write(vpnData.toPath(), vpn.toString().getBytes(StandardCharsets.UTF_8));
        System.setProperty("cmapi.data", vpnData.getPath());
        System.setProperty("start.upgrade", upgrade.getEncryptedBaseUrl());
        // The phone, for the sandboxed loop (a java.* type crosses Robolectric's class loader): UID, SN optional.
        System.getProperties().put("start.phone", (Function<String[], String>) w -> {
            String uid = w.length > 0 ? w[0] : uids.get(0);
            String sn = w.length > 1 ? w[1] : cloud.account(uid).devices.keySet().iterator().next();
            return cloud.approve(uid, sn) == null ? "(no QR code is waiting)" : "(the phone approved " + sn + " for " + uid + ")";
        });
        return new StandIns(cloud, box, upgrade, upgradeFolder);
    }

    /** A TV on Wi-Fi: the active network (the app's upgrade check runs only on Wi-Fi or a named mobile APN). */
    public static void onWifi() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        Shadows.shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    /** Runs inside Robolectric's sandbox: the TV and its command loop. */
    @RunWith(RobolectricTestRunner.class)
    @Config(sdk = 35, qualifiers = "w960dp-h540dp-land-television-notouch-dpad")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public static class App {

        @Test
        @SuppressWarnings("unchecked")
        public void run() throws Exception {
            UpdateApiClient.encryptedBaseUrl = System.getProperty("start.upgrade");
            Function<String[], String> phone = (Function<String[], String>) System.getProperties().get("start.phone");
            Tv tv = new Tv(System.out);
            String first = System.getProperty("start.activity", "com.lenovo.tv.ui.start.LauncherActivity");
            tv.launch(first);
            BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
            boolean echo = System.console() == null;
            for (String line; (line = in.readLine()) != null && !line.trim().equals("quit"); ) {
                if (line.trim().isEmpty() || line.trim().startsWith("#")) {
                    continue;
                }
                if (echo) {
                    System.out.println("> " + line.trim());
                }
                try {
                    String[] w = line.trim().split("\\s+");
                    if (w[0].equals("phone") && w.length > 1 && w[1].equals("approve")) {
                        System.out.println(phone.apply(Arrays.copyOfRange(w, 2, w.length)));
                    } else if (w[0].equals("start")) {
                        tv.launch(first);
                    } else if (!tv.command(line, System.out)) {
                        System.out.println("(commands: key NAME [COUNT], text ..., wait N, phone approve [UID [SN]], start, shot FILE.png, screen, quit)");
                    }
                } catch (Exception e) {
                    System.out.println("(error: " + e + ")");
                    e.printStackTrace();
                }
            }
        }
    }
}
