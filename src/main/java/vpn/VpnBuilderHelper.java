/*
 * Applies per-app tunnel rules from the shared CmapiImpl config to a VpnService.Builder: first
 * each allowed package, then each disallowed one. A config value may be an array or a Collection;
 * anything else counts as an empty list. Each failing package is printed and skipped, and an
 * exception is thrown only when an allowed list is given but none of its packages could be added.
 */
package vpn;

import android.net.VpnService;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;

import net.valnerel.cmapi.Config;
import net.valnerel.cmapi.core.CmapiImpl;

/**
 * Per-app rules of the TUN builder: the apps the config lets use the tunnel or keeps out of it
 * (Config.CONFIG_LS_ALLOW_APPS_USE_VPN / CONFIG_LS_DISALLOW_APPS_USE_VPN, a list of package names).
 */
public class VpnBuilderHelper {

    public static void excludePackage(VpnService.Builder builder, String packageName) {
        try {
            // The builder throws, for example, for a package that is not installed, or when
            // allowed apps were already set on it; either way the exception is printed and
            // skipped.
            builder.addDisallowedApplication(packageName);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void configure(VpnService.Builder builder) {
        Config config = CmapiImpl.sharedInstance().getConfig();
        Collection<?> allowed = packages(config.get(Config.CONFIG_LS_ALLOW_APPS_USE_VPN));
        boolean anyAllowed = false;
        for (Object app : allowed) {
            try {
                builder.addAllowedApplication(String.valueOf(app));
                anyAllowed = true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // An empty allowed list means no restriction; if the list is ["a","b"] and neither is
        // installed, this throws instead of building a tunnel open to all apps.
        if (!allowed.isEmpty() && !anyAllowed) {
            throw new IllegalStateException("None of the allowed applications could be added");
        }
        for (Object app : packages(config.get(Config.CONFIG_LS_DISALLOW_APPS_USE_VPN))) {
            excludePackage(builder, String.valueOf(app));
        }
    }

    private static Collection<?> packages(Object value) {
        if (value instanceof Object[]) {
            return Arrays.asList((Object[]) value);
        }
        // Elements are later turned into text with String.valueOf; null or any other type yields
        // no packages.
        return value instanceof Collection ? (Collection<?>) value : Collections.emptyList();
    }
}
