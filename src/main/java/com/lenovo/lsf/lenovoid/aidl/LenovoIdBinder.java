package com.lenovo.lsf.lenovoid.aidl;

import android.os.Binder;

/** The binder LenovoIDIpcService hands to a bound client. */
public class LenovoIdBinder extends Binder {
}
