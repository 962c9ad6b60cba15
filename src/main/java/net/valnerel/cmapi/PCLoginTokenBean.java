package net.valnerel.cmapi;

/**
 * QR login token sent by the core (event 8, "apply_data"), read with Gson.
 */
public class PCLoginTokenBean {
    public int err;
    public String reqid;
}
