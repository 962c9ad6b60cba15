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
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.function.Function;

/**
 * The start: serves a folder as the storage box, starts the cloud and upgrade stand-ins, points
 * the app's settings at them and runs the app under Robolectric from its launcher, reading one
 * command a line from standard input (see {@link Tv#command}, plus "phone approve [UID [SN]]",
 * "start" (the launcher icon again: a second start in the same session), "box event CHANNEL ACTION [CONTENT-JSON]" and "quit"). The TV (Tv) is on Wi-Fi. Usage: standin.Start FOLDER (tools/start.sh FOLDER). Accounts and devices come from
 * FOLDER/.box/cloud.json (CloudServer's format; every device's tunnel peer, and its VPN and LAN
 * address, loopback addresses where the box is served at port 80, lead to this box, a device of
 * another sn to a box of that sn over the same folder), else one account with the box as its device; the upgrade offer from FOLDER/.box/upgrade/. The
 * system property start.activity names another first activity.
 */
public class Start {

    /** The stand-ins the start (and the app's tests) run: started, with the settings pointing at them. */
    public static final class StandIns {
        public final CloudServer cloud;
        public final BoxServer box;
        /** The box of each device by sn: the box above for its own sn, another over the same folder for each other sn. */
        public final Map<String, BoxServer> boxes;
        public final UpgradeServer upgrade;
        public final File upgradeFolder;

        StandIns(CloudServer cloud, Map<String, BoxServer> boxes, UpgradeServer upgrade, File upgradeFolder) {
            this.cloud = cloud;
            this.boxes = boxes;
            this.box = boxes.values().iterator().next();
            this.upgrade = upgrade;
            this.upgradeFolder = upgradeFolder;
        }

        public void stop() {
            for (BoxServer b : boxes.values()) {
                b.stop();
            }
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
     * point the app at them (tv.hosts, tunnel.peers, cmapi.data, start.upgrade, start.phone, start.box).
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
        Map<String, BoxServer> boxes = new LinkedHashMap<>();
        boxes.put(box.getSn(), box);
        for (String sn : sns) {
            if (!boxes.containsKey(sn)) {
                BoxServer other = new BoxServer(folder, cloud::uidForToken).setSn(sn);
                boxes.put(sn, cloud.device(sn).name.isEmpty() ? other.start() : other.setName(cloud.device(sn).name).start());
            }
        }
        File upgradeFolder = new File(folder, ".box/upgrade");
        UpgradeServer upgrade = new UpgradeServer(upgradeFolder).start();

        // The boxes at each device's VPN and LAN address, port 80, where the app's code addresses them
        // (every client then reaches them); the settings, before the app starts: the cloud host names,
        // tunnel peers, the VPN core's accounts, the upgrade URL.
        String net = freeNet();
        StringBuilder peers = new StringBuilder();
        for (int k = 0; k < sns.size(); k++) {
            CloudServer.Device d = cloud.device(sns.get(k));
            BoxServer b = boxes.get(d.sn);
            b.listenAt(vip(net, k), 80).listenAt(lanIp(net, d, k), 80);
            if (!d.peer.isEmpty()) {
                peers.append(peers.length() > 0 ? "," : "").append(d.peer).append("=127.0.0.1:").append(b.getPort());
            }
        }
        System.setProperty("tv.hosts", "cloud.example=" + cloud.getBaseUrl() + ",cloud-service.example=" + cloud.getBaseUrl());
        System.setProperty("tunnel.peers", peers.toString());
        File vpnData = File.createTempFile("cmapi", ".txt");
        vpnData.deleteOnExit();
        writeVpnData(cloud, uids, sns, net, vpnData);
        // The VPN refuses a new terminal while the account is at its limit: deleting one frees it.
        cloud.onTerminalsChanged = () -> writeVpnData(cloud, uids, sns, net, vpnData);
        System.setProperty("cmapi.data", vpnData.getPath());
        System.setProperty("start.upgrade", upgrade.getEncryptedBaseUrl());
        // The phone, for the sandboxed loop (a java.* type crosses Robolectric's class loader): UID, SN optional.
        System.getProperties().put("start.phone", (Function<String[], String>) w -> {
            String uid = w.length > 0 ? w[0] : uids.get(0);
            String sn = w.length > 1 ? w[1] : cloud.account(uid).devices.keySet().iterator().next();
            return cloud.approve(uid, sn) == null ? "(no QR code is waiting)" : "(the phone approved " + sn + " for " + uid + ")";
        });
        // The boxes push an event to the app: CHANNEL ACTION [CONTENT-JSON] (e.g. "sys powoff").
        System.getProperties().put("start.box", (Function<String[], String>) w -> {
            JsonObject content = w.length > 2 ? JsonParser.parseString(String.join(" ", Arrays.copyOfRange(w, 2, w.length))).getAsJsonObject() : null;
            int n = 0;
            for (BoxServer b : boxes.values()) {
                n += b.pushEvent(w[0], w[1], content, null);
            }
            return "(the box sent " + w[0] + "/" + w[1] + " to " + n + " event client" + (n == 1 ? ")" : "s)");
        });
        return new StandIns(cloud, boxes, upgrade, upgradeFolder);
    }

