package com.lenovo.tv.ppt;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.AssetManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.util.Log;

import com.lenovo.tv.utils.EmptyUtils;
import com.lenovo.tv.utils.ThreadPoolManager;
import com.lenovo.tv.utils.UUIDUtils;
import com.peergine.tunnel.android.pgJniTunnel;

import java.util.concurrent.ConcurrentHashMap;

import java.io.BufferedReader;
import java.io.FileWriter;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class PptManager {

    private static String TAG = "PptManager";
    /**
     * Volatile so the unlocked null check in getInstance sees an instance that another thread has
     * already published.
     */
    private static volatile PptManager instance;

    /**
     * Keyed by listener.hashCode(), so adding the same listener twice keeps one entry. The
     * concurrent map lets the on* methods iterate while other threads add or remove listeners. It
     * is null before init and after destory, and every use checks for that.
     */
    private ConcurrentHashMap<Integer, ProxyListener> listeners;
    private Context context;

    private static final Object sObject = new Object();
    private static final Object stopObject = new Object();
    /**
     * Static and kept between connect calls, so each call starts one port past the last port it
     * tried.
     */
    private static int port = 10086;

    private static final int INITIAL_PORT = 10086;
    private static final int MAX_PORT = 65535;

    /**
     * Runs on the caller's thread and blocks through the native calls and the port-retry loop.
     * Every outcome ends in exactly one onConnectSuccess or onConnectFail.
     */
    public void connect(String auth, final String peerId) {
        // The port moves forward before the peerId check, so even a rejected call uses up a port
        // number.
        setPort();
        if (EmptyUtils.isEmpty(peerId)) {
            onConnectFail(peerId);
            return;
        }

        int iErrorConnect = pgJniTunnel.PeerAuthSet(peerId, auth);
        if (iErrorConnect != 0) {
            Log.e(TAG, "pgJniTunnel.PeerAuthSet: iError=" + iErrorConnect);
            onConnectFail(peerId);
            return;
        }

        String ssConnect = "127.0.0.1:" + port;
        pgJniTunnel.OutClientAddr resClientAddr = new pgJniTunnel.OutClientAddr();
        iErrorConnect = pgJniTunnel.ConnectAdd("", peerId, 0, 1, "127.0.0.1:80", ssConnect, resClientAddr);
        int iTried = 1;
        // iTried starts at 1 for the first attempt, so there are at most 65535 - 10086 + 1 = 55450
        // attempts in all. With setPort wrapping, that visits each port in the range once.
        while (iErrorConnect == -13 && iTried < MAX_PORT - INITIAL_PORT + 1) {
            Log.e(TAG, "ConnectAdd, iError=" + iErrorConnect);
            setPort();
            ssConnect = "127.0.0.1:" + port;
            iErrorConnect = pgJniTunnel.ConnectAdd("", peerId, 0, 1, "127.0.0.1:80", ssConnect, resClientAddr);
            iTried++;
        }
        if (iErrorConnect != 0) {
            Log.e(TAG, "ConnectAdd, iError=" + iErrorConnect);
            // Only -13 is retried, in the loop above, moving on to the next port each time until
            // every port in the range has been tried once.
            if (iErrorConnect == -13) {
                onConnectFail(peerId);
            } else {
                onConnectFail(peerId);
            }
            return;
        } else {
            Log.e(TAG, "Connect deviceId : " + peerId);
            Log.e(TAG, "Connect success : " + iErrorConnect);
            Log.e(TAG, "resClientAddr r=" + resClientAddr.sClientAddr);
            if (resClientAddr.sClientAddr != null && resClientAddr.sClientAddr.split(":").length > 1) {
                Map<String, String> map = new HashMap<>();
                map.put("peerid", peerId);
                map.put("HTTP_PORT", resClientAddr.sClientAddr.split(":")[1]);
                onConnectSuccess(map);
            } else {
                onConnectFail(peerId);
            }
            return;
        }
    }

    public void init(Context context) {
        // Keeps the application context, so the receiver and file access do not hold on to the
        // caller's activity.
        this.context = context.getApplicationContext();
        this.listeners = new ConcurrentHashMap<Integer, ProxyListener>();
        ReceiveRegister();
        // Lines of the asset are joined with no separator. A read error yields an empty string,
        // which is still written and passed to Start.
        String sCfgParam = CfgFileLoadDef();
        String uuid = UUIDUtils.getNewUuid();
        String mac = getMacAddr();
        String temp = "(DevID){" + uuid + "}(MacAddr){" + mac + "}(OSType){TV}";
        String sCfgFile = CfgFileSave(sCfgParam);
        // CfgFileSave returns "" only when writing failed; in that case the tunnel is never
        // started.
        if (sCfgFile.equals("")) {
            Log.e(TAG, "Save config param to file failed");
            return;
        }
        // Set before Start so that events raised during startup already reach onEvent.
        pgJniTunnel.CallbackSet(m_eventCB);
        // temp identifies this device to the tunnel by a new UUID, the Wi-Fi MAC and a fixed OS
        // type.
        int iError = pgJniTunnel.Start(sCfgFile, temp);
        if (iError != 0) {
            Log.e(TAG, "pgJniTunnel.Start: iError=" + iError);
            return;
        }

        // Login needs a started tunnel, so it comes only after Start returned 0.
        login();
        pgJniTunnel.OutVersion inVersion = new pgJniTunnel.OutVersion();
        int iErrorVersionGet = pgJniTunnel.VersionGet(inVersion);
        if (iErrorVersionGet != 0) {
            Log.e(TAG, "VersionGet, iError=" + iErrorVersionGet);
        } else {
            Log.e(TAG, "Version =" + inVersion.sVersion);
        }
    }

    private String CfgFileLoadDef() {
        String sRet = "";
        AssetManager assetMgr = context.getAssets();
        InputStream is;
        String strLine;
        String strText;
        try {
            is = assetMgr.open("tunnel.cfg");
            BufferedReader bfReader = new BufferedReader(new InputStreamReader(is));
            strText = "";
            while ((strLine = bfReader.readLine()) != null) {
                strText = strText + strLine;
            }

            is.close();
            sRet = strText;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return sRet;
    }

    private String CfgFileSave(String sCfgParam) {
        String sRet = "";

        try {
            // The same file under getFilesDir() is overwritten on each init, and its absolute path
            // is what Start receives.
            sRet = context.getFilesDir().getAbsolutePath() + "/" + "tunnel.cfg";
            FileWriter fw = new FileWriter(sRet);
            fw.write(sCfgParam);
            fw.close();
        } catch (Exception e) {
            e.printStackTrace();
            sRet = "";
        }

        return sRet;
    }

    private void ReceiveRegister() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        context.registerReceiver(m_BroadcastReceiver, filter);
    }

    public static PptManager getInstance(Context context) {
        // Double-checked locking: only the first caller takes the lock and builds the instance,
        // and init runs while that lock is held.
        if (instance == null) {
            synchronized (PptManager.class) {
                if (instance == null) {
                    instance = new PptManager();
                    instance.init(context);
                }
            }
        }
        return instance;
    }

    private String getMacAddr() {
        String mac = "";
        try {
            WifiManager wifiMng = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            if (wifiMng != null) {
                WifiInfo wifiInfo = wifiMng.getConnectionInfo();
                if (wifiInfo != null) {
                    // Strips the colons and uppercases, e.g. "aa:bb:cc:dd:ee:ff" becomes
                    // "AABBCCDDEEFF". Any exception leaves the empty string.
                    mac = wifiInfo.getMacAddress().replace(":", "").toUpperCase();
                }
            }
        } catch (Exception e) {
        }
        return mac;
    }

    private void setPort() {
        // Wraps around, e.g. 65535 + 1 = 65536 is past MAX_PORT, so the next port is 10086.
        this.port += 1;
        if (this.port > MAX_PORT) {
            this.port = INITIAL_PORT;
        }
    }

    public PptManager addEliNetListener(ProxyListener listener) {
        if (this.listeners != null) {
            // Returns the singleton so calls can be chained.
            this.listeners.put(listener.hashCode(), listener);
        }
        return instance;
    }

    public void clearEliNetListener() {
        if (this.listeners != null) {
            this.listeners.clear();
        }
    }

    /**
     * Unregisters the receiver, drops the listeners so later callbacks notify nobody, and stops
     * the tunnel. It then clears the singleton so that the next getInstance builds and inits a new
     * one.
     */
    public void destory() {
        context.unregisterReceiver(m_BroadcastReceiver);
        this.listeners.clear();
        this.listeners = null;
        pgJniTunnel.Stop();
        this.instance = null;
    }

    public void getConnectList() {
        ThreadPoolManager.getInstance().executeTask(new Runnable() {
            @Override
            public void run() {
                String log = "ConnectList: \r\n";
                int i = 0;
                // Indexes from 0 upward until ConnectEnum returns non-zero; i ends as the number
                // of connections listed.
                while (true) {
                    pgJniTunnel.OutConnectInfo outConInfo = new pgJniTunnel.OutConnectInfo();
                    int iErrorRet = pgJniTunnel.ConnectEnum(i, outConInfo);
                    if (0 != iErrorRet) {
                        break;
                    }
                    log += "Index=" + i;
                    log += "\r\nPeerID=" + outConInfo.sPeerID;
                    log += "\r\nType=" + outConInfo.iType;
                    log += "\r\nEncrypt=" + outConInfo.iEncrypt;
                    log += "\r\nListenAddr=" + outConInfo.sListenAddr;
                    log += "\r\nClientAddr=" + outConInfo.sClientAddr;
                    log += "\r\n";
                    i++;
                }
                Log.e(TAG, log);
                if (i == 0) {
                    Log.e(TAG, "There is no connect");
                }
            }
        });
    }

    /**
     * Returns null when PeerInfoGet fails, otherwise a multi-line text of the peer's addresses and
     * type.
     */
    public String getPeerInfo(String fnPeerID) {
        String sPeerInfo = null;
        pgJniTunnel.OutPeerInfo peerInfo = new pgJniTunnel.OutPeerInfo();
        int iError = pgJniTunnel.PeerInfoGet(fnPeerID, peerInfo);
        if (iError != 0) {
            Log.e(TAG, "PeerInfoGet, iError=" + iError);
        } else {
            sPeerInfo = "PeerInfoGet: \r\nPeerID=" + peerInfo.sPeerID;
            sPeerInfo += "\r\nType=" + peerInfo.iType;
            sPeerInfo += "\r\nAddrLocal=" + peerInfo.sAddrLocal;
            sPeerInfo += "\r\nAddrRemote=" + peerInfo.sAddrRemote;
            sPeerInfo += "\r\nTunnelLocal=" + peerInfo.sTunnelLocal;
            sPeerInfo += "\r\nTunnelRemote=" + peerInfo.sTunnelRemote;
            sPeerInfo += "\r\nPrivateRemote=" + peerInfo.sPrivateRemote;
            Log.e(TAG, "PeerInfo ==== " + sPeerInfo);
        }
        return sPeerInfo;
    }

    /**
     * Returns -1 when PeerInfoGet fails, otherwise the type value the tunnel reports.
     */
    public int getPeerType(String fnPeerID) {
        int iType = -1;
        pgJniTunnel.OutPeerInfo peerInfo = new pgJniTunnel.OutPeerInfo();
        int iError = pgJniTunnel.PeerInfoGet(fnPeerID, peerInfo);
        if (iError != 0) {
            Log.e(TAG, "PeerInfoGet, iError=" + iError);
        } else {
            iType = peerInfo.iType;
            Log.e(TAG, "iType ==== " + iType);
        }
        return iType;
    }

    public void login() {
        // Called from init after Start and from the receiver each time a network is connected; a
        // non-zero result is only logged.
        int iError = pgJniTunnel.Control(0, "");
        if (iError != 0) {
            Log.e(TAG, "Control, iError=" + iError);
        }
    }


    /**
     * Listeners receive a map holding just "peerid", which may be null or empty when connect
     * rejected the peer id. They are called on the thread that called connect.
     */
    public void onConnectFail(String id) {
        Log.e(TAG, "onConnectFail === ");
        Map<String, String> map = new HashMap<>();
        map.put("peerid", id);
        if (this.listeners != null) {
            Iterator<Map.Entry<Integer, ProxyListener>> it = listeners.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry<Integer, ProxyListener> entry = it.next();
                ProxyListener eliNetListener = entry.getValue();
                if (eliNetListener != null) {
                    eliNetListener.connectFail(map);
                }
            }
        }
    }

    /**
     * map comes from connect and holds "peerid" and "HTTP_PORT".
     */
    public void onConnectSuccess(Map<String, String> map) {
        Log.e(TAG, "onConnectSuccess === ");
        if (this.listeners != null) {
            Iterator<Map.Entry<Integer, ProxyListener>> it = listeners.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry<Integer, ProxyListener> entry = it.next();
                ProxyListener eliNetListener = entry.getValue();
                if (eliNetListener != null) {
                    eliNetListener.connectSuccess(map);
                }
            }
        }
    }

    public void onConnecting() {
        Log.e(TAG, "onConnecting === ");
        if (this.listeners != null) {
            Iterator<Map.Entry<Integer, ProxyListener>> it = listeners.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry<Integer, ProxyListener> entry = it.next();
                ProxyListener eliNetListener = entry.getValue();
                if (eliNetListener != null) {
                    eliNetListener.connecting();
                }
            }
        }
    }

    public void onDisConnect(String msg) {
        Log.e(TAG, "onDisConnect === ");
        if (this.listeners != null) {
            Iterator<Map.Entry<Integer, ProxyListener>> it = listeners.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry<Integer, ProxyListener> entry = it.next();
                ProxyListener eliNetListener = entry.getValue();
                if (eliNetListener != null) {
                    eliNetListener.disConnect(msg);
                }
            }
        }
    }


    /**
     * Called through m_eventCB on whatever thread the native library uses, and forwards the event
     * unchanged to every listener.
     */
    public void onEvent(final int event, final String sParam) {
        Log.e(TAG, "iEvent === " + event);
        Log.e(TAG, "sParam === " + sParam);
        if (this.listeners != null) {
            Iterator<Map.Entry<Integer, ProxyListener>> it = listeners.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry<Integer, ProxyListener> entry = it.next();
                ProxyListener eliNetListener = entry.getValue();
                if (eliNetListener != null) {
                    eliNetListener.pgEvent(event, sParam);
                }
            }
        }
    }

    public void reConnect() {
    }

    public void removeEliNetListener(ProxyListener listener) {
        if (this.listeners != null) {
            this.listeners.remove(listener.hashCode());
        }
    }

    public void stopConnect(final String port) {
        ThreadPoolManager.getInstance().executeTask(new Runnable() {
            @Override
            public void run() {
                String temp = "127.0.0.1:" + port;
                pgJniTunnel.ConnectLocalDelete("", temp);
            }
        });
    }


    /**
     * Both values are required; if either is empty, nothing is scheduled.
     */
    public void stopOthers(final String peer_id, final String addr) {
        if (EmptyUtils.isEmpty(peer_id) || EmptyUtils.isEmpty(addr)) {
            return;
        }
        ThreadPoolManager.getInstance().executeTask(new Runnable() {
            @Override
            public void run() {
                int i = 0;
                while (true) {
                    pgJniTunnel.OutConnectInfo outConInfo = new pgJniTunnel.OutConnectInfo();
                    int iErrorRet = pgJniTunnel.ConnectEnum(i, outConInfo);
                    if (0 != iErrorRet)
                        break;
                    // The index moves forward before any delete, so the next ConnectEnum call asks
                    // for the following position.
                    i++;
                    // 只要不是传进来的connect，其他的都停掉.
                    if (outConInfo.sPeerID.equals(peer_id) && outConInfo.sClientAddr.equals(addr)) {

                    } else {
                        Log.e(TAG, "stop ===  " + outConInfo.sPeerID);
                        Log.e(TAG, "stop ===  " + outConInfo.sClientAddr);
                        pgJniTunnel.ConnectLocalDelete("", outConInfo.sClientAddr);
                    }
                }
            }
        });
    }


    /**
     * Installed by init through CallbackSet; every native event goes to onEvent.
     */
    private final pgJniTunnel.OnCallback m_eventCB = new pgJniTunnel.OnCallback() {
        @Override
        public void EventProc(int iEvent, String sParam) {
            onEvent(iEvent, sParam);
        }
    };


    private final BroadcastReceiver m_BroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            // Only connectivity changes are acted on here.
            if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
                ConnectivityManager mConnectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                if (null == mConnectivity) return;

                // Logs in once, at the first network found in the CONNECTED state, then returns.
                // If no network is connected, nothing happens.
                NetworkInfo[] infos = mConnectivity.getAllNetworkInfo();
                for (NetworkInfo ni : infos) {
                    if (ni.getState() == NetworkInfo.State.CONNECTED) {
                        PptManager.this.login();
                        return;
                    }
                }
            }
        }
    };
}
