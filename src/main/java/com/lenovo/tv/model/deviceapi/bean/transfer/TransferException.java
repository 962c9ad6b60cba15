package com.lenovo.tv.model.deviceapi.bean.transfer;

/**
 * Why a file transfer failed.
 */
public enum TransferException {
    UNKNOWN_EXCEPTION, FAILED_REQUEST_SERVER, SERVER_FILE_NOT_FOUND, SOCKET_TIMEOUT, FILE_NOT_FOUND, IO_EXCEPTION
}
