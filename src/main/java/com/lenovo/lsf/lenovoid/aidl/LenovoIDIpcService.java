/*
 * Bound service that returns the same binder, built at construction with a reference to this
 * service, to every client, and records the application context on each bind.
 */
package com.lenovo.lsf.lenovoid.aidl;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

public class LenovoIDIpcService extends Service {
    private Context appContext;
    private final LenovoIdBinder binder;

    public LenovoIDIpcService() {
        binder = new LenovoIdIpcStub(this);
    }

    /**
     * Returns null until onBind has run at least once on this instance.
     */
    public static Context getAppContext(LenovoIDIpcService service) {
        return service.appContext;
    }

    @Override
    public IBinder onBind(Intent intent) {
        appContext = getApplicationContext();
        return binder;
    }
}
