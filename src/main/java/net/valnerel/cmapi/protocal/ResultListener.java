package net.valnerel.cmapi.protocal;

/**
 * Result of an asynchronous request (login, network switch). Only failures are reported.
 */
public interface ResultListener {

    void onError(int errno);
}
