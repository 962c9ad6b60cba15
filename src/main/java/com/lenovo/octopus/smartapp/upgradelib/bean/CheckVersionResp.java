/*
 * Upgrade service answer made of the Resp envelope plus the offered version in its version field.
 */
package com.lenovo.octopus.smartapp.upgradelib.bean;

public class CheckVersionResp extends Resp {
    public CheckVersionRespBody version;
}
