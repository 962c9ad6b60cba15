/*
 * Holds the string keys for the maps passed around this package, such as the peerid and ERROR
 * entries that Error.getError fills.
 */
package com.lenovo.tv.ppt;

public class Params {
    /**
     * 设备的唯一标识
     */
    public static final String PEERID = "peerid";
    /**
     * 异常信息
     *
     */
    public static final String ERROR = "ERROR";

    /**
     * 局域网和p2p类型
     *
     */
    public static final String PTP_TYPE = "PTP_TYPE";

    /**
     * 异常code
     */
    public static final String ERROR_CODE = "ERROR_CODE";

    public static final String NAME = "name";
    public static final String PORT = "port";
    public static final String DOMAIN = "domain";
    /**
     * The constant's name and its key differ, so code reading this entry must look up HTTP_PORT.
     */
    public static final String PROXY_PORT = "HTTP_PORT";

    public static final String TIME_OUT = "timeout";

}
