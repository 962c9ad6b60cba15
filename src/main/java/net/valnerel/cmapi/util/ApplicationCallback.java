/*
 * One shared instance counts the activities between onActivityStarted and onActivityStopped once
 * register has added it to the Application. The app counts as in the foreground while that count
 * is above 0. unregister removes the callbacks and resets the count. Reads and changes of the
 * count are synchronized.
 */
package net.valnerel.cmapi.util;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

/**
 * Counts the app's started activities to tell whether the app is in the foreground.
 */
public class ApplicationCallback implements Application.ActivityLifecycleCallbacks {
    private static final ApplicationCallback instance = new ApplicationCallback();

    private Application application;
    private int startedCount;

    public static ApplicationCallback getInstance() {
        return instance;
    }

    public synchronized void register(Context context) {
        // A second register is ignored, so the callbacks are added only once. The Application
        // comes from getApplicationContext, so any context can be passed.
        if (application == null) {
            application = (Application) context.getApplicationContext();
            application.registerActivityLifecycleCallbacks(this);
        }
    }

    public synchronized void unregister() {
        if (application != null) {
            application.unregisterActivityLifecycleCallbacks(this);
            application = null;
            // The count is reset so that a later register starts from 0.
            startedCount = 0;
        }
    }

    public synchronized boolean isApplicationInForeground() {
        return startedCount > 0;
    }

    @Override
    public synchronized void onActivityStarted(Activity activity) {
        // Two started activities give 2; after one stop the count is 1 and the app is still in the
        // foreground.
        startedCount++;
    }

    @Override
    public synchronized void onActivityStopped(Activity activity) {
        // Stopped at 0, so a stop with no matching start, for example for an activity started
        // before register, cannot make the count negative.
        if (startedCount > 0) {
            startedCount--;
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
