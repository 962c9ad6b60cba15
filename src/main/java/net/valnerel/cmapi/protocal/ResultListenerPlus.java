/*
 * Extends `ResultListener` with a no-argument success callback.
 */
package net.valnerel.cmapi.protocal;

public interface ResultListenerPlus extends ResultListener {

    void onSuccess();
}
