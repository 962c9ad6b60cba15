/*
 * Runs the VPN service that turns tunnel parameters from CmapiImpl into a tun interface, keeps
 * itself in the foreground with a notification, and holds wake and Wi-Fi locks while a tunnel is
 * up. On creation it passes its own handler to CmapiImpl's main handler, and that handler accepts
 * codes 0, 1 and 4 to stop the service, close the tunnel, or rebuild it when the parameters
 * changed. establishTunnel reports the tunnel descriptor and posts status codes to the main
 * handler, while closeTunnel removes the interface, notification and locks. tunInterface,
 * vpnConfig and both locks are shared by the lifecycle callbacks and the handler.
 */
package net.valnerel.cmapi;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Intent;
import android.net.VpnService;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.ParcelFileDescriptor;
import android.os.PowerManager;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;

import java.util.List;

import net.valnerel.cmapi.core.CmapiImpl;
import net.valnerel.cmapi.core.Route;
import net.valnerel.cmapi.core.TunnelParams;
import net.valnerel.cmapi.util.CommonUtils;
import net.valnerel.cmapi.util.LogUtils;
import net.valnerel.cmapi.util.RomUtils;

import com.lenovo.tv.R;

import vpn.VpnBuilderHelper;

/**
 * 连接服务，维护后台服务生命
 */
public class ConnectionService extends VpnService {
    /**
     * Built from the runtime class name, and used both as the log tag and as the tag of both
     * locks.
     */
    private final String logTag = "{SDVN} CMAPI " + this.getClass().getSimpleName();

    /**
     * Parameters of the last tunnel that was established successfully, or null after a net-block
     * tunnel; case 4 compares new parameters against it.
     */
    private TunnelParams vpnConfig;


    /**
     * Null means no tunnel is open, and onStartCommand only builds a tunnel in that state.
     */
    private ParcelFileDescriptor tunInterface = null;
    private WifiManager.WifiLock wifiLock;
    private PowerManager.WakeLock wakeLock;
    /**
     * Address of the last tunnel built from real parameters; the net-block tunnel reuses it when
     * it parses as an IP address.
     */
    private String tunAddress;

    @Override
    public IBinder onBind(Intent intent) {
        return super.onBind(intent);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        CmapiImpl.sharedInstance().emitDebug(logTag, "service onCreate.");
        // Enters the foreground first, before the main handler is told about this service.
        startForegroundNotification();
        // Sends code 1002 to the main handler with this service's handler in msg.obj.
        Message msg = CmapiImpl.sharedInstance().getMainHandler().obtainMessage();
        msg.obj = handler;
        msg.what = 1002;
        msg.sendToTarget();
    }

    @Override
    public void onDestroy() {
        // closeTunnel already clears the notification and the locks and posts code 1, so the later
        // calls only repeat on fields that are already cleared.
        closeTunnel();
        super.onDestroy();
        CmapiImpl.sharedInstance().getMainHandler().sendEmptyMessage(1003);
        CmapiImpl.sharedInstance().emitDebug(logTag, "service onDestroy.");
        releaseLocks();
        stopForegroundNotification();
    }

    @Override
    public void onRevoke() {
        // Closes the tunnel before posting code 9 for the revoked permission.
        closeTunnel();
        CmapiImpl.sharedInstance().getMainHandler().sendEmptyMessage(9);
        super.onRevoke();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The stop action closes the tunnel but does not stop the service, and NOT_STICKY keeps
        // the system from restarting it for this command.
        if (intent != null && intent.getAction() != null && intent.getAction().equals("STOP_VPN_SERVICE_ACTION")) {
            CmapiImpl.sharedInstance().emitDebug(logTag, "onStartCommand stopConnectionService.");
            closeTunnel();
            return START_NOT_STICKY;
        }
        CmapiImpl.sharedInstance().emitDebug(logTag, "service onStartCommand.");
        // Repeated start commands leave an open tunnel unchanged and only return START_STICKY.
        if (tunInterface == null) {
            if (!establishTunnel(CmapiImpl.sharedInstance().buildTunnelParams())) {
                // Code 15 is posted in addition to whatever failure code establishTunnel itself
                // posts.
                CmapiImpl.sharedInstance().getMainHandler().sendEmptyMessage(15);
            }
        }
        return START_STICKY;
    }

