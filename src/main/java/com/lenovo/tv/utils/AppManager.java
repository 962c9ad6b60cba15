package com.lenovo.tv.utils;

import android.app.Activity;
import android.os.Process;

import com.lenovo.tv.receiver.ForegroundObserver;

import java.util.ArrayList;
import java.util.List;

/**
 * The stack of live activities: each screen adds itself in onCreate and leaves in onDestroy.
 */
public class AppManager {
    private static final AppManager INSTANCE = new AppManager();
    private final List<Activity> mActivities = new ArrayList<>();

    private AppManager() {
    }

    public static AppManager getInstance() {
        return INSTANCE;
    }

    /**
     * True while the activity is the one the user sees (see ForegroundObserver).
     */
    public static boolean isForeground(Activity activity) {
        return ForegroundObserver.isForeground(activity);
    }

    public synchronized void addActivity(Activity activity) {
        mActivities.add(activity);
    }

    /**
     * Removes the activity from the stack and finishes it unless it is finishing already.
     */
    public synchronized void finishActivity(Activity activity) {
        if (activity != null && mActivities.remove(activity) && !activity.isFinishing()) {
            activity.finish();
        }
    }

    public synchronized void finishAllActivity() {
        for (Activity activity : new ArrayList<>(mActivities)) {
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
        mActivities.clear();
    }

    /**
     * Finishes every screen and ends the process.
     */
    public void appExit(int exitCode) {
        finishAllActivity();
        Process.killProcess(Process.myPid());
        System.exit(exitCode);
    }
}
