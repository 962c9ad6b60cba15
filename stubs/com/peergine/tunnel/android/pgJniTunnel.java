/*
 * Stand-in for the Peergine P2P tunnel SDK (com.peergine.tunnel.android.pgJniTunnel, a native
 * library no registry serves). No P2P network: a peer id is reached at the address the Java
 * system property "tunnel.peers" names for it (comma-separated peerId=host:port, e.g.
 * box1=127.0.0.1:40123). ConnectAdd listens on the local address the app asks for and forwards
 * each TCP connection accepted there to the peer's address, both directions, on threads.
 * Events reach the CallbackSet callback: EVENT_LOGIN (Control 0), EVENT_CONNECT_ADD and
 * EVENT_CONNECT_DELETE (parameter "peerId|clientAddr").
 */
package com.peergine.tunnel.android;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Unlike the real SDK, which tunnels through the Peergine P2P network, this stub joins plain TCP
 * sockets on daemon threads to peer addresses read from the tunnel.peers system property.
 */
public class pgJniTunnel {

    public static final int EVENT_LOGIN = 1;
    public static final int EVENT_CONNECT_ADD = 2;
    public static final int EVENT_CONNECT_DELETE = 3;

    private static final int ERR_BAD_PARAM = -2;
    private static final int ERR_NOT_STARTED = -3;
    private static final int ERR_NO_PEER = -5;
    private static final int ERR_NOT_FOUND = -6;
    private static final int ERR_NETWORK = -7;
    private static final int ERR_ADDR_IN_USE = -13;

    private static final Object sLock = new Object();
    private static boolean sStarted;
    private static String sDevId = "";
    private static OnCallback sCallback;
    private static final Map<String, String> sPeerAuth = new HashMap<>();
    /** By client (local listening) address, in the order they were added. */
    private static final List<Connect> sConnects = new ArrayList<>();

    public interface OnCallback {
        void EventProc(int iEvent, String sParam);
    }

    public static class OutVersion {
        public String sVersion = "";
    }

    public static class OutClientAddr {
        public String sClientAddr = "";
    }

    public static class OutConnectInfo {
        public String sPeerID = "";
        public int iType;
        public int iEncrypt;
        public String sListenAddr = "";
        public String sClientAddr = "";
    }

    public static class OutPeerInfo {
        public String sPeerID = "";
        public int iType;
        public String sAddrLocal = "";
        public String sAddrRemote = "";
        public String sTunnelLocal = "";
        public String sTunnelRemote = "";
        public String sPrivateRemote = "";
    }

    public static void CallbackSet(OnCallback callback) {
        synchronized (sLock) {
            sCallback = callback;
        }
    }

    /** {@code sParam} carries "(DevID){id}(MacAddr){mac}(OSType){type}"; the config file must exist. */
    public static int Start(String sCfgFile, String sParam) {
        // Only the config file's existence is checked; its contents are never read, and the only
        // part of sParam that is kept is the DevID field.
        if (sCfgFile == null || !new File(sCfgFile).isFile()) {
            return ERR_BAD_PARAM;
        }
        synchronized (sLock) {
            sDevId = field(sParam, "DevID");
            sStarted = true;
        }
        return 0;
    }

    /** Closes every forward and forgets the peers' authorisations. */
    public static void Stop() {
        List<Connect> closing;
        synchronized (sLock) {
            sStarted = false;
            sPeerAuth.clear();
            closing = new ArrayList<>(sConnects);
            sConnects.clear();
        }
        for (Connect connect : closing) {
            connect.close();
        }
    }

    /** Action 0 logs in (here: there is no server, so it only needs the tunnel started). */
    public static int Control(int iAction, String sParam) {
        if (iAction != 0) {
            return ERR_BAD_PARAM;
        }
        synchronized (sLock) {
            if (!sStarted) {
                return ERR_NOT_STARTED;
            }
        }
        // No server is contacted: EVENT_LOGIN reaches the callback at once, on the calling thread,
        // before Control returns 0.
        event(EVENT_LOGIN, sDevId);
        return 0;
    }

    public static int VersionGet(OutVersion outVersion) {
        // A fixed text naming this class, not a version number of the SDK.
        outVersion.sVersion = "stand-in " + pgJniTunnel.class.getName();
        return 0;
    }

