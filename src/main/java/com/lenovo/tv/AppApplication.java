/*
 * Application object for the whole process. On creation it stores the application context and
 * itself in static fields, starts Dexter and the Bugly upgrade and crash setup, and binds
 * OneSpaceService. Other code gets the bound service from the static getService. When no bound
 * service is available, getService relaunches the launcher and kills this process. The instance
 * also holds the image, video and audio lists and one shared position, which screens pass to each
 * other through it.
 */
package com.lenovo.tv;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;

import com.bumptech.glide.request.target.ViewTarget;
import com.karumi.dexter.Dexter;
import com.lenovo.tv.R;
import com.lenovo.tv.model.OSFile;
import com.lenovo.tv.service.OneSpaceService;
import com.lenovo.tv.ui.LauncherActivity;
import com.lenovo.tv.ui.MainActivity;
import com.lenovo.tv.utils.Utils;
import com.tencent.bugly.Bugly;
import com.tencent.bugly.beta.Beta;
import com.tencent.bugly.beta.UpgradeInfo;

import java.util.ArrayList;

public class AppApplication extends Application {
    private static final String TAG = AppApplication.class.getSimpleName();

    // 建立連接 服務
    private ServiceConnection mConnection = new ServiceConnection() {

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // 連接服務 警告斷開，失敗，等等
            mIsServiceBound = false;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            // 連接服務成功
            Log.d(TAG, "Service Connected");
            // 得到服務物件
            mService = ((OneSpaceService.ServiceBinder) binder).getService();
            // The cast binder gives the service object only here. So getService checks mService
            // for null as well as checking the flag.
            mIsServiceBound = true;
        }
    };
    // 檢測Service是否已經存在
    private static boolean mIsServiceBound = false;
    // Service
    private static OneSpaceService mService;

    /**
     * 連接Service
     */
    private void bindService() {
        Log.i(TAG, "Bind Transfer Service");
        // bind服務方法呼叫Android系統的API
        boolean mIsBound = this.bindService(new Intent(this, OneSpaceService.class), mConnection, BIND_AUTO_CREATE);
        if (mIsBound) {
            Log.d(TAG, "Bind service success");
            mIsServiceBound = true;
        } else {
            Log.e(TAG, "Bind service failure");
        }
    }

    /**
     * 取消连接Service
     */
    public void unbindService() {
        Log.i(TAG, "unBind Transfer Service");
        // The guard avoids unbinding a connection that was never bound, which Android rejects with
        // an IllegalArgumentException.
        if (mIsServiceBound) {
            this.unbindService(mConnection);
            mIsServiceBound = false;
        }
    }

    public static AppApplication getInstance() {
        if (null == instance) {
            instance = new AppApplication();
        }
        return instance;
    }


    public static Context getContext() {
        return context;
    }

    public static OneSpaceService getService() {
        Log.d(TAG, "getService: mIsServiceBound is " + mIsServiceBound);
        // Both checks are needed because bindService sets the flag as soon as the request is
        // accepted. That happens before onServiceConnected has filled in mService.
        if (mIsServiceBound && null != mService) {
            return mService;
        } else {
            // If the service is missing, the app is relaunched from LauncherActivity and this
            // process is killed.
            reStartApp();
            return null;
        }
    }

    public static void reStartApp() {
        Log.e(TAG, "server is null ,restart app again ...");
        final Intent intent = new Intent(context, LauncherActivity.class);
        // FLAG_ACTIVITY_NEW_TASK is required because the activity is started from the application
        // context, not from an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
        // Killing the process after starting the launcher clears all static state, including
        // mIsServiceBound and mService. The new process therefore binds the service again in
        // onCreate.
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    private static Context context;
    private static AppApplication instance;

    @Override
    public void onCreate() {
        super.onCreate();
        // getContext and reStartApp both read this static field, so it must be set before either
        // of them is called.
        context = getApplicationContext();
        instance = this;

        Dexter.initialize(this);
        initBugly();

        bindService();

        // Gives Glide's ViewTarget its own tag key, so the app's own View.setTag calls on image
        // views do not clash with Glide.
        ViewTarget.setTagId(R.id.image_key);
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        Log.d(TAG, "On Terminate");
        unbindService();

    }

    private void initBugly() {
        // Upgrade checks run every 10 * 60 * 1000 = 600000 ms (ten minutes), and the first check
        // waits 3 * 1000 = 3000 ms after init.
        Beta.upgradeCheckPeriod = 10 * 60 * 1000;
        Beta.initDelay = 3 * 1000;
        Beta.largeIconId = R.mipmap.ic_launcher;
        Beta.smallIconId = R.mipmap.ic_launcher;
        Beta.autoCheckUpgrade = true;

        // Upgrade prompts may appear only on MainActivity.
        Beta.canShowUpgradeActs.add(MainActivity.class);

        // The listener only logs the result: a non-null strategy carries the new version name, and
        // null means no upgrade information.
        Beta.upgradeListener = (int ret, UpgradeInfo strategy, boolean isManual, boolean isSilence) -> {
            if (strategy != null) {
                Log.d(TAG, "==========================有新版本可以升级啦===================");
                Log.d(TAG, "onUpgrade info version = " + strategy.versionName);
            } else {
                Log.d(TAG, "initUpgrade: 无升级信息");
            }
        };
        // Bugly is initialized only when Utils.isDebug is false, so debug runs send no crash
        // reports.
        if (!Utils.isDebug()) {
            Bugly.init(getApplicationContext(), "YOUR_BUGLY_APP_ID", false);
        } else {
            Log.d(TAG, "Disable 'bugly crash report' in debug mode");
        }
    }

    /**
     * -1 means no item has been chosen yet. All three list setters overwrite this one position, so
     * it belongs to whichever list was set most recently.
     */
    private int position = -1;
    private ArrayList<OSFile> mImageList;
    private ArrayList<OSFile> mVideoList;
    private ArrayList<OSFile> mAudioList;

    public ArrayList<OSFile> getImageList() {
        return mImageList;
    }

    /**
     * The list reference is stored as given.
     */
    public void setImageList(ArrayList<OSFile> imageList, int position) {
        this.mImageList = imageList;
        this.position = position;
    }

    public ArrayList<OSFile> getVideoList() {
        return mVideoList;
    }

    public void setVideoList(ArrayList<OSFile> videoList, int position) {
        this.mVideoList = videoList;
        this.position = position;
    }

    public ArrayList<OSFile> getAudioList() {
        return mAudioList;
    }

    public void setAudioList(ArrayList<OSFile> audioList, int position) {
        this.mAudioList = audioList;
        this.position = position;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int index) {
        this.position = index;
    }
}
