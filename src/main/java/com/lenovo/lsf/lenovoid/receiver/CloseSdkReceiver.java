/*
 * Broadcast receiver that finishes the activity it was built with on any broadcast, logging its
 * class name when debug logging is on; an instance built with the no-argument constructor does
 * nothing.
 */
package com.lenovo.lsf.lenovoid.receiver;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.lenovo.lsf.lenovoid.utility.Logger;

public class CloseSdkReceiver extends BroadcastReceiver {
    private Activity activity;

    public CloseSdkReceiver() {
    }

    public CloseSdkReceiver(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (activity != null) {
            String str = "closed:" + activity.getLocalClassName();
            if (Logger.debugEnabled) {
                Logger.log("lenovoID", str);
            }
            activity.finish();
        }
    }
}