    /**
     * This run's loopback network for the boxes' addresses, "127.A.B." with A and B at random (never
     * 127.0.x.x, where the cloud data's own lanip addresses are), so that runs at once don't meet:
     * one whose first VPN address is free at port 80.
     */
    static String freeNet() throws IOException {
        Random random = new Random();
        IOException last = null;
        for (int tries = 0; tries < 20; tries++) {
            String net = "127." + (1 + random.nextInt(254)) + "." + random.nextInt(256) + ".";
            try (ServerSocket s = new ServerSocket(80, 1, InetAddress.getByName(vip(net, 0)))) {
                return net;
            } catch (IOException e) {
                last = e;
            }
        }
        throw new IOException("no free loopback address at port 80 (the start binds port 80: run it as root)", last);
    }

    /** The VPN address of the k-th device: .10, .11, ... in this run's loopback network. */
    static String vip(String net, int k) {
        return net + (10 + k);
    }

    /** The k-th device's LAN address: the cloud's lanip (a loopback address), else .110, .111, ... in this run's network. */
    static String lanIp(String net, CloudServer.Device d, int k) {
        if (!d.lanip.isEmpty() && !d.lanip.matches("127\\.\\d{1,3}\\.\\d{1,3}\\.\\d{1,3}")) {
            throw new IllegalArgumentException("lanip of " + d.sn + " is not a loopback address (127.0.0.0/8): " + d.lanip);
        }
        return d.lanip.isEmpty() ? net + (110 + k) : d.lanip;
    }

    /** The VPN core's accounts and devices (ShadowCoreIo's format), from the cloud's accounts. */
    static void writeVpnData(CloudServer cloud, List<String> uids, List<String> sns, String net, File file) {
        StringBuilder vpn = new StringBuilder();
        for (String uid : uids) {
            CloudServer.Account a = cloud.account(uid);
            if (!a.vpnUsername.isEmpty()) {
                vpn.append("account ").append(a.vpnUsername).append(' ').append(a.vpnPassword).append(" 198.51.100.2/24")
                        .append(a.terminals.size() >= a.terminalLimit ? " terminal-limit\n" : "\n");
                for (String sn : a.devices.keySet()) {
                    CloudServer.Device d = cloud.device(sn);
                    int k = sns.indexOf(sn);
                    vpn.append("device ").append(sn).append(' ').append(d.name.isEmpty() ? sn : d.name.replaceAll("\\s+", "_"))
                            .append(' ').append(d.domain.isEmpty() ? sn : d.domain).append(' ').append(vip(net, k))
                            .append(' ').append(lanIp(net, d, k)).append(" online\n");
                }
            }
        }
        try {
            Files.write(file.toPath(), vpn.toString().getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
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
            Function<String[], String> box = (Function<String[], String>) System.getProperties().get("start.box");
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
                    } else if (w[0].equals("box") && w.length > 3 && w[1].equals("event")) {
                        System.out.println(box.apply(Arrays.copyOfRange(w, 2, w.length)));
                    } else if (!tv.command(line, System.out)) {
                        System.out.println("(commands: key NAME [COUNT], text ..., wait N, phone approve [UID [SN]], box event CHANNEL ACTION [JSON], start, shot FILE.png, screen, vpn agree|refuse, quit)");
                    }
                } catch (Exception e) {
                    System.out.println("(error: " + e + ")");
                    e.printStackTrace();
                }
            }
        }
    }
}
