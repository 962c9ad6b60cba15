/*
 * Builds a Resp from an HTTP code, a result code and a message; ApiCallImpl uses it for every
 * locally made error result.
 */
package com.lenovo.octopus.smartapp.upgradelib.api;

import com.lenovo.octopus.smartapp.upgradelib.bean.Resp;

public class RespFactory {
    public static Resp createResp(int httpCode, int resultCode, String msg) {
        Resp resp = new Resp();
        resp.httpCode = httpCode;
        resp.result_code = resultCode;
        resp.msg = msg;
        return resp;
    }
}