    public static int PeerAuthSet(String sPeerID, String sAuth) {
        if (sPeerID == null || sPeerID.isEmpty()) {
            return ERR_BAD_PARAM;
        }
        synchronized (sLock) {
            if (!sStarted) {
                return ERR_NOT_STARTED;
            }
            // The auth string is stored but never checked; ConnectAdd only needs the peer id to
            // have an entry.
            sPeerAuth.put(sPeerID, sAuth);
        }
        return 0;
    }

    /**
     * Listens on {@code sClientAddr} ("host:port") and forwards to the address set for the peer.
     * {@code sListenAddr} is the service's address on the peer's side, kept for ConnectEnum.
     */
    public static int ConnectAdd(String sSess, String sPeerID, int iType, int iEncrypt, String sListenAddr,
                                 String sClientAddr, OutClientAddr outClientAddr) {
        InetSocketAddress local = address(sClientAddr);
        if (local == null) {
            return ERR_BAD_PARAM;
        }
        InetSocketAddress target = address(peers().get(sPeerID));
        synchronized (sLock) {
            if (!sStarted) {
                return ERR_NOT_STARTED;
            }
            if (target == null || !sPeerAuth.containsKey(sPeerID)) {
                return ERR_NO_PEER;
            }
        }
        ServerSocket server;
        try {
            server = new ServerSocket();
            server.bind(local);
        } catch (BindException e) {
            return ERR_ADDR_IN_USE;
        } catch (IOException e) {
            return ERR_NETWORK;
        }
        Connect connect = new Connect(sPeerID, iType, iEncrypt, sListenAddr,
                local.getHostString() + ":" + server.getLocalPort(), server, target);
        synchronized (sLock) {
            sConnects.add(connect);
        }
        connect.start();
        outClientAddr.sClientAddr = connect.clientAddr;
        event(EVENT_CONNECT_ADD, sPeerID + "|" + connect.clientAddr);
        return 0;
    }

    public static int ConnectEnum(int iIndex, OutConnectInfo outConnectInfo) {
        synchronized (sLock) {
            if (iIndex < 0 || iIndex >= sConnects.size()) {
                return ERR_NOT_FOUND;
            }
            Connect connect = sConnects.get(iIndex);
            outConnectInfo.sPeerID = connect.peerId;
            outConnectInfo.iType = connect.type;
            outConnectInfo.iEncrypt = connect.encrypt;
            outConnectInfo.sListenAddr = connect.listenAddr;
            outConnectInfo.sClientAddr = connect.clientAddr;
            return 0;
        }
    }

    /** The peer's addresses; its type is 0 with no forward open to it, else the forward's type. */
    public static int PeerInfoGet(String sPeerID, OutPeerInfo outPeerInfo) {
        String target = peers().get(sPeerID);
        if (target == null) {
            return ERR_NO_PEER;
        }
        synchronized (sLock) {
            outPeerInfo.sPeerID = sPeerID;
            outPeerInfo.sAddrRemote = target;
            outPeerInfo.sPrivateRemote = target;
            outPeerInfo.iType = 0;
            for (Connect connect : sConnects) {
                if (connect.peerId.equals(sPeerID)) {
                    outPeerInfo.iType = connect.type;
                    outPeerInfo.sTunnelLocal = connect.clientAddr;
                    outPeerInfo.sAddrLocal = connect.clientAddr;
                    outPeerInfo.sTunnelRemote = target;
                }
            }
        }
        return 0;
    }

    /** Closes the forward listening on {@code sClientAddr}, and its open connections. */
    public static void ConnectLocalDelete(String sSess, String sClientAddr) {
        Connect found = null;
        synchronized (sLock) {
            for (Connect connect : sConnects) {
                if (connect.clientAddr.equals(sClientAddr)) {
                    found = connect;
                }
            }
            sConnects.remove(found);
        }
        if (found != null) {
            found.close();
            // EVENT_CONNECT_DELETE fires only here, when the app deletes a forward; Stop closes
            // every forward without sending any event.
            event(EVENT_CONNECT_DELETE, found.peerId + "|" + found.clientAddr);
        }
    }

