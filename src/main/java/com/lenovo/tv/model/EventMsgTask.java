/*
 * Runnable that makes one EventMsgManager call on whichever thread runs it; the call is chosen by
 * the mode fixed at construction.
 */
package com.lenovo.tv.model;

public final class EventMsgTask implements Runnable {
    private final int mode;
    private final EventMsgManager manager;

    public EventMsgTask(EventMsgManager manager, int mode) {
        this.mode = mode;
        this.manager = manager;
    }

    @Override
    public final void run() {
        // Mode 0 connects, and every other value, including negative ones, starts receiving.
        switch (mode) {
            case 0:
                manager.connect();
                break;
            default:
                manager.startReceive();
                break;
        }
    }
}
