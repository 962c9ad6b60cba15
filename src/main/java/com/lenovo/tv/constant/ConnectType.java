package com.lenovo.tv.constant;

/**
 * @Description 连接状态
 */
public enum ConnectType {
    // 未连接成功
    DISCONNECTED,
    // 局域网
    LAN,
    // 中继
    RELAY,
    // IPv4穿透
    P2P_IPV4,
    // IPv6穿透
    P2P_IPV6,
    // 不明确连接方式
    UNKNOWN
}
