/*
 * A bound, sticky Android service that holds the token and event-message singletons for the
 * lifetime of the process. Clients bind to it, cast the binder to ServiceBinder and call
 * getService to get this instance directly, so binding only works from the same process. Login
 * starts token refreshing and event receiving, and logout stops both. onCreate must run before the
 * notify methods, since they use the managers without a null check.
 */
package com.lenovo.tv.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import androidx.annotation.NonNull;

import com.lenovo.tv.model.EventMsgManager;
import com.lenovo.tv.model.TokenManage;
import com.lenovo.tv.utils.filelogger.LogUtils;

public class OneSpaceService extends Service {
    private static final String TAG = OneSpaceService.class.getSimpleName();
    /**
     * Created on the first bind and returned again on later binds, so every client gets the same
     * binder.
     */
    private ServiceBinder mBinder;
    private TokenManage mTokenManage;
    private EventMsgManager mEventMsgManager;

    @Override
    public void onCreate() {
        super.onCreate();
        LogUtils.d("activity", "OneSpaceService create.");
        mTokenManage = TokenManage.getInstance();
        mEventMsgManager = EventMsgManager.getInstance();
    }

    @Override
    public IBinder onBind(Intent intent) {
        if (mBinder == null) {
            mBinder = new ServiceBinder();
        }
        return mBinder;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY asks the system to recreate the service after its process is killed; the
        // intent is not read here, so a null intent on restart is harmless.
        return Service.START_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mEventMsgManager.onDestroy();
        LogUtils.d(TAG, "OneSpaceService destroy.");
    }

    public void notifyUserLogin() {
        // Login order: token refreshing is started before event messages begin to arrive.
        mTokenManage.refreshing();
        mEventMsgManager.startReceive();
    }

    public void notifyUserLogout() {
        // Logout stops the token manager and then closes the event manager through
        // stopOnEventMsgListener.
        mTokenManage.stop();
        stopOnEventMsgListener();
    }

    public void addOnEventMsgListener(EventMsgManager.OnEventMsgListener listener) {
        // The null check only guards calls made before onCreate has fetched the event manager.
        if (mEventMsgManager != null) {
            mEventMsgManager.setOnEventMsgListener(listener);
        }
    }

    public void removeOnEventMsgListener(EventMsgManager.OnEventMsgListener listener) {
        if (mEventMsgManager != null) {
            mEventMsgManager.removeOnEventMsgListener(listener);
        }
    }

    public void stopOnEventMsgListener() {
        if (mEventMsgManager != null) {
            mEventMsgManager.close();
        }
    }

    public class ServiceBinder extends Binder {

        @Override
        public boolean onTransact(int code, @NonNull Parcel data, Parcel reply, int flags) throws RemoteException {
            return super.onTransact(code, data, reply, flags);
        }

        /**
         * Returns the outer service object itself, which is only usable when the client shares
         * this process.
         */
        public OneSpaceService getService() {
            return OneSpaceService.this;
        }
    }

}