    @SuppressLint("HandlerLeak")
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    closeTunnel();
                    stopSelf();
                    break;
                case 1:
                    LogUtils.i(logTag, "HC_CLOSE_TUN .");
                    closeTunnel();
                    break;
                case 4:
                    // rebuild the tunnel only when the parameters have changed
                    TunnelParams tunnelParams = CmapiImpl.sharedInstance().buildTunnelParams();
                    TunnelParams preParams = vpnConfig;
                    // The identity test covers the case where both are null, which counts as
                    // unchanged; otherwise equals decides. Equal parameters leave the current
                    // tunnel untouched.
                    if (preParams != tunnelParams && (preParams == null || !preParams.equals(tunnelParams))) {
                        if (tunInterface != null) {
                            try {
                                // The old interface is closed before establishing, so a failed
                                // rebuild leaves tunInterface null.
                                tunInterface.close();
                                tunInterface = null;
                                LogUtils.i(logTag, "Tun closed.");
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        establishTunnel(tunnelParams);
                    }
                    break;
            }
        }
    };

    /**
     * Safe to call with no tunnel open: it still clears the notification and locks and posts code
     * 1 every time.
     */
    public void closeTunnel() {
        try {
            if (tunInterface != null) {
                tunInterface.close();
                tunInterface = null;
                CmapiImpl.sharedInstance().emitDebug(logTag, "close tunnel.");
            }
            stopForegroundNotification();
            releaseLocks();
        } catch (Exception e) {
            e.printStackTrace();
            // If teardown throws, the whole service is stopped instead.
            stopSelf();
        }
        // Clears the reference even when close threw.
        tunInterface = null;
        CmapiImpl.sharedInstance().emitDebug(logTag, "tunnel closed.");
        CmapiImpl.sharedInstance().getMainHandler().sendEmptyMessage(1);
    }

    @SuppressLint("WifiManagerPotentialLeak")
    private void acquireLocks() {
        // The lock is recreated on each call with a 60-minute timeout. It is only acquired if
        // no lock existed yet or the previous one was held. Because it is not reference counted,
        // one release frees it.
        boolean isHeld = wakeLock == null;
        if (wakeLock != null) {
            if (wakeLock.isHeld()) {
                wakeLock.release();
                isHeld = true;
            }
            wakeLock = null;
        }
        PowerManager powerManager = (PowerManager) getSystemService(POWER_SERVICE);
        if (powerManager != null) {
            wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE, logTag);
            wakeLock.setReferenceCounted(false);
            if (isHeld)
                wakeLock.acquire(60 * 60 * 1000L /*60 minutes*/);
        }
        if (wifiLock != null && wifiLock.isHeld()) {
            wifiLock.release();
        }
        WifiManager wm = (WifiManager) getApplicationContext().getSystemService(WIFI_SERVICE);
        if (wm != null) {
            // A new Wi-Fi lock is created and acquired on every call, after any held previous one
            // is released.
            wifiLock = wm.createWifiLock(WifiManager.WIFI_MODE_FULL_HIGH_PERF, logTag);
            wifiLock.acquire();
        }
    }

    /**
     * Returns true only when the builder yields a non-null descriptor. Null parameters without net
     * blocking fail without a builder step, null parameters with net blocking build a tunnel that
     * captures all IPv4 traffic, and real parameters build the configured tunnel.
     */
    public boolean establishTunnel(TunnelParams vpnConfigNew) {
        try {
            Builder builder = new Builder();

            if (vpnConfigNew == null && !CmapiImpl.sharedInstance().getConfig().isNetBlock()) {
                // This early return posts no status code, unlike the other failures.
                return false;
            }

            if (vpnConfigNew == null) {
                if (CMAPI.getInstance().getConfig().isNetBlock()) {
                    String address = !TextUtils.isEmpty(tunAddress) && CommonUtils.isIPAddress(tunAddress) ? tunAddress : "10.0.0.111";
                    builder.addAddress(address, 32);
                    builder.addRoute("0.0.0.0", 0);
                    // The app's own package is excluded, so its traffic bypasses the blocking
                    // tunnel.
                    VpnBuilderHelper.excludePackage(builder, getPackageName());
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        // VpnBuilderHelper.configure is skipped on the ROM that RomUtils flags, in
                        // both branches.
                        if (!RomUtils.isMIUI()) {
                            VpnBuilderHelper.configure(builder);
                        }
                    }
                } else {
                    CmapiImpl.sharedInstance().emitError(logTag, "tunnel can not establish. vpnConfig is null");
                    CmapiImpl.sharedInstance().getMainHandler().sendEmptyMessage(3);
                    return false;
                }
            } else {
                builder.addAddress(vpnConfigNew.getAddress(), vpnConfigNew.getPrefixLength());
                // Recorded before establish, so the address is kept even if establishing fails.
                tunAddress = vpnConfigNew.getAddress();
                if (vpnConfigNew.isDnsEnabled()) {
                    builder.addDnsServer(vpnConfigNew.getDnsServer());
                }

                List<Route> routes = vpnConfigNew.getRoutes();
                boolean isAddDefaultRoute = false;

                if (routes != null) {
                    for (Route route : routes) {
                        CmapiImpl.sharedInstance().emitInfo(logTag, route.toString());
                        try {
                            // A route the builder rejects is skipped on its own, and the remaining
                            // routes are still added.
                            builder.addRoute(route.net, route.mask);
                        } catch (Exception exception) {
                            exception.printStackTrace();
                        }

                        // Detects a default route among the supplied ones so it is not added twice
                        // below.
                        if ("0.0.0.0" == route.net || "0.0.0.0".equals(route.net)) {
                            isAddDefaultRoute = true;
                        }
                    }
                }

                // 如果没有全路由规则，则添加默认全路由规则
                if (!isAddDefaultRoute && vpnConfigNew.isDefaultRouteEnabled()) {
                    builder.addRoute("0.0.0.0", 0);
                }
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    if (!RomUtils.isMIUI()) {
                        VpnBuilderHelper.configure(builder);
                    }
                }
                builder.setMtu(vpnConfigNew.getMtu());

                // Each integer goes to protect(int), which takes a socket descriptor; these
                // sockets and the primary and secondary sockets then bypass the tunnel. Their
                // return values are ignored.
                List<Integer> disAllowedApps = vpnConfigNew.getProtectedSockets();
                if (disAllowedApps != null) {
                    for (Integer uid : disAllowedApps) {
                        protect(uid);
                    }
                }
                protect(vpnConfigNew.getPrimarySocket());
                protect(vpnConfigNew.getSecondarySocket());
                builder.setSession(vpnConfigNew.getSessionName());
            }

            try {
                // VpnService.Builder.establish returns null when the app is not prepared for VPN
                // use, which the next check handles.
                tunInterface = builder.establish();
            } catch (Exception e) {
                e.printStackTrace();
                CmapiImpl.sharedInstance().emitError(logTag, "tunnel can not establish." + e.toString());
                CmapiImpl.sharedInstance().getMainHandler().sendEmptyMessage(3);
                return false;
            }
            if (tunInterface == null) {
                CmapiImpl.sharedInstance().emitError(logTag, "tunnel can not establish. tunInterface is null");
                CmapiImpl.sharedInstance().getMainHandler().sendEmptyMessage(3);
                return false;
            }
            // Assigned only after success, so a failed attempt keeps the previous parameters for
            // the next case-4 comparison.
            vpnConfig = vpnConfigNew;
            // After detachFd() the caller owns the descriptor, so closing tunInterface later does
            // not close it. The fd is detached and goes to the core only when real parameters
            // exist; in the net-block tunnel tunInterface keeps owning it.
            int fd = vpnConfig != null ? tunInterface.detachFd() : tunInterface.getFd();
            if (vpnConfig != null) {
                CmapiImpl.sharedInstance().reportSocketFd(fd);
            }
            CmapiImpl.sharedInstance().emitInfo(logTag, "Tunnel established: " + fd);
            // Code 2 signals success.
            CmapiImpl.sharedInstance().getMainHandler().sendEmptyMessage(2);
            // tunInterface is non-null here, so updateNotification refreshes the notification
            // rather than stopping the service.
            updateNotification();
            acquireLocks();
            return true;
        } catch (Exception e) {
            CmapiImpl.sharedInstance().emitError(logTag, "Tunnel exception:" + e.toString());
            e.printStackTrace();
        }
        // Reached only through the outer catch.
        CmapiImpl.sharedInstance().getMainHandler().sendEmptyMessage(3);
        return false;
    }

    private void releaseLocks() {
        try {
            // Both releases sit in one try, so an exception from the wake-lock release skips the
            // Wi-Fi lock.
            if (wakeLock != null) {
                wakeLock.release();
                wakeLock = null;
            }
            if (wifiLock != null) {
                wifiLock.release();
                wifiLock = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void startForegroundNotification() {
        // From Android O a notification needs an existing channel, so the channel is created
        // before startForeground; creating it again with the same id is harmless.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String NOTIFICATION_CHANNEL_ID = "SDVN_service_channel";
            String channelName = "SDVN foreground service";
            int importance = NotificationManager.IMPORTANCE_LOW;
            NotificationChannel chan = new NotificationChannel(NOTIFICATION_CHANNEL_ID, channelName, importance);
            NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            if (manager != null) {
                manager.createNotificationChannel(chan);
            }
        }
        // The same id is used by stopForegroundNotification and updateNotification, so all three
        // act on one notification.
        this.startForeground(1808091010, buildNotification());
        CmapiImpl.sharedInstance().emitDebug(logTag, "service startForeground.");
    }

    private void stopForegroundNotification() {
        try {
            NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            if (nm != null) {
                nm.cancel(1808091010);
            }
            stopForeground(true);
        } catch (Exception ignored) {
        }
    }

    private Notification buildNotification() {
        final String NOTIFICATION_CHANNEL_ID = "SDVN_service_channel";
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, NOTIFICATION_CHANNEL_ID);
        // The config may return its own builder under "notification_builder" and otherwise returns
        // the default passed in. The identity check shows which one came back, and only the
        // default gets the icon and title.
        NotificationCompat.Builder builderDefault = CmapiImpl.sharedInstance().getConfig().get("notification_builder", builder);
        if (builderDefault == builder) {
            builder.setSmallIcon(getApplicationInfo().icon);
            builder.setContentTitle(getString(R.string.tunnel_established));
        }
        // The channel id is forced on either builder so it matches the channel created at startup.
        builderDefault.setChannelId(NOTIFICATION_CHANNEL_ID);
        return builderDefault.build();
    }

    public void updateNotification() {
        // Below Android O this does nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // With neither a wake lock nor a tunnel there is nothing to show, so the service
            // stops.
            if (wakeLock == null && tunInterface == null) {
                stopSelf();
                return;
            }
            NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            if (nm != null) {
                nm.notify(1808091010, buildNotification());
            }
        }
    }

}
