package com.lenovo.lsf.lenovoid.aidl;

/** The binder of one LenovoIDIpcService; it reaches the app through the service. */
public class LenovoIdIpcStub extends LenovoIdBinder {
    private final LenovoIDIpcService service;

    public LenovoIdIpcStub(LenovoIDIpcService service) {
        this.service = service;
    }
}