    private static void event(int iEvent, String sParam) {
        OnCallback callback;
        synchronized (sLock) {
            callback = sCallback;
        }
        if (callback != null) {
            callback.EventProc(iEvent, sParam);
        }
    }

    /** The peers named by the system property "tunnel.peers". */
    private static Map<String, String> peers() {
        Map<String, String> peers = new HashMap<>();
        String setting = System.getProperty("tunnel.peers", "");
        for (String entry : setting.split(",")) {
            int eq = entry.indexOf('=');
            if (eq > 0) {
                peers.put(entry.substring(0, eq).trim(), entry.substring(eq + 1).trim());
            }
        }
        return peers;
    }

    private static InetSocketAddress address(String hostPort) {
        if (hostPort == null) {
            return null;
        }
        int colon = hostPort.lastIndexOf(':');
        if (colon <= 0) {
            return null;
        }
        try {
            return new InetSocketAddress(hostPort.substring(0, colon), Integer.parseInt(hostPort.substring(colon + 1)));
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    /** The value of "(name){value}" in a Start parameter, or "". */
    private static String field(String sParam, String name) {
        if (sParam == null) {
            return "";
        }
        int at = sParam.indexOf("(" + name + "){");
        if (at < 0) {
            return "";
        }
        int start = at + name.length() + 3;
        int end = sParam.indexOf('}', start);
        return end < 0 ? "" : sParam.substring(start, end);
    }

    /** One forward: a listening socket, and the pairs of sockets it has joined. */
    private static final class Connect {
        final String peerId;
        final int type;
        final int encrypt;
        final String listenAddr;
        final String clientAddr;
        private final ServerSocket server;
        private final InetSocketAddress target;
        private final Set<Socket> sockets = ConcurrentHashMap.newKeySet();

        Connect(String peerId, int type, int encrypt, String listenAddr, String clientAddr, ServerSocket server,
                InetSocketAddress target) {
            this.peerId = peerId;
            this.type = type;
            this.encrypt = encrypt;
            this.listenAddr = listenAddr;
            this.clientAddr = clientAddr;
            this.server = server;
            this.target = target;
        }

        void start() {
            thread("accept " + clientAddr, () -> {
                while (!server.isClosed()) {
                    try {
                        join(server.accept());
                    } catch (IOException e) {
                        return;
                    }
                }
            });
        }

        private void join(Socket client) {
            thread("forward " + clientAddr, () -> {
                Socket remote = new Socket();
                sockets.add(client);
                sockets.add(remote);
                try {
                    // Each accepted client gets a direct TCP connection to the peer's address,
                    // with a 10-second timeout; if that fails, the client is closed and no event
                    // is sent.
                    remote.connect(target, 10000);
                } catch (IOException e) {
                    closeAll(client, remote);
                    return;
                }
                AtomicInteger ended = new AtomicInteger();
                thread("forward back " + clientAddr, () -> pump(remote, client, ended));
                pump(client, remote, ended);
            });
        }

        /** Copies until end of stream, then half-closes (both ended: closes); an error closes both. */
        private void pump(Socket from, Socket to, AtomicInteger ended) {
            byte[] buffer = new byte[16384];
            try {
                InputStream in = from.getInputStream();
                OutputStream out = to.getOutputStream();
                int n;
                while ((n = in.read(buffer)) >= 0) {
                    out.write(buffer, 0, n);
                    out.flush();
                }
                to.shutdownOutput();
                if (ended.incrementAndGet() == 2) {
                    closeAll(from, to);
                }
            } catch (IOException e) {
                closeAll(from, to);
            }
        }

        private void closeAll(Socket... pair) {
            for (Socket socket : pair) {
                sockets.remove(socket);
                try {
                    socket.close();
                } catch (IOException ignored) {
                }
            }
        }

        void close() {
            try {
                server.close();
            } catch (IOException ignored) {
            }
            for (Socket socket : sockets) {
                closeAll(socket);
            }
        }

        private static void thread(String name, Runnable body) {
            Thread thread = new Thread(body, "pgJniTunnel " + name);
            thread.setDaemon(true);
            thread.start();
        }
    }
}
