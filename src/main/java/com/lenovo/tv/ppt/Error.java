/*
 * Defines string error codes and builds the maps that report a failure for one peer, keyed by the
 * Params constants.
 */
package com.lenovo.tv.ppt;

import com.lenovo.tv.utils.MapUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Inside this package the simple name Error resolves to this class rather than java.lang.Error, so
 * code here that needs the JVM type must qualify it.
 */
public class Error {

    public static final String ERROR_UNKNOW = "-1000";
    public static final String ERROR_INVALID_SID = "-1001";
    public static final String ERROR_STATUS_DEVICE = "-1002";
    public static final String ERROR_STATUS_NETWORK = "-1003";
    public static final String ERROR_TIME_OUT = "-1004";
    public static final String ERROR_NOT_INIT = "-1005";
    public static final String ERROR_INVALID_PORT = "-1006";

    public static Map<String, String> getError(String peerId,String errorDesc) {
        return MapUtils.mapOf(Params.PEERID, peerId,
                Params.ERROR, errorDesc);
    }
    /**
     * Builds the same two entries as the overload above, then adds ERROR_CODE with the int written
     * in decimal; for example, code 7 is stored as "7".
     */
    public static Map<String, String> getError(String peerId,String errorDesc,int code) {
        HashMap<String, String> mapP2p = MapUtils.mapOf(Params.PEERID, peerId,
                Params.ERROR, errorDesc);
        mapP2p.put(Params.ERROR_CODE,code+"");
        return mapP2p;
    }
}
