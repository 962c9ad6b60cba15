/*
 * The process-wide Application. It sets up the libraries at startup: LoadSir callbacks, AutoSize
 * units, the foreground observer, Bugly, the OTA updater, the file logger and the crash handler.
 * After that it binds OneSpaceService. Static fields keep the application, its context and the
 * service, so any code can reach the service through getService. The service arrives
 * asynchronously in onServiceConnected, and until then getService relaunches the app instead of
 * returning it.
 */
package com.lenovo.tv.ui.base;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.os.IBinder;
import android.util.Log;

import androidx.multidex.MultiDex;
import androidx.multidex.MultiDexApplication;

import com.kingja.loadsir.core.LoadSir;
import com.lenovo.octopus.smartapp.upgradelib.Config;
import com.lenovo.octopus.smartapp.upgradelib.UpdateUtil;
import com.lenovo.tv.R;
import com.lenovo.tv.callback.EmptyCallback;
import com.lenovo.tv.callback.LoadingCallback;
import com.lenovo.tv.constant.Constants;
import com.lenovo.tv.receiver.ForegroundObserver;
import com.lenovo.tv.service.OneSpaceService;
import com.lenovo.tv.utils.AppManager;
import com.lenovo.tv.utils.CrashHandler;
import com.lenovo.tv.utils.Utils;
import com.lenovo.tv.utils.filelogger.FL;
import com.lenovo.tv.utils.filelogger.FLConfig;
import com.lenovo.tv.utils.filelogger.LogUtils;
import com.tencent.bugly.Bugly;
import com.tencent.bugly.beta.Beta;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

import me.jessyan.autosize.AutoSizeConfig;
import me.jessyan.autosize.unit.Subunits;

import net.valnerel.cmapi.CMAPI;

public class MyApplication extends MultiDexApplication {
    private static final String TAG = MyApplication.class.getSimpleName();
    private static final int DC_LENOVO_ANDROID_DEVICE = 7143682;

    /**
     * INSTANCE and context are assigned in onCreate; before that the context getters return null.
     */
    private static MyApplication INSTANCE;
    private static Context context;

    //OneSpaceService Connection State
    private static boolean mIsServiceBound;
    //OneSpaceService Object
    private static OneSpaceService mService;

