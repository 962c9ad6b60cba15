package net.valnerel.cmapi.util;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Name lookup and the system ping command, used by the established test.
 */
public class PingUtil {
    private static final Pattern RTT = Pattern.compile("= [\\d.]+/([\\d.]+)/");

    /**
     * All addresses of the host; empty when it does not resolve.
     */
    public static InetAddress[] getIP(String host) {
        try {
            return InetAddress.getAllByName(host);
        } catch (Exception e) {
            return new InetAddress[0];
        }
    }

    /**
     * Runs the command (e.g. "ping -c 1 -W 1 ip") and returns its output, "" on failure.
     */
    public static String ping(String command) {
        StringBuilder out = new StringBuilder();
        try {
            Process process = Runtime.getRuntime().exec(command);
            BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            String line;
            while ((line = reader.readLine()) != null) {
                out.append(line).append('\n');
            }
            reader.close();
            process.waitFor();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return out.toString();
    }

    /**
     * Average round trip in ms from ping's "rtt min/avg/max/mdev = a/b/c/d ms" line, -1 without one.
     */
    public static int getAvgRTT(String pingResult) {
        Matcher m = RTT.matcher(pingResult == null ? "" : pingResult);
        return m.find() ? (int) Double.parseDouble(m.group(1)) : -1;
    }
}
