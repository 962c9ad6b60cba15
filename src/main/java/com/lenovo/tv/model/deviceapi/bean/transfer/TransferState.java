package com.lenovo.tv.model.deviceapi.bean.transfer;

/**
 * State of one file transfer.
 */
public enum TransferState {
    START, PAUSE, FAILED, COMPLETE
}
