package com.lenovo.tv.model.deviceapi.bean.transfer;

/**
 * Progress of one file transfer. onComplete is called for success, pause and failure alike; the
 * element's state tells them apart.
 */
public interface OnTransferFileListener<T> {
    void onStart(String url, T element);

    void onTransmission(String url, T element);

    void onComplete(String url, T element);
}
