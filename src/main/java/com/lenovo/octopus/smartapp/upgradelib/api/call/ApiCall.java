/*
 * Asynchronous call handle returned by UpgradeApi methods and implemented by ApiCallImpl.
 */
package com.lenovo.octopus.smartapp.upgradelib.api.call;

public interface ApiCall<T> {

    boolean isExecuted();
    void cancel();
    void enqueue(final ApiCallback<T> callback);

}
