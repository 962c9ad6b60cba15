package com.lenovo.lsf.lenovoid;

/**
 * What a sign-in gives the calling app: on success the token (st) and its time to live in
 * seconds, otherwise the error code (e.g. "USS-C0001" when the user backed out).
 */
public class STInfo {
    private final boolean stinfo;
    private final String st;
    private final String stTTL;
    private final String errorCode;

    public STInfo(boolean stinfo, String st, String stTTL, String errorCode) {
        this.stinfo = stinfo;
        this.st = st;
        this.stTTL = stTTL;
        this.errorCode = errorCode;
    }

    /** True when this carries a token. */
    public boolean isStinfo() {
        return stinfo;
    }

    public String getSt() {
        return st;
    }

    public String getStTTL() {
        return stTTL;
    }

    public String getErrorCode() {
        return errorCode;
    }
}
