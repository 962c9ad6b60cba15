package com.lenovo.octopus.smartapp.upgradelib.bean;

/**
 * Envelope of every upgrade service answer: result_code 0 is success, anything else an error
 * (4055: already the newest version). httpCode is stamped locally.
 */
public class Resp {
    public int httpCode;
    public int result_code;
    public String msg;

    public boolean success() {
        return result_code == 0;
    }

    public String getSafeMsg() {
        return msg == null ? "" : msg;
    }
}
