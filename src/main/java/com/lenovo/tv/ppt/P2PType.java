package com.lenovo.tv.ppt;

/**
 * 网络类型
 */
public enum P2PType {
    /**
     * 局域网
     */
    LAN,
    /**
     * p2p走tcp
     */
    P2P_TCP,
    /**
     * p2p走udp
     */
    P2P_UDP,
    /**
     * 回放模式
     */
    REPLAY_MODE
}