    @Override
    public void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        //解决方法数超过65535限制
        MultiDex.install(this);
    }

    /**
     * Once onCreate has run, this returns the running application that onCreate stored.
     */
    public static MyApplication getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new MyApplication();
        }
        return INSTANCE;
    }

    public static Context getAppContext() {
        return context;
    }

    public static Context getContext() {
        return context;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Assigned before any init call below, since those calls pass the static context.
        INSTANCE = this;
        context = getApplicationContext();

        // Registers the empty and loading callbacks in LoadSir's global builder, so later LoadSir
        // screens can switch to either state.
        LoadSir.beginBuilder()
                .addCallback(new EmptyCallback())
                .addCallback(new LoadingCallback())
                .commit();

        // AutoSize adapts both dp and sp values and turns subunits off.
        AutoSizeConfig.getInstance()
                .getUnitsManager()
                .setSupportDP(true)
                .setSupportSP(true)
                .setSupportSubunits(Subunits.NONE);

        AutoSizeConfig.getInstance()
                .setCustomFragment(true);// 1. AutoSize Fragment 自适应

        ForegroundObserver.init(this);
        initBugly();

        initOta();

        initLog();

        initCrashHandler();

        // Binding runs last; bindService returns before the connection is made, so mService stays
        // null until onServiceConnected runs.
        bindService();
    }

    private void initBugly() {
        // Bugly starts after a 3000 ms delay, does not check for upgrades on its own, and receives
        // the debug flag from Utils.isDebug.
        Beta.initDelay = 3 * 1000;
        Beta.largeIconId = R.mipmap.ic_launcher;
        Beta.smallIconId = R.mipmap.ic_launcher;
        Beta.autoCheckUpgrade = false;
        Bugly.init(context, "YOUR_BUGLY_APP_ID", Utils.isDebug());
    }

    private void initCrashHandler() {
        CrashHandler.getInstance().init(context, null);
    }

    private void initLog() {
        // Logs go to Constants.LOG_DIR, the folder "clear cache" empties. The directory is
        // created if it is missing.
        String dirPath = Constants.LOG_DIR;
        File path = new File(dirPath);
        if (!path.exists()) {
            path.mkdirs();
        }

        Date date = new Date();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
        sdf.format(date);

        // The file logger logs every level to the log directory with no encoding, keeping at most
        // 20 files and 32 * 1024 * 1024 = 33,554,432 bytes in total.
        FLConfig flConfig = new FLConfig.Builder(this)
                .defaultTag("")
                .minLevel(0)
                .logToFile(true)
                .dir(path)
                .retentionPolicy(1)
                .maxFileCount(20)
                .maxTotalSize(32 * 1024 * 1024L)
                .encode(false)
                .build();
        FL.init(flConfig);
        //Enable log
        FL.setEnabled(true);
        LogUtils.setIsLogged(Utils.isDebug());
    }

    private void initOta() {
        Config builder = new Config();
        // Update APKs are saved in UPGRADE_DIR as tv_latest.apk, with no notification and no
        // library logging.
        builder
                .setApkDir(Constants.UPGRADE_DIR)
                .setShowNotification(false)
                .setShowLog(false)
                .setApkName("tv_latest.apk");
        UpdateUtil.init(context, builder);
    }

    private void initMemenet() {
        // DNS adding is switched off before init, and a nonzero result from the first init call
        // leads to one more identical attempt.
        CMAPI.getInstance().getConfig().setAddDNS(false);
        if (CMAPI.getInstance().init(this, "YOUR_CMAPI_APP_ID", "YOUR_CMAPI_APP_SECRET", 7143682) != 0) {
            CMAPI.getInstance().init(this, "YOUR_CMAPI_APP_ID", "YOUR_CMAPI_APP_SECRET", 7143682);
        }
    }

    /** True once the service is bound; unlike getService, it restarts nothing. */
    public static boolean isServiceBound() {
        // Needs both the flag and the service object, because bindService sets the flag as soon as
        // the request is accepted, before onServiceConnected has supplied mService.
        return mIsServiceBound && mService != null;
    }

    public static OneSpaceService getService() {
        // When not bound, this relaunches the app rather than waiting; reStartApp ends by killing
        // the process, so callers reach the null return only if that call comes back.
        LogUtils.d(TAG, "getService: mIsServiceBound is " + mIsServiceBound);
        if (isServiceBound()) {
            return mService;
        } else {
            /* if service is not initialized, restart the app.*/
            reStartApp();
            return null;
        }
    }

    /** Defines callbacks for service binding, passed to bindService() */
    private final ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            LogUtils.d(TAG, "Service Connected");
            // The cast succeeds because OneSpaceService.onBind returns a ServiceBinder and the
            // service runs in this process.
            OneSpaceService.ServiceBinder binder = (OneSpaceService.ServiceBinder) service;
            mService = binder.getService();
            mIsServiceBound = true;
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            // Only the flag is cleared; mService keeps the old object, but isServiceBound still
            // reports false.
            mIsServiceBound = false;
        }
    };

    private void bindService() {
        Log.i(TAG, "Bind Transfer Service");
        Intent intent = new Intent(this, OneSpaceService.class);
        // BIND_AUTO_CREATE creates the service if it is not running; a true result means the
        // request was accepted, not that the connection has arrived.
        if (bindService(intent, mConnection, Context.BIND_AUTO_CREATE)) {
            LogUtils.d(TAG, "Bind service success");
            mIsServiceBound = true;
        } else {
            Log.e(TAG, "Bind service failure");
        }
    }

    public void unbindService() {
        Log.i(TAG, "unBind Transfer Service");
        // The guard avoids a second unbindService on the same connection, which Android rejects
        // with IllegalArgumentException.
        if (mIsServiceBound) {
            unbindService(mConnection);
            mIsServiceBound = false;
        }
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        LogUtils.d(TAG, "On Terminate");
        unbindService();
    }

    public static void reStartApp() {
        // The launch activity is started with CLEAR_TOP, then every tracked activity is finished
        // and the process is killed, so the next start runs onCreate again and binds the service
        // again.
        PackageManager packageManager = context.getPackageManager();
        Intent intent = packageManager.getLaunchIntentForPackage(context.getPackageName());
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
        AppManager.getInstance().finishAllActivity();
        android.os.Process.killProcess(android.os.Process.myPid());
    }
}
